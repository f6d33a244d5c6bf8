// Stand-in skeleton for the bank fronts that speak a 10-digit byte length + "00" + <ap><head/><body/></ap> over TCP,
// shared by the stand-ins in stubs.banks.{dlb,jjccb,xtb}: long result lists go to a file of the front's folder.
// Not a bank's software.
package stubs.banks.bcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;

import org.jdom2.Element;

import stubs.banks.BankStandIn;

/**
 * Frames, parses and answers the messages; subclasses answer their transactions in
 * {@link #transaction}. Result files are written in GBK, whatever the wire's charset.
 */
public abstract class ApFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals (succ_flag 1): bad message or dates, unknown original serial or batch. */
    public static final String BAD_MESSAGE = "E400";
    public static final String NOT_FOUND = "E404";
    /** More result records than this go into a file. */
    public static final int INLINE_RECORDS = 10;

    protected final Ledger ledger = new Ledger();
    private final Charset charset;
    private final boolean extInfo;
    private final boolean proxied;
    private final String fileProperty;
    private final String defaultFolder;
    private volatile Path fileDir;
    /** The front's file proxy (port + 1; a free port when started on 0), serving fileDir. */
    private FrontProxy proxy;

    /**
     * The wire's charset, whether reply heads carry ext_info, whether a file proxy runs beside the
     * front, and the bank property naming the file folder with the tmp folder used when it is not set.
     */
    protected ApFrontStandIn(Charset charset, boolean extInfo, boolean proxied, String fileProperty, String defaultFolder) {
        this.charset = charset;
        this.extInfo = extInfo;
        this.proxied = proxied;
        this.fileProperty = fileProperty;
        this.defaultFolder = defaultFolder;
    }

    /** Answers a transaction of the tr_code; null when the front does not serve the code. */
    protected abstract String transaction(String code, Element head, Element body) throws IOException;

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        if (fileDir == null) {
            String configured = Wire.settingsProperty(bound, fileProperty);
            fileDir = Paths.get(configured != null && !configured.isEmpty() ? configured
                    : System.getProperty("java.io.tmpdir") + "/" + defaultFolder);
        }
        if (proxied) {
            proxy = FrontProxy.start(port == 0 ? 0 : bound + 1, fileDir);
        }
        return bound;
    }

    /** The port of the front's file proxy (the bank login's frontProxy_Port), for fronts that run one. */
    public int proxyPort() {
        return proxy.port();
    }

    @Override
    public void stop() {
        super.stop();
        if (proxy != null) {
            proxy.stop();
        }
    }

    /** The folder of the front's result files. */
    public ApFrontStandIn fileDir(Path dir) {
        this.fileDir = dir;
        return this;
    }

    public Path fileDir() {
        return fileDir;
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        int length = Integer.parseInt(new String(Wire.read(in, 10), charset).trim());
        String message = new String(Wire.read(in, length), charset).substring(2);
        byte[] xml = ("00" + answer(message)).getBytes(charset);
        OutputStream out = socket.getOutputStream();
        out.write(Wire.pad(String.valueOf(xml.length), 10).getBytes(charset));
        out.write(xml);
        out.flush();
        socket.shutdownOutput();
    }

    private String answer(String message) {
        Element ap = Wire.parse(message);
        Element head = ap == null ? null : ap.getChild("head");
        Element body = ap == null ? null : ap.getChild("body");
        if (head == null || body == null) {
            return reply(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = Wire.text(head, "tr_code");
        try {
            String answered = transaction(code, head, body);
            return answered != null ? answered : reply(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        } catch (IOException e) {
            return reply(head, "E500", "结果文件写入失败", null);
        }
    }

    /**
     * The head of the list then the records, '|'-joined (no field is left empty): inline as
     * serial_record, or in the named file when there are more than INLINE_RECORDS.
     */
    protected String records(Element head, String fileName, String names, int fields, List<String> records) throws IOException {
        StringBuilder sb = new StringBuilder(names);
        for (String record : records) {
            sb.append('|').append(record);
        }
        Element out = new Element("body");
        Wire.add(out, "record_num", records.size());
        Wire.add(out, "field_num", fields);
        if (records.size() > INLINE_RECORDS) {
            Files.createDirectories(fileDir);
            Files.write(fileDir.resolve(fileName), sb.toString().getBytes(GBK));
            Wire.add(out, "file_name", fileName);
            return reply(head, "0000", "交易成功", "1", out);
        }
        Wire.add(out, "serial_record", sb.toString());
        return reply(head, "0000", "交易成功", "0", out);
    }

    /** A reply without a result file; succ_flag 0 only for code 0000. */
    protected String reply(Element request, String code, String info, Element body) {
        return reply(request, code, info, "0", body);
    }

    private String reply(Element request, String code, String info, String fileFlag, Element body) {
        Element ap = new Element("ap");
        Element head = Wire.add(ap, "head");
        Wire.add(head, "tr_code", Wire.text(request, "tr_code"));
        Wire.add(head, "req_no", Wire.text(request, "req_no"));
        LocalDateTime now = LocalDateTime.now();
        Wire.add(head, "tr_acdt", now.format(Wire.YMD));
        Wire.add(head, "tr_time", now.format(Wire.HMS));
        Wire.add(head, "succ_flag", "0000".equals(code) ? "0" : "1");
        Wire.add(head, "ret_code", code);
        Wire.add(head, "ret_info", info);
        if (extInfo) {
            Wire.add(head, "ext_info", "");
        }
        Wire.add(head, "file_flag", fileFlag);
        ap.addContent(body == null ? new Element("body") : body);
        return Wire.print(ap, charset.name(), false);
    }
}
