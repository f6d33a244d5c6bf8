// Stand-in for the HRB (哈尔滨银行) bank-enterprise front (035_dc, version HRB_DC): TCP, GBK; requests "opName|" +
// Base64 of zlib-compressed XML, answers "code|message#<xml/>". Not the bank's software: answers from the request.
package stubs.banks.hrb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class HrbFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "0000000";
    /** Refusals: bad message, duplicate serial. */
    public static final String BAD_MESSAGE = "E000001";
    public static final String DUPLICATE = "E000002";

    private final Ledger ledger = new Ledger();

    @Override
    public List<String> bankVersions() {
        return List.of("HRB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    /** The payment the bank holds under the serial number, null when none. */
    public Ledger.Payment payment(String serialNo) {
        return ledger.find(serialNo);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        String xml = null;
        int n;
        // No length head: the message is complete once its compressed data inflates to the end.
        while (xml == null && (n = in.read(chunk)) >= 0) {
            buffer.write(chunk, 0, n);
            xml = inflate(buffer.toString(GBK));
        }
        OutputStream out = socket.getOutputStream();
        out.write(answer(buffer.toString(GBK), xml).getBytes(GBK));
        out.flush();
        socket.shutdownOutput();
    }

    private static String inflate(String message) {
        int bar = message.indexOf('|');
        String data = bar < 0 ? "" : message.substring(bar + 1).trim();
        if (data.isEmpty() || data.length() % 4 != 0) {
            return null;
        }
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getDecoder().decode(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int k = inflater.inflate(buf);
                if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, k);
            }
            return out.toString(GBK);
        } catch (IllegalArgumentException | DataFormatException e) {
            return null;
        }
    }

    String answer(String message, String xml) {
        Element root = xml == null ? null : Wire.parse(xml);
        Element opReq = root == null ? null : root.getChild("opReq");
        Element param = opReq == null ? null : opReq.getChild("ReqParam");
        String opName = message.contains("|") ? message.substring(0, message.indexOf('|')) : "";
        if (param == null || !opName.equals(Wire.text(opReq, "opName"))) {
            return BAD_MESSAGE + "|报文格式错误";
        }
        // Only outerTransfer is served here, and any other operation name gets BAD_MESSAGE, while
        // the bank's front also answers other operations such as queries.
        if (!"outerTransfer".equals(opName)) {
            return BAD_MESSAGE + "|不支持的交易" + opName;
        }
        String serial = Wire.text(opReq, "serialNo");
        if (serial.isEmpty() || ledger.exists(serial)) {
            return DUPLICATE + "|流水号重复";
        }
        Ledger.Payment p = ledger.pay(serial, null, Wire.text(param, "payAccNo"), Wire.text(param, "payAccName"),
                Wire.text(param, "rcvAccNo"), Wire.text(param, "rcvAccName"), Wire.text(param, "rcvBankName"),
                Wire.amount(Wire.text(param, "amount")), Wire.text(param, "purpose"));
        Element rsp = new Element("hrbb2e");
        Element opRep = Wire.add(rsp, "opRep");
        Wire.add(opRep, "opName", opName);
        Wire.add(opRep, "serialNo", serial);
        Element result = Wire.add(opRep, "opResult");
        // 90: accepted, being cleared to the other bank; 99: refused.
        Wire.add(result, "orderState", "S".equals(p.state) ? "90" : "99");
        Wire.add(result, "responseResult", p.message);
        Wire.add(result, "bankSerialNo", p.journal);
        return OK + "|交易已受理#" + Wire.print(rsp, "GBK", false);
    }
}
