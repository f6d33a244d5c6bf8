// Stand-in for CITI's payment interface (bank version CITI_DC): the bank's SFTP folder, served by the
// SFTP server stand-in of module stubs-sftp, where payment files arrive in inbound/ and the bank's
// ACK files are dropped in outbound/. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.citi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

/**
 * Serves the folder over SFTP (user and password of the bank login) and reads each payment file a
 * client uploads to inbound/: an ISO 20022 pain.001 XML (ACH, DFT, CBFT) or an MT101 text (SWIFT).
 * For each it writes a file-level ACK ({@code <MsgId>_1_ACK.xml}, group status ACCP or RJCT) and a
 * transaction-level one ({@code <MsgId>_2_ACCEPT.xml} or {@code <MsgId>_2_REJ.xml}) in pain.002 to
 * outbound/. A payment is refused for a non-positive amount, a bad currency, a creditor account that
 * is not 1 to 34 letters or digits, a control sum that does not add up, or an end-to-end id it
 * already accepted.
 */
public class CitiStandIn extends BankStandIn {

    static final Namespace PAIN002 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.002.001.03");

    /** End-to-end ids of the payments accepted so far, with their amounts. */
    private final Map<String, BigDecimal> accepted = new ConcurrentHashMap<>();

    private Path folder;
    private String user;
    private String password;
    private Path knownHosts;
    private Closeable sftp;

    @Override
    public List<String> bankVersions() {
        return List.of("CITI_DC");
    }

    /**
     * The served folder and login, and the known_hosts file its host key is written to; without it,
     * serve reads them from the settings' bank login at the port.
     */
    public CitiStandIn folder(Path folder, String user, String password, Path knownHosts) {
        this.folder = folder;
        this.user = user;
        this.password = password;
        this.knownHosts = knownHosts;
        return this;
    }

    @Override
    protected int serve(int port) throws IOException {
        if (folder == null) {
            readSettings(port);
        }
        Files.createDirectories(folder.resolve("inbound"));
        Files.createDirectories(folder.resolve("outbound"));
        try {
            // The SFTP server lives in module stubs-sftp, which this module does not depend on.
            Class<?> server = Class.forName("stubs.sftp.SftpFolderServer");
            Object started = server.getMethod("start", int.class, Path.class, String.class, String.class, Path.class, Consumer.class)
                    .invoke(null, port, folder, user, password, knownHosts, (Consumer<Path>) this::received);
            sftp = (Closeable) started;
            return (Integer) server.getMethod("port").invoke(started);
        } catch (ReflectiveOperationException e) {
            throw new IOException("stubs-sftp (stubs.sftp.SftpFolderServer) is needed on the class path", e);
        }
    }

    @Override
    public void stop() {
        try {
            if (sftp != null) {
                sftp.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Called by the SFTP server for each file a client wrote. */
    void received(Path file) {
        if (!file.getParent().getFileName().toString().equals("inbound")) {
            return;
        }
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8).trim();
            Batch batch = text.startsWith("<") ? readPain001(text) : readMt101(text);
            writeAcks(batch);
        } catch (Exception e) {
            Batch bad = new Batch();
            bad.msgId = file.getFileName().toString().replaceAll("\\.[^.]*$", "");
            bad.groupReason = "/FF01/Invalid file format: " + e.getMessage();
            try {
                writeAcks(bad);
            } catch (IOException ignored) {
                // nothing more to tell
            }
        }
    }

    private static Batch readPain001(String xml) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        Namespace ns = root.getNamespace();
        Element init = root.getChild("CstmrCdtTrfInitn", ns);
        Element head = init.getChild("GrpHdr", ns);
        Batch batch = new Batch();
        batch.msgId = head.getChildTextTrim("MsgId", ns);
        BigDecimal sum = BigDecimal.ZERO;
        for (Element pmtInf : init.getChildren("PmtInf", ns)) {
            batch.pmtInfId = pmtInf.getChildTextTrim("PmtInfId", ns);
            for (Element tx : pmtInf.getChildren("CdtTrfTxInf", ns)) {
                Tx t = new Tx();
                t.endToEndId = tx.getChild("PmtId", ns).getChildTextTrim("EndToEndId", ns);
                Element amt = tx.getChild("Amt", ns).getChild("InstdAmt", ns);
                t.amount = new BigDecimal(amt.getTextTrim());
                t.currency = amt.getAttributeValue("Ccy");
                Element id = tx.getChild("CdtrAcct", ns) == null ? null : tx.getChild("CdtrAcct", ns).getChild("Id", ns);
                t.creditorAccount = id == null ? null
                        : id.getChild("Othr", ns) != null ? id.getChild("Othr", ns).getChildTextTrim("Id", ns)
                        : id.getChildTextTrim("IBAN", ns);
                sum = sum.add(t.amount);
                batch.txs.add(t);
            }
        }
        String ctrlSum = head.getChildTextTrim("CtrlSum", ns);
        if (ctrlSum != null && !ctrlSum.isEmpty() && new BigDecimal(ctrlSum).compareTo(sum) != 0) {
            batch.groupReason = "/AM10/Invalid control sum " + ctrlSum;
        }
        return batch;
    }

    /** MT101: ":20:" the message reference, ":21:" the transaction, ":32B:" currency and amount, ":59:/" the account. */
    private static Batch readMt101(String text) {
        Batch batch = new Batch();
        Tx t = new Tx();
        String[] lines = text.split("\\r?\\n");
        for (String line : lines) {
            if (line.startsWith(":20:")) {
                batch.msgId = line.substring(4).trim();
            } else if (line.startsWith(":21:")) {
                t.endToEndId = line.substring(4).trim();
            } else if (line.startsWith(":32B:") && line.length() > 8) {
                t.currency = line.substring(5, 8);
                t.amount = new BigDecimal(line.substring(8).trim().replace(',', '.'));
            } else if (line.startsWith(":59:/")) {
                t.creditorAccount = line.substring(5).trim();
            }
        }
        if (batch.msgId == null || t.endToEndId == null || t.amount == null) {
            throw new IllegalArgumentException("MT101 without :20:, :21: or :32B:");
        }
        batch.pmtInfId = batch.msgId;
        batch.txs.add(t);
        return batch;
    }

    private String refusal(Tx t, Set<String> inFile) {
        if (t.amount == null || t.amount.signum() <= 0) {
            return "/AM12/Invalid amount";
        }
        if (t.currency == null || !t.currency.matches("[A-Z]{3}")) {
            return "/AM03/Currency not allowed";
        }
        if (t.creditorAccount == null || !t.creditorAccount.matches("[A-Za-z0-9]{1,34}")) {
            return "/AC01/Incorrect creditor account number";
        }
        if (t.endToEndId == null || accepted.containsKey(t.endToEndId) || !inFile.add(t.endToEndId)) {
            return "/AM05/Duplicate end to end id";
        }
        return null;
    }

    private void writeAcks(Batch batch) throws IOException {
        List<String> reasons = new ArrayList<>();
        Set<String> inFile = ConcurrentHashMap.newKeySet();
        boolean allRefused = true;
        for (Tx t : batch.txs) {
            String reason = batch.groupReason != null ? batch.groupReason : refusal(t, inFile);
            reasons.add(reason);
            allRefused &= reason != null;
        }
        String groupStatus = batch.groupReason != null || batch.txs.isEmpty() || allRefused ? "RJCT"
                : reasons.contains(null) && reasons.stream().anyMatch(r -> r != null) ? "PART" : "ACCP";
        Element file = report(batch, groupStatus,
                batch.groupReason != null ? batch.groupReason : "RJCT".equals(groupStatus) ? reasons.isEmpty() ? "/FF01/No transaction" : reasons.get(0) : null);
        write(batch.msgId + "_1_ACK.xml", file);
        if (batch.txs.isEmpty()) {
            return;
        }
        Element txReport = report(batch, groupStatus, null);
        for (int i = 0; i < batch.txs.size(); i++) {
            // one status block per transaction, each naming the batch's payment information id
            Element pmt = child(txReport.getChild("CstmrPmtStsRpt", PAIN002), "OrgnlPmtInfAndSts");
            child(pmt, "OrgnlPmtInfId").setText(batch.pmtInfId);
            Tx t = batch.txs.get(i);
            Element sts = child(pmt, "TxInfAndSts");
            child(sts, "OrgnlEndToEndId").setText(t.endToEndId);
            child(sts, "TxSts").setText(reasons.get(i) == null ? "ACSP" : "RJCT");
            if (reasons.get(i) != null) {
                child(child(sts, "StsRsnInf"), "AddtlInf").setText(reasons.get(i));
            } else {
                accepted.put(t.endToEndId, t.amount);
            }
        }
        write(batch.msgId + ("RJCT".equals(groupStatus) ? "_2_REJ.xml" : "_2_ACCEPT.xml"), txReport);
    }

    private static Element report(Batch batch, String groupStatus, String reason) {
        Element root = new Element("Document", PAIN002);
        Element rpt = child(root, "CstmrPmtStsRpt");
        Element head = child(rpt, "GrpHdr");
        child(head, "MsgId").setText("ACK" + batch.msgId);
        child(head, "CreDtTm").setText(LocalDateTime.now().withNano(0).toString());
        Element orgnl = child(rpt, "OrgnlGrpInfAndSts");
        child(orgnl, "OrgnlMsgId").setText(batch.msgId);
        child(orgnl, "OrgnlMsgNmId").setText("pain.001.001.03");
        child(orgnl, "GrpSts").setText(groupStatus);
        if (reason != null) {
            child(child(orgnl, "StsRsnInf"), "AddtlInf").setText(reason);
        }
        return root;
    }

    private static Element child(Element parent, String name) {
        Element e = new Element(name, PAIN002);
        parent.addContent(e);
        return e;
    }

    /** Written beside the target first, then moved in, so a download never sees half a file. */
    private void write(String name, Element root) throws IOException {
        Path out = folder.resolve("outbound");
        Path tmp = Files.createTempFile(folder, "ack", ".tmp");
        Files.writeString(tmp, new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"))
                .outputString(new Document(root)), StandardCharsets.UTF_8);
        Files.move(tmp, out.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Folder, login and known_hosts file from the settings: the properties sftp_folder, sftp_user,
     * sftp_password and sftp_known_hosts of the CITI bank login at the port.
     */
    private void readSettings(int port) throws IOException {
        JSONObject settings;
        String path = System.getProperty("ebg.settings");
        if (path != null) {
            settings = JSON.parseObject(Files.readString(Paths.get(path), StandardCharsets.UTF_8));
        } else {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("ebg-settings.json")) {
                settings = in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        String loginId = null;
        JSONArray logins = settings.getJSONArray("ebg_bank_login");
        for (int i = 0; logins != null && i < logins.size(); i++) {
            JSONObject login = logins.getJSONObject(i);
            if (bankVersions().contains(login.getString("bankversionid")) && String.valueOf(port).equals(login.getString("port"))) {
                loginId = login.getString("id");
            }
        }
        JSONArray properties = settings.getJSONArray("ebg_bank_property");
        for (int i = 0; properties != null && i < properties.size(); i++) {
            JSONObject p = properties.getJSONObject(i);
            if (loginId != null && loginId.equals(p.getString("bankloginid"))) {
                switch (p.getString("key")) {
                    case "sftp_folder": folder = Paths.get(p.getString("value")); break;
                    case "sftp_user": user = p.getString("value"); break;
                    case "sftp_password": password = p.getString("value"); break;
                    case "sftp_known_hosts": knownHosts = Paths.get(p.getString("value")); break;
                    default: break;
                }
            }
        }
        if (folder == null || user == null || password == null || knownHosts == null) {
            throw new IOException("no sftp_folder, sftp_user, sftp_password and sftp_known_hosts for the CITI_DC bank login at port " + port);
        }
    }

    private static final class Batch {
        String msgId;
        String pmtInfId;
        String groupReason;
        final List<Tx> txs = new ArrayList<>();
    }

    private static final class Tx {
        String endToEndId;
        BigDecimal amount;
        String currency;
        String creditorAccount;
    }
}
