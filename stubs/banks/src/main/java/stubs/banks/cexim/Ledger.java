// Stand-in bookkeeping shared by the bank3 stand-ins (CDB, CEB, CEXIM, CIB, CMB front machines):
// accounts' balances and statement lines computed from the request's own values, and the payments
// a stand-in accepted, kept in memory for the status queries. Not a bank's software.
package stubs.banks.cexim;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ledger {

    /** One accepted payment (or one line of an accepted batch). */
    public static class Payment {
        public final String serial;
        public final String payAcc;
        public final String payName;
        public final String oppAcc;
        public final String oppName;
        public final BigDecimal amount;
        public final String explanation;
        public final LocalDateTime time = LocalDateTime.now();
        /** Free use by a stand-in: batch id, state code, extra fields. */
        public final Map<String, String> extra = new ConcurrentHashMap<>();

        public Payment(String serial, String payAcc, String payName, String oppAcc, String oppName, BigDecimal amount, String explanation) {
            this.serial = serial;
            this.payAcc = payAcc;
            this.payName = payName;
            this.oppAcc = oppAcc;
            this.oppName = oppName;
            this.amount = amount;
            this.explanation = explanation;
        }
    }

    /** One statement line. */
    public static class Entry {
        public LocalDateTime time;
        public boolean debit;
        public BigDecimal amount;
        public BigDecimal balance;
        public String oppAcc;
        public String oppName;
        public String serial;
        public String reference;
        public String explanation;
    }

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    /** Accepts a payment under its serial; false when that serial is already taken. */
    public boolean accept(Payment payment) {
        return payments.putIfAbsent(payment.serial, payment) == null;
    }

    public void clear() {
        payments.clear();
    }

    public Payment find(String serial) {
        return serial == null ? null : payments.get(serial);
    }

    public List<Payment> all() {
        return new ArrayList<>(payments.values());
    }

    /** The account's opening balance: 100000.00 plus 1000 per digit sum of the number. */
    public static BigDecimal opening(String accNo) {
        int sum = 0;
        for (char c : (accNo == null ? "" : accNo).toCharArray()) {
            if (Character.isDigit(c)) {
                sum += c - '0';
            }
        }
        return new BigDecimal(100000 + sum * 1000L).setScale(2);
    }

    /** The balance at the end of a past day: opening plus 10.00 per day of the month. */
    public static BigDecimal closing(String accNo, LocalDate date) {
        return opening(accNo).add(new BigDecimal(date.getDayOfMonth() * 10L)).setScale(2);
    }

    /** Today's balance: opening less what the account paid through this stand-in. */
    public BigDecimal balance(String accNo) {
        BigDecimal bal = opening(accNo);
        for (Payment p : payments.values()) {
            if (p.payAcc != null && p.payAcc.equals(accNo)) {
                bal = bal.subtract(p.amount);
            }
        }
        return bal.setScale(2);
    }

    /**
     * Statement lines of an account from start to end (at most 366 days): each day one credit of
     * 100.00 plus the day of the month, at 09:30, from account 6200 + the day; then the payments
     * this stand-in accepted from the account on that day, as debits.
     */
    public List<Entry> entries(String accNo, LocalDate start, LocalDate end) {
        List<Entry> result = new ArrayList<>();
        BigDecimal bal = opening(accNo);
        int days = 0;
        for (LocalDate d = start; !d.isAfter(end) && days < 366; d = d.plusDays(1), days++) {
            Entry e = new Entry();
            e.time = d.atTime(9, 30);
            e.debit = false;
            e.amount = new BigDecimal(100 + d.getDayOfMonth()).setScale(2);
            bal = bal.add(e.amount);
            e.balance = bal;
            e.oppAcc = "6200" + String.format("%02d", d.getDayOfMonth());
            e.oppName = "Counterpart " + d.getDayOfMonth();
            e.serial = "C" + d.toString().replace("-", "") + Math.abs(accNo.hashCode() % 10000);
            e.explanation = "income " + d;
            result.add(e);
            for (Payment p : payments.values()) {
                if (accNo.equals(p.payAcc) && p.time.toLocalDate().equals(d)) {
                    Entry o = new Entry();
                    o.time = p.time;
                    o.debit = true;
                    o.amount = p.amount;
                    bal = bal.subtract(p.amount);
                    o.balance = bal;
                    o.oppAcc = p.oppAcc;
                    o.oppName = p.oppName;
                    o.serial = "D" + Math.abs(p.serial.hashCode());
                    o.reference = p.serial;
                    o.explanation = p.explanation;
                    result.add(o);
                }
            }
        }
        return result;
    }
}
