// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.license;

/** The platform's licence service. No licence is held here, so every check is refused. */
public final class LicenseServiceHelper {
    private LicenseServiceHelper() {
    }

    public static LicenseCheckResult checkLicense(String customId, String appId) {
        return new LicenseCheckResult(false, "未获得银企互联的许可，请联系管理员购买许可。");
    }
}
