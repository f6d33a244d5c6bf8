package kd.ebg.aqap.banks.bsz.dc.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer body of OPCB000063 (one day's balance of an account): the day's balance bills.
 */
public class OPCB000063_Receive {

    private List<Bill> billList = new ArrayList<>();

    public List<Bill> getBillList() {
        return billList;
    }

    public void setBillList(List<Bill> billList) {
        this.billList = billList == null ? new ArrayList<>() : billList;
    }

    /** One balance of the day: the account, the date, the ledger balance and the actual (available) one. */
    public static class Bill {

        private String clientAcctNo;
        private String dataDate;
        private String balance;
        private String actualBal;

        public String getClientAcctNo() {
            return clientAcctNo;
        }

        public void setClientAcctNo(String clientAcctNo) {
            this.clientAcctNo = clientAcctNo;
        }

        public String getDataDate() {
            return dataDate;
        }

        public void setDataDate(String dataDate) {
            this.dataDate = dataDate;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getActualBal() {
            return actualBal;
        }

        public void setActualBal(String actualBal) {
            this.actualBal = actualBal;
        }
    }
}
