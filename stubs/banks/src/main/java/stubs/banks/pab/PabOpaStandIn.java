// Stand-in for the PAB (平安银行) open platform used by 048_opa: HTTPS POST of a 222-byte fixed head, a GBK
// <Result> XML body and the signature (6-digit length + data) (4001 balance, 4013 detail, 400410 account
// signing apply, 400411 its query). Its server certificate is made with the JDK's keytool at start.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.pab;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class PabOpaStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    public static final String OK = "000000";
    /** Refusals: bad message, missing signature, unknown voucher, bad dates. */
    public static final String BAD_MESSAGE = "E10001";
    public static final String NO_SIGNATURE = "E10002";
    public static final String NOT_FOUND = "E20004";
    public static final String BAD_DATE = "E10003";
    public static final String STORE_PASSWORD = "standin";
    private static final int PAGE = 30;

    /** Signing applies by ThirdVoucher, with the number of result queries made so far. */
    private final Map<String, Element> applies = new ConcurrentHashMap<>();
    private final AtomicLong trace = new AtomicLong(1);
    private HttpsServer server;

    @Override
    public List<String> bankVersions() {
        return List.of("PAB_OPA");
    }

    @Override
    protected int serve(int port) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore())) {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            byte[] answer = answer(request);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A PKCS#12 key store with a self-signed certificate for 127.0.0.1, made once with keytool. */
    public static synchronized Path keyStore() throws IOException {
        Path file = Paths.get(System.getProperty("java.io.tmpdir"), "ebg-bank5", "pab-opa-standin.p12");
        if (Files.exists(file)) {
            return file;
        }
        Files.createDirectories(file.getParent());
        // Made under a name of its own and moved into place, so that two test JVMs never see half a file.
        Path made = Files.createTempFile(file.getParent(), "pab-opa-standin", ".tmp");
        Files.delete(made);
        Path keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        Process process = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "front", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", made.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        try {
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        Files.move(made, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    byte[] answer(byte[] request) {
        if (request.length < 222) {
            return message(request, "", BAD_MESSAGE, "报文头长度不足", "");
        }
        String code = new String(request, 40, 6, GBK).trim();
        int length = Integer.parseInt(new String(request, 30, 10, GBK).trim());
        if (request.length < 222 + length + 6) {
            return message(request, code, NO_SIGNATURE, "缺少签名数据", "");
        }
        int signLength = Integer.parseInt(new String(request, 222 + length, 6, GBK).trim());
        // Only the signature's presence and declared length are checked here; its bytes are never
        // verified, whereas the bank's platform checks the signature itself.
        if (signLength <= 0 || request.length < 222 + length + 6 + signLength) {
            return message(request, code, NO_SIGNATURE, "签名数据长度错误", "");
        }
        Element in;
        try {
            in = new SAXBuilder().build(new StringReader(new String(request, 222, length, GBK))).getRootElement();
        } catch (Exception e) {
            return message(request, code, BAD_MESSAGE, "报文格式错误", "");
        }
        switch (code) {
            case "4001":
                return balance(request, in);
            case "4013":
                return detail(request, in);
            case "400410":
                return apply(request, in);
            case "400411":
                return queryApply(request, in);
            default:
                return message(request, code, BAD_MESSAGE, "不支持的交易码" + code, "");
        }
    }

    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(1200000 + Math.abs(accNo.hashCode() % 70000)).setScale(2);
    }

    private byte[] balance(byte[] request, Element in) {
        String accNo = text(in, "Account");
        Element result = new Element("Result");
        result.addContent(new Element("Account").setText(accNo));
        result.addContent(new Element("CcyCode").setText(text(in, "CcyCode")));
        result.addContent(new Element("CcyType").setText(""));
        result.addContent(new Element("AccountName").setText("平安账户" + accNo.substring(Math.max(0, accNo.length() - 4))));
        result.addContent(new Element("Balance").setText(balanceOf(accNo).subtract(new BigDecimal("150")).toPlainString()));
        result.addContent(new Element("TotalAmount").setText(balanceOf(accNo).toPlainString()));
        result.addContent(new Element("AccountType").setText("1"));
        result.addContent(new Element("AccountStatus").setText("A"));
        return message(request, "4001", OK, "交易成功", write(result));
    }

    /** Two records a day from BeginDate to EndDate (at most today), PageSize to a page, pages from 1. */
    private byte[] detail(byte[] request, Element in) {
        String accNo = text(in, "AcctNo");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(text(in, "BeginDate"), DateTimeFormatter.BASIC_ISO_DATE);
            end = LocalDate.parse(text(in, "EndDate"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return message(request, "4013", BAD_DATE, "日期格式错误", "");
        }
        List<Element> rows = new ArrayList<>();
        BigDecimal balance = balanceOf(accNo);
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && rows.size() < 400; day = day.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 80 + i).setScale(2);
                boolean credit = i == 1;
                balance = credit ? balance.add(amount) : balance.subtract(amount);
                String ymd = day.format(DateTimeFormatter.BASIC_ISO_DATE);
                Element row = new Element("list");
                row.addContent(new Element("AcctDate").setText(ymd));
                row.addContent(new Element("TxTime").setText(credit ? "091500" : "150045"));
                row.addContent(new Element("HostTrace").setText("PA" + ymd + i));
                row.addContent(new Element("DetailSerialNo").setText(String.valueOf(i)));
                row.addContent(new Element("OutAcctNo").setText(credit ? "62" + ymd : accNo));
                row.addContent(new Element("OutAcctName").setText(credit ? "深圳客户" : "平安账户"));
                row.addContent(new Element("OutBankName").setText(credit ? "招商银行" : "平安银行"));
                row.addContent(new Element("InAcctNo").setText(credit ? accNo : "63" + ymd));
                row.addContent(new Element("InAcctName").setText(credit ? "平安账户" : "广州供应商"));
                row.addContent(new Element("InBankName").setText(credit ? "平安银行" : "广发银行"));
                row.addContent(new Element("TranAmount").setText(amount.toPlainString()));
                row.addContent(new Element("DcFlag").setText(credit ? "C" : "D"));
                row.addContent(new Element("AcctBalance").setText(balance.toPlainString()));
                row.addContent(new Element("AbstractStrDesc").setText(credit ? "转账收入" : "转账支出"));
                row.addContent(new Element("Purpose").setText(credit ? "货款" : "服务费"));
                rows.add(row);
            }
        }
        int size = Math.max(1, Integer.parseInt(text(in, "PageSize").isEmpty() ? String.valueOf(PAGE) : text(in, "PageSize")));
        int page = Math.max(1, Integer.parseInt(text(in, "PageNo")));
        Element result = new Element("Result");
        result.addContent(new Element("AcctNo").setText(accNo));
        result.addContent(new Element("CcyCode").setText(text(in, "CcyCode")));
        result.addContent(new Element("PageNo").setText(String.valueOf(page)));
        result.addContent(new Element("IsEnd").setText(page * size >= rows.size() ? "Y" : "N"));
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            result.addContent(rows.get(i));
        }
        return message(request, "4013", OK, "交易成功", write(result));
    }

    private byte[] apply(byte[] request, Element in) {
        String voucher = text(in, "ThirdVoucher");
        if (voucher.isEmpty() || applies.containsKey(voucher) || text(in, "AccountNo").isEmpty()) {
            return message(request, "400410", BAD_MESSAGE, "凭证号重复或账号为空", "");
        }
        Element kept = in.clone().setAttribute("queries", "0");
        kept.setAttribute("trace", String.valueOf(trace.getAndIncrement()));
        applies.put(voucher, kept);
        Element result = new Element("Result");
        result.addContent(new Element("ThirdVoucher").setText(voucher));
        result.addContent(new Element("ZuID").setText(text(in, "ZuID")));
        return message(request, "400410", OK, "受理成功", write(result));
    }

    /**
     * Stt 1 (waiting for the e-bank authorisation) at the first query, then 0 (authorised); 3 when the
     * account name of the apply was empty.
     */
    private byte[] queryApply(byte[] request, Element in) {
        Element kept = applies.get(text(in, "ThirdVoucher"));
        if (kept == null || !text(kept, "AccountNo").equals(text(in, "AccountNo"))) {
            return message(request, "400411", NOT_FOUND, "查无此签约申请", "");
        }
        int queries = Integer.parseInt(kept.getAttributeValue("queries")) + 1;
        kept.setAttribute("queries", String.valueOf(queries));
        String status = text(kept, "AccountName").isEmpty() ? "3" : queries == 1 ? "1" : "0";
        Element result = new Element("Result");
        result.addContent(new Element("ThirdVoucher").setText(text(kept, "ThirdVoucher")));
        result.addContent(new Element("AccountNo").setText(text(kept, "AccountNo")));
        result.addContent(new Element("ZuID").setText(text(kept, "ZuID")));
        result.addContent(new Element("Stt").setText(status));
        result.addContent(new Element("BsnStr").setText(text(kept, "BsnStr")));
        return message(request, "400411", OK, "交易成功", write(result));
    }

    /** The answer: the request's head with the body length, return code and text filled in, then the body. */
    private static byte[] message(byte[] request, String code, String returnCode, String returnText, String xml) {
        byte[] body = xml.getBytes(GBK);
        StringBuilder sb = new StringBuilder();
        sb.append(request.length >= 30 ? new String(request, 0, 30, GBK) : pad("A00101", 30));
        sb.append(String.format("%010d", body.length));
        sb.append(pad(code, 6)).append(pad("", 5)).append("01");
        sb.append(request.length >= 222 ? new String(request, 53, 34, GBK) : pad("", 34));
        sb.append(pad(returnCode, 6)).append(pad(returnText, 100));
        sb.append("0000").append("01").append(pad("", 12)).append("0000000000").append("0");
        byte[] head = sb.toString().getBytes(GBK);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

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
