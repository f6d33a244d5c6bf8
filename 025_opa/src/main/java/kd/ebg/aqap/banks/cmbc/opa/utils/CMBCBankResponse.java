/*
 * Extends BankResponse with the decrypted business payload. The constructor and setter are
 * package-private, so code outside this package can only read the payload.
 */
package kd.ebg.aqap.banks.cmbc.opa.utils;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class CMBCBankResponse extends BankResponse {
    private String responseBusi = "";

    CMBCBankResponse() {
    }


    public String getResponseBusi() {
        return responseBusi;
    }

    void setResponseBusi(String responseBusi) {
        this.responseBusi = responseBusi;
    }

}
