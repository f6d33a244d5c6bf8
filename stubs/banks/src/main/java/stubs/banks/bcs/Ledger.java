// Stand-in bookkeeping shared by the stand-ins in stubs.banks.{bcs,abc,adbc,fjhxb,hrb,citic,dlb,hbb,jjccb,xtb}:
// accounts, one computed credit a day, accepted payments. Not a bank's software.
package stubs.banks.bcs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Balances and movements of the accounts a stand-in is asked about. Every account opens on
 * {@link #EPOCH} with a balance computed from its number and receives one credit a day (100 plus
 * the day of month); accepted payments debit it. A payment is refused with state "F" when its
 * amount is not positive, its payee account is empty or the balance does not cover it.
 */
public final class Ledger {

    public static final LocalDate EPOCH = LocalDate.of(2020, 1, 1);

    /** One movement on an account. */
    public static final class Entry {
        public String serial;
        public String acc;
        public String oppAcc;
        public String oppName;
        public String oppBank;
        public BigDecimal amount;
        public boolean debit;
        public LocalDateTime time;
        public String summary;
        public BigDecimal balance;
    }

    /** One payment as the bank received it. */
    public static final class Payment {
        public String serial;
        public String batch;
        public String payAcc;
        public String payName;
        public String rcvAcc;
        public String rcvName;
        public String rcvBank;
        public BigDecimal amount;
        public String summary;
        public LocalDateTime time;
        /** S success, F failure. */
        public String state;
        public String message;
        /** The bank's own journal number. */
        public String journal;
    }

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final List<Payment> order = new ArrayList<>();
    private final AtomicLong journals = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

    public static BigDecimal opening(String acc) {
        long digits = 0;
        for (char c : String.valueOf(acc).toCharArray()) {
            digits += Character.isDigit(c) ? c - '0' : 1;
        }
        return BigDecimal.valueOf(1000000 + digits * 1000).setScale(2, RoundingMode.UNNECESSARY);
    }

    public static BigDecimal credit(LocalDate day) {
        return BigDecimal.valueOf(100 + day.getDayOfMonth()).setScale(2, RoundingMode.UNNECESSARY);
    }

    public boolean exists(String serial) {
        return serial != null && payments.containsKey(serial);
    }

    public Payment find(String serial) {
        return serial == null ? null : payments.get(serial);
    }

    /** The payments of a batch, in the order received. */
    public synchronized List<Payment> batch(String batch) {
        List<Payment> list = new ArrayList<>();
        for (Payment p : order) {
            if (batch != null && batch.equals(p.batch)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The payments received on a day, in the order received. */
    public synchronized List<Payment> onDay(LocalDate day) {
        List<Payment> list = new ArrayList<>();
        for (Payment p : order) {
            if (p.time.toLocalDate().equals(day)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Books a payment; the caller has checked that the serial is new. */
    public synchronized Payment pay(String serial, String batch, String payAcc, String payName, String rcvAcc,
                                    String rcvName, String rcvBank, BigDecimal amount, String summary) {
        Payment p = new Payment();
        p.serial = serial;
        p.batch = batch;
        p.payAcc = payAcc;
        p.payName = payName;
        p.rcvAcc = rcvAcc;
        p.rcvName = rcvName;
        p.rcvBank = rcvBank;
        p.amount = amount;
        p.summary = summary;
        p.time = LocalDateTime.now();
        p.journal = String.valueOf(journals.incrementAndGet());
        if (amount == null || amount.signum() <= 0) {
            p.state = "F";
            p.message = "金额无效";
        } else if (rcvAcc == null || rcvAcc.isEmpty()) {
            p.state = "F";
            p.message = "收款账号为空";
        } else if (amount.compareTo(balanceAt(payAcc, p.time.toLocalDate())) > 0) {
            p.state = "F";
            p.message = "余额不足";
        } else {
            p.state = "S";
            p.message = "交易成功";
        }
        payments.put(serial, p);
        order.add(p);
        return p;
    }

    /** Balance at the end of the day (today: now). */
    public synchronized BigDecimal balanceAt(String acc, LocalDate day) {
        BigDecimal balance = opening(acc);
        for (LocalDate d = EPOCH; !d.isAfter(day); d = d.plusDays(1)) {
            balance = balance.add(credit(d));
        }
        for (Payment p : order) {
            if ("S".equals(p.state) && acc.equals(p.payAcc) && !p.time.toLocalDate().isAfter(day)) {
                balance = balance.subtract(p.amount);
            }
        }
        return balance;
    }

    /** Movements of the account on the days asked, with the balance after each. */
    public synchronized List<Entry> entries(String acc, LocalDate from, LocalDate to) {
        List<Entry> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            BigDecimal balance = balanceAt(acc, d.minusDays(1));
            Entry in = new Entry();
            in.serial = "C" + d.toString().replace("-", "") + String.format("%04d", Math.abs(acc.hashCode()) % 10000);
            in.acc = acc;
            in.oppAcc = "62220" + d.toString().replace("-", "");
            in.oppName = "来款单位" + d.getDayOfMonth();
            in.oppBank = "本行";
            in.amount = credit(d);
            in.debit = false;
            in.time = d.atTime(9, 30, 0);
            in.summary = "货款";
            balance = balance.add(in.amount);
            in.balance = balance;
            list.add(in);
            for (Payment p : order) {
                if ("S".equals(p.state) && acc.equals(p.payAcc) && p.time.toLocalDate().equals(d)) {
                    Entry out = new Entry();
                    out.serial = p.journal;
                    out.acc = acc;
                    out.oppAcc = p.rcvAcc;
                    out.oppName = p.rcvName;
                    out.oppBank = p.rcvBank;
                    out.amount = p.amount;
                    out.debit = true;
                    out.time = p.time;
                    out.summary = p.summary;
                    balance = balance.subtract(p.amount);
                    out.balance = balance;
                    list.add(out);
                }
            }
        }
        return list;
    }
}
