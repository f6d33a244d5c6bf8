// Stand-in for the QLB (齐鲁银行) enterprise front used by 050_service: its signing server
// (Content-Type INFOSEC_SIGN/1.0) and its HTTP exchange "CODE|#signed data" in GBK.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.qlb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class QlbFrontStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    /** Codes: success, no detail in the range, duplicate serial, unknown serial, bad message. */
    public static final String OK = "0000";
    public static final String NO_DETAIL = "000305";
    public static final String DUPLICATE = "000301";
    public static final String NOT_FOUND = "000404";
    public static final String BAD_MESSAGE = "000999";
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Accepted payments by serial number (opReq/serialNo of the payment). */
    private final Map<String, Element> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("QLB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String request = body(exchange, GBK);
            String answer = type != null && type.startsWith("INFOSEC_SIGN") ? sign(request) : answer(request);
            reply(exchange, answer, GBK);
        });
    }

    /** The signing server: the signed data carries the original text (base64 of its GBK bytes). */
    static String sign(String text) {
        if (text.isEmpty()) {
            return "<result>-1</result>";
        }
        return "<result>0</result><sign>" + Base64.getEncoder().encodeToString(text.getBytes(GBK)) + "</sign>";
    }

    String answer(String request) {
        int split = request.indexOf("|#");
        Element opReq;
        try {
            String xml = new String(Base64.getDecoder().decode(request.substring(split + 2).trim()), GBK);
            opReq = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("opReq");
        } catch (Exception e) {
            return BAD_MESSAGE + "|报文格式错误";
        }
        String code = opReq.getChildTextTrim("bsnCode");
        if (split < 0 || !code.equals(request.substring(0, split))) {
            return BAD_MESSAGE + "|交易码不一致";
        }
        Element param = opReq.getChild("ReqParam");
        switch (code) {
            case "CBE001":
                return balance(param);
            case "CBE002":
            case "CBE008":
                return detail(param, "CBE008".equals(code));
            case "CBE003":
            case "CBE004":
                return pay(opReq.getChildTextTrim("serialNo"), param, "CBE004".equals(code));
            case "CBE005":
                return query(param.getChildTextTrim("orderFlowNo"));
            default:
                return BAD_MESSAGE + "|不支持的交易码" + code;
        }
    }

    /** Opening balance derived from the account number, less what was paid from it. */
    public BigDecimal balanceOf(String accNo) {
        BigDecimal balance = new BigDecimal(100000 + Math.abs(accNo.hashCode() % 50000)).setScale(2);
        for (Element p : payments.values()) {
            if (accNo.equals(p.getChildTextTrim("payAccount")) && "90".equals(p.getAttributeValue("state"))) {
                balance = balance.subtract(new BigDecimal(p.getChildTextTrim("payAmount")));
            }
        }
        return balance;
    }

    private String balance(Element param) {
        String accNo = param.getChildTextTrim("accountNo");
        BigDecimal balance = balanceOf(accNo);
        Element result = new Element("opResult");
        result.addContent(new Element("AccountNo").setText(accNo));
        result.addContent(new Element("CurrentBalance").setText(balance.toPlainString()));
        result.addContent(new Element("FreeBalance").setText(balance.subtract(new BigDecimal("100.00")).toPlainString()));
        return ok(result);
    }

    /** Two rows a day (a credit and a debit; none on a quiet day) plus the payments of that day the bank made, from beginDate to endDate. */
    private String detail(Element param, boolean withBankName) {
        String accNo = param.getChildTextTrim("accountNo");
        LocalDate begin = LocalDate.parse(param.getChildTextTrim("beginDate"), YMD);
        LocalDate end = LocalDate.parse(param.getChildTextTrim("endDate"), YMD);
        if (end.isAfter(LocalDate.now())) {
            end = LocalDate.now();
        }
        Element list = new Element("list");
        BigDecimal balance = balanceOf(accNo);
        int seq = 0;
        for (LocalDate day = begin; !day.isAfter(end) && seq < 200; day = day.plusDays(1)) {
            String ymd = day.format(YMD);
            if (quiet(day)) {
                continue;
            }
            BigDecimal amount = new BigDecimal(100 + day.getDayOfMonth()).setScale(2);
            balance = balance.add(amount);
            list.addContent(row(ymd, "09:00:00", "C", amount, balance, "6222" + ymd, "付款单位" + day.getDayOfMonth(),
                    "货款", ymd + (++seq), withBankName));
            balance = balance.subtract(amount.divide(new BigDecimal(2)));
            list.addContent(row(ymd, "15:30:00", "D", amount.divide(new BigDecimal(2)), balance, "6228" + ymd, "收款单位",
                    "费用", ymd + (++seq), withBankName));
            for (Element p : payments.values()) {
                if (accNo.equals(p.getChildTextTrim("payAccount")) && ymd.equals(p.getAttributeValue("date")) && "90".equals(p.getAttributeValue("state"))) {
                    BigDecimal paid = new BigDecimal(p.getChildTextTrim("payAmount"));
                    balance = balance.subtract(paid);
                    String remark = p.getChildText("remarks") != null ? p.getChildText("remarks") : p.getChildText("payUse");
                    list.addContent(row(ymd, "12:00:00", "D", paid, balance, p.getChildTextTrim("recAccount"),
                            p.getChildTextTrim("recAccountName"), remark, p.getAttributeValue("serial"), withBankName));
                }
            }
        }
        if (list.getChildren().isEmpty()) {
            return NO_DETAIL + "|无交易明细";
        }
        return ok(new Element("opResult").addContent(list));
    }

    /** Days of the month divisible by 7 have no transactions. */
    public static boolean quiet(LocalDate day) {
        return day.getDayOfMonth() % 7 == 0;
    }

    private static Element row(String ymd, String time, String cd, BigDecimal amount, BigDecimal balance, String oppNo,
                               String oppName, String remark, String seq, boolean withBankName) {
        Element row = new Element("row");
        row.addContent(new Element("TRAN_DATE").setText(ymd));
        row.addContent(new Element("TRANSDATETIME").setText(time));
        row.addContent(new Element("SEQ_NO").setText(seq));
        row.addContent(new Element("CCY").setText("CNY"));
        row.addContent(new Element("TRAN_AMT").setText(amount.setScale(2).toPlainString()));
        row.addContent(new Element("CR_DR_MAINT_IND").setText(cd));
        row.addContent(new Element("ACTUAL_BAL_AMT").setText(balance.setScale(2).toPlainString()));
        row.addContent(new Element("OTH_ACCT_NO").setText(oppNo));
        row.addContent(new Element("OTH_ACCT_NAME").setText(oppName));
        row.addContent(new Element("TRAN_DESC").setText(remark == null ? "" : remark));
        row.addContent(new Element("REMARKS").setText(remark == null ? "" : remark));
        if (withBankName) {
            row.addContent(new Element("OTH_ACCT_BANKNAME").setText("齐鲁银行济南分行"));
        }
        return row;
    }

    /**
     * Same-bank (CBE003) or other-bank (CBE004) transfer. A payment above the payer's balance fails (91), one
     * without a payee name is refused (92), others are taken (50) and succeed (90) at the first status query.
     */
    private String pay(String serial, Element param, boolean otherBank) {
        if (serial == null || serial.isEmpty() || payments.containsKey(serial)) {
            return DUPLICATE + "|流水号重复";
        }
        if (otherBank && text(param, "unionBankNo").isEmpty()) {
            return BAD_MESSAGE + "|收款行联行号不能为空";
        }
        BigDecimal amount = new BigDecimal(param.getChildTextTrim("payAmount"));
        String state;
        if (amount.compareTo(balanceOf(param.getChildTextTrim("payAccount"))) > 0) {
            state = "91";
        } else if (text(param, "recAccountName").isEmpty()) {
            state = "92";
        } else {
            state = "50";
        }
        Element payment = param.clone();
        payment.setAttribute("serial", serial);
        payment.setAttribute("state", state);
        payment.setAttribute("date", LocalDate.now().format(YMD));
        payments.put(serial, payment);
        Element result = new Element("opResult");
        result.addContent(new Element("orderFlowNo").setText(serial));
        result.addContent(new Element("orderState").setText(state));
        return ok(result);
    }

    private String query(String serial) {
        Element payment = serial == null ? null : payments.get(serial);
        if (payment == null) {
            return NOT_FOUND + "|无此交易流水";
        }
        if ("50".equals(payment.getAttributeValue("state"))) {
            payment.setAttribute("state", "90");
        }
        Element result = new Element("opResult");
        result.addContent(new Element("orderFlowNo").setText(serial));
        result.addContent(new Element("orderState").setText(payment.getAttributeValue("state")));
        return ok(result);
    }

    private static String ok(Element opResult) {
        Element root = new Element("QLBankData");
        root.addContent(new Element("opRep").addContent(new Element("retCode").setText(OK)).addContent(opResult));
        String xml = new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(root);
        return OK + "|交易成功|#" + xml;
    }

    private static String text(Element e, String name) {
        String value = e.getChildTextTrim(name);
        return value == null ? "" : value;
    }
}
