// Stand-in for the SZSRCB (深圳农商行) cash-management front used by 055_cmp: TCP, a 10-digit byte length,
// the flag "00" and GBK <ap> XML (03020101A0008 balance, 03020101A0007 detail, 03020104B0210/B0211
// transfers, 03020104A0239 their result). Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.szsrcb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class SzsrcbCmpStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    /** ret_code of refusals (succ_flag 1): bad message, bad dates, duplicate req_no. */
    public static final String BAD_MESSAGE = "E001";
    public static final String BAD_DATE = "E002";
    public static final String DUPLICATE = "E003";
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    /** Accepted transfers by req_no. */
    private final Map<String, Element> transfers = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("SZSRCB_CMP");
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
        String xml = answer(new String(message, 2, message.length - 2, GBK));
        byte[] content = ("00" + xml).getBytes(GBK);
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
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = head.getChildTextTrim("tr_code");
        switch (code) {
            case "03020101A0008":
                return balance(head, body);
            case "03020101A0007":
                return detail(head, body);
            case "03020104B0210":
            case "03020104B0211":
                return transfer(head, body);
            case "03020104A0239":
                return query(head, body);
            default:
                return out(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        }
    }

    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(400000 + Math.abs(accNo.hashCode() % 40000)).setScale(2);
    }

    private String balance(Element head, Element body) {
        String accNo = body.getChildTextTrim("acctNo");
        Element dto = new Element("dto");
        dto.addContent(new Element("acctNo").setText(accNo));
        dto.addContent(new Element("currency").setText(body.getChildTextTrim("currency")));
        dto.addContent(new Element("bookBal").setText(balanceOf(accNo).toPlainString()));
        dto.addContent(new Element("avaliableBal").setText(balanceOf(accNo).subtract(new BigDecimal("200")).toPlainString()));
        return out(head, null, null, new Element("body").addContent(dto));
    }

    /** Three records a day from startDate to endDate, at most today. */
    private String detail(Element head, Element body) {
        String accNo = body.getChildTextTrim("acctNo");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(body.getChildTextTrim("startDate").replace("-", ""), YMD);
            end = LocalDate.parse(body.getChildTextTrim("endDate").replace("-", ""), YMD);
        } catch (Exception e) {
            return out(head, BAD_DATE, "日期格式错误", null);
        }
        Element array = new Element("array");
        BigDecimal balance = balanceOf(accNo);
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && array.getContentSize() < 900; day = day.plusDays(1)) {
            for (int i = 1; i <= 3; i++) {
                boolean credit = i != 3;
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 40 + i).setScale(2);
                balance = credit ? balance.add(amount) : balance.subtract(amount);
                Element dto = new Element("dto");
                dto.addContent(new Element("acctNo").setText(accNo));
                dto.addContent(new Element("currency").setText("CNY"));
                dto.addContent(new Element("hostSerialNo").setText(day.format(YMD) + "00" + i));
                dto.addContent(new Element("trDate").setText(day.format(YMD)));
                dto.addContent(new Element("trTime").setText(String.format("%02d3000", 8 + i)));
                dto.addContent(new Element("amt").setText(amount.toPlainString()));
                dto.addContent(new Element("drcrFlag").setText(credit ? "C" : "D"));
                dto.addContent(new Element("balance").setText(balance.toPlainString()));
                dto.addContent(new Element("oppAcctNo").setText("7" + day.format(YMD) + i));
                dto.addContent(new Element("oppAcctName").setText(credit ? "深圳客户" + i : "深圳供应商"));
                dto.addContent(new Element("oppBankName").setText("深圳农村商业银行"));
                dto.addContent(new Element("summary").setText(credit ? "货款" : "服务费"));
                array.addContent(dto);
            }
        }
        Element out = new Element("body");
        out.addContent(new Element("total").setText(String.valueOf(array.getContentSize())));
        out.addContent(array);
        return out(head, null, null, out);
    }

    private String transfer(Element head, Element body) {
        String reqNo = head.getChildTextTrim("req_no");
        if (reqNo == null || reqNo.isEmpty() || transfers.containsKey(reqNo)) {
            return out(head, DUPLICATE, "请求流水号重复", null);
        }
        transfers.put(reqNo, body.clone());
        return out(head, null, null, new Element("body").addContent(new Element("voucherNo").setText(body.getChildTextTrim("voucherNo"))));
    }

    /** jnlStat S (success) unless the amount exceeds the payer's balance (F); N for an unknown serial. */
    private String query(Element head, Element body) {
        Element kept = transfers.get(String.valueOf(body.getChildTextTrim("reqSerialNo")));
        String state = kept == null ? "N"
                : new BigDecimal(kept.getChildTextTrim("amt")).compareTo(balanceOf(kept.getChildTextTrim("payAcctNo"))) > 0 ? "F" : "S";
        Element out = new Element("body");
        out.addContent(new Element("jnlStat").setText(state));
        out.addContent(new Element("jnlMsg").setText("N".equals(state) ? "查无此流水" : "F".equals(state) ? "余额不足" : "交易成功"));
        return out(head, null, null, out);
    }

    private static String out(Element request, String error, String info, Element body) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(request == null ? "" : request.getChildTextTrim("tr_code")));
        head.addContent(new Element("req_no").setText(request == null ? "" : request.getChildTextTrim("req_no")));
        head.addContent(new Element("serial_no").setText(String.valueOf(System.nanoTime())));
        head.addContent(new Element("succ_flag").setText(error == null ? "0" : "1"));
        head.addContent(new Element("ret_code").setText(error == null ? "0000" : error));
        head.addContent(new Element("ret_info").setText(error == null ? "交易成功" : info));
        ap.addContent(body == null ? new Element("body") : body);
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK").setOmitDeclaration(true)).outputString(ap);
    }
}
