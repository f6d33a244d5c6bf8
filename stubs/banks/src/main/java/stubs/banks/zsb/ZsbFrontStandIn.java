// Stand-in for the ZSB (浙商银行) bank-enterprise front used by 060_dc: TCP, a 10-digit byte length, the
// flags "00" and GBK <ap> XML (200108 today's balance, 200114 a day's closing balance).
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.zsb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class ZsbFrontStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    /** ret_code of refusals (succ_flag 1): bad message, a date that is not past. */
    public static final String BAD_MESSAGE = "9999";
    public static final String BAD_DATE = "2001";
    /** An account number that is not all digits names no account of the bank. */
    public static final String NO_ACCOUNT = "2002";

    @Override
    public List<String> bankVersions() {
        return List.of("ZSB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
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
        Element record;
        try {
            Element ap = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            head = ap.getChild("head");
            record = ap.getChild("body").getChild("record");
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = head.getChildTextTrim("tr_code");
        String account = "200108".equals(code) ? record.getChildTextTrim("acno") : record.getChildTextTrim("accno");
        if (account == null || !account.matches("\\d+")) {
            return out(head, NO_ACCOUNT, "账户不存在", null);
        }
        if ("200108".equals(code)) {
            String accNo = record.getChildTextTrim("acno");
            Element out = new Element("record");
            out.addContent(new Element("acno").setText(accNo));
            out.addContent(new Element("cur_code").setText(record.getChildTextTrim("cur_code")));
            out.addContent(new Element("acname").setText("浙商账户" + accNo.substring(Math.max(0, accNo.length() - 4))));
            out.addContent(new Element("balance").setText(balanceOf(accNo, LocalDate.now()).toPlainString()));
            out.addContent(new Element("use_balance").setText(balanceOf(accNo, LocalDate.now()).subtract(new BigDecimal("80")).toPlainString()));
            // The frozen amount is fixed at 80.00 for every account, and the available balance is
            // simply the computed balance less 80, unlike a real account, where both follow actual
            // holds.
            out.addContent(new Element("freeze_bal").setText("80.00"));
            return out(head, null, null, out);
        }
        if ("200114".equals(code)) {
            LocalDate date;
            try {
                date = LocalDate.parse(record.getChildTextTrim("date"), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (Exception e) {
                return out(head, BAD_MESSAGE, "日期格式错误", null);
            }
            if (!date.isBefore(LocalDate.now())) {
                return out(head, BAD_DATE, "历史余额日期须早于当前日期", null);
            }
            String accNo = record.getChildTextTrim("accno");
            Element out = new Element("record");
            out.addContent(new Element("date").setText(date.format(DateTimeFormatter.BASIC_ISO_DATE)));
            out.addContent(new Element("accno").setText(accNo));
            out.addContent(new Element("cur_code").setText(record.getChildTextTrim("cur_code")));
            out.addContent(new Element("balance").setText(balanceOf(accNo, date).toPlainString()));
            return out(head, null, null, out);
        }
        return out(head, BAD_MESSAGE, "不支持的交易码" + code, null);
    }

    /** A day's balance: a base from the account number plus 10.00 for each day of the year. */
    public static BigDecimal balanceOf(String accNo, LocalDate day) {
        // Nothing is booked here: the balance is worked out from the account number's hash and the
        // day of the year, so repeated calls for one account and day always agree, whereas a real
        // bank reports the account's ledger balance.
        return new BigDecimal(700000 + Math.abs(accNo.hashCode() % 30000) + day.getDayOfYear() * 10).setScale(2);
    }

    private static String out(Element request, String error, String info, Element record) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(request == null ? "" : request.getChildTextTrim("tr_code")));
        head.addContent(new Element("req_no").setText(request == null ? "" : request.getChildTextTrim("req_no")));
        head.addContent(new Element("succ_flag").setText(error == null ? "0" : "1"));
        head.addContent(new Element("ret_code").setText(error == null ? "0000" : error));
        head.addContent(new Element("ret_info").setText(error == null ? "交易成功" : info));
        Element body = new Element("body");
        if (record != null) {
            body.addContent(record);
        }
        ap.addContent(body);
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK").setOmitDeclaration(true)).outputString(ap);
    }
}
