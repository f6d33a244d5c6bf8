// Stand-in for the NBCB (宁波银行) bank-enterprise front used by 046_dc: HTTP POST of UTF-8 XML
// NBCBEBankData (login, balances, detail, payments and their queries), and its signing server
// (GBK <msg> requests, answered with <signed_data>) on the same port when the sign protocol is HTTP.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.nbcb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class NbcbFrontStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "0";
    /** Refusals: bad message, bad password, unknown session, bad signature, duplicate serial, unknown serial. */
    public static final String BAD_MESSAGE = "E0001";
    public static final String BAD_PASSWORD = "E1002";
    public static final String BAD_SESSION = "E1001";
    public static final String BAD_SIGNATURE = "E2001";
    public static final String DUPLICATE = "E3001";
    public static final String NOT_FOUND = "E3004";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Accepted payments by KHLS (client serial). */
    private final Map<String, Element> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("NBCB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            byte[] bytes = readAll(exchange.getRequestBody());
            String gbk = new String(bytes, GBK);
            if (gbk.contains("<msg>")) {
                reply(exchange, sign(gbk), GBK);
            } else {
                reply(exchange, answer(new String(bytes, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            }
        });
    }

    /** The signing server: signed_data carries the original data (base64 of its GBK bytes). */
    static String sign(String request) {
        int from = request.indexOf("<origin_data>");
        int to = request.indexOf("</origin_data>");
        String body = from < 0 || to < 0 ? "<error_no>-1</error_no>"
                : "<signed_data>" + Base64.getEncoder().encodeToString(request.substring(from + 13, to).getBytes(GBK)) + "</signed_data>";
        return "<?xml version=\"1.0\" encoding=\"gbk\"?><msg><msg_head><msg_type>0</msg_type><msg_id>1005</msg_id>"
                + "<msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>" + body + "</msg_body></msg>";
    }

    String answer(String request) {
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(request)).getRootElement();
        } catch (Exception e) {
            return out("", BAD_MESSAGE, "报文格式错误", null);
        }
        String service = text(root, "serviceId");
        Element opReq = root.getChild("opReq");
        Element param = opReq == null ? null : opReq.getChild("ReqParam");
        if (param == null) {
            return out(service, BAD_MESSAGE, "缺少ReqParam", null);
        }
        if ("srv001_login".equals(service)) {
            if (text(param, "userPWD").isEmpty()) {
                return out(service, BAD_PASSWORD, "密码错误", null);
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.add(session);
            return out(service, OK, "", new Element("sessionId").setText(session));
        }
        String session = text(root, "sessionId");
        if (!session.isEmpty() && !sessions.contains(session)) {
            return out(service, BAD_SESSION, "会话已失效，请重新登录", null);
        }
        String signData = text(root, "signData");
        if (!"null".equals(signData) && !verified(signData)) {
            return out(service, BAD_SIGNATURE, "签名验证失败", null);
        }
        switch (service) {
            case "srv002_logout":
                sessions.remove(session);
                return out(service, OK, "", null);
            case "srv004_batchAccountInfoQuery":
                return balances(service, param);
            case "srv054_queryDayBalance":
                return dayBalances(service, param);
            case "srv005_queryTransDetail":
                return detail(service, param);
            case "srv006_singleTransfer":
            case "srv008_privateTransfer":
                return pay(service, List.of(param), "");
            case "srv011_wageAgencyDeal":
                return pay(service, param.getChild("list") == null ? List.of() : param.getChild("list").getChildren("row"), text(param, "PCHH"));
            case "srv007_queryTransferResult":
            case "srv009_queryPrivateTransfer":
            case "srv012_queryWageAgencyDeal":
                return query(service, param);
            default:
                return out(service, BAD_MESSAGE, "不支持的服务" + service, null);
        }
    }

    /**
     * Any signData that decodes as base64 to GBK text containing <ReqParam> passes, and no
     * cryptographic signature is checked, whereas a bank front verifies the signature against the
     * signer's key; the literal "null" skips even this check.
     */
    private static boolean verified(String signData) {
        try {
            return new String(Base64.getDecoder().decode(signData), GBK).contains("<ReqParam>");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static BigDecimal balanceOf(String accNo, LocalDate day) {
        return new BigDecimal(1000000 + Math.abs(accNo.hashCode() % 50000) + day.getDayOfYear() * 5).setScale(2);
    }

    private String balances(String service, Element param) {
        Element list = new Element("list");
        for (Element row : param.getChild("list").getChildren("row")) {
            String accNo = text(row, "ZHHA");
            BigDecimal balance = balanceOf(accNo, LocalDate.now());
            Element out = new Element("row");
            out.addContent(new Element("ZHHA").setText(accNo));
            out.addContent(new Element("YUER").setText(balance.toPlainString()));
            out.addContent(new Element("KYER").setText(balance.subtract(new BigDecimal("100")).toPlainString()));
            out.addContent(new Element("BIZH").setText("CNY"));
            list.addContent(out);
        }
        return out(service, OK, "", list);
    }

    /** One closing balance a day from KSSJ to JSSJ, before today. */
    private String dayBalances(String service, Element param) {
        String accNo = text(param, "ZHHA");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(text(param, "KSSJ"), DATE);
            end = LocalDate.parse(text(param, "JSSJ"), DATE);
        } catch (Exception e) {
            return out(service, BAD_MESSAGE, "日期格式错误", null);
        }
        Element list = new Element("list");
        for (LocalDate day = begin; !day.isAfter(end) && day.isBefore(LocalDate.now()) && list.getContentSize() < 366; day = day.plusDays(1)) {
            Element row = new Element("row");
            row.addContent(new Element("ZHHA").setText(accNo));
            row.addContent(new Element("JYRQ").setText(day.format(DATE)));
            row.addContent(new Element("YUER").setText(balanceOf(accNo, day).toPlainString()));
            list.addContent(row);
        }
        return out(service, OK, "", list);
    }

    /** Two records a day from KSSJ to JSSJ (at most today), MYTS rows to a page. */
    private String detail(String service, Element param) {
        String accNo = text(param, "ZHHA");
        LocalDate begin = LocalDate.parse(text(param, "KSSJ"), DATE);
        LocalDate end = LocalDate.parse(text(param, "JSSJ"), DATE);
        List<Element> rows = new ArrayList<>();
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && rows.size() < 400; day = day.plusDays(1)) {
            BigDecimal balance = balanceOf(accNo, day.minusDays(1));
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 70 + i).setScale(2);
                balance = i == 2 ? balance.add(amount) : balance.subtract(amount);
                Element row = new Element("row");
                row.addContent(new Element("ZHHA").setText(accNo));
                row.addContent(new Element("JYRQ").setText(day.format(DATE)));
                row.addContent(new Element("JYSJ").setText(i == 1 ? "10:20:30" : "16:40:50"));
                row.addContent(new Element("DZHD").setText("NB" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + i));
                row.addContent(new Element("JDBZ").setText(String.valueOf(i)));
                row.addContent(new Element("JYJE").setText(amount.toPlainString()));
                row.addContent(new Element("YUER").setText(balance.toPlainString()));
                row.addContent(new Element("BIZH").setText("CNY"));
                row.addContent(new Element("DFZH").setText("33" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + i));
                row.addContent(new Element("DFHM").setText(i == 1 ? "宁波供应商" : "宁波客户"));
                row.addContent(new Element("DFHH").setText("宁波银行"));
                row.addContent(new Element("ZHAI").setText(i == 1 ? "付款" : "收款"));
                rows.add(row);
            }
        }
        int size = Integer.parseInt(text(param, "MYTS"));
        int page = Integer.parseInt(text(param, "YEMA"));
        Element list = new Element("list");
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            list.addContent(rows.get(i));
        }
        Element pages = new Element("ZYS").setText(String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
        return out(service, OK, "", pages, list);
    }

    private String pay(String service, List<Element> rows, String batch) {
        if (rows.isEmpty()) {
            return out(service, BAD_MESSAGE, "无付款记录", null);
        }
        for (Element row : rows) {
            if (text(row, "KHLS").isEmpty() || payments.containsKey(text(row, "KHLS"))) {
                return out(service, DUPLICATE, "客户流水号重复", null);
            }
        }
        for (Element row : rows) {
            payments.put(text(row, "KHLS"), row.clone().setAttribute("batch", batch));
        }
        return out(service, OK, "", null);
    }

    /** JYZT 0 (success) unless the amount exceeds the payer's balance (1) or no payee name is given (1). */
    private String query(String service, Element param) {
        List<Element> found = new ArrayList<>();
        if (!text(param, "KHLS").isEmpty()) {
            Element kept = payments.get(text(param, "KHLS"));
            if (kept != null) {
                found.add(kept);
            }
        } else {
            for (Element kept : payments.values()) {
                if (text(param, "PCHH").equals(kept.getAttributeValue("batch"))) {
                    found.add(kept);
                }
            }
        }
        if (found.isEmpty()) {
            return out(service, NOT_FOUND, "查无此交易", null);
        }
        Element list = new Element("list");
        for (Element kept : found) {
            String payer = text(kept, "FKZH");
            boolean fail = text(kept, "SKHM").isEmpty()
                    || new BigDecimal(text(kept, "JYJE")).compareTo(balanceOf(payer, LocalDate.now())) > 0;
            Element row = new Element("row");
            row.addContent(new Element("KHLS").setText(text(kept, "KHLS")));
            row.addContent(new Element("JYZT").setText(fail ? "1" : "0"));
            row.addContent(new Element("CWXX").setText(fail ? "余额不足或户名为空" : "交易成功"));
            list.addContent(row);
        }
        return out(service, OK, "", list);
    }

    private static String text(Element e, String name) {
        String value = e == null ? null : e.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String out(String service, String code, String message, Element... content) {
        Element root = new Element("NBCBEBankData");
        root.addContent(new Element("serviceId").setText(service));
        Element opRep = new Element("opRep");
        root.addContent(opRep);
        opRep.addContent(new Element("retCode").setText(code));
        opRep.addContent(new Element("errorMsg").setText(message));
        if (content != null) {
            for (Element e : content) {
                if (e != null) {
                    opRep.addContent(e);
                }
            }
        }
        return new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new org.jdom2.Document(root));
    }
}
