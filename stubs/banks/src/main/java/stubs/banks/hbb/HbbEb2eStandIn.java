// Stand-in for the HBB (河北银行) eb2e bank-enterprise front (034_payment, version HBB_DC): HTTP POST
// /eb2e/<code>.do?userPassword=…, UTF-8 XML Message/Head/Body. Not the bank's software: answers from the request.
package stubs.banks.hbb;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

/**
 * Only the presence of a non-empty userPassword in the query string is checked, never its value,
 * whereas the bank's front authenticates the operator with it and refuses a wrong one.
 */
public class HbbEb2eStandIn extends BankStandIn {

    public static final String OK = "00000000";
    /** Refusals: bad message, no password, unknown journal or batch, duplicate journal, totals not matching. */
    public static final String BAD_MESSAGE = "EB2E0001";
    public static final String NO_PASSWORD = "EB2E0002";
    public static final String NOT_FOUND = "EB2E0404";
    public static final String DUPLICATE = "EB2E0409";
    public static final String BAD_TOTAL = "EB2E0422";

    private final Ledger ledger = new Ledger();
    /** Salary batches: bank batch number by ERP journal number. */
    private final Map<String, String> batches = new ConcurrentHashMap<>();
    private final AtomicLong batchNumbers = new AtomicLong(System.currentTimeMillis() % 1000000L * 100);

    @Override
    public List<String> bankVersions() {
        return List.of("HBB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String code = path.startsWith("/eb2e/") && path.endsWith(".do") ? path.substring(6, path.length() - 3) : "";
            String answer = answer(code, query == null ? "" : query, body(exchange, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    String answer(String code, String query, String request) {
        Element message = Wire.parse(request);
        Element head = message == null ? null : message.getChild("Head");
        Element body = message == null ? null : message.getChild("Body");
        if (head == null || body == null || !code.equals(Wire.text(head, "TrsCode"))) {
            return out(head, BAD_MESSAGE, "报文格式错误", null);
        }
        if (!query.matches(".*(^|&)userPassword=[^&]+.*")) {
            return out(head, NO_PASSWORD, "操作员密码为空", null);
        }
        switch (code) {
            case "eb2e-transfer.Transfer":
                return transfer(head, body);
            case "eb2e-transfer.TransferQry":
                return transferQuery(head, body);
            case "eb2e-transfer.PaySalaryUpload":
                return salaryUpload(head, body);
            case "eb2e-transfer.PaySalaryListQry":
                return salaryList(head, body);
            case "eb2e-transfer.PaySalaryDetailQry":
                return salaryDetail(head, body);
            default:
                return out(head, BAD_MESSAGE, "不支持的交易" + code, null);
        }
    }

    private String transfer(Element head, Element body) {
        String jnl = Wire.text(head, "ERPJnlNo");
        if (jnl.isEmpty() || ledger.exists(jnl)) {
            return out(head, DUPLICATE, "流水号重复", null);
        }
        Ledger.Payment p = ledger.pay(jnl, null, Wire.text(body, "payerAcNo"), Wire.text(body, "payerAcName"),
                Wire.text(body, "payeeAcNo"), Wire.text(body, "payeeAcName"), Wire.text(body, "payeeBankName"),
                Wire.amount(Wire.text(body, "amount")), Wire.text(body, "purpose"));
        Element out = new Element("Body");
        Wire.add(out, "bankJnlNo", p.journal);
        return out(head, OK, "交易已受理", out);
    }

    private String transferQuery(Element head, Element body) {
        Ledger.Payment p = ledger.find(Wire.text(body, "ERPJnlNo"));
        LocalDate day = Wire.date(Wire.text(body, "transDate"), Wire.YMD);
        if (p == null || p.batch != null || !p.time.toLocalDate().equals(day)) {
            return out(head, NOT_FOUND, "原交易不存在", null);
        }
        Element out = new Element("Body");
        Wire.add(out, "ERPJnlNo", p.serial);
        Wire.add(out, "trsState", "S".equals(p.state) ? "C" : "F");
        Wire.add(out, "errMsg", "S".equals(p.state) ? "" : p.message);
        return out(head, OK, "交易成功", out);
    }

    private String salaryUpload(Element head, Element body) {
        String jnl = Wire.text(head, "ERPJnlNo");
        if (jnl.isEmpty() || batches.containsKey(jnl)) {
            return out(head, DUPLICATE, "流水号重复", null);
        }
        Element list = body.getChild("detailList");
        List<Element> maps = list == null ? List.of() : list.getChildren("map");
        BigDecimal total = BigDecimal.ZERO;
        for (Element map : maps) {
            BigDecimal amount = Wire.amount(Wire.text(map, "key4NetSalary"));
            if (amount == null) {
                return out(head, BAD_MESSAGE, "金额无效", null);
            }
            total = total.add(amount);
        }
        if (maps.isEmpty() || maps.size() != Integer.parseInt(Wire.text(body, "totalNum"))
                || total.compareTo(Wire.amount(Wire.text(body, "totalAmount"))) != 0) {
            return out(head, BAD_TOTAL, "总笔数或总金额与明细不符", null);
        }
        String batchNo = "HB" + batchNumbers.incrementAndGet();
        batches.put(jnl, batchNo);
        for (Element map : maps) {
            ledger.pay(batchNo + "-" + Wire.text(map, "key1Seq"), batchNo, Wire.text(body, "payerAcNo"), "",
                    Wire.text(map, "key2AcNo"), Wire.text(map, "key3AcName"), "河北银行",
                    Wire.amount(Wire.text(map, "key4NetSalary")), Wire.text(map, "key5Postscript"));
        }
        Element out = new Element("Body");
        Wire.add(out, "batchNo", batchNo);
        return out(head, OK, "批次已受理", out);
    }

    private String salaryList(Element head, Element body) {
        String batchNo = batches.get(Wire.text(body, "ERPJnlNo"));
        if (batchNo == null) {
            return out(head, NOT_FOUND, "原交易不存在", null);
        }
        List<Ledger.Payment> rows = ledger.batch(batchNo);
        if (!rows.get(0).payAcc.equals(Wire.text(body, "payerAcNo"))) {
            return out(head, NOT_FOUND, "付款账号下无此批次", null);
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Ledger.Payment p : rows) {
            total = total.add(p.amount);
        }
        Element out = new Element("Body");
        Element list = Wire.add(out, "list");
        Wire.add(list, "batchNo", batchNo);
        Wire.add(list, "ERPJnlNo", Wire.text(body, "ERPJnlNo"));
        Wire.add(list, "totalNum", rows.size());
        Wire.add(list, "totalAmount", Wire.money(total));
        return out(head, OK, "交易成功", out);
    }

    private String salaryDetail(Element head, Element body) {
        List<Ledger.Payment> rows = ledger.batch(Wire.text(body, "batchNo"));
        if (rows.isEmpty()) {
            return out(head, NOT_FOUND, "批次不存在", null);
        }
        Element out = new Element("Body");
        for (Ledger.Payment p : rows) {
            Element detail = Wire.add(out, "detailList");
            Wire.add(detail, "key1Seq", p.serial.substring(p.serial.lastIndexOf('-') + 1));
            Wire.add(detail, "key2AcNo", p.rcvAcc);
            Wire.add(detail, "key3AcName", p.rcvName);
            // The bank's own tag spelling.
            Wire.add(detail, "key4NetSqlary", p.amount.toPlainString());
            Wire.add(detail, "trsState", "S".equals(p.state) ? "C" : "F");
            Wire.add(detail, "errMsg", "S".equals(p.state) ? "" : p.message);
        }
        return out(head, OK, "交易成功", out);
    }

    private static String out(Element request, String code, String msg, Element body) {
        Element message = new Element("Message");
        Element head = Wire.add(message, "Head");
        Wire.add(head, "TrsCode", Wire.text(request, "TrsCode"));
        Wire.add(head, "ERPJnlNo", Wire.text(request, "ERPJnlNo"));
        Wire.add(head, "BankTrsDate", LocalDateTime.now().format(Wire.YMD));
        Wire.add(head, "ReturnCode", code);
        Wire.add(head, "ReturnMsg", msg);
        message.addContent(body == null ? new Element("Body") : body);
        return Wire.print(message, "UTF-8", true);
    }
}
