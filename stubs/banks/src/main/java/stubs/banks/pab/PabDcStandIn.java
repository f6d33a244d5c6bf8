// Stand-in for the PAB (平安银行) direct-connection front used by 047_dc: TCP, a 222-byte fixed head
// (message type, charset, enterprise code, body length, trade code, ..., return code and text) and a
// GBK <Result> XML body (4004/4005, KHKF03/KHKF04, 4052, 4047). Not the bank's software.
package stubs.banks.pab;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class PabDcStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "000000";
    /** Refusals: bad message, duplicate voucher, unknown voucher. */
    public static final String BAD_MESSAGE = "MA0001";
    public static final String DUPLICATE = "MA0105";
    public static final String NOT_FOUND = "MA1001";

    /** Accepted transfers by ThirdVoucher / OrderNumber. */
    private final Map<String, Element> transfers = new ConcurrentHashMap<>();
    private final AtomicLong hostFlow = new AtomicLong(1);

    @Override
    public List<String> bankVersions() {
        return List.of("PAB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[222];
        in.readFully(head);
        int length = Integer.parseInt(new String(head, 30, 10, GBK).trim());
        byte[] body = new byte[length];
        in.readFully(body);
        String code = new String(head, 40, 6, GBK).trim();
        String reqNo = new String(head, 67, 20, GBK).trim();
        String[] answer = answer(code, new String(body, GBK));
        socket.getOutputStream().write(head(head, answer[0], answer[1], answer[2], reqNo));
        socket.getOutputStream().flush();
    }

    /** Returns the return code, the return text and the XML body. */
    String[] answer(String code, String xml) {
        Element in;
        try {
            in = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            return new String[]{BAD_MESSAGE, "报文格式错误", ""};
        }
        switch (code) {
            case "4004":
            case "4052":
            case "4047":
                return take(in, text(in, "ThirdVoucher"), code);
            case "KHKF03":
                return take(in, text(in, "OrderNumber"), code);
            case "4005":
                return query4005(text(in, "OrigThirdVoucher"));
            case "KHKF04":
                return queryKhkf04(text(in, "OrderNumber"));
            default:
                return new String[]{BAD_MESSAGE, "不支持的交易码" + code, ""};
        }
    }

    private String[] take(Element in, String voucher, String code) {
        if (voucher.isEmpty() || transfers.containsKey(voucher)) {
            return new String[]{DUPLICATE, "凭证号重复", ""};
        }
        Element kept = in.clone().setAttribute("code", code);
        kept.setAttribute("host", "H" + String.format("%012d", hostFlow.getAndIncrement()));
        transfers.put(voucher, kept);
        Element result = new Element("Result");
        result.addContent(new Element("ThirdVoucher").setText(voucher));
        result.addContent(new Element("FrontLogNo").setText(kept.getAttributeValue("host")));
        return new String[]{OK, "交易受理成功", write(result)};
    }

    /** A transfer above 1 000 000.00 fails for lack of funds; others succeed. */
    private static boolean overdrawn(Element kept) {
        // Success rests only on the amount being at most 1000000.00, not on any account's balance.
        // No money moves, unlike at the bank, where the transfer is actually carried out.
        String amount = text(kept, "TranAmount").isEmpty() ? (text(kept, "Amount").isEmpty() ? text(kept, "TotalAmount") : text(kept, "Amount")) : text(kept, "TranAmount");
        return new BigDecimal(amount).compareTo(new BigDecimal("1000000.00")) > 0;
    }

    private String[] query4005(String voucher) {
        Element kept = transfers.get(voucher);
        if (kept == null || "KHKF03".equals(kept.getAttributeValue("code"))) {
            return new String[]{NOT_FOUND, "原交易不存在", ""};
        }
        boolean fail = overdrawn(kept);
        Element result = new Element("Result");
        result.addContent(new Element("OrigThirdVoucher").setText(voucher));
        result.addContent(new Element("FrontLogNo").setText(kept.getAttributeValue("host")));
        result.addContent(new Element("Stt").setText(fail ? "30" : "20"));
        result.addContent(new Element("Yhcljg").setText(fail ? "MA9112余额不足" : OK + "交易成功"));
        return new String[]{OK, "交易成功", write(result)};
    }

    private String[] queryKhkf04(String order) {
        Element kept = transfers.get(order);
        if (kept == null || !"KHKF03".equals(kept.getAttributeValue("code"))) {
            return new String[]{NOT_FOUND, "原交易不存在", ""};
        }
        boolean fail = overdrawn(kept);
        Element result = new Element("Result");
        result.addContent(new Element("OrderNumber").setText(order));
        result.addContent(new Element("BussFlowNo").setText(kept.getAttributeValue("host")));
        result.addContent(new Element("Status").setText(fail ? "30" : "20"));
        result.addContent(new Element("RetMsg").setText(fail ? "余额不足" : "交易成功"));
        return new String[]{OK, "交易成功", write(result)};
    }

    private static byte[] head(byte[] request, String code, String message, String xml, String reqNo) {
        byte[] body = xml.getBytes(GBK);
        StringBuilder sb = new StringBuilder();
        sb.append(new String(request, 0, 30, GBK));
        sb.append(String.format("%010d", body.length));
        sb.append(new String(request, 40, 27, GBK));
        sb.append(pad(reqNo, 20));
        sb.append(pad(code, 6));
        sb.append(pad(message, 100));
        sb.append("0000");
        sb.append("01").append(pad("", 12)).append("0000000000").append("0");
        byte[] head = sb.toString().getBytes(GBK);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    /** Pads with spaces to a width in GBK bytes. */
    private static String pad(String value, int width) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.toString().getBytes(GBK).length < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static String write(Element result) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(result));
    }

    private static String text(Element e, String name) {
        String value = e.getChildTextTrim(name);
        return value == null ? "" : value;
    }
}
