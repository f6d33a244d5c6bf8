package kd.ebg.aqap.common.framework.info;

/**
 * Adds details to the program's information.
 */
public interface FrameworkInfoContributor {

    void contribute(Info.Builder builder);
}
