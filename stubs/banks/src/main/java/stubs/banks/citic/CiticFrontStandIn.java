// Stand-in for the CITIC (中信银行) bank-enterprise front (021_newimpl, version CITIC_DC): HTTP, GBK XML
// <stream><action/>…</stream>. Not the bank's software: answers from the request's own values.
package stubs.banks.citic;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class CiticFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "AAAAAAA";
    /** Refusals: bad message, unknown client batch, unknown user; a row the bank refused. */
    public static final String BAD_MESSAGE = "ED00001";
    public static final String NOT_FOUND = "CP07810";
    public static final String BAD_USER = "DCUS001";
    public static final String ROW_FAILED = "CP07801";

    private final Ledger ledger = new Ledger();
    /** Payer account of each salary batch, by client id. */
    private final Map<String, String> batches = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("CITIC_DC");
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
     * A salary batch the bank received earlier under the client id (the module itself only asks
     * for its rows): each row is {bank detail serial, payee account, payee name, amount}.
     */
    public boolean salary(String clientId, String payAcc, List<String[]> rows) {
        if (batches.putIfAbsent(clientId, payAcc) != null) {
            return false;
        }
        for (String[] row : rows) {
            ledger.pay(clientId + "/" + row[0], clientId, payAcc, "", row[1], row[2], "", new BigDecimal(row[3]), "代发工资");
        }
        return true;
    }

    /** The salary batch rows the settings ship for this front's bank login (bank_side_records), paid or refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            batches.putIfAbsent(r.getString("batch"), r.getString("accno"));
            Ledger.Payment p = ledger.pay(r.getString("batch") + "/" + r.getString("serial"), r.getString("batch"), r.getString("accno"), "",
                    r.getString("rcvaccno"), r.getString("rcvaccname"), "", r.getBigDecimal("amount"), "代发工资");
            p.time = LocalDateTime.parse(r.getString("time").replace(' ', 'T'));
            p.state = "success".equals(r.getString("outcome")) ? "S" : "F";
            p.message = r.getString("message");
        }
    }

    String answer(String request) {
        Element stream = Wire.parse(request);
        if (stream == null) {
            return out(BAD_MESSAGE, "报文格式错误", null);
        }
        String action = Wire.text(stream, "action");
        if (!"DLUPRDET".equals(action)) {
            return out(BAD_MESSAGE, "不支持的交易" + action, null);
        }
        if (Wire.text(stream, "userName").isEmpty()) {
            return out(BAD_USER, "登录名为空", null);
        }
        String clientId = Wire.text(stream, "clientID");
        List<Ledger.Payment> rows = ledger.batch(clientId);
        if (rows.isEmpty()) {
            return out(NOT_FOUND, "原交易不存在", null);
        }
        Element list = new Element("list");
        list.setAttribute("name", "userDataList");
        for (Ledger.Payment p : rows) {
            Element row = Wire.add(list, "row");
            Wire.add(row, "abstract", p.summary);
            Wire.add(row, "recAccountNo", p.rcvAcc);
            Wire.add(row, "recAccountName", p.rcvName);
            Wire.add(row, "tranAmount", Wire.money(p.amount));
            Wire.add(row, "status", "S".equals(p.state) ? OK : ROW_FAILED);
            Wire.add(row, "statusText", p.message);
            Wire.add(row, "field1", p.serial.substring(clientId.length() + 1));
            Wire.add(row, "field2", p.journal);
            Wire.add(row, "field3", "");
        }
        return out(OK, "交易成功", list);
    }

    private static String out(String status, String text, Element list) {
        Element stream = new Element("stream");
        Wire.add(stream, "status", status);
        Wire.add(stream, "statusText", text);
        if (list != null) {
            stream.addContent(list);
        }
        return Wire.print(stream, "GBK", true);
    }
}
