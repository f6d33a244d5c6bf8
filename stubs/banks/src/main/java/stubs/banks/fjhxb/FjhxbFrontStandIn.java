// Stand-in for the FJHXB (福建海峡银行) bank-enterprise front (030_samebank, version FJHXB_DC): HTTP, GBK XML
// Message/Head/Body. Not the bank's software: answers from the request's own values.
package stubs.banks.fjhxb;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

/**
 * Transfer states come only from the in-memory ledger that load and transfer fill, so a journal is
 * found only if it was put there and only on the day of its recorded time; the bank answers from
 * its own records.
 */
public class FjhxbFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "000000";
    /** Refusals: bad message, unknown original journal, duplicate journal. */
    public static final String BAD_MESSAGE = "E00001";
    public static final String NOT_FOUND = "E00404";
    public static final String DUPLICATE = "E00409";

    private final Ledger ledger = new Ledger();

    @Override
    public List<String> bankVersions() {
        return List.of("FJHXB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String answer = answer(body(exchange, GBK));
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=GBK");
            reply(exchange, answer, GBK);
        });
    }

    /**
     * A same-bank transfer the bank received earlier under the ERP journal number (the module
     * itself only asks for states); false when the journal number is taken.
     */
    public boolean transfer(String erpJnlNo, String payAcc, String rcvAcc, String rcvName, BigDecimal amount) {
        synchronized (ledger) {
            if (ledger.exists(erpJnlNo)) {
                return false;
            }
            ledger.pay(erpJnlNo, null, payAcc, "", rcvAcc, rcvName, "福建海峡银行", amount, "");
            return true;
        }
    }

    /** The transfers the settings ship for this front's bank login (bank_side_records), paid or refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            Ledger.Payment p = ledger.pay(r.getString("serial"), null, r.getString("accno"), "", r.getString("rcvaccno"),
                    r.getString("rcvaccname"), "福建海峡银行", r.getBigDecimal("amount"), "");
            p.time = LocalDateTime.parse(r.getString("time").replace(' ', 'T'));
            p.state = "success".equals(r.getString("outcome")) ? "S" : "F";
            p.message = r.getString("message");
        }
    }

    String answer(String request) {
        Element message = Wire.parse(request);
        Element head = message == null ? null : message.getChild("Head");
        Element body = message == null ? null : message.getChild("Body");
        if (head == null || body == null) {
            return reply(head, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = Wire.text(head, "TrsCode");
        if (!"B2EOneTrsStateQry".equals(code)) {
            return reply(head, BAD_MESSAGE, "不支持的交易" + code, null);
        }
        Ledger.Payment p = ledger.find(Wire.text(body, "HistoryERPJnlNo"));
        LocalDate day = Wire.date(Wire.text(body, "TransDate"), Wire.YMD);
        if (p == null || !p.time.toLocalDate().equals(day)) {
            return reply(head, NOT_FOUND, "原交易不存在", null);
        }
        Element out = new Element("Body");
        Wire.add(out, "HistoryERPJnlNo", p.serial);
        Wire.add(out, "TrsStateCode", "S".equals(p.state) ? "0" : "1");
        Wire.add(out, "TrsStateMsg", p.message);
        Wire.add(out, "Amount", Wire.money(p.amount));
        return reply(head, OK, "交易成功", out);
    }

    private static String reply(Element request, String code, String info, Element body) {
        Element message = new Element("Message");
        Element head = Wire.add(message, "Head");
        Wire.add(head, "TrsCode", Wire.text(request, "TrsCode"));
        Wire.add(head, "IBSJnlNo", LocalDateTime.now().format(Wire.YMD) + System.nanoTime() % 1000000);
        Wire.add(head, "IBSReturnCode", code);
        Wire.add(head, "IBSReturnMsg", info);
        message.addContent(body == null ? new Element("Body") : body);
        return Wire.print(message, "GBK", true);
    }
}
