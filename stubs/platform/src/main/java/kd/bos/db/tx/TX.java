// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.db.tx;

/** Transaction scopes. There is no database here, so a scope only records its own state. */
public final class TX {
    private TX() {
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
