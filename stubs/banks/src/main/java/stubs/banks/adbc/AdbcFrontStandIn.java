// Stand-in for the ADBC (农业发展银行) front (003_balance, version ADBC_DC): TCP, UTF-8, a "{TxCode:..|Length:..}"
// head line + CRLF + <Document xmlns="code"> XML. Not the bank's software: answers from the request's own values.
package stubs.banks.adbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class AdbcFrontStandIn extends BankStandIn {

    public static final String OK = "S0000";
    /** Refusals: bad message, date after today, unknown transaction. */
    public static final String BAD_MESSAGE = "E0001";
    public static final String BAD_DATE = "E1002";
    public static final String UNKNOWN_CODE = "E0002";
    public static final String NOT_OPEN = "E1003";

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Ledger ledger = new Ledger();

    @Override
    public List<String> bankVersions() {
        return List.of("ADBC_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String text = head.toString(StandardCharsets.UTF_8);
            if (text.endsWith("}\r\n")) {
                break;
            }
        }
        Map<String, String> fields = fields(head.toString(StandardCharsets.UTF_8));
        String answer;
        try {
            int length = Integer.parseInt(fields.getOrDefault("Length", "").trim());
            answer = answer(fields, new String(Wire.read(in, length), StandardCharsets.UTF_8));
        } catch (NumberFormatException e) {
            answer = reply(fields, BAD_MESSAGE, "报文头长度无效", null);
        }
        OutputStream out = socket.getOutputStream();
        out.write(answer.getBytes(StandardCharsets.UTF_8));
        out.flush();
        socket.shutdownOutput();
    }

    private static Map<String, String> fields(String head) {
        Map<String, String> map = new HashMap<>();
        String inner = head.trim();
        if (inner.startsWith("{") && inner.endsWith("}")) {
            for (String item : inner.substring(1, inner.length() - 1).split("\\|")) {
                int colon = item.indexOf(':');
                if (colon > 0) {
                    map.put(item.substring(0, colon).trim(), item.substring(colon + 1).trim());
                }
            }
        }
        return map;
    }

    String answer(Map<String, String> head, String body) {
        String code = head.getOrDefault("TxCode", "");
        Element document = Wire.parse(body);
        if (document == null) {
            return reply(head, BAD_MESSAGE, "报文体不是XML", null);
        }
        if (!"eb.qry.039.1".equals(code)) {
            return reply(head, UNKNOWN_CODE, "不支持的交易" + code, null);
        }
        Element inq = document.getChild("InqAccount", document.getNamespace());
        Element acc = inq == null ? null : inq.getChild("Account", document.getNamespace());
        Element day = inq == null ? null : inq.getChild("Date", document.getNamespace());
        String account = acc == null ? "" : acc.getTextTrim();
        LocalDate date = day == null ? null : Wire.date(day.getTextTrim(), ISO);
        if (account.isEmpty() || date == null) {
            return reply(head, BAD_MESSAGE, "账号或日期为空", null);
        }
        if (date.isAfter(LocalDate.now())) {
            return reply(head, BAD_DATE, "查询日期不能晚于当前日期", null);
        }
        if (date.isBefore(Ledger.EPOCH)) {
            return reply(head, NOT_OPEN, "查询日账户尚未开户", null);
        }
        String xml = "<Document xmlns=\"" + code + "\"><AccountBalance><Account>" + account + "</Account><HisBalance>"
                + Wire.money(ledger.balanceAt(account, date)) + "</HisBalance><HisDate>" + date.format(ISO)
                + "</HisDate></AccountBalance></Document>";
        return reply(head, OK, "交易成功", xml);
    }

    private static String reply(Map<String, String> head, String code, String message, String xml) {
        String body = xml == null ? "" : xml;
        return "{TxCode:" + head.getOrDefault("TxCode", "") + "|Length:"
                + String.format("%06d", body.getBytes(StandardCharsets.UTF_8).length) + "|SeqNo:" + head.getOrDefault("SeqNo", "")
                + "|RetCode:" + code + "|RetMsg:" + message + "}\r\n" + body;
    }
}
