// Stand-in for the LZCCB (兰州银行) bank-enterprise front used by 045_dc: TCP, a 10-digit byte length, the
// flags "00" and GBK <ap> XML (200108 balance, 200110 detail whose records come "|"-separated in
// serial_record, or in a file of the local folder named in the settings when there are many).
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.lzccb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class LzccbFrontStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    /** ret_code of refusals (succ_flag 1): bad message, bad dates. */
    public static final String BAD_MESSAGE = "9999";
    public static final String BAD_DATE = "2002";
    /** An account number that is not all digits names no account of the bank. */
    public static final String NO_ACCOUNT = "2003";
    /** Fields of one detail record; more records than FILE_ABOVE go to a file. */
    static final int FIELDS = 37;
    public static final int FILE_ABOVE = 20;
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path fileDir;

    public LzccbFrontStandIn() {
        this(Paths.get(System.getProperty("lzccb.fileDir", System.getProperty("java.io.tmpdir") + "/ebg-bank5/lzccb-files")));
    }

    public LzccbFrontStandIn(Path fileDir) {
        this.fileDir = fileDir;
    }

    @Override
    public List<String> bankVersions() {
        return List.of("LZCCB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        Files.createDirectories(fileDir);
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[10];
        in.readFully(length);
        byte[] message = new byte[Integer.parseInt(new String(length, GBK).trim())];
        in.readFully(message);
        byte[] content = ("00" + answer(new String(message, 2, message.length - 2, GBK))).getBytes(GBK);
        socket.getOutputStream().write(String.format("%010d", content.length).getBytes(GBK));
        socket.getOutputStream().write(content);
        socket.getOutputStream().flush();
    }

    String answer(String xml) {
        Element head;
        Element body;
        try {
            Element ap = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            head = ap.getChild("head");
            body = ap.getChild("body");
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", "0", null);
        }
        String code = head.getChildTextTrim("tr_code");
        String account = body.getChildTextTrim("acno");
        // Any all-digit account number is answered as if it were an account, while the bank
        // answers only for accounts it holds.
        if (account == null || !account.matches("\\d+")) {
            return out(head, NO_ACCOUNT, "账户不存在", "0", null);
        }
        if ("200108".equals(code)) {
            String accNo = body.getChildTextTrim("acno");
            Element out = new Element("body");
            out.addContent(new Element("acno").setText(accNo));
            out.addContent(new Element("cur_code").setText(body.getChildTextTrim("cur_code")));
            out.addContent(new Element("balance").setText(balanceOf(accNo).toPlainString()));
            out.addContent(new Element("use_balance").setText(balanceOf(accNo).subtract(new BigDecimal("60")).toPlainString()));
            return out(head, null, null, "0", out);
        }
        if ("200110".equals(code)) {
            return detail(head, body);
        }
        return out(head, BAD_MESSAGE, "不支持的交易码" + code, "0", null);
    }

    /**
     * The balance comes from the account number's hash, so each account always gets the same
     * figure between 900000.00 and 919999.00, while the bank reports the account's real balance.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(900000 + Math.abs(accNo.hashCode() % 20000)).setScale(2);
    }

    /** Two records a day from begin_date to end_date (at most today). */
    private String detail(Element head, Element body) {
        String accNo = body.getChildTextTrim("acno");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(body.getChildTextTrim("begin_date").replace("-", ""), YMD);
            end = LocalDate.parse(body.getChildTextTrim("end_date").replace("-", ""), YMD);
        } catch (Exception e) {
            return out(head, BAD_DATE, "日期格式错误", "0", null);
        }
        StringBuilder records = new StringBuilder();
        int count = 0;
        BigDecimal balance = balanceOf(accNo);
        // The records are made up from the dates alone, and most of the 37 fields stay empty,
        // while the bank lists the account's real movements.
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && count < 500; day = day.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 50 + i).setScale(2);
                balance = i == 1 ? balance.add(amount) : balance.subtract(amount);
                String[] f = new String[FIELDS];
                java.util.Arrays.fill(f, "");
                f[0] = String.valueOf(++count);
                f[1] = accNo;
                f[2] = "01";
                f[3] = day.format(YMD);
                f[4] = i == 1 ? "093015" : "162040";
                f[7] = "兰州账户";
                f[8] = "95" + day.format(YMD) + i;
                f[10] = i == 1 ? "兰州客户" : "兰州供应商";
                f[11] = "兰州银行";
                f[23] = i == 1 ? "C" : "D";
                f[24] = amount.toPlainString();
                f[25] = balance.toPlainString();
                f[34] = i == 1 ? "货款" : "费用";
                f[35] = i == 1 ? "" : "R" + count + "@KD付款";
                f[36] = "P" + day.format(YMD) + i;
                records.append(String.join("|", f)).append('|');
            }
        }
        Element out = new Element("body");
        out.addContent(new Element("record_num").setText(String.valueOf(count)));
        out.addContent(new Element("field_num").setText(count == 0 ? "0" : String.valueOf(FIELDS)));
        String fileFlag = "0";
        if (count > FILE_ABOVE) {
            String name = "200110_" + accNo + "_" + System.nanoTime() + ".txt";
            try {
                Files.write(fileDir.resolve(name), records.toString().getBytes(GBK));
            } catch (IOException e) {
                return out(head, BAD_MESSAGE, "文件生成失败", "0", null);
            }
            out.addContent(new Element("file_name").setText(name));
            fileFlag = "1";
        } else {
            out.addContent(new Element("serial_record").setText(records.toString()));
        }
        return out(head, null, null, fileFlag, out);
    }

    private static String out(Element request, String error, String info, String fileFlag, Element body) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(request == null ? "" : request.getChildTextTrim("tr_code")));
        head.addContent(new Element("req_no").setText(request == null ? "" : request.getChildTextTrim("req_no")));
        head.addContent(new Element("succ_flag").setText(error == null ? "0" : "1"));
        head.addContent(new Element("ret_code").setText(error == null ? "0000" : error));
        head.addContent(new Element("ret_info").setText(error == null ? "交易成功" : info));
        head.addContent(new Element("file_flag").setText(fileFlag));
        ap.addContent(body == null ? new Element("body") : body);
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK").setOmitDeclaration(true)).outputString(ap);
    }
}
