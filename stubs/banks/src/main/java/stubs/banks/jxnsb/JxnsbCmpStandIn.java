// Stand-in for the JXNSB (江西农商行) cash-management front used by 044_cmp: TCP, the request
// "code|#<ap>…</ap>" and the answer "code|message|#<ap>…</ap>" in GBK (200108 balance, 200110 detail,
// 300001 single payment, 200205 its status, 300002 salary, 200201 salary detail).
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.jxnsb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class JxnsbCmpStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "0000";
    /** Refusals: bad message, bad dates, duplicate request serial, unknown serial. */
    public static final String BAD_MESSAGE = "E001";
    public static final String BAD_DATE = "E002";
    public static final String DUPLICATE = "E003";
    public static final String NOT_FOUND = "E004";
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    /** Single payments by req_no, salary batches by the bank's serial_no. */
    private final Map<String, Element> payments = new ConcurrentHashMap<>();
    private final Map<String, Element> batches = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);

    @Override
    public List<String> bankVersions() {
        return List.of("JXNSB_CMP");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    /** The request has no length head: it ends with the closing </ap>. */
    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            buffer.write(b);
            if (b == '>' && buffer.toString(GBK).endsWith("</ap>")) {
                break;
            }
        }
        socket.getOutputStream().write(answer(buffer.toString(GBK)).getBytes(GBK));
        socket.getOutputStream().flush();
    }

    String answer(String request) {
        int split = request.indexOf("|#");
        Element head;
        Element body;
        try {
            Element ap = new SAXBuilder().build(new StringReader(request.substring(split + 2))).getRootElement();
            head = ap.getChild("head");
            body = ap.getChild("body");
        } catch (Exception e) {
            return BAD_MESSAGE + "|报文格式错误";
        }
        String code = text(head, "tr_code");
        if (split < 0 || !code.equals(request.substring(0, split).trim())) {
            return BAD_MESSAGE + "|交易码不一致";
        }
        switch (code) {
            case "200108":
                return balance(head, body);
            case "200110":
                return detail(head, body);
            case "300001":
                return pay(head, body);
            case "200205":
                return queryPay(head, body);
            case "300002":
                return salary(head, body);
            case "200201":
                return querySalary(head, body);
            default:
                return BAD_MESSAGE + "|不支持的交易码" + code;
        }
    }

    /**
     * The balance comes from the account number's hash, so each account always gets the same
     * figure between 550000.00 and 594999.00, and payments never change it, while the bank reports
     * the account's real balance.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(550000 + Math.abs(accNo.hashCode() % 45000)).setScale(2);
    }

    private String balance(Element head, Element body) {
        String accNo = text(body, "acno");
        Element out = new Element("body");
        out.addContent(new Element("acno").setText(accNo));
        out.addContent(new Element("cur_code").setText(text(body, "cur_code")));
        out.addContent(new Element("balance").setText(balanceOf(accNo).toPlainString()));
        out.addContent(new Element("use_balance").setText(balanceOf(accNo).subtract(new BigDecimal("20")).toPlainString()));
        return ok(head, null, out);
    }

    /** Two records a day (credit then debit) from begin_date to end_date, at most today. */
    private String detail(Element head, Element body) {
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(text(body, "begin_date").replace("-", ""), YMD);
            end = LocalDate.parse(text(body, "end_date").replace("-", ""), YMD);
        } catch (Exception e) {
            return BAD_DATE + "|日期格式错误";
        }
        StringBuilder records = new StringBuilder();
        int count = 0;
        BigDecimal balance = balanceOf(text(body, "acno"));
        // The records are made up from the dates alone and have no link to payments accepted here,
        // while the bank lists the account's real movements.
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && count < 500; day = day.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 60 + i).setScale(2);
                balance = i == 1 ? balance.add(amount) : balance.subtract(amount);
                count++;
                records.append(day.format(YMD)).append('|').append(i == 1 ? "090000" : "143000").append('|')
                        .append("H").append(day.format(YMD)).append(i).append('|').append("01").append('|')
                        .append(i == 1 ? "" : amount.toPlainString()).append('|').append(i == 1 ? amount.toPlainString() : "").append('|')
                        .append(balance.toPlainString()).append('|').append("88").append(day.format(YMD)).append(i).append('|')
                        .append(i == 1 ? "南昌客户" : "赣州供应商").append('|').append("江西农商银行").append('|')
                        .append(i == 1 ? "货款" : "付款").append('|').append("").append('|');
            }
        }
        Element out = new Element("body");
        out.addContent(new Element("record_num").setText(String.valueOf(count)));
        out.addContent(new Element("field_num").setText("12"));
        out.addContent(new Element("serial_record").setText(records.toString()));
        return ok(head, null, out);
    }

    private String pay(Element head, Element body) {
        String reqNo = text(head, "req_no");
        if (reqNo.isEmpty() || payments.containsKey(reqNo)) {
            return DUPLICATE + "|请求流水号重复";
        }
        payments.put(reqNo, body.clone());
        return ok(head, "P" + serial.getAndIncrement(), new Element("body"));
    }

    /** 0 (success) unless the amount exceeds the payer's balance (1). */
    private String queryPay(Element head, Element body) {
        Element kept = payments.get(text(body, "orig_req_no"));
        if (kept == null) {
            return NOT_FOUND + "|查无此交易";
        }
        // The status is worked out again on each query from the stored amount and the payer's
        // fixed made-up balance. No money moves, unlike at the bank, where the payment is actually
        // carried out.
        boolean overdrawn = new BigDecimal(text(kept, "amt")).compareTo(balanceOf(text(kept, "pay_acno"))) > 0;
        Element out = new Element("body");
        out.addContent(new Element("orig_req_no").setText(text(body, "orig_req_no")));
        out.addContent(new Element("rcv_acno").setText(text(kept, "rcv_acno")));
        out.addContent(new Element("rcv_acname").setText(text(kept, "rcv_acname")));
        out.addContent(new Element("amt").setText(text(kept, "amt")));
        out.addContent(new Element("stat").setText(overdrawn ? "1" : "0"));
        out.addContent(new Element("err_msg").setText(overdrawn ? "余额不足" : "交易成功"));
        return ok(head, null, out);
    }

    /** Payee records ACNO|CUR_CODE|ACNAME|AMT|POSTSCRIPT|; one without a name fails. */
    private String salary(Element head, Element body) {
        String[] v = text(body, "serial_record").split("\\|", -1);
        int count = Integer.parseInt(text(body, "record_num"));
        if (count * 5 > v.length) {
            return BAD_MESSAGE + "|记录数与内容不符";
        }
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A payee row fails only when its name is empty. Its account and amount are not
            // checked and nothing is paid, unlike at the bank, which carries out the salary
            // payments.
            boolean ok = !v[i * 5 + 2].isEmpty();
            results.append(v[i * 5]).append('|').append(v[i * 5 + 2]).append('|').append(v[i * 5 + 3]).append('|')
                    .append(ok ? "0" : "1").append('|').append(ok ? "成功" : "户名为空").append('|');
        }
        String serialNo = "JX" + serial.getAndIncrement();
        Element batch = new Element("batch").setText(results.toString());
        batch.setAttribute("batch_no", text(body, "batch_no"));
        batch.setAttribute("count", String.valueOf(count));
        batches.put(serialNo, batch);
        return ok(head, serialNo, new Element("body"));
    }

    private String querySalary(Element head, Element body) {
        Element batch = batches.get(text(body, "qry_serial_no"));
        if (batch == null || !batch.getAttributeValue("batch_no").equals(text(body, "batch_no"))) {
            return NOT_FOUND + "|查无此批次";
        }
        Element out = new Element("body");
        out.addContent(new Element("batch_no").setText(batch.getAttributeValue("batch_no")));
        out.addContent(new Element("record_num").setText(batch.getAttributeValue("count")));
        out.addContent(new Element("field_num").setText("5"));
        out.addContent(new Element("serial_record").setText(batch.getText()));
        return ok(head, null, out);
    }

    private static String text(Element e, String name) {
        String value = e == null ? null : e.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String ok(Element request, String serialNo, Element body) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(text(request, "tr_code")));
        head.addContent(new Element("req_no").setText(text(request, "req_no")));
        head.addContent(new Element("serial_no").setText(serialNo == null ? "" : serialNo));
        head.addContent(new Element("succ_flag").setText("0"));
        head.addContent(new Element("ret_code").setText(OK));
        ap.addContent(body);
        return OK + "|交易成功|#" + new XMLOutputter(Format.getCompactFormat().setEncoding("GBK").setOmitDeclaration(true)).outputString(ap);
    }
}
