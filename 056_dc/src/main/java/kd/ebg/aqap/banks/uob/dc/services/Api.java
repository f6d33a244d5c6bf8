package kd.ebg.aqap.banks.uob.dc.services;

/**
 * Paths of the bank's API gateway that the services call; getName() is the URI set on the
 * connection factory (the detail service appends its query string).
 */
public enum Api {
    BALANCE("/business/v1/account/balances"),
    DETAIL("/business/v1/account/transactions"),
    PAYMENT("/business/v1/payments/fast"),
    QUERY_PAYMENT("/business/v1/payments/status");

    private final String name;

    Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
