package kd.ebg.aqap.business.payment.atomic;

/**
 * A pay class that carries linked payments natively.
 */
public interface INativeLinkPayable {
}
