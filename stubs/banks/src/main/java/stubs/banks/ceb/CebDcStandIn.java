// Stand-in for the China Everbright Bank direct-link front machine (bank version CEB_DC): the
// front proxy's file upload, the file confirmation, the write-off account query, the exclusive
// payroll request and its result query. Not a bank's software.
package stubs.banks.ceb;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.jdom2.Element;

import stubs.banks.cexim.Ledger;
import stubs.banks.cexim.TransactionFront;

public class CebDcStandIn extends TransactionFront {

    private static final Charset GBK = Charset.forName("GBK");
    public static final String NO_SUCH_BATCH = "EB0002";
    public static final String REFUSE = "EB0003";

    /** Files the bank took over from the front machine, by bank file name. */
    private final Map<String, String> bankFiles = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CEB_DC");
    }

    @Override
    protected Charset charset() {
        return GBK;
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (!path.startsWith("/ent/")) {
                Element root = parse(body);
                if ("proxy".equals(root.getName())) {
                    String[] file = fileProxy(root);
                    reply(exchange, file[0], Charset.forName(file[1]));
                    return;
                }
                answer = proxy(root);
            } else if (query.getOrDefault("userPassword", "").isEmpty() || "null".equals(query.get("userPassword"))) {
                answer = error("user password missing");
            } else {
                String code = path.substring("/ent/".length()).replace(".do", "");
                answer = "uploadFile".equals(code) ? confirmFile(query) : business(code, parse(body));
            }
        } catch (Exception e) {
            answer = error("bad request: " + e);
        }
        reply(exchange, answer, GBK);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private String error(String text) {
        Element root = new Element("Transaction");
        add(root, "error", text);
        return toString(root);
    }

    private String result(String transCode, String code, String msg, Element respData) {
        Element root = new Element("Transaction");
        Element head = add(root, "TransHead", null);
        add(head, "TransCode", transCode);
        Element content = add(root, "TransContent", null);
        add(content, "ReturnCode", code);
        add(content, "ReturnMsg", msg);
        if (respData != null) {
            content.addContent(respData);
        }
        return toString(root);
    }

    /** The bank takes over a file the front machine holds and names it BF_ + ClientPatchID. */
    private String confirmFile(Map<String, String> query) {
        String content = files.get(query.getOrDefault("fileName", ""));
        if (content == null) {
            return result("uploadFile", REFUSE, "file not on the front machine", null);
        }
        String bankFile = "BF_" + query.get("ClientPatchID") + ".txt";
        bankFiles.put(bankFile, content);
        Element data = new Element("RespData");
        add(data, "FileName", bankFile);
        return result("uploadFile", "0000", "success", data);
    }

    private String business(String code, Element request) {
        Element reqData = request.getChild("TransContent") == null ? null : request.getChild("TransContent").getChild("ReqData");
        switch (code) {
            case "b2e005028": {
                String acc = text(reqData, "AcNo");
                if (acc.isEmpty() || text(reqData, "ProtocolNum").isEmpty()) {
                    return result(code, REFUSE, "account or protocol missing", null);
                }
                Element data = new Element("RespData");
                add(data, "AccountOffNo", "XZ" + acc);
                return result(code, "0000", "success", data);
            }
            case "b2e005026":
                return payroll(code, reqData);
            case "b2e005027":
                return payrollResult(code, reqData);
            default:
                return error("unknown transaction " + code);
        }
    }

    /** Accepts the payroll file when count, total and write-off account agree. */
    private String payroll(String code, Element reqData) {
        String batch = text(reqData, "ClientPatchID");
        String content = bankFiles.get(text(reqData, "FileName"));
        String payer = text(reqData, "IssuAcNo");
        if (content == null) {
            return result(code, REFUSE, "unknown file " + text(reqData, "FileName"), null);
        }
        if (!("XZ" + payer).equals(text(reqData, "AccountOffNo"))) {
            return result(code, REFUSE, "write-off account does not belong to " + payer, null);
        }
        if (batches.containsKey(batch)) {
            return result(code, REFUSE, "duplicate batch " + batch, null);
        }
        BigDecimal total = BigDecimal.ZERO;
        List<Ledger.Payment> lines = new ArrayList<>();
        for (String line : lines(content)) {
            String[] f = line.split(Pattern.quote("|"), -1);
            Ledger.Payment p = new Ledger.Payment(f[0], payer, null, f[1], f[2], amount(f[3]), f[5]);
            if (refusal(p) != null) {
                return result(code, REFUSE, "line " + f[0] + ": " + refusal(p), null);
            }
            total = total.add(p.amount);
            lines.add(p);
        }
        BigDecimal amount = amount(text(reqData, "Amount"));
        if (lines.size() != parseInt(text(reqData, "TotalPathes"), -1) || amount == null || amount.compareTo(total) != 0) {
            return result(code, REFUSE, "count or amount does not match the file: " + lines.size() + "/" + text(reqData, "TotalPathes") + " " + total + "/" + text(reqData, "Amount"), null);
        }
        List<String> serials = new ArrayList<>();
        for (Ledger.Payment p : lines) {
            ledger.accept(p);
            serials.add(p.serial);
        }
        batches.put(batch, serials);
        return result(code, "0000", "accepted", null);
    }

    private String payrollResult(String code, Element reqData) {
        String batch = text(reqData, "ClientPatchID");
        List<String> serials = batches.get(batch);
        if (serials == null) {
            return result(code, NO_SUCH_BATCH, "no batch " + batch, null);
        }
        Element data = new Element("RespData");
        add(data, "ClientPatchID", batch);
        for (String s : serials) {
            Ledger.Payment p = ledger.find(s);
            boolean paid = "1".equals(resultOf(p));
            Element d = add(data, "Detail", null);
            add(d, "ClientBchID", s);
            add(d, "DealState", paid ? "0" : "1");
            add(d, "DealMsg", paid ? "success" : failureText(p));
        }
        return result(code, "0000", "success", data);
    }
}
