// Stand-in for the PSBC (邮储银行) financial service platform used by 049_srdc: GBK XML root/Head/Param
// (C001 transfer, C002 authorised instruction, 1007 status query), either POSTed over HTTP or sent over
// TCP with the 10-character head (5-digit length, continue flag, return code); it answers plain XML.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.psbc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class PsbcSrdcStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "00";
    /** Refusals: bad message, duplicate enterprise serial, unknown serial. */
    public static final String BAD_MESSAGE = "E001";
    public static final String DUPLICATE = "E002";
    public static final String NOT_FOUND = "E004";

    /** Accepted instructions by EnterpriseID. */
    private final Map<String, Element> payments = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);

    @Override
    public List<String> bankVersions() {
        return List.of("PSBC_SRDC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] first = new byte[5];
        in.readFully(first);
        String start = new String(first, GBK);
        if (start.chars().allMatch(Character::isDigit)) {
            byte[] rest = new byte[5 + Integer.parseInt(start)];
            in.readFully(rest);
            String xml = new String(rest, 5, rest.length - 5, GBK);
            out.write(answer(xml).getBytes(GBK));
        } else {
            // An HTTP POST: request line and headers up to the blank line, then Content-Length bytes.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write(first);
            while (!head.toString(GBK).endsWith("\r\n\r\n")) {
                head.write(in.read());
            }
            int length = 0;
            for (String line : head.toString(GBK).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            byte[] answer = answer(new String(body, GBK)).getBytes(GBK);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/xml;charset=GBK\r\nContent-Length: " + answer.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(GBK));
            out.write(answer);
        }
        out.flush();
    }

    String answer(String xml) {
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            return out("", BAD_MESSAGE, "报文格式错误", null);
        }
        String op = root.getChild("Head").getChildTextTrim("OpName");
        Element param = root.getChild("Param");
        switch (op) {
            case "C001":
            case "C002":
                return pay(op, root.getChild("Head"), param);
            case "1007":
                return query(param);
            default:
                return out(op, BAD_MESSAGE, "不支持的交易" + op, null);
        }
    }

    static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(800000 + Math.abs(accNo.hashCode() % 100000)).setScale(2);
    }

    private String pay(String op, Element head, Element param) {
        String id = param.getChildTextTrim("EnterpriseID");
        if (id == null || id.isEmpty() || payments.containsKey(id)) {
            return out(op, DUPLICATE, "企业流水号重复", null);
        }
        if ("C002".equals(op) && (text(param, "VoucherID").isEmpty() || text(param, "Reserved1").isEmpty())) {
            return out(op, BAD_MESSAGE, "企业转账凭证号不能为空", null);
        }
        Element kept = param.clone();
        kept.setAttribute("op", op);
        kept.setAttribute("date", head.getChildTextTrim("OpDate"));
        kept.setAttribute("serial", "PSBC" + String.format("%012d", serial.getAndIncrement()));
        kept.setAttribute("queries", "0");
        payments.put(id, kept);
        Element out = new Element("Param");
        out.addContent(new Element("Result").setText("1"));
        out.addContent(new Element("Bank_Serial").setText(kept.getAttributeValue("serial")));
        out.addContent(new Element("Trans_Date").setText(kept.getAttributeValue("date")));
        return out(op, OK, "交易成功", out);
    }

    /**
     * 1: success, 0: failure (amount in cents above the payer's balance), 3: a C002 instruction waiting for the
     * e-bank authorisation (first query), 4: authorisation refused (no payee name).
     */
    private String query(Element param) {
        Element kept = payments.get(text(param, "EnterpriseID"));
        if (kept == null || !text(param, "Pay_Account").equals(text(kept, "Pay_Account"))) {
            return out("1007", NOT_FOUND, "查无此交易", null);
        }
        int queries = Integer.parseInt(kept.getAttributeValue("queries")) + 1;
        kept.setAttribute("queries", String.valueOf(queries));
        BigDecimal yuan = new BigDecimal(text(kept, "Amount")).movePointLeft(2);
        String status;
        if (yuan.compareTo(balanceOf(text(kept, "Pay_Account"))) > 0) {
            status = "0";
        } else if ("C002".equals(kept.getAttributeValue("op")) && queries == 1) {
            status = "3";
        } else if ("C002".equals(kept.getAttributeValue("op")) && text(kept, "Rec_Name").isEmpty()) {
            status = "4";
        } else {
            status = "1";
        }
        Element out = new Element("Param");
        out.addContent(new Element("EnterpriseID").setText(text(kept, "EnterpriseID")));
        out.addContent(new Element("Bank_Serial").setText(kept.getAttributeValue("serial")));
        out.addContent(new Element("Trans_Status").setText(status));
        out.addContent(new Element("Trans_Msg").setText("0".equals(status) ? "余额不足" : "3".equals(status) ? "待授权" : "4".equals(status) ? "授权拒绝" : "交易成功"));
        return out("1007", OK, "交易成功", out);
    }

    private static String text(Element e, String name) {
        String value = e.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String out(String op, String code, String message, Element param) {
        Element root = new Element("root");
        Element head = new Element("Head");
        root.addContent(head);
        head.addContent(new Element("OpName").setText(op));
        head.addContent(new Element("OpDate").setText(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        head.addContent(new Element("OpRetCode").setText(code));
        head.addContent(new Element("OpRetMsg").setText(message));
        if (param != null) {
            root.addContent(param);
        }
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(root));
    }
}
