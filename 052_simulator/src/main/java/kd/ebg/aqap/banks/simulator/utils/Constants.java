package kd.ebg.aqap.banks.simulator.utils;

import java.math.BigDecimal;

/**
 * The simulated bank's ledger entries and starting values.
 */
public class Constants {

    /** The ledger's bucket keys; only "Account" is kept in storage. */
    public static final String[] KEYS = {"Account"};

    /** The balance a new account opens with. */
    public static final BigDecimal defaultBal = new BigDecimal("1000000.00");

    /** One ledger account, saved as JSON: balance and the amount locked by submitted payments. */
    public static class Account {
        private String accNo;
        private String name;
        private String city;
        private BigDecimal balance;
        private BigDecimal lockedBalance;

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }

        public BigDecimal getLockedBalance() {
            return lockedBalance;
        }

        public void setLockedBalance(BigDecimal lockedBalance) {
            this.lockedBalance = lockedBalance;
        }
    }

    /** Payer's and payee's balances after a settlement. */
    public static class BalPair {
        private final BigDecimal payer;
        private final BigDecimal payee;

        public BalPair(BigDecimal payer, BigDecimal payee) {
            this.payer = payer;
            this.payee = payee;
        }

        public BigDecimal getPayer() {
            return payer;
        }

        public BigDecimal getPayee() {
            return payee;
        }
    }
}
