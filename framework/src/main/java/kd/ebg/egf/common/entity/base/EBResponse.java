package kd.ebg.egf.common.entity.base;

/**
 * A response: the request's header, the error when the call failed and, in the subclasses, the
 * body.
 */
public class EBResponse {

    private EBHeader header;

    private EBException exception;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }

    public EBException getException() {
        return exception;
    }

    public void setException(EBException exception) {
        this.exception = exception;
    }
}
