// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.db.tx;

/** A transaction scope; it only records whether it was marked for rollback and closed. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
