// Stand-in for the JNB (江南农村商业银行) bank-enterprise front used by 043_dc: HTTP, XML
// Message/Head/Body in UTF-8 (B2EActBalQry, B2EActTrsQry, B2EBatchTransfer, B2EBatchTransferResQry).
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.jnb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class JnbFrontStandIn extends BankStandIn {

    public static final String OK = "000000";
    /** Refusals: unknown original batch, duplicate batch number, unsupported transaction. */
    public static final String NOT_FOUND = "EBLN04";
    public static final String DUPLICATE = "EBLN05";
    public static final String BAD_CODE = "EBLN01";
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Accepted batches by ERPJnlNo. */
    private final Map<String, Element> batches = new ConcurrentHashMap<>();
    private final AtomicLong journal = new AtomicLong(1);

    @Override
    public List<String> bankVersions() {
        return List.of("JNB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> reply(exchange, answer(body(exchange, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    String answer(String request) {
        Element in;
        try {
            in = new SAXBuilder().build(new StringReader(request)).getRootElement();
        } catch (Exception e) {
            return write(new Element("Message").addContent(new Element("error").setText("报文格式错误")));
        }
        Element head = in.getChild("Head");
        Element body = in.getChild("Body");
        String code = head.getChildTextTrim("TransCode");
        switch (code) {
            case "B2EActBalQry":
                return balance(head, body);
            case "B2EActTrsQry":
                return detail(head, body);
            case "B2EBatchTransfer":
                return transfer(head, body);
            case "B2EBatchTransferResQry":
                return query(head, body);
            default:
                return out(head, BAD_CODE, "不支持的交易码", null, new Element("Body"));
        }
    }

    /**
     * The balance comes from the account number's hash, so each account always gets the same
     * figure between 500000.00 and 589999.00, and accepted transfers never change it, while the
     * bank reports the account's real balance.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(500000 + Math.abs(accNo.hashCode() % 90000)).setScale(2);
    }

    private String balance(Element head, Element body) {
        String accNo = body.getChild("List").getChild("Map").getChildTextTrim("AcNo");
        Element map = new Element("Map");
        map.addContent(new Element("AcNo").setText(accNo));
        map.addContent(new Element("Currency").setText("CNY"));
        map.addContent(new Element("Balance").setText(balanceOf(accNo).toPlainString()));
        map.addContent(new Element("AvailBal").setText(balanceOf(accNo).subtract(new BigDecimal("50")).toPlainString()));
        return out(head, OK, "处理成功", null, new Element("Body").addContent(new Element("List").addContent(map)));
    }

    /** Two records a day from BeginDate to EndDate, from row currentIndex, at most pageSize rows. */
    private String detail(Element head, Element body) {
        Element query = body.getChild("List").getChild("Map");
        String accNo = query.getChildTextTrim("AcNo");
        LocalDate begin = LocalDate.parse(query.getChildTextTrim("BeginDate"), YMD);
        LocalDate end = LocalDate.parse(query.getChildTextTrim("EndDate"), YMD);
        List<Element> rows = new ArrayList<>();
        BigDecimal balance = balanceOf(accNo);
        // The records are made up from the dates alone: a credit of day-of-month×20 and a debit of
        // that plus 1, so the 5th gives 100.00 and 101.00. They have no link to any batch accepted
        // here, while the bank lists the account's real movements.
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && rows.size() < 400; day = day.plusDays(1)) {
            for (int i = 0; i < 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 20 + i).setScale(2);
                balance = i == 0 ? balance.add(amount) : balance.subtract(amount);
                Element map = new Element("Map");
                map.addContent(new Element("TransDate").setText(day.format(YMD)));
                map.addContent(new Element("TransTime").setText(i == 0 ? "08.29.30" : "14.05.10"));
                map.addContent(new Element("Amount").setText(amount.toPlainString()));
                map.addContent(new Element("Currency").setText("CNY"));
                map.addContent(new Element("DCFlag").setText(i == 0 ? "C" : "D"));
                map.addContent(new Element("Balance").setText(balance.toPlainString()));
                map.addContent(new Element("Remark").setText(i == 0 ? "货款" : "消费"));
                map.addContent(new Element("Toacct").setText("6" + day.format(YMD) + i));
                map.addContent(new Element("Toacna").setText(i == 0 ? "张三" : "王五"));
                rows.add(map);
            }
        }
        int from = parse(query.getChildTextTrim("currentIndex"), 0);
        int size = parse(query.getChildTextTrim("pageSize"), 16);
        Element list = new Element("List");
        for (int i = from; i < rows.size() && i < from + size; i++) {
            list.addContent(rows.get(i));
        }
        return out(head, OK, "处理成功", accNo, new Element("Body").addContent(list));
    }

    /** A batch is kept by ERPJnlNo; each row is taken (000002) unless it has no payee account (000001). */
    private String transfer(Element head, Element body) {
        String batchNo = head.getChildTextTrim("ERPJnlNo");
        if (batchNo == null || batches.containsKey(batchNo)) {
            return out(head, DUPLICATE, "流水号重复", null, new Element("Body"));
        }
        Element list = new Element("List");
        Element kept = new Element("Batch");
        for (Element row : body.getChild("List").getChildren("Map")) {
            boolean refused = row.getChildTextTrim("PayeeAcNo") == null || row.getChildTextTrim("PayeeAcNo").isEmpty();
            Element copy = row.clone().setAttribute("state", refused ? "000001" : "000002");
            kept.addContent(copy);
            list.addContent(result(copy, refused ? "000001" : "000002", refused ? "收款账号为空" : "交易处理中"));
        }
        batches.put(batchNo, kept);
        return out(head, OK, "处理成功", null, new Element("Body").addContent(list));
    }

    /** Taken rows succeed (000000) unless the amount exceeds the payer's balance (000001). */
    private String query(Element head, Element body) {
        Element kept = batches.get(String.valueOf(body.getChildTextTrim("HistoryERPJnlNo")));
        if (kept == null) {
            return out(head, NOT_FOUND, "原交易不存在", null, new Element("Body"));
        }
        Element list = new Element("List");
        for (Element row : kept.getChildren("Map")) {
            if ("000002".equals(row.getAttributeValue("state"))) {
                // Success or failure is settled at the first status query, only by comparing the
                // amount with the payer's fixed made-up balance. No money moves, unlike at the
                // bank, where the transfer is actually carried out.
                boolean overdrawn = new BigDecimal(row.getChildTextTrim("Amount")).compareTo(balanceOf(row.getChildTextTrim("PayerAcNo"))) > 0;
                row.setAttribute("state", overdrawn ? "000001" : "000000");
            }
            String state = row.getAttributeValue("state");
            list.addContent(result(row, state, "000000".equals(state) ? "交易成功" : "交易失败"));
        }
        return out(head, OK, "处理成功", null, new Element("Body").addContent(list));
    }

    private static Element result(Element row, String code, String message) {
        Element map = new Element("Map");
        map.addContent(new Element("ReturnCode").setText(code));
        map.addContent(new Element("ReturnMsg").setText(message));
        map.addContent(new Element("TransferJnlNo").setText(row.getChildTextTrim("TransferJnlNo")));
        return map;
    }

    private String out(Element in, String code, String message, String accNo, Element body) {
        Element head = new Element("Head");
        head.addContent(new Element("TransCode").setText(in.getChildTextTrim("TransCode") + "Res"));
        head.addContent(new Element("ERPTrsTimestamp").setText(String.valueOf(in.getChildTextTrim("ERPTrsTimestamp"))));
        head.addContent(new Element("ERPJnlNo").setText(String.valueOf(in.getChildTextTrim("ERPJnlNo"))));
        head.addContent(new Element("IBSTrsTimestamp").setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))));
        head.addContent(new Element("IBSJnlNo").setText(String.format("%020d", journal.getAndIncrement())));
        head.addContent(new Element("IBSReturnCode").setText(code));
        head.addContent(new Element("IBSReturnMsg").setText(message));
        if (accNo != null) {
            head.addContent(new Element("AcNo").setText(accNo));
        }
        return write(new Element("Message").addContent(head).addContent(body));
    }

    private static String write(Element message) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new org.jdom2.Document(message));
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
