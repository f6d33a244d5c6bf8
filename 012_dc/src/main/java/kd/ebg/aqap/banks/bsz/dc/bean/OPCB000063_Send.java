/*
 * Plain holder for two strings, a data date and a client account number, each with a getter and
 * setter and null until set.
 */
package kd.ebg.aqap.banks.bsz.dc.bean;

public class OPCB000063_Send {

    String dataDate;
    String clientAcctNo;

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getClientAcctNo() {
        return clientAcctNo;
    }

    public void setClientAcctNo(String clientAcctNo) {
        this.clientAcctNo = clientAcctNo;
    }
}
