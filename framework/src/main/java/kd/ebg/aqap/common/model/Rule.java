package kd.ebg.aqap.common.model;

/**
 * One pre-submit check result: whether it passed and the message shown when it did not.
 */
public class Rule {
    public Rule(boolean pass, String message) {
        this.pass = pass;
        this.message = message;
    }

    private boolean pass;
    private String message;

    public boolean isPass() {
        return pass;
    }

    public String getMessage() {
        return message;
    }

}
