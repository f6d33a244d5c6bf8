package kd.ebg.aqap.banks.cmbc.dc.services;

/**
 * Message constants of the CMBC bank-enterprise front: the success code of responseHeader/status,
 * and the separators of the batch file content (fields '|', rows '^').
 */
public interface Constants {

    String BANK_VERSION_ID = "CMBC_DC";

    String SUCCESS_CODE = "0";

    String FIELD_SEP = "|";

    String LINE_SEP = "^";
}
