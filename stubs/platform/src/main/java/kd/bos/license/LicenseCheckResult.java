// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.license;

/** The answer of the licence service. */
public class LicenseCheckResult {
    private final boolean hasLicense;
    private final String msg;

    LicenseCheckResult(boolean hasLicense, String msg) {
        this.hasLicense = hasLicense;
        this.msg = msg;
    }

    public boolean isHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }
}
