// Stand-in helper for ICBC's account books behind the cash-management front and the open API
// (IcbcCmpStandIn, IcbcOpaStandIn): computed balances and movements. Not a bank's software.
package stubs.banks.icbc;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every account exists: its opening balance comes from its number, it gets one credit a day from
 * {@link #START} on (amount from the number and the day), and the payments and transfers the
 * stand-in accepted are booked on it. Amounts are in cents.
 */
public class IcbcLedger {

    public static final LocalDate START = LocalDate.of(2024, 1, 1);

    private static final LocalTime DAILY_TIME = LocalTime.of(0, 10);

    /** One movement of an account. */
    public static final class Entry {
        public final String accNo;
        public final LocalDateTime time;
        public final long debit;
        public final long credit;
        public final String oppAccNo;
        public final String oppAccName;
        public final String summary;
        public final String postScript;
        public final String ref;
        public final String serial;
        public long balance;

        Entry(String accNo, LocalDateTime time, long debit, long credit, String oppAccNo, String oppAccName,
              String summary, String postScript, String ref, String serial) {
            this.accNo = accNo;
            this.time = time;
            this.debit = debit;
            this.credit = credit;
            this.oppAccNo = oppAccNo;
            this.oppAccName = oppAccName;
            this.summary = summary;
            this.postScript = postScript;
            this.ref = ref;
            this.serial = serial;
        }
    }

    private final Map<String, List<Entry>> posted = new ConcurrentHashMap<>();

    public static long opening(String accNo) {
        return 100_000_000L + Math.floorMod(accNo.hashCode(), 90_000_000);
    }

    public static long dailyCredit(String accNo, LocalDate day) {
        return 10_000L + Math.floorMod((accNo + day).hashCode(), 90_000);
    }

    private static Entry daily(String accNo, LocalDate day) {
        String serial = day.toString().replace("-", "") + String.format("%08d", Math.floorMod((accNo + day).hashCode(), 100_000_000));
        return new Entry(accNo, day.atTime(DAILY_TIME), 0, dailyCredit(accNo, day), "6222000011112222",
                "往来客户", "货款", "来账", "", serial);
    }

    /** Balance after all movements up to and including the time. */
    public synchronized long balanceAt(String accNo, LocalDateTime time) {
        long balance = opening(accNo);
        LocalDate last = time.toLocalDate();
        if (time.toLocalTime().isBefore(DAILY_TIME)) {
            last = last.minusDays(1);
        }
        for (LocalDate d = START; !d.isAfter(last); d = d.plusDays(1)) {
            balance += dailyCredit(accNo, d);
        }
        for (Entry e : posted.getOrDefault(accNo, List.of())) {
            if (!e.time.isAfter(time)) {
                balance += e.credit - e.debit;
            }
        }
        return balance;
    }

    public long balanceNow(String accNo) {
        return balanceAt(accNo, LocalDateTime.now());
    }

    /** Balance at the end of the day. */
    public long balanceEndOf(String accNo, LocalDate day) {
        return balanceAt(accNo, day.atTime(LocalTime.MAX));
    }

    /**
     * Books a transfer: false (nothing booked) when the paying account does not cover it.
     */
    public synchronized boolean transfer(String payAcc, String payName, String recAcc, String recName, long amount,
                                         String summary, String postScript, String ref, String serial) {
        if (amount <= 0 || balanceNow(payAcc) < amount) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now();
        posted.computeIfAbsent(payAcc, k -> new ArrayList<>())
                .add(new Entry(payAcc, now, amount, 0, recAcc, recName, summary, postScript, ref, serial));
        if (recAcc != null && !recAcc.isEmpty()) {
            posted.computeIfAbsent(recAcc, k -> new ArrayList<>())
                    .add(new Entry(recAcc, now, 0, amount, payAcc, payName, summary, postScript, "", serial));
        }
        return true;
    }

    /**
     * The movements of the account on the days from..to (not past today), with the balance after each:
     * past days in time order, then today's newest first, as the bank lists them.
     */
    public synchronized List<Entry> entries(String accNo, LocalDate from, LocalDate to) {
        List<Entry> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        LocalDate end = to.isAfter(today) ? today : to;
        for (LocalDate d = from.isBefore(START) ? START : from; !d.isAfter(end); d = d.plusDays(1)) {
            list.add(daily(accNo, d));
        }
        for (Entry e : posted.getOrDefault(accNo, List.of())) {
            LocalDate d = e.time.toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(end)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing(e -> e.time));
        if (!list.isEmpty()) {
            long balance = balanceAt(accNo, list.get(0).time.minusNanos(1));
            for (Entry e : list) {
                balance += e.credit - e.debit;
                e.balance = balance;
            }
        }
        int firstToday = 0;
        while (firstToday < list.size() && list.get(firstToday).time.toLocalDate().isBefore(today)) {
            firstToday++;
        }
        Collections.reverse(list.subList(firstToday, list.size()));
        return list;
    }
}
