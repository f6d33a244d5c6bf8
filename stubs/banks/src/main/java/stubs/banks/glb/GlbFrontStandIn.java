// Stand-in for the GLB (桂林银行) bank-enterprise front that 032_dc talks to: HTTP POST of
// <ebank><head/><body/><sign/></ebank> to /corporbank/httpAccess, and the front's signing service
// (Content-Type INFOSEC_SIGN/1.0, on the same port here). Not the bank's software: a plain replacement.
package stubs.banks.glb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class GlbFrontStandIn extends BankStandIn {

    public static final String OK = "000000";
    public static final String BAD_SIGN = "EBK001";
    public static final String BAD_REQUEST = "EBK002";
    public static final String DUPLICATE = "EBK003";
    public static final String NOT_FOUND = "EBK004";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** The front's signing key: made per run, known only to this front. */
    private final byte[] key = new byte[32];
    /** Orders by web flow number (single) or client flow number (batch rows). */
    private final Map<String, Element> orders = new ConcurrentHashMap<>();
    private final Map<String, String> flowByClientFlow = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 1000000L);

    public GlbFrontStandIn() {
        new SecureRandom().nextBytes(key);
    }

    @Override
    public List<String> bankVersions() {
        return List.of("GLB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String text = body(exchange, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String answer = type != null && type.startsWith("INFOSEC_SIGN")
                    ? "<result>0</result><sign>" + mac(text) + "</sign>"
                    : answer(text);
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    /**
     * Signing here is an HMAC-SHA256 over the whitespace-stripped text, under a key drawn per
     * instance. Only this running instance can produce or check a matching sign.
     */
    private String mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.replaceAll("\\s", "").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String answer(String text) {
        int begin = text.indexOf("<ebank>");
        int signAt = text.indexOf("<sign>");
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(text)).getRootElement();
        } catch (Exception e) {
            return out(BAD_REQUEST, "报文格式错误", null);
        }
        if (begin < 0 || signAt < 0 || !mac(text.substring(begin + 7, signAt)).equals(root.getChildTextTrim("sign"))) {
            return out(BAD_SIGN, "验签失败", null);
        }
        Element body = root.getChild("body");
        String code = root.getChild("head").getChildTextTrim("transCode");
        switch (code) {
            case "CBE010101":
                return balance(body);
            case "CBE010201":
                return detail(body);
            case "CBE020101":
            case "CBE020102":
                return single(body);
            case "CBE020104":
            case "CBE020106":
                return batch(body);
            case "CBE020111":
                return querySingle(body);
            case "CBE020112":
                return queryBatch(body);
            default:
                return out(BAD_REQUEST, "交易码不存在:" + code, null);
        }
    }

    /**
     * The opening balance is 500000 plus the last five digits of the account number. For example,
     * 6217000012345 gives 512345.00. Only transfers taken by this instance lower it, unlike the
     * bank, which reports the account's actual balance.
     */
    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(500000 + n).setScale(2);
    }

    private BigDecimal paid(String accNo) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Element o : orders.values()) {
            if (accNo.equals(o.getChildTextTrim("payAccount")) && "90".equals(o.getChildTextTrim("orderState"))) {
                sum = sum.add(new BigDecimal(o.getChildTextTrim("amount")));
            }
        }
        return sum;
    }

    private String balance(Element body) {
        String accNo = body.getChildTextTrim("accountNo");
        if (accNo == null || accNo.isEmpty()) {
            return out(BAD_REQUEST, "账号不能为空", null);
        }
        BigDecimal bal = opening(accNo).subtract(paid(accNo));
        Element b = new Element("body");
        add(b, "accountNo", accNo);
        add(b, "balance", bal.toPlainString());
        add(b, "balanceAvailable", bal.toPlainString());
        return out(OK, "交易成功", b);
    }

    /** One credit a day plus the settled transfers out of the account, 1-based pages. */
    private String detail(Element body) {
        String accNo = body.getChildTextTrim("accountNo");
        LocalDate from;
        LocalDate to;
        int page;
        int show;
        try {
            from = LocalDate.parse(body.getChildTextTrim("beginDate"), YMD);
            to = LocalDate.parse(body.getChildTextTrim("endDate"), YMD);
            page = Integer.parseInt(body.getChildTextTrim("turnPageNum"));
            show = Integer.parseInt(body.getChildTextTrim("turnPageShowNum"));
        } catch (RuntimeException e) {
            return out(BAD_REQUEST, "查询条件错误", null);
        }
        if (accNo == null || accNo.isEmpty() || to.isBefore(from) || page < 1 || show < 1) {
            return out(BAD_REQUEST, "查询条件错误", null);
        }
        List<Element> rows = new ArrayList<>();
        BigDecimal balance = opening(accNo);
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            BigDecimal amount = new BigDecimal(d.getDayOfMonth() * 100 + 11).setScale(2);
            balance = balance.add(amount);
            rows.add(row("6217" + d.format(YMD), "来款单位", d.format(YMD) + "10:20:30", "0.00", amount.toPlainString(),
                    balance.toPlainString(), "货款", "H" + d.format(YMD) + tail(accNo)));
            for (Element o : orders.values()) {
                if (accNo.equals(o.getChildTextTrim("payAccount")) && "90".equals(o.getChildTextTrim("orderState"))
                        && d.format(YMD).equals(o.getChildTextTrim("day"))) {
                    balance = balance.subtract(new BigDecimal(o.getChildTextTrim("amount")));
                    rows.add(row(o.getChildTextTrim("recAccount"), o.getChildTextTrim("recAccountName"), d.format(YMD) + "14:00:00",
                            o.getChildTextTrim("amount"), "0.00", balance.toPlainString(), o.getChildTextTrim("remark"),
                            "H" + o.getChildTextTrim("orderFlowNo")));
                }
            }
        }
        Element b = new Element("body");
        add(b, "turnPageTotalNum", String.valueOf(rows.size()));
        Element list = new Element("list");
        int start = Math.min((page - 1) * show, rows.size());
        list.addContent(new ArrayList<>(rows.subList(start, Math.min(start + show, rows.size()))));
        b.addContent(list);
        return out(OK, "交易成功", b);
    }

    private static Element row(String acctNo, String name, String time, String pay, String rec, String balance, String summary, String host) {
        Element row = new Element("row");
        add(row, "currencyType", "CNY");
        add(row, "acctNo", acctNo);
        add(row, "accountName", name);
        add(row, "accountOpenNode", "桂林银行");
        add(row, "transferTime", time);
        add(row, "payAmount", pay);
        add(row, "recAmount", rec);
        add(row, "balance", balance);
        add(row, "summary", summary);
        add(row, "hostFlowNo", host);
        return row;
    }

    /** Takes one order; the web flow number is the bank's own. Settled (90/99) at once. */
    private Element take(Element source, Element payer, String flowNo) {
        Element o = source.clone();
        for (String f : new String[] {"payAccount", "businessCode"}) {
            if (o.getChild(f) == null && payer.getChild(f) != null) {
                add(o, f, payer.getChildTextTrim(f));
            }
        }
        o.removeChild("orderFlowNo");
        add(o, "orderFlowNo", flowNo);
        add(o, "day", LocalDate.now().format(YMD));
        String rec = o.getChildTextTrim("recAccount");
        boolean ok = rec != null && !rec.isEmpty() && new BigDecimal(o.getChildTextTrim("amount")).signum() > 0;
        add(o, "orderState", ok ? "90" : "99");
        add(o, "errorCode", ok ? "" : "E9901");
        add(o, "errorMessage", ok ? "" : "收款账号或金额错误");
        orders.put(flowNo, o);
        return o;
    }

    private String single(Element body) {
        String clientFlow = body.getChildTextTrim("clientFlowNo");
        if (clientFlow == null || clientFlow.isEmpty() || flowByClientFlow.containsKey(clientFlow)) {
            return out(DUPLICATE, "客户流水号为空或重复", null);
        }
        try {
            new BigDecimal(body.getChildTextTrim("amount"));
        } catch (RuntimeException e) {
            return out(BAD_REQUEST, "金额错误", null);
        }
        String flowNo = "W" + serial.incrementAndGet();
        take(body, body, flowNo);
        flowByClientFlow.put(clientFlow, flowNo);
        Element b = new Element("body");
        add(b, "orderFlowNo", flowNo);
        add(b, "orderState", "20");
        return out(OK, "交易已受理", b);
    }

    private String batch(Element body) {
        Element list = body.getChild("list");
        if (list == null || list.getChildren("row").isEmpty()) {
            return out(BAD_REQUEST, "批量文件为空", null);
        }
        for (Element row : list.getChildren("row")) {
            String flowNo = row.getChildTextTrim("orderFlowNo");
            if (flowNo == null || flowNo.isEmpty() || orders.containsKey(flowNo)) {
                return out(DUPLICATE, "流水号为空或重复", null);
            }
        }
        String batchNo = String.valueOf(serial.incrementAndGet());
        for (Element row : list.getChildren("row")) {
            Element o = take(row, body, row.getChildTextTrim("orderFlowNo"));
            add(o, "batchNo", batchNo);
        }
        Element b = new Element("body");
        add(b, "batchNo", batchNo);
        return out(OK, "交易已受理", b);
    }

    private String querySingle(Element body) {
        Element list = new Element("list");
        for (Element f : body.getChildren("orderFlowNo")) {
            Element o = orders.get(f.getTextTrim());
            if (o == null) {
                return out(NOT_FOUND, "交易不存在:" + f.getTextTrim(), null);
            }
            list.addContent(state(o));
        }
        Element b = new Element("body");
        b.addContent(list);
        return out(OK, "交易成功", b);
    }

    private String queryBatch(Element body) {
        String acc = body.getChildTextTrim("searchPayAccount");
        String from = body.getChildTextTrim("beginDate");
        String to = body.getChildTextTrim("endDate");
        String business = body.getChildTextTrim("businessCode");
        Element list = new Element("list");
        for (Element o : orders.values()) {
            String day = o.getChildTextTrim("day");
            if (o.getChild("batchNo") != null && o.getChildTextTrim("payAccount").equals(acc) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0
                    && (business == null || business.isEmpty() || business.equals(o.getChildTextTrim("businessCode")))) {
                list.addContent(state(o));
            }
        }
        Element b = new Element("body");
        b.addContent(list);
        return out(OK, "交易成功", b);
    }

    private static Element state(Element o) {
        Element row = new Element("row");
        for (String f : new String[] {"orderFlowNo", "orderState", "errorCode", "errorMessage", "amount", "recAccount"}) {
            add(row, f, o.getChildTextTrim(f));
        }
        return row;
    }

    private String out(String code, String message, Element body) {
        Element root = new Element("ebank");
        Element head = new Element("head");
        add(head, "retCode", code);
        add(head, "retMessage", message);
        root.addContent(head);
        root.addContent(body == null ? new Element("body") : body);
        return new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).outputString(new org.jdom2.Document(root));
    }

    private static void add(Element parent, String name, String text) {
        parent.addContent(new Element(name).setText(text == null ? "" : text));
    }

    private static String tail(String accNo) {
        return accNo.length() > 6 ? accNo.substring(accNo.length() - 6) : accNo;
    }
}
