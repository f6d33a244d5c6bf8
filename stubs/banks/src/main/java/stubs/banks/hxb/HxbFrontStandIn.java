// Stand-in for the HXB (华夏银行) bank-enterprise front that 038_dc talks to over TCP in GBK:
// '#'-separated requests ending with "@@@@", answers "length\r\nbody". Not the bank's software:
// a plain replacement answering from the request's values.
package stubs.banks.hxb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.banks.BankStandIn;

public class HxbFrontStandIn extends BankStandIn {

    public static final String OK = "000000";
    /** Invalid account or card number. */
    public static final String BAD_ACCOUNT = "EL4114";
    public static final String BAD_REQUEST = "EL0001";
    public static final String DUPLICATE = "EL0002";
    public static final String NOT_FOUND = "EL0404";

    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final List<String> SINGLE = List.of("xhj8016", "xhj0016", "xhj0017", "xhj8018");
    private static final List<String> BATCH = List.of("xhj1001", "xhj1003", "xhj1005", "xhj1006", "xhj8044");

    /** A payment taken: payer, payee, amount, day, state (0 success, 2 failure), remark. */
    record Payment(String payer, String payee, String name, BigDecimal amount, String day, String state, String remark, String serial) {
    }

    /**
     * Payments are held only in these maps, so they are gone after the process stops, unlike a
     * bank, which keeps them.
     */
    private final Map<String, Payment> singles = new ConcurrentHashMap<>();
    private final Map<String, List<Payment>> batches = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 1000000L);

    @Override
    public List<String> bankVersions() {
        return List.of("HXB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            buf.write(b);
            if (buf.toString(GBK).endsWith("@@@@")) {
                break;
            }
        }
        byte[] body = answer(buf.toString(GBK)).getBytes(GBK);
        OutputStream out = socket.getOutputStream();
        out.write((String.format("%06d", body.length) + "\r\n").getBytes(GBK));
        out.write(body);
        out.flush();
    }

    String answer(String request) {
        String[] f = request.split("#", -1);
        String code = f[0];
        try {
            if ("xhj5006".equals(code)) {
                return detail(f[1]);
            }
            if (SINGLE.contains(code)) {
                return single(f);
            }
            if (BATCH.contains(code)) {
                return batch(f);
            }
            if ("xhj8017".equals(code)) {
                Payment p = singles.get(f[1]);
                return p == null ? NOT_FOUND + "#" + f[1] + "#" : OK + "#" + f[1] + "#" + p.state() + "#" + (p.state().equals("0") ? "交易成功" : "交易失败") + "#";
            }
            if ("xhj1002".equals(code)) {
                return queryBatch(f[1], f[3]);
            }
        } catch (RuntimeException e) {
            return BAD_REQUEST + "#" + e.getClass().getSimpleName() + "#";
        }
        return BAD_REQUEST + "#unknown code " + code + "#";
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    /** code#serial#date#channel#payer#spare#amount#private#route#payee#name#bank no#bank name#remark#... */
    private String single(String[] f) {
        String serialNo = f[1];
        if (blank(serialNo) || singles.containsKey(serialNo)) {
            return DUPLICATE + "#" + serialNo + "#";
        }
        if (blank(f[9])) {
            return BAD_ACCOUNT + "#" + serialNo + "#";
        }
        BigDecimal amount = new BigDecimal(f[6]);
        // A payment fails (state 2) only when the amount is not positive or the payee name is
        // blank. A bank would compare the name with the payee account's holder and check the
        // payer's funds, and neither happens here.
        String state = amount.signum() > 0 && !blank(f[10]) ? "0" : "2";
        singles.put(serialNo, new Payment(f[4], f[9], f[10], amount, LocalDate.now().format(YMD), state, f[13], "S" + serial.incrementAndGet()));
        return OK + "#" + serialNo + "# #";
    }

    /** code#batch#package#payer#total#count#remark#seq|account|name|amount|purpose|[bank|name|]#...@@@@ */
    private String batch(String[] f) {
        String pkg = f[2];
        if (blank(pkg) || batches.containsKey(pkg)) {
            return DUPLICATE + "#" + pkg + "#";
        }
        int count = Integer.parseInt(f[5]);
        List<Payment> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < count; i++) {
            String[] r = f[7 + i].split("\\|", -1);
            if (blank(r[1])) {
                return BAD_ACCOUNT + "#" + pkg + "#";
            }
            BigDecimal amount = new BigDecimal(r[3]);
            total = total.add(amount);
            list.add(new Payment(f[3], r[1], r[2], amount, LocalDate.now().format(YMD), blank(r[2]) ? "2" : "0", f[6], "B" + serial.incrementAndGet()));
        }
        if (total.compareTo(new BigDecimal(f[4])) != 0) {
            return BAD_REQUEST + "#总金额不符#";
        }
        batches.put(pkg, list);
        return OK + "#" + pkg + "# #";
    }

    /** 000000#account#date#package#total#count#success#failed#seq|account|name|amount|state|message|#...#@@@@ */
    private String queryBatch(String account, String pkg) {
        List<Payment> list = batches.get(pkg);
        if (list == null || !list.get(0).payer().equals(account)) {
            return NOT_FOUND + "#" + pkg + "#";
        }
        StringBuilder sb = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        int ok = 0;
        for (int i = 0; i < list.size(); i++) {
            Payment p = list.get(i);
            total = total.add(p.amount());
            ok += "0".equals(p.state()) ? 1 : 0;
            sb.append(i + 1).append('|').append(p.payee()).append('|').append(p.name()).append('|').append(p.amount().setScale(2))
                    .append('|').append(p.state()).append('|').append("0".equals(p.state()) ? "成功" : "户名不符").append("|#");
        }
        return OK + "#" + account + "#" + list.get(0).day() + "#" + pkg + "#" + total.setScale(2) + "#" + list.size() + "#" + ok + "#"
                + (list.size() - ok) + "#" + sb + "@@@@";
    }

    /**
     * The opening balance comes from the account number alone, not from any books as at a bank.
     * The running remainder mod 100000 keeps the last five digits, and 400000 is added to them.
     * For example, account 62210012345 gives 12345, so the opening balance is 412345.00.
     */
    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(400000 + n).setScale(2);
    }

    /** Today's entries: one credit in the morning and every successful payment out of the account. */
    private String detail(String account) {
        if (blank(account)) {
            return BAD_ACCOUNT + "#" + account + "#";
        }
        String day = LocalDate.now().format(YMD);
        List<String> records = new ArrayList<>();
        BigDecimal balance = opening(account).add(new BigDecimal("888.00"));
        // Every account gets the same 888.00 credit at 09:00 on every day, whether or not money
        // came in, unlike a bank statement, which lists only real movements.
        records.add(String.join("|", day, "09:00:00", "CNY", "D" + day + "0001", "2", "888.00", "6226" + day, "来款单位",
                "华夏银行北京分行", balance.toPlainString(), "货款", "入账"));
        List<Payment> paid = new ArrayList<>(singles.values());
        batches.values().forEach(paid::addAll);
        for (Payment p : paid) {
            if (p.payer().equals(account) && "0".equals(p.state()) && p.day().equals(day)) {
                balance = balance.subtract(p.amount());
                records.add(String.join("|", day, LocalTime.now().format(HMS), "CNY", p.serial(), "1",
                        p.amount().setScale(2).toPlainString(), p.payee(), blank(p.name()) ? "收款人" : p.name(), "华夏银行",
                        balance.toPlainString(), blank(p.remark()) ? "付款" : p.remark(), "转账"));
            }
        }
        StringBuilder sb = new StringBuilder(OK + "#" + account + "#" + records.size() + "#");
        for (String r : records) {
            sb.append(r).append("|#");
        }
        return sb.toString();
    }
}
