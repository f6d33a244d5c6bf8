// Stand-in for the JLB (吉林银行) cash-management front used by 042_services: TCP frames of a 10-digit
// byte length, two flag characters and a GBK payload — <ap> XML (300002 salary, 200201 salary detail
// query) or the file channel's commands (put / get / quit) with the salary payee file.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.jlb;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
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

public class JlbCmsStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    /** ret_code of refusals (succ_flag 9): bad message, payee file missing, unknown batch. */
    public static final String BAD_MESSAGE = "9999";
    public static final String NO_FILE = "3001";
    public static final String NOT_FOUND = "2201";

    /** Files put over the file channel, by name; salary batches by the bank's serial_no. */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final Map<String, Element> batches = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);

    @Override
    public List<String> bankVersions() {
        return List.of("JLB_CMS");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String pendingPut = null;
        while (true) {
            String payload;
            try {
                payload = frame(in);
            } catch (EOFException e) {
                return;
            }
            if (pendingPut != null) {
                files.put(pendingPut, payload);
                pendingPut = null;
                write(out, "ok");
            } else if (payload.startsWith("put ")) {
                pendingPut = payload.split(" ")[1];
                write(out, "ok");
            } else if (payload.startsWith("get ")) {
                String content = files.get(payload.substring(4).trim());
                write(out, content == null ? "er" : "ok" + content);
            } else if (payload.startsWith("quit")) {
                return;
            } else {
                write(out, answer(payload));
                return;
            }
        }
    }

    private static String frame(DataInputStream in) throws IOException {
        byte[] length = new byte[10];
        in.readFully(length);
        byte[] content = new byte[Integer.parseInt(new String(length, GBK).trim())];
        in.readFully(content);
        return new String(content, 2, content.length - 2, GBK);
    }

    private static void write(OutputStream out, String payload) throws IOException {
        // One write, so that a reader taking the 10-digit head with a single read gets all of it.
        int length = ("00" + payload).getBytes(GBK).length;
        out.write((String.format("%010d", length) + "00" + payload).getBytes(GBK));
        out.flush();
    }

    String answer(String xml) {
        Element head;
        Element body;
        try {
            Element ap = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            head = ap.getChild("head");
            body = ap.getChild("body");
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null, null);
        }
        String code = head.getChildTextTrim("tr_code");
        if ("300002".equals(code)) {
            return salary(head, body);
        }
        if ("200201".equals(code)) {
            return query(head, body);
        }
        return out(head, BAD_MESSAGE, "不支持的交易码" + code, null, null);
    }

    /** Each payee row of the put file is kept with its result: failed without a name or a positive amount. */
    private String salary(Element head, Element body) {
        String file = files.get(text(body, "file_name"));
        if (file == null) {
            return out(head, NO_FILE, "代发文件不存在", null, null);
        }
        String[] lines = file.split("\r\n");
        if (lines.length - 1 != Integer.parseInt(text(body, "count"))) {
            return out(head, BAD_MESSAGE, "笔数与文件不符", null, null);
        }
        StringBuilder records = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\\|", -1);
            boolean ok = !f[2].isEmpty() && new BigDecimal(f[4]).signum() > 0;
            records.append(f[0]).append('|').append(f[1]).append('|').append(f[2]).append('|').append(f[4]).append('|')
                    .append(ok ? "0" : "1").append('|').append(ok ? "成功" : "户名或金额错误").append('|');
        }
        String serialNo = "JL" + String.format("%010d", serial.getAndIncrement());
        Element batch = new Element("batch");
        batch.setAttribute("batch_no", text(body, "batch_no"));
        batch.setAttribute("count", String.valueOf(lines.length - 1));
        batch.setText(records.toString());
        batches.put(serialNo, batch);
        return out(head, null, null, serialNo, new Element("body").addContent(new Element("batch_no").setText(text(body, "batch_no"))));
    }

    private String query(Element head, Element body) {
        Element batch = batches.get(text(body, "qry_serial_no"));
        if (batch == null || !batch.getAttributeValue("batch_no").equals(text(body, "batch_no"))) {
            return out(head, NOT_FOUND, "查无此批次", null, null);
        }
        Element out = new Element("body");
        out.addContent(new Element("batch_no").setText(batch.getAttributeValue("batch_no")));
        out.addContent(new Element("record_num").setText(batch.getAttributeValue("count")));
        out.addContent(new Element("field_num").setText("6"));
        out.addContent(new Element("serial_record").setText(batch.getText()));
        return out(head, null, null, null, out);
    }

    private static String text(Element e, String name) {
        String value = e == null ? null : e.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String out(Element request, String error, String info, String serialNo, Element body) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(text(request, "tr_code")));
        head.addContent(new Element("req_no").setText(text(request, "req_no")));
        head.addContent(new Element("serial_no").setText(serialNo == null ? "" : serialNo));
        head.addContent(new Element("succ_flag").setText(error == null ? "0" : "9"));
        head.addContent(new Element("ret_code").setText(error == null ? "0000" : error));
        head.addContent(new Element("ret_info").setText(error == null ? "交易成功" : info));
        head.addContent(new Element("file_flag").setText("0"));
        ap.addContent(body == null ? new Element("body") : body);
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK").setOmitDeclaration(true)).outputString(ap);
    }
}
