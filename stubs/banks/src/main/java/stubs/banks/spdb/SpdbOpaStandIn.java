// Stand-in for the SPDB (浦发银行) open-platform front used by 054_opa: its signing server
// (INFOSEC_SIGN/1.0 and INFOSEC_VERIFY_SIGN/1.0) and its HTTP exchange of length-prefixed <packet>
// messages in GBK (EYC2 balance, EYC4 detail). Not the bank's software: a plain replacement.
package stubs.banks.spdb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class SpdbOpaStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "AAAAAAA";
    /** No (further) records for the query. */
    public static final String NO_RECORD = "EGG0521";
    public static final String BAD_MESSAGE = "EGG0001";
    public static final String BAD_DATE = "EGG0102";
    /** An account number that is not all digits names no account of the customer. */
    public static final String NO_ACCOUNT = "EGG0201";
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public List<String> bankVersions() {
        return List.of("SPDB_OPA");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String request = body(exchange, GBK);
            String answer;
            if (type.startsWith("INFOSEC_SIGN")) {
                // Signing here only Base64-encodes the request's GBK bytes; no key or signature
                // algorithm is involved. A real signing server answers with a cryptographic
                // signature.
                answer = "<result>0</result><sign>" + Base64.getMimeEncoder().encodeToString(request.getBytes(GBK)) + "</sign>";
            } else if (type.startsWith("INFOSEC_VERIFY_SIGN")) {
                answer = verify(request);
            } else {
                answer = answer(request);
            }
            reply(exchange, answer, GBK);
        });
    }

    /** Verification answers the signed body text inside <sic>. */
    static String verify(String signature) {
        try {
            // Verification only decodes the Base64, so any decodable text passes with result 0. No
            // signature is checked, unlike a real verifying server.
            return "<result>0</result><sic>" + new String(Base64.getMimeDecoder().decode(signature.trim()), GBK) + "</sic>";
        } catch (IllegalArgumentException e) {
            return "<result>-1</result>";
        }
    }

    String answer(String request) {
        Element head;
        Element body;
        try {
            Element packet = parse(request.substring(request.indexOf('<')));
            head = packet.getChild("head");
            String signature = packet.getChild("body").getChildTextTrim("signature");
            body = parse(new String(Base64.getMimeDecoder().decode(signature), GBK));
        } catch (Exception e) {
            return packet("", BAD_MESSAGE, "报文格式错误", null);
        }
        String code = head.getChildTextTrim("transCode");
        for (Element acct : body.getDescendants(org.jdom2.filter.Filters.element("acctNo"))) {
            if (!acct.getTextTrim().matches("\\d+")) {
                return packet(code, NO_ACCOUNT, "账户" + acct.getTextTrim() + "不存在", null);
            }
        }
        if ("EYC2".equals(code)) {
            return packet(code, OK, "", balance(body));
        }
        if ("EYC4".equals(code)) {
            return detail(body);
        }
        return packet(code, BAD_MESSAGE, "不支持的交易" + code, null);
    }

    /**
     * The balance comes from the account number's hash alone: 200000 plus the absolute remainder
     * mod 80000, at scale 2. It is not a balance held by the bank.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(200000 + Math.abs(accNo.hashCode() % 80000)).setScale(2);
    }

    private Element balance(Element body) {
        Element out = new Element("body");
        Element lists = new Element("lists").setAttribute("name", "acctList");
        out.addContent(lists);
        for (Element acct : body.getChild("lists").getChild("list").getChildren("acctNo")) {
            String accNo = acct.getTextTrim();
            BigDecimal balance = balanceOf(accNo);
            Element list = new Element("list");
            list.addContent(new Element("acctNo").setText(accNo));
            list.addContent(new Element("masterID").setText("M" + accNo.length()));
            list.addContent(new Element("balance").setText(balance.toPlainString()));
            list.addContent(new Element("freezeBalance").setText("0.00"));
            list.addContent(new Element("canUseBalance").setText(balance.subtract(new BigDecimal("500.00")).toPlainString()));
            lists.addContent(list);
        }
        return out;
    }

    /** Three records a day from beginDate to endDate (at most today), paged by beginNumber / queryNumber. */
    private String detail(Element body) {
        String accNo = body.getChildTextTrim("acctNo");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(body.getChildTextTrim("beginDate"), YMD);
            end = LocalDate.parse(body.getChildTextTrim("endDate"), YMD);
        } catch (Exception e) {
            return packet("EYC4", BAD_DATE, "日期格式错误", null);
        }
        if (end.isAfter(LocalDate.now())) {
            end = LocalDate.now();
        }
        List<Element> all = new ArrayList<>();
        BigDecimal balance = balanceOf(accNo);
        // Detail records are generated as three per day, capped at 600. A real bank returns the
        // account's actual transactions.
        for (LocalDate day = begin; !day.isAfter(end) && all.size() < 600; day = day.plusDays(1)) {
            for (int i = 1; i <= 3; i++) {
                boolean credit = i != 2;
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 10 + i).setScale(2);
                balance = credit ? balance.add(amount) : balance.subtract(amount);
                Element e = new Element("list");
                String seq = day.format(YMD) + i;
                e.addContent(new Element("voucherNo").setText("V" + seq));
                e.addContent(new Element("seqNo").setText(seq));
                e.addContent(new Element("seqNum").setText(String.valueOf(i)));
                e.addContent(new Element("txAmount").setText(amount.toPlainString()));
                e.addContent(new Element("balance").setText(balance.toPlainString()));
                e.addContent(new Element("tranFlag").setText(credit ? "1" : "0"));
                e.addContent(new Element("transDate").setText(day.format(YMD)));
                e.addContent(new Element("transTime").setText(String.format("%02d%02d00", 8 + i * 2, i)));
                e.addContent(new Element("note").setText(credit ? "货款" : "手续费"));
                e.addContent(new Element("remark").setText(credit ? "0101" : "0202"));
                e.addContent(new Element("payeeBankNo").setText("310290000013"));
                e.addContent(new Element("payeeBankName").setText("浦发银行上海分行"));
                e.addContent(new Element("payeeAcctNo").setText("9" + seq));
                e.addContent(new Element("payeeName").setText(credit ? "客户" + i : "银行"));
                all.add(e);
            }
        }
        int from = Integer.parseInt(body.getChildTextTrim("beginNumber")) - 1;
        int size = Integer.parseInt(body.getChildTextTrim("queryNumber"));
        if (from < 0 || from >= all.size()) {
            return packet("EYC4", NO_RECORD, "无符合条件的记录", null);
        }
        Element out = new Element("body");
        out.addContent(new Element("acctNo").setText(accNo));
        out.addContent(new Element("currency").setText("01"));
        out.addContent(new Element("totalNumber").setText(String.valueOf(all.size())));
        Element lists = new Element("lists").setAttribute("name", "tranList");
        lists.addContent(all.subList(from, Math.min(all.size(), from + size)));
        out.addContent(lists);
        return packet("EYC4", OK, "", out);
    }

    private static String packet(String code, String returnCode, String message, Element body) {
        Element packet = new Element("packet");
        Element head = new Element("head");
        packet.addContent(head);
        head.addContent(new Element("transCode").setText(code));
        head.addContent(new Element("signFlag").setText("1"));
        head.addContent(new Element("packetID").setText(String.valueOf(System.nanoTime())));
        head.addContent(new Element("timeStamp").setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        head.addContent(new Element("returnCode").setText(returnCode));
        head.addContent(new Element("returnMsg").setText(message));
        Element signed = new Element("body");
        if (body != null) {
            String text = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(body);
            signed.addContent(new Element("signature").setText(Base64.getMimeEncoder().encodeToString(text.getBytes(GBK))));
        }
        packet.addContent(signed);
        String xml = new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(packet);
        return String.format("%-6d", xml.getBytes(GBK).length + 6) + xml;
    }

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }
}
