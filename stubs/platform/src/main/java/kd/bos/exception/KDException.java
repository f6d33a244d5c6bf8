// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.exception;

/** The platform's unchecked exception. */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(String message, Throwable cause) {
        super(message, cause);
    }
}
