// Stand-in for the cash-management front machine that CEXIM and CDB connectors talk to (bank XML
// "Transaction" messages inside a front-proxy envelope, Base64 bank message), shared by
// CeximDcStandIn and stubs.banks.cdb.CdbCcipStandIn. Not a bank's software.
package stubs.banks.cexim;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public abstract class TransactionFront extends BankStandIn {

    public static final String SEPARATOR = "|@|";
    /** Bank codes this stand-in answers with. */
    public static final String OK = "000000000000";
    public static final String NOT_SIGNED_IN = "EBLN00000001";
    public static final String NO_SUCH_SERIAL = "EBLN00000002";
    public static final String REFUSED = "EBLN00000003";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Customers (CHNL_CUST_NO) that signed in; the bank keeps a sign-in for the day. */
    private static final Set<String> SIGNED_IN = ConcurrentHashMap.newKeySet();

    protected final Ledger ledger = new Ledger();
    /** Files of the front proxy: uploaded payment files and result files, by name. */
    protected final Map<String, String> files = new ConcurrentHashMap<>();
    /** Batches by our serial: the detail serials they hold. */
    protected final Map<String, List<String>> batches = new ConcurrentHashMap<>();

    /** The bank forgets the payments and batches it accepted (its books were closed). */
    public void forget() {
        ledger.clear();
        batches.clear();
    }

    protected Charset charset() {
        return StandardCharsets.UTF_8;
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Element root = parse(readAll(exchange.getRequestBody()));
            if ("proxy".equals(root.getName())) {
                String[] file = fileProxy(root);
                reply(exchange, file[0], Charset.forName(file[1]));
                return;
            }
            if ("Transaction".equals(root.getName())) {
                answer = envelope("0000", "success", toString(transaction(root)));
            } else {
                answer = proxy(root);
            }
        } catch (Exception e) {
            answer = envelope("0001", "front error: " + e, null);
        }
        reply(exchange, answer, charset());
    }

    protected static Element parse(byte[] bytes) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        return builder.build(new ByteArrayInputStream(bytes)).getRootElement();
    }

    protected static Element parse(String text) throws Exception {
        return new SAXBuilder().build(new StringReader(text)).getRootElement();
    }

    protected String toString(Element root) {
        XMLOutputter out = new XMLOutputter(Format.getCompactFormat().setEncoding(charset().name()));
        return out.outputString(new Document(root));
    }

    /** The front-proxy envelope: header returnCode/returnMsg, body bankMsg in Base64. */
    protected String envelope(String code, String msg, String bankMsg) {
        Element root = new Element("frontProxyResponse");
        Element header = add(root, "header", null);
        add(header, "returnCode", code);
        add(header, "returnMsg", msg);
        Element body = add(root, "body", null);
        if (bankMsg != null) {
            add(body, "bankMsg", Base64.getEncoder().encodeToString(bankMsg.getBytes(charset())));
        }
        return toString(root);
    }

    protected static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    protected static String text(Element e, String name) {
        if (e == null) {
            return "";
        }
        String t = e.getChildTextTrim(name);
        return t == null ? "" : t;
    }

    /**
     * The gateway's file proxy ({@code <proxy><action/><fileName/><charset/><content/></proxy>}): an
     * upload action keeps the content under the name and answers "OK"; a download answers the
     * file's text (unknown: "NOFILE"). Returns {answer, charset}.
     */
    protected String[] fileProxy(Element root) {
        String action = text(root, "action").toLowerCase();
        String fileName = text(root, "fileName");
        String charset = text(root, "charset").isEmpty() ? "UTF-8" : text(root, "charset");
        if (action.contains("upload")) {
            files.put(fileName, root.getChildText("content") == null ? "" : root.getChildText("content"));
            return new String[]{"OK", charset};
        }
        String content = files.get(fileName);
        return new String[]{content == null ? "NOFILE" : content, charset};
    }

    /** Front-proxy operations of the connector's own envelope (frontProxyRequst): upload and download. */
    protected String proxy(Element root) {
        Element header = root.getChild("header");
        Element body = root.getChild("body");
        String type = text(header, "type");
        String fileName = text(body, "fileName");
        if (type.toLowerCase().contains("upload")) {
            if (fileName.isEmpty()) {
                return envelope("0000", "success", "FAIL|F001|no file name|");
            }
            files.put(fileName, body.getChildText("bankFile") == null ? "" : body.getChildText("bankFile"));
            return envelope("0000", "success", "SUCCESS|0000|uploaded|" + fileName);
        }
        String content = files.get(fileName);
        if (content == null) {
            return envelope("0001", "no such file " + fileName, null);
        }
        return envelope("0000", "success", content);
    }

    /** Answers one bank message. */
    protected Element transaction(Element request) {
        Element head = request.getChild("Transaction_Header");
        Element req = request.getChild("Transaction_Body") == null ? null : request.getChild("Transaction_Body").getChild("request");
        String code = text(head, "SYS_TX_CODE");
        String customer = text(head, "CHNL_CUST_NO");
        Element rsp = new Element("response");
        if ("P1OPME001".equals(code)) {
            if (customer.isEmpty()) {
                return answer(head, "01", REFUSED, "customer number missing", null, null);
            }
            SIGNED_IN.add(customer);
            return answer(head, "00", OK, "signed in", rsp, null);
        }
        if (!SIGNED_IN.contains(customer)) {
            return answer(head, "01", NOT_SIGNED_IN, "not signed in", null, null);
        }
        return business(code, head, req, rsp);
    }

    /** The business messages; subclasses add their own codes. */
    protected Element business(String code, Element head, Element req, Element rsp) {
        switch (code) {
            case "P1CMSER43": {
                String acc = text(req, "Cst_AccNo");
                add(rsp, "Cst_AccNo", acc);
                add(rsp, "CcyCd", text(req, "CcyCd"));
                // This balance is the opening figure derived from the account number's digits,
                // less the payments accepted here from that account; the bank reports the balance
                // its books hold instead.
                add(rsp, "Avl_Bal", ledger.balance(acc).toPlainString());
                add(rsp, "Dep_AcBa", ledger.balance(acc).toPlainString());
                return answer(head, "00", OK, "success", rsp, null);
            }
            case "P1CMSER65":
                return detail(head, req, rsp);
            case "P1CMSET35":
                return pay(head, req, rsp);
            case "P1CMSET36":
                return queryPay(head, req, rsp);
            default:
                return answer(head, "01", REFUSED, "unknown transaction code " + code, null, null);
        }
    }

    protected Element detail(Element head, Element req, Element rsp) {
        String acc = text(req.getChild("LIST1"), "AccNo");
        LocalDate start = LocalDate.parse(text(req, "StDt"), DAY);
        LocalDate end = LocalDate.parse(text(req, "EdDt"), DAY);
        int size = parseInt(text(head, "REC_IN_PAGE"), 100);
        int page = Math.max(1, parseInt(text(head, "PAGE_JUMP"), 1));
        // The statement is generated: one made-up credit for each day from start to end, plus the
        // payments accepted here from the account. The bank lists the account's real movements
        // instead.
        List<Ledger.Entry> all = ledger.entries(acc, start, end);
        int total = Math.max(1, (all.size() + size - 1) / size);
        List<Ledger.Entry> part = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        add(rsp, "Rvl_Rcrd_Num", String.valueOf(part.size()));
        for (Ledger.Entry e : part) {
            Element l = add(rsp, "LIST1", null);
            add(l, "AccNo", acc);
            add(l, "Txn_Dt", e.time.format(DAY));
            add(l, "Txn_Tm", e.time.format(DateTimeFormatter.ofPattern("HHmmss")));
            add(l, "DbtCrDrcCd", e.debit ? "1" : "2");
            add(l, e.debit ? "DHAmt" : "Cr_HpnAm", e.amount.toPlainString());
            add(l, "CcyCd", "156");
            add(l, "CntprtAcc", e.oppAcc);
            add(l, "Cntrprt_AccNm", e.oppName);
            add(l, "CstPty_Py_Jrnl_No", e.reference == null ? "" : e.reference);
            add(l, "Smy", e.explanation);
            add(l, "AcBa", e.balance.toPlainString());
            add(l, "Bnk_Only1_ID_ID", e.serial);
            add(l, "CCBS_TxnSrlNo", e.serial);
        }
        Element answer = answer(head, "00", OK, "success", rsp, null);
        Element h = answer.getChild("Transaction_Header");
        add(h, "TOTAL_PAGE", String.valueOf(total));
        add(h, "STS_TRACE_ID", text(head, "STS_TRACE_ID").isEmpty() ? "T" + System.nanoTime() : text(head, "STS_TRACE_ID"));
        return answer;
    }

    /**
     * The result code of an accepted payment: 2 (failure) when payer and payee are one account or
     * the payee has no name (the payee bank returns it), else 1 (paid).
     */
    protected static String resultOf(Ledger.Payment p) {
        boolean fails = p.payAcc != null && p.payAcc.equals(p.oppAcc) || p.oppName == null || p.oppName.isEmpty();
        return fails ? "2" : "1";
    }

    protected static String failureText(Ledger.Payment p) {
        return p.oppName == null || p.oppName.isEmpty() ? "payee name missing" : "payer and payee are one account";
    }

    /** Refusal reason of a payment, or null when the bank accepts it. */
    protected String refusal(Ledger.Payment p) {
        if (p.serial.isEmpty()) {
            return "serial number missing";
        }
        if (p.amount == null || p.amount.signum() <= 0) {
            return "amount must be positive";
        }
        if (p.oppAcc == null || p.oppAcc.isEmpty()) {
            return "payee account missing";
        }
        return null;
    }

    protected Element pay(Element head, Element req, Element rsp) {
        Ledger.Payment p = new Ledger.Payment(text(req, "CstPty_Py_Jrnl_No"), text(req, "Pyr_Cst_AccNo"), text(req, "Pyr_AccNm"),
                text(req, "RcvPrt_Cst_AccNo"), text(req, "RcvPtAc_Nm"), amount(text(req, "Rqs_Amt")), text(req, "Rmrk"));
        String refusal = refusal(p);
        if (refusal == null && !ledger.accept(p)) {
            refusal = "duplicate serial number " + p.serial;
        }
        if (refusal != null) {
            return answer(head, "01", REFUSED, refusal, null, null);
        }
        add(rsp, "CstPty_Py_Jrnl_No", p.serial);
        add(rsp, "CshMgt_Txn_Rslt_Cd", "3");
        add(rsp, "CshMgt_Err_Cd", OK);
        add(rsp, "Err_Inf", "accepted");
        return answer(head, "00", OK, "accepted", rsp, "PROCESSING");
    }

    protected Element queryPay(Element head, Element req, Element rsp) {
        String serial = text(req, "CstPty_Py_Jrnl_No");
        Ledger.Payment p = ledger.find(serial);
        if (p == null) {
            return answer(head, "01", NO_SUCH_SERIAL, "no payment with serial " + serial, null, null);
        }
        add(rsp, "Rvl_Rcrd_Num", "1");
        Element l = add(rsp, "LIST1", null);
        String result = resultOf(p);
        add(l, "CstPty_Py_Jrnl_No", serial);
        add(l, "CshMgt_Txn_Rslt_Cd", result);
        add(l, "CshMgt_Err_Cd", "1".equals(result) ? OK : REFUSED);
        add(l, "Err_Inf", "1".equals(result) ? "success" : failureText(p));
        return answer(head, "00", OK, "success", rsp, null);
    }

    /** A bank answer: Transaction_Header with status, code and description, then the body. */
    protected Element answer(Element requestHead, String status, String code, String desc, Element rsp, String tranStatus) {
        Element root = new Element("Transaction");
        Element h = add(root, "Transaction_Header", null);
        add(h, "SYS_TX_CODE", text(requestHead, "SYS_TX_CODE"));
        add(h, "SYS_RESP_TIME", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        add(h, "SYS_TX_STATUS", status);
        add(h, "SYS_RESP_CODE", code);
        add(h, "SYS_RESP_DESC", desc);
        add(h, "IttParty_Jrnl_No", text(requestHead, "IttParty_Jrnl_No"));
        if (rsp != null) {
            Element t = add(h, "tran_response", null);
            add(t, "status", tranStatus == null ? "COMPLETE" : tranStatus);
            add(root, "Transaction_Body", null).addContent(rsp);
        }
        return root;
    }

    protected static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    protected static String md5(String text, Charset charset) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(charset))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static List<String> lines(String content) {
        List<String> lines = new ArrayList<>();
        for (String line : content.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
