/*
 * Holds the string identifiers shared across this bank integration: the bank version id and short
 * name, the property keys for the authorization code, and the gateway method names passed to
 * CmbcRequest.
 */
package kd.ebg.aqap.banks.cmbc.opa;

public class Constants {

    public static final String BANK_VERSION_ID  = "CMBC_OPA";
    /**
     * Package-private, unlike the others, so only classes in this package can read it.
     */
    static final        String BANK_SHORT_NAME  = "CMBC";

    public static final String OPEN_ID       = "CMBC_OPEN_ID";
    public static final String ACCNO_OPEN_ID = "CMBC_ACCNO_OPEN_ID";

    public static final String METHOD_APPLY   = "account.auth.apply";
    public static final String METHOD_STATUS  = "account.auth.status";
    public static final String METHOD_BALANCE = "account.transinfo.balance_query";
    public static final String METHOD_DETAIL  = "account.transinfo.detail_query";

    public static final String METHOD_SINGLE_PAY     = "settlement.transfer.ent_single_order";
    public static final String METHOD_SINGLE_PAY_QRY = "settlement.transfer.ent_single_order_qry";
}
