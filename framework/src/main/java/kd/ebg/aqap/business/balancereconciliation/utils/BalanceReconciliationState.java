package kd.ebg.aqap.business.balancereconciliation.utils;

/**
 * State of a balance reconciliation sent to a bank. The id is what the detail's status holds.
 */
public enum BalanceReconciliationState {
    UNKNOWN(0, "unknown"),
    SUBMITED(1, "submitted"),
    SUCCESS(2, "success"),
    FAIL(3, "fail");

    private final int id;
    private final String name;

    BalanceReconciliationState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
