// Stand-in for the CZCCB (稠州银行) bank-enterprise front that 026_service talks to over TCP:
// 8-digit length, header "code|custNo|userId|time|serial#", XML BankData body, HmacSHA256 signature.
// Not the bank's software: a plain replacement answering from the request's values.
package stubs.banks.czccb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import stubs.banks.BankStandIn;

public class CzccbFrontStandIn extends BankStandIn {

    /** The signing key agreed with the bank in the settings (czccb_sign_key): a test key. */
    public static final String SIGN_KEY = "czccb-test-sign-key-0001";

    public static final String OK = "000000";
    public static final String BAD_SIGN = "E00001";
    public static final String BAD_QUERY = "E00002";
    public static final String NO_TRANS = "E00009";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public List<String> bankVersions() {
        return List.of("CZCCB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] lenBytes = new byte[8];
        in.readFully(lenBytes);
        byte[] msg = new byte[Integer.parseInt(new String(lenBytes, StandardCharsets.US_ASCII).trim())];
        in.readFully(msg);
        String answer = answer(new String(msg, StandardCharsets.UTF_8));
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream os = socket.getOutputStream();
        os.write(String.format("%08d", out.length).getBytes(StandardCharsets.US_ASCII));
        os.write(out);
        os.flush();
    }

    String answer(String message) {
        int hash = message.indexOf('#');
        int signAt = message.lastIndexOf("<signData>");
        if (hash < 0 || signAt < 0) {
            return reply("", BAD_SIGN, "报文格式错误", "");
        }
        String header = message.substring(0, hash + 1);
        String code = header.split("\\|")[0];
        String signed = message.substring(0, signAt);
        String sign = message.substring(signAt + "<signData>".length(), message.lastIndexOf("</signData>"));
        if (!sign.equals(hmac(signed))) {
            return reply(code, BAD_SIGN, "签名验证失败", "");
        }
        Element param;
        try {
            param = new SAXBuilder().build(new StringReader(signed.substring(hash + 1))).getRootElement()
                    .getChild("opReq").getChild("ReqParam");
        } catch (Exception e) {
            return reply(code, BAD_QUERY, "报文格式错误", "");
        }
        String accountNo = param.getChildTextTrim("accountNo");
        if (accountNo == null || accountNo.isEmpty()) {
            return reply(code, BAD_QUERY, "账号不能为空", "");
        }
        if ("CBE010101".equals(code)) {
            BigDecimal bal = opening(accountNo);
            return reply(code, OK, "交易成功", "<Balance>" + bal.subtract(new BigDecimal("100.00")) + "</Balance><CurrentBalance>" + bal
                    + "</CurrentBalance><FreeBalance>" + bal.subtract(new BigDecimal("100.00")) + "</FreeBalance>");
        }
        if ("CBE010102".equals(code)) {
            return detail(code, accountNo, param);
        }
        return reply(code, NO_TRANS, "交易码不存在:" + code, "");
    }

    /**
     * The balance is computed from the account number instead of coming from a ledger. It is
     * 300000 plus the last five digits, so 6222000012345 gives 312345.00. The balance query
     * reports 100.00 less than this as Balance and FreeBalance.
     */
    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(300000 + n).setScale(2);
    }

    /** Three entries a day; the page starts at the 1-based position turnPageBeginPosTemp. */
    private String detail(String code, String accountNo, Element param) {
        LocalDate from;
        LocalDate to;
        int begin;
        int show;
        try {
            from = LocalDate.parse(param.getChildTextTrim("beginDate"), YMD);
            to = LocalDate.parse(param.getChildTextTrim("endDate"), YMD);
            String pos = param.getChildTextTrim("turnPageBeginPosTemp");
            begin = pos == null || pos.isEmpty() ? 1 : Integer.parseInt(pos);
            show = Integer.parseInt(param.getChildTextTrim("turnPageShowNum"));
        } catch (RuntimeException e) {
            return reply(code, BAD_QUERY, "查询条件错误", "");
        }
        if (to.isBefore(from) || begin < 1 || show < 1) {
            return reply(code, BAD_QUERY, "查询条件错误", "");
        }
        StringBuilder rows = new StringBuilder();
        BigDecimal balance = opening(accountNo);
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (int k = 0; k < 3; k++) {
                n++;
                boolean credit = k != 1;
                // The three entries for each day are made up rather than real postings. Their
                // amounts are the day of the month times 100 plus 7k plus 1, and only k = 1 is a
                // debit. On the 3rd that gives a 301.00 credit, a 308.00 debit and a 315.00
                // credit.
                BigDecimal amount = new BigDecimal(d.getDayOfMonth() * 100 + k * 7 + 1).setScale(2);
                balance = credit ? balance.add(amount) : balance.subtract(amount);
                if (n >= begin && n < begin + show) {
                    rows.append("<row><currencyType>CNY</currencyType><acctNo>6222").append(d.format(YMD)).append(k)
                            .append("</acctNo><accountName>对方单位").append(k).append("</accountName><accountOpenNode>稠州银行义乌分行</accountOpenNode>")
                            .append("<transferTime>").append(d.format(YMD)).append(String.format("%02d:15:00", 9 + k)).append("</transferTime>")
                            .append("<payAmount>").append(credit ? "0.00" : amount).append("</payAmount>")
                            .append("<recAmount>").append(credit ? amount : "0.00").append("</recAmount>")
                            .append("<balance>").append(balance).append("</balance><summary>").append(credit ? "货款" : "费用")
                            .append("</summary><hostFlowNo>").append(d.format(YMD)).append(String.format("%05d", n)).append("</hostFlowNo></row>");
                }
            }
        }
        return reply(code, OK, "交易成功", "<turnPageTotalNum>" + n + "</turnPageTotalNum><list>" + rows + "</list>");
    }

    private static String reply(String code, String retCode, String errMsg, String result) {
        return code + "|" + LocalDate.now().format(YMD) + "#<?xml version=\"1.0\" encoding=\"UTF-8\"?><BankData><opRep><opResult><retCode>"
                + retCode + "</retCode><errMsg>" + errMsg + "</errMsg>" + result + "</opResult></opRep></BankData>";
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
