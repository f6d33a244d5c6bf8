package kd.ebg.egf.common.entity.base;

/**
 * A request: its header and, in the subclasses, its body.
 */
public class EBRequest<H extends EBHeader> {

    private H header;

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }
}
