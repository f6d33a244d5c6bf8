// Stand-in for ICBC's cash-management front machine (NC exchange servlet and NetSafe signing
// service) that the ICBC_CMP connector (039_cmp) talks to. Not a bank's software.
package stubs.banks.icbc;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

/**
 * One HTTP port serves both parts of the front: a POST with Content-Type INFOSEC_SIGN/1.0 is the
 * signing service (answers the signed data: Base64 of the message and its SHA256withRSA signature
 * under this front's key), any other POST is the exchange servlet (form fields Version, TransCode,
 * BankCode, GroupCIS, ID, PackageID, Cert, zipFlag, reqData; answers the Base64 of the response
 * XML in GBK). Instructions must come signed. Error codes: B0101 bad message, B0105 packet id used
 * before, B0200 unknown packet (queries), B0311 signature missing or wrong, B0116 no movements;
 * record codes B1004 balance too low, B2010 bad account or amount, B3001 unknown deposit.
 */
public class IcbcCmpStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    static final Charset FORM_CHARSET = Charset.forName("GB18030");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final IcbcLedger ledger = new IcbcLedger();
    private final KeyPair key;
    /**
     * The serials restart at 1 with each instance, and packets and deposits live only in memory.
     * After a restart, earlier packet ids can be sent again, and queries for old packets answer
     * B0200, unlike a bank, which keeps its records.
     */
    private final AtomicLong serials = new AtomicLong(1);

    /** Accepted instruction packets by packet id (fSeqno): transaction code and answered records. */
    private final Map<String, Packet> packets = new ConcurrentHashMap<>();
    /** Open deposits by deposit number (CheckNo). */
    private final Map<String, Deposit> deposits = new ConcurrentHashMap<>();

    static final class Packet {
        final String transCode;
        final List<Map<String, String>> records = new ArrayList<>();

        Packet(String transCode) {
            this.transCode = transCode;
        }
    }

    static final class Deposit {
        final String checkNo;
        final String fixAccNo;
        final String currType;
        final long amount;
        final String term;
        final LocalDate openDate;
        boolean closed;

        Deposit(String checkNo, String fixAccNo, String currType, long amount, String term) {
            this.checkNo = checkNo;
            this.fixAccNo = fixAccNo;
            this.currType = currType;
            this.amount = amount;
            this.term = term;
            this.openDate = LocalDate.now();
        }
    }

    /**
     * A new RSA key pair is made for each instance and kept only in memory, so data signed before
     * a restart no longer verifies. The Cert form field and any enterprise certificate play no
     * part in signing or checking here.
     */
    public IcbcCmpStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<String> bankVersions() {
        return List.of("ICBC_CMP");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        String answer;
        if (contentType != null && contentType.startsWith("INFOSEC_SIGN")) {
            answer = sign(body);
        } else {
            answer = exchange(new String(body, StandardCharsets.ISO_8859_1));
        }
        reply(exchange, answer, StandardCharsets.ISO_8859_1);
    }

    // ---- signing service -------------------------------------------------------------------

    private String sign(byte[] message) {
        if (message.length == 0) {
            return "<html><head><title>sign</title></head><body><result>-1</result></body></html>";
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key.getPrivate());
            signature.update(message);
            byte[] sig = signature.sign();
            ByteBuffer buffer = ByteBuffer.allocate(4 + message.length + sig.length);
            buffer.putInt(message.length).put(message).put(sig);
            return "<html><head><title>sign</title></head><body><sign>"
                    + Base64.getEncoder().encodeToString(buffer.array()) + "</sign></body></html>";
        } catch (GeneralSecurityException e) {
            return "<html><head><title>sign</title></head><body><result>-2</result></body></html>";
        }
    }

    /** The signed message, or null when the signature does not hold. */
    private byte[] verify(String signedData) {
        try {
            byte[] blob = Base64.getMimeDecoder().decode(signedData.trim());
            ByteBuffer buffer = ByteBuffer.wrap(blob);
            int len = buffer.getInt();
            if (len <= 0 || len > blob.length - 4) {
                return null;
            }
            byte[] message = new byte[len];
            buffer.get(message);
            byte[] sig = new byte[buffer.remaining()];
            buffer.get(sig);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key.getPublic());
            signature.update(message);
            return signature.verify(sig) ? message : null;
        } catch (RuntimeException | GeneralSecurityException e) {
            return null;
        }
    }

    // ---- exchange servlet ------------------------------------------------------------------

    private String exchange(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), FORM_CHARSET));
            }
        }
        String transCode = fields.get("TransCode");
        String reqData = fields.get("reqData");
        if (transCode == null || reqData == null || reqData.isEmpty()) {
            return "errorCode=B0101&errorMsg=" + "missing TransCode or reqData";
        }
        boolean zip = "1".equals(fields.get("zipFlag"));
        boolean instruction = isInstruction(transCode);
        Element root;
        String text = reqData.trim();
        try {
            if (text.startsWith("<")) {
                root = parse(text.getBytes(FORM_CHARSET), FORM_CHARSET);
            } else {
                byte[] message = verify(text);
                if (message == null) {
                    return answer(errorRoot(transCode, null, "B0311", "签名验证失败"));
                }
                root = parse(message, null);
            }
        } catch (Exception e) {
            return answer(errorRoot(transCode, null, "B0101", "报文格式错误"));
        }
        Element pub = root.getChild("eb") == null ? null : root.getChild("eb").getChild("pub");
        Element in = root.getChild("eb") == null ? null : root.getChild("eb").getChild("in");
        if (pub == null || in == null || !transCode.equals(pub.getChildTextTrim("TransCode"))) {
            return answer(errorRoot(transCode, pub, "B0101", "报文格式错误"));
        }
        if (instruction && text.startsWith("<")) {
            return answer(errorRoot(transCode, pub, "B0311", "指令未签名"));
        }
        Element out = new Element("out");
        Element rsp = okRoot(transCode, pub, out);
        String error;
        try {
            switch (transCode) {
                case "QACCBAL":
                    error = balance(in, out);
                    break;
                case "QHISBAL":
                    error = hisBalance(in, out);
                    break;
                case "QHISD":
                    error = detail(in, out);
                    break;
                case "QFACCTMEAS":
                    error = poolLimit(in, out);
                    break;
                case "PAYENT":
                case "PAYPER":
                case "PAYPERCOL":
                case "GCOLDIS":
                    error = pay(transCode, pub, in, out, zip);
                    break;
                case "QPAYENT":
                case "QPAYPER":
                case "QGCOLDIS":
                    error = queryPay(transCode, in, out, zip);
                    break;
                case "DQCKKL":
                case "DQZQSUB":
                case "TZCKKL":
                case "TZCUZQSUB":
                    error = curAndFixed(transCode, pub, in, out);
                    break;
                case "QRYDQKL":
                case "QRYDQZQ":
                case "QRYTZKL":
                case "QRYZQTZ":
                    error = queryCurAndFixed(transCode, in, out);
                    break;
                case "QRYTZINFO":
                    error = noticeInfo(in, out);
                    break;
                default:
                    error = "B0101|不支持的交易码" + transCode;
            }
        } catch (RuntimeException e) {
            error = "B0101|报文格式错误:" + e.getMessage();
        }
        if (error != null) {
            String[] parts = error.split("\\|", 2);
            return answer(errorRoot(transCode, pub, parts[0], parts.length > 1 ? parts[1] : ""));
        }
        return answer(rsp);
    }

    private static boolean isInstruction(String transCode) {
        switch (transCode) {
            case "PAYENT":
            case "PAYPER":
            case "PAYPERCOL":
            case "GCOLDIS":
            case "DQCKKL":
            case "DQZQSUB":
            case "TZCKKL":
            case "TZCUZQSUB":
                return true;
            default:
                return false;
        }
    }

    // ---- balances and details --------------------------------------------------------------

    private String balance(Element in, Element out) {
        List<Element> rds = in.getChildren("rd");
        if (rds.isEmpty()) {
            return "B0101|没有查询账号";
        }
        add(out, "TotalNum", String.valueOf(rds.size()));
        LocalDate today = LocalDate.now();
        for (Element q : rds) {
            String accNo = q.getChildTextTrim("AccNo");
            Element rd = add(out, "rd", null);
            add(rd, "iSeqno", q.getChildTextTrim("iSeqno"));
            add(rd, "AccNo", accNo);
            add(rd, "CurrType", q.getChildTextTrim("CurrType"));
            if (accNo == null || accNo.isEmpty()) {
                add(rd, "iRetCode", "B2010");
                add(rd, "iRetMsg", "账号为空");
                continue;
            }
            long balance = ledger.balanceNow(accNo);
            add(rd, "Balance", String.valueOf(balance));
            add(rd, "UsableBalance", String.valueOf(balance));
            add(rd, "AccBalance", String.valueOf(ledger.balanceEndOf(accNo, today.minusDays(1))));
            add(rd, "AcctProperty", "001");
            add(rd, "QueryTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            add(rd, "iRetCode", "0");
            add(rd, "iRetMsg", "");
        }
        return null;
    }

    private String hisBalance(Element in, Element out) {
        String accNo = in.getChildTextTrim("AccNo");
        LocalDate begin = LocalDate.parse(in.getChildTextTrim("BeginDate"), DAY);
        LocalDate end = LocalDate.parse(in.getChildTextTrim("EndDate"), DAY);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        if (end.isAfter(yesterday)) {
            end = yesterday;
        }
        if (begin.isAfter(end)) {
            return "B0116|查询期间无历史余额";
        }
        add(out, "AccNo", accNo);
        add(out, "AccName", "ICBC " + accNo);
        add(out, "CurrType", in.getChildTextTrim("CurrType"));
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            Element rd = add(out, "rd", null);
            add(rd, "Date", d.toString());
            add(rd, "Amount", String.valueOf(ledger.balanceEndOf(accNo, d)));
        }
        return null;
    }

    /** Records a page of QHISD carries at most. */
    static final int DETAIL_PAGE = 10;

    private String detail(Element in, Element out) {
        String accNo = in.getChildTextTrim("AccNo");
        LocalDate begin = LocalDate.parse(in.getChildTextTrim("BeginDate"), DAY);
        LocalDate end = LocalDate.parse(in.getChildTextTrim("EndDate"), DAY);
        String nextTag = in.getChildTextTrim("NextTag");
        int from = nextTag == null || nextTag.isEmpty() ? 0 : Integer.parseInt(nextTag);
        List<IcbcLedger.Entry> entries = ledger.entries(accNo, begin, end);
        if (entries.size() <= from) {
            return "B0116|查询期间无交易记录";
        }
        int to = Math.min(entries.size(), from + DETAIL_PAGE);
        add(out, "AccNo", accNo);
        add(out, "AccName", "ICBC " + accNo);
        add(out, "CurrType", in.getChildTextTrim("CurrType"));
        add(out, "NextTag", to < entries.size() ? String.valueOf(to) : "");
        String curr = in.getChildTextTrim("CurrType");
        for (IcbcLedger.Entry e : entries.subList(from, to)) {
            Element rd = add(out, "rd", null);
            add(rd, "Drcrf", e.debit > 0 ? "1" : "2");
            add(rd, "VouhNo", e.serial);
            add(rd, "DebitAmount", e.debit > 0 ? String.valueOf(e.debit) : "");
            add(rd, "CreditAmount", e.credit > 0 ? String.valueOf(e.credit) : "");
            add(rd, "Balance", String.valueOf(e.balance));
            add(rd, "RecipBkNo", "");
            add(rd, "RecipBkName", "中国工商银行");
            add(rd, "RecipAccNo", e.oppAccNo);
            add(rd, "RecipName", e.oppAccName);
            add(rd, "Summary", e.summary);
            add(rd, "UseCN", e.summary);
            add(rd, "PostScript", e.postScript);
            add(rd, "Ref", e.ref);
            add(rd, "BusCode", "");
            add(rd, "Date", e.time.format(DAY));
            add(rd, "Time", e.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss.SSSSSS")));
            add(rd, "CurrType", curr == null || curr.isEmpty() ? "001" : curr);
            add(rd, "OnlySequence", e.serial);
            add(rd, "BusTypNo", "");
            add(rd, "ReceiptInfo", "");
            add(rd, "UpDtranf", "");
        }
        return null;
    }

    private String poolLimit(Element in, Element out) {
        String accNo = in.getChildTextTrim("AccNo");
        long balance = ledger.balanceNow(accNo);
        add(out, "AccNo", accNo);
        add(out, "ABanlance", String.valueOf(balance));
        // The available amount is always nine tenths of the current balance, with the other tenth
        // reported in RepReserved2, rather than a limit the bank would set for the pool.
        add(out, "AvaPayAmt", String.valueOf(balance * 9 / 10));
        add(out, "RepReserved2", "0|0|" + (balance / 10) + "|0");
        return null;
    }

    // ---- payments --------------------------------------------------------------------------

    private String pay(String transCode, Element pub, Element in, Element out, boolean zip) {
        String packetId = pub.getChildTextTrim("fSeqno");
        if (packetId == null || packetId.isEmpty()) {
            return "B0101|包序列号为空";
        }
        List<Element> rds = zip ? unzip(in.getChildTextTrim("zip")) : in.getChildren("rd");
        long total = 0;
        for (Element rd : rds) {
            total += cents(rd.getChildTextTrim("PayAmt"));
        }
        if (rds.isEmpty() || !String.valueOf(rds.size()).equals(in.getChildTextTrim("TotalNum"))
                || total != cents(in.getChildTextTrim("TotalAmt"))) {
            return "B0101|总笔数或总金额与明细不符";
        }
        Packet packet = new Packet(transCode);
        if (packets.putIfAbsent(packetId, packet) != null) {
            return "B0105|包序列号" + packetId + "已存在";
        }
        add(out, "TotalNum", in.getChildTextTrim("TotalNum"));
        add(out, "TotalAmt", in.getChildTextTrim("TotalAmt"));
        List<Element> answered = new ArrayList<>();
        for (Element rd : rds) {
            Map<String, String> rec = new HashMap<>();
            String orderNo = "ICBC" + String.format("%012d", serials.getAndIncrement());
            rec.put("iSeqno", rd.getChildTextTrim("iSeqno"));
            rec.put("ERPSqn", rd.getChildTextTrim("ERPSqn"));
            rec.put("OrderNo", orderNo);
            rec.put("PayAccNo", rd.getChildTextTrim("PayAccNo"));
            rec.put("RecAccNo", rd.getChildTextTrim("RecAccNo"));
            rec.put("PayAmt", rd.getChildTextTrim("PayAmt"));
            long amount = cents(rd.getChildTextTrim("PayAmt"));
            String startDate = rd.getChildTextTrim("StartDate");
            String submitCode = "0";
            String submitMsg = "";
            if (empty(rd.getChildTextTrim("PayAccNo")) || empty(rd.getChildTextTrim("RecAccNo")) || amount <= 0) {
                submitCode = "B2010";
                submitMsg = "付款账号、收款账号或金额错误";
                rec.put("Result", "6");
                rec.put("iRetCode", submitCode);
                rec.put("iRetMsg", submitMsg);
            } else if (!empty(startDate) && LocalDate.parse(startDate, DAY).isAfter(LocalDate.now())) {
                rec.put("Result", "10");
                rec.put("iRetCode", "0");
                rec.put("iRetMsg", "预约指令");
            } else if (ledger.transfer(rd.getChildTextTrim("PayAccNo"), rd.getChildTextTrim("PayAccNameCN"),
                    rd.getChildTextTrim("RecAccNo"), rd.getChildTextTrim("RecAccNameCN"), amount,
                    nvl(rd.getChildTextTrim("Summary")), nvl(rd.getChildTextTrim("PostScript")),
                    nvl(rd.getChildTextTrim("Ref")), orderNo)) {
                rec.put("Result", "7");
                rec.put("iRetCode", "0");
                rec.put("iRetMsg", "处理成功");
            } else {
                rec.put("Result", "6");
                rec.put("iRetCode", "B1004");
                rec.put("iRetMsg", "账户余额不足");
            }
            packet.records.add(rec);
            Element a = new Element("rd");
            add(a, "iSeqno", rec.get("iSeqno"));
            add(a, "ERPSqn", rec.get("ERPSqn"));
            add(a, "OrderNo", orderNo);
            add(a, "iRetCode", submitCode);
            add(a, "iRetMsg", submitMsg);
            answered.add(a);
        }
        records(out, answered, zip);
        return null;
    }

    private String queryPay(String transCode, Element in, Element out, boolean zip) {
        String qryfSeqno = in.getChildTextTrim("QryfSeqno");
        Packet packet = qryfSeqno == null ? null : packets.get(qryfSeqno);
        String family = transCode.substring(1);
        if (packet == null || !packet.transCode.startsWith(family)) {
            return "B0200|查询的指令包" + qryfSeqno + "不存在";
        }
        add(out, "QryfSeqno", qryfSeqno);
        List<Element> answered = new ArrayList<>();
        for (Map<String, String> rec : packet.records) {
            Element a = new Element("rd");
            for (String name : new String[]{"iSeqno", "ERPSqn", "OrderNo", "PayAccNo", "RecAccNo", "PayAmt", "Result", "iRetCode", "iRetMsg"}) {
                add(a, name, rec.get(name));
            }
            answered.add(a);
        }
        records(out, answered, zip);
        return null;
    }

    // ---- current and fixed deposits ----------------------------------------------------------

    private static String rate(String term) {
        // Each term has one fixed rate, and any other term gets the default, unlike a bank, whose
        // rates change over time.
        switch (term == null ? "" : term) {
            case "3":
                return "1250000";
            case "6":
                return "1450000";
            case "12":
                return "1650000";
            default:
                return "1000000";
        }
    }

    private String curAndFixed(String transCode, Element pub, Element in, Element out) {
        String packetId = pub.getChildTextTrim("fSeqno");
        Element rd = in.getChild("rd");
        if (empty(packetId) || rd == null) {
            return "B0101|报文格式错误";
        }
        Packet packet = new Packet(transCode);
        if (packets.putIfAbsent(packetId, packet) != null) {
            return "B0105|包序列号" + packetId + "已存在";
        }
        long amount = cents(rd.getChildTextTrim("PayAmt"));
        Map<String, String> rec = new HashMap<>();
        rec.put("iSeqno", rd.getChildTextTrim("iSeqno"));
        String result = "7";
        String code = "0";
        String msg = "NC处理成功";
        String checkNo;
        switch (transCode) {
            case "DQCKKL":
            case "TZCKKL": {
                String fixAcc = "DQCKKL".equals(transCode) ? rd.getChildTextTrim("FixAccNo") : rd.getChildTextTrim("NotifyAccNo");
                String term = "DQCKKL".equals(transCode) ? rd.getChildTextTrim("FixDays") : "7";
                checkNo = String.format("%010d", serials.getAndIncrement());
                if (ledger.transfer(rd.getChildTextTrim("PayAccNo"), rd.getChildTextTrim("PayAccNameCN"), fixAcc, "",
                        amount, "DQCKKL".equals(transCode) ? "活期转定期" : "活期转通知存款", "", "", checkNo)) {
                    deposits.put(checkNo, new Deposit(checkNo, fixAcc, rd.getChildTextTrim("CurrType"), amount, term));
                    rec.put("Rate", rate(term));
                } else {
                    result = "8";
                    code = "B1004";
                    msg = "账户余额不足";
                }
                rec.put("CheckNo", checkNo);
                break;
            }
            default: {
                // DQZQSUB (fixed to current) and TZCUZQSUB (notice deposit withdrawal)
                checkNo = rd.getChildTextTrim("CheckNo");
                String fixAcc = "DQZQSUB".equals(transCode) ? rd.getChildTextTrim("FixAccNo") : rd.getChildTextTrim("NotifyAccNo");
                Deposit deposit = checkNo == null ? null : deposits.get(checkNo);
                if (deposit == null || deposit.closed || !deposit.fixAccNo.equals(fixAcc)) {
                    result = "8";
                    code = "B3001";
                    msg = "存单" + checkNo + "不存在或已支取";
                } else if (amount <= 0 || amount > deposit.amount) {
                    result = "8";
                    code = "B2010";
                    msg = "支取金额错误";
                } else {
                    ledger.transfer(fixAcc, "", rd.getChildTextTrim("RecAccNo"), rd.getChildTextTrim("RecAccNameCN"),
                            amount, "DQZQSUB".equals(transCode) ? "定期转活期" : "通知存款支取", "", "", checkNo);
                    deposit.closed = true;
                    if (amount < deposit.amount) {
                        String newCheckNo = String.format("%010d", serials.getAndIncrement());
                        deposits.put(newCheckNo, new Deposit(newCheckNo, fixAcc, deposit.currType, deposit.amount - amount, deposit.term));
                        rec.put("NewCheckNo", newCheckNo);
                    }
                    rec.put("Rate", rate(deposit.term));
                }
                rec.put("CheckNo", checkNo);
            }
        }
        rec.put("Result", result);
        rec.put("iRetCode", code);
        rec.put("iRetMsg", msg);
        packet.records.add(rec);
        add(out, "TotalNum", "1");
        Element a = add(out, "rd", null);
        for (String name : new String[]{"iSeqno", "Result", "Rate", "iRetCode", "iRetMsg"}) {
            add(a, name, rec.get(name));
        }
        return null;
    }

    private String queryCurAndFixed(String transCode, Element in, Element out) {
        String qryfSeqno = in.getChildTextTrim("QryfSeqno");
        Packet packet = qryfSeqno == null ? null : packets.get(qryfSeqno);
        String expected;
        switch (transCode) {
            case "QRYDQKL":
                expected = "DQCKKL";
                break;
            case "QRYDQZQ":
                expected = "DQZQSUB";
                break;
            case "QRYTZKL":
                expected = "TZCKKL";
                break;
            default:
                expected = "TZCUZQSUB";
        }
        if (packet == null || !packet.transCode.equals(expected)) {
            return "B0200|查询的指令包" + qryfSeqno + "不存在";
        }
        add(out, "QryfSeqno", qryfSeqno);
        add(out, "NextTag", "");
        for (Map<String, String> rec : packet.records) {
            Element a = add(out, "rd", null);
            for (String name : new String[]{"iSeqno", "Result", "CheckNo", "NewCheckNo", "iRetCode", "iRetMsg"}) {
                add(a, name, rec.get(name));
            }
            add(a, "Rate", rec.get("Rate") == null ? "0" : rec.get("Rate"));
        }
        return null;
    }

    /**
     * Deposits opened by DQCKKL are listed here as well as notice deposits, because both are kept
     * in the same map keyed only by account. DealLine is always seven days after opening, whatever
     * the deposit's term.
     */
    private String noticeInfo(Element in, Element out) {
        String accNo = in.getChildTextTrim("AcctNo");
        long balance = 0;
        List<Deposit> found = new ArrayList<>();
        for (Deposit d : deposits.values()) {
            if (d.fixAccNo.equals(accNo) && !d.closed) {
                found.add(d);
                balance += d.amount;
            }
        }
        if (found.isEmpty()) {
            return "B0116|该账户无通知存款";
        }
        add(out, "AcctNo", accNo);
        add(out, "Balance", String.valueOf(balance));
        add(out, "NextTag", "");
        for (Deposit d : found) {
            Element rd = add(out, "rd", null);
            add(rd, "CheckNo", d.checkNo);
            add(rd, "OpenDate", d.openDate.toString());
            add(rd, "BeginDebtDate", d.openDate.toString());
            add(rd, "Rate", rate(d.term));
            add(rd, "DealLine", d.openDate.plusDays(7).toString());
            add(rd, "CloseDate", "");
            add(rd, "CRate", "0");
            add(rd, "Amount", String.valueOf(d.amount));
        }
        return null;
    }

    // ---- message helpers -------------------------------------------------------------------

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    private static long cents(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        return Long.parseLong(s.trim());
    }

    static Element add(Element parent, String name, String text) {
        Element e = new Element(name);
        if (text != null) {
            e.setText(text);
        }
        parent.addContent(e);
        return e;
    }

    private static Element parse(byte[] xml, Charset fallback) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        if (fallback != null) {
            // a plain query came through the form: already decoded text
            Document doc = builder.build(new StringReader(new String(xml, fallback)));
            return doc.getRootElement();
        }
        Document doc = builder.build(new ByteArrayInputStream(xml));
        return doc.getRootElement();
    }

    private List<Element> unzip(String text) {
        List<Element> list = new ArrayList<>();
        if (empty(text)) {
            return list;
        }
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)))) {
            if (zis.getNextEntry() == null) {
                return list;
            }
            String plain = new String(zis.readAllBytes(), FORM_CHARSET);
            Element wrapper = new SAXBuilder().build(new StringReader("<rds>" + plain + "</rds>")).getRootElement();
            for (Element rd : wrapper.getChildren("rd")) {
                list.add(rd.clone());
            }
            return list;
        } catch (Exception e) {
            throw new IllegalArgumentException("zip: " + e.getMessage(), e);
        }
    }

    private static void records(Element out, List<Element> rds, boolean zip) {
        if (!zip) {
            for (Element rd : rds) {
                out.addContent(rd);
            }
            return;
        }
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setEncoding("GBK"));
        StringBuilder sb = new StringBuilder();
        for (Element rd : rds) {
            sb.append(outputter.outputString(rd));
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos)) {
                zos.putNextEntry(new ZipEntry("rd.xml"));
                zos.write(sb.toString().getBytes(GBK));
                zos.closeEntry();
            }
            add(out, "zip", Base64.getEncoder().encodeToString(bos.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element okRoot(String transCode, Element reqPub, Element out) {
        Element root = errorRoot(transCode, reqPub, "0", "交易成功");
        root.getChild("eb").addContent(out);
        return root;
    }

    private static Element errorRoot(String transCode, Element reqPub, String code, String msg) {
        Element root = new Element("CMS");
        Element eb = add(root, "eb", null);
        Element pub = add(eb, "pub", null);
        LocalDateTime now = LocalDateTime.now();
        add(pub, "TransCode", transCode);
        add(pub, "CIS", reqPub == null ? "" : reqPub.getChildTextTrim("CIS"));
        add(pub, "BankCode", "102");
        add(pub, "ID", reqPub == null ? "" : reqPub.getChildTextTrim("ID"));
        add(pub, "TranDate", now.format(DAY));
        add(pub, "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        add(pub, "fSeqno", reqPub == null ? "" : reqPub.getChildTextTrim("fSeqno"));
        add(pub, "RetCode", code);
        add(pub, "RetMsg", msg);
        return root;
    }

    private static String answer(Element root) {
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setEncoding("GBK"));
        String xml = outputter.outputString(new Document(root));
        return Base64.getEncoder().encodeToString(xml.getBytes(GBK));
    }
}
