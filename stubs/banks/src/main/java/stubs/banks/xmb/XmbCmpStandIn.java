// Stand-in for the XMB (厦门银行) cash-management front used by 058_cmp: HTTP, "00" + <ap> XML in
// UTF-8 (balance, detail, transfers, allocation, batch salary and their queries), and on the same
// port the gateway's file proxy (GBK <frontProxyRequst>) that puts files into / takes them from the
// local folder named in the settings, where the salary file is read. Not the bank's software.
package stubs.banks.xmb;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

/**
 * Plays the bank's front and its file proxy from in-memory maps and a local folder instead of real
 * accounts. Balances come from a hash of the account number, statements are generated at two rows
 * a day, and transfer and salary outcomes follow fixed rules. Only the salary file goes through
 * the folder. Everything else, including every accepted req_no and batchNo, is lost when this
 * object goes away.
 */
public class XmbCmpStandIn extends BankStandIn {

    static final java.nio.charset.Charset GBK = java.nio.charset.Charset.forName("GBK");
    /** Error codes (succ_flag 1): bad message, duplicate serial, missing salary file, unknown batch. */
    public static final String BAD_MESSAGE = "E001";
    public static final String DUPLICATE = "E002";
    public static final String NO_FILE = "E003";
    public static final String NOT_FOUND = "E004";
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Folder holding the uploaded salary files (system property xmb.fileDir, else a temp folder). */
    private final Path fileDir;
    /** Accepted single transfers by req_no, and salary batches by batchNo. */
    private final Map<String, Element> transfers = new ConcurrentHashMap<>();
    private final Map<String, Element> batches = new ConcurrentHashMap<>();

    public XmbCmpStandIn() {
        this(Paths.get(System.getProperty("xmb.fileDir", System.getProperty("java.io.tmpdir") + "/ebg-bank5/xmb-files")));
    }

    public XmbCmpStandIn(Path fileDir) {
        this.fileDir = fileDir;
    }

    public Path fileDir() {
        return fileDir;
    }

    @Override
    public List<String> bankVersions() {
        return List.of("XMB_CMP");
    }

    @Override
    protected int serve(int port) throws IOException {
        Files.createDirectories(fileDir);
        return http(port, exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            String gbk = new String(request, GBK);
            if (gbk.contains("<frontProxyRequst")) {
                reply(exchange, proxy(gbk), GBK);
            } else {
                reply(exchange, answer(new String(request, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            }
        });
    }

    /**
     * The gateway's file proxy on the front machine (same port): uploadFile writes the request's bankFile text
     * into the folder under fileName, downloadFile answers a file of the folder in bankMsg (Base64).
     */
    String proxy(String request) {
        String code = "0000";
        String message = "";
        String bankMsg = "";
        try {
            Element root = new SAXBuilder().build(new StringReader(request)).getRootElement();
            String type = root.getChild("header").getChildTextTrim("type");
            Element body = root.getChild("body");
            Path file = fileDir.resolve(body.getChildTextTrim("fileName")).normalize();
            if (!file.startsWith(fileDir)) {
                code = "9001";
                message = "文件名不合法";
            } else if ("uploadFile".equals(type)) {
                Files.write(file, String.valueOf(body.getChildText("bankFile")).getBytes(GBK));
            } else if ("downloadFile".equals(type)) {
                if (Files.exists(file)) {
                    bankMsg = Base64.getEncoder().encodeToString(Files.readAllBytes(file));
                } else {
                    code = "9004";
                    message = "文件不存在";
                }
            } else {
                code = "9002";
                message = "不支持的操作" + type;
            }
        } catch (Exception e) {
            code = "9999";
            message = "代理处理失败";
        }
        Element root = new Element("ROOT");
        Element header = new Element("header");
        header.addContent(new Element("returnCode").setText(code));
        header.addContent(new Element("returnMsg").setText(message));
        root.addContent(header);
        root.addContent(new Element("body").addContent(new Element("bankMsg").setText(bankMsg)));
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(root));
    }

    String answer(String request) {
        Element head;
        Element body;
        try {
            Element ap = new SAXBuilder().build(new StringReader(request.substring(request.indexOf('<')))).getRootElement();
            head = ap.getChild("head");
            body = ap.getChild("body");
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = head.getChildTextTrim("tr_code");
        switch (code) {
            case "01603020101A0008":
                return balance(head, body);
            case "01603020101A0007":
                return detail(head, body);
            case "01603020104B0210":
            case "01603020104B0211":
            case "01603040204B3001":
                return transfer(head, body);
            case "01603020104A0239":
                return queryTransfer(head, body);
            case "01603020104B0214":
                return salary(head, body);
            case "01603020104A0217":
                return querySalary(head, body);
            default:
                return out(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        }
    }

    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(300000 + Math.abs(accNo.hashCode() % 70000)).setScale(2);
    }

    private String balance(Element head, Element body) {
        String accNo = body.getChildTextTrim("acctNo");
        Element out = new Element("body");
        out.addContent(new Element("acctNo").setText(accNo));
        out.addContent(new Element("currency").setText(body.getChildTextTrim("currency")));
        out.addContent(new Element("bookBal").setText(balanceOf(accNo).toPlainString()));
        out.addContent(new Element("avaliableBal").setText(balanceOf(accNo).subtract(new BigDecimal("1000")).toPlainString()));
        return out(head, null, null, out);
    }

    /** Two records a day between startDate and endDate, paged by start (1-based row) and size. */
    private String detail(Element head, Element body) {
        String accNo = body.getChildTextTrim("acctNo");
        LocalDate begin = LocalDate.parse(body.getChildTextTrim("startDate"), YMD);
        LocalDate end = LocalDate.parse(body.getChildTextTrim("endDate"), YMD);
        List<Element> all = new ArrayList<>();
        BigDecimal balance = balanceOf(accNo);
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && all.size() < 400; day = day.plusDays(1)) {
            for (int i = 0; i < 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 100 + i).setScale(2);
                balance = i == 0 ? balance.add(amount) : balance.subtract(amount);
                Element dto = new Element("dto");
                dto.addContent(new Element("currency").setText("CNY"));
                dto.addContent(new Element("trDate").setText(day.format(YMD)));
                dto.addContent(new Element("trTime").setText(i == 0 ? "093000" : "161500"));
                dto.addContent(new Element("drcrFlag").setText(i == 0 ? "C" : "D"));
                dto.addContent(new Element("amt").setText(amount.toPlainString()));
                dto.addContent(new Element("balance").setText(balance.toPlainString()));
                dto.addContent(new Element("oppAcctNo").setText("8" + day.format(YMD) + i));
                dto.addContent(new Element("oppAcctName").setText(i == 0 ? "厦门客户" : "厦门供应商"));
                dto.addContent(new Element("oppBankName").setText("厦门银行"));
                dto.addContent(new Element("summary").setText(i == 0 ? "收款" : "付款"));
                dto.addContent(new Element("hostSerialNo").setText(day.format(YMD) + "0" + i));
                all.add(dto);
            }
        }
        int start = Math.max(1, Integer.parseInt(body.getChildTextTrim("start")));
        int size = Integer.parseInt(body.getChildTextTrim("size"));
        Element out = new Element("body");
        out.addContent(new Element("total").setText(String.valueOf(all.size())));
        out.addContent(new Element("start").setText(String.valueOf(start)));
        out.addContent(new Element("size").setText(String.valueOf(size)));
        if (start <= all.size()) {
            Element array = new Element("array");
            for (Element dto : all.subList(start - 1, Math.min(all.size(), start - 1 + size))) {
                array.addContent(dto.clone());
            }
            out.addContent(array);
        }
        return out(head, null, null, out);
    }

    /** Single transfers and allocations, kept by req_no; one above the payer's balance fails, others succeed. */
    private String transfer(Element head, Element body) {
        String reqNo = head.getChildTextTrim("req_no");
        if (reqNo == null || transfers.containsKey(reqNo)) {
            return out(head, DUPLICATE, "请求流水号重复", null);
        }
        // Nothing is debited, and the state recorded here is replaced only when the transfer is
        // queried. A query compares amt against the unchanged made-up balance, so repeated
        // transfers from one account can all succeed even when their total exceeds it.
        Element kept = body.clone();
        kept.setAttribute("date", LocalDate.now().format(YMD));
        kept.setAttribute("state", "A");
        transfers.put(reqNo, kept);
        return out(head, null, null, new Element("body").addContent(new Element("serialNo").setText(reqNo)));
    }

    private String queryTransfer(Element head, Element body) {
        Element kept = transfers.get(String.valueOf(body.getChildTextTrim("reqSerialNo")));
        Element out = new Element("body");
        if (kept == null) {
            out.addContent(new Element("jnlStat").setText("N"));
            out.addContent(new Element("busiStat").setText("N"));
            out.addContent(new Element("jnlMsg").setText("查无此流水"));
            return out(head, null, null, out);
        }
        boolean overdrawn = new BigDecimal(kept.getChildTextTrim("amt")).compareTo(balanceOf(kept.getChildTextTrim("payAcctNo"))) > 0;
        String state = overdrawn ? "F" : "S";
        kept.setAttribute("state", state);
        out.addContent(new Element("jnlStat").setText(state));
        out.addContent(new Element("busiStat").setText(state));
        out.addContent(new Element("jnlMsg").setText("F".equals(state) ? "余额不足" : "S".equals(state) ? "交易成功" : "处理中"));
        return out(head, null, null, out);
    }

    /** Batch salary: the rows come from the uploaded file (base64 of a JSON array of rows keyed "0".."4"). */
    private String salary(Element head, Element body) {
        String batchNo = body.getChildTextTrim("batchNo");
        if (batchNo == null || batches.containsKey(batchNo)) {
            return out(head, DUPLICATE, "批次号重复", null);
        }
        Path file = fileDir.resolve(String.valueOf(body.getChildTextTrim("file_name")));
        JSONArray rows;
        try {
            String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
            rows = JSON.parseArray(new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return out(head, NO_FILE, "代发文件不存在或格式错误", null);
        }
        if (rows.size() != Integer.parseInt(body.getChildTextTrim("totalCount"))) {
            return out(head, BAD_MESSAGE, "总笔数与文件不符", null);
        }
        Element batch = new Element("batch");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Element dto = new Element("dto");
            dto.addContent(new Element("oppAcctNo").setText(row.getString("0")));
            dto.addContent(new Element("oppAcctName").setText(row.getString("1")));
            dto.addContent(new Element("amt").setText(row.getString("2")));
            dto.addContent(new Element("summary").setText(row.getString("4")));
            // A salary row fails only when its payee name is blank. No amount or balance check is
            // made, so the batch's total never affects the result, unlike a real payroll debit.
            dto.addContent(new Element("tfrStat").setText(row.getString("1") == null || row.getString("1").isEmpty() ? "F" : "S"));
            batch.addContent(dto);
        }
        batches.put(batchNo, batch);
        return out(head, null, null, new Element("body").addContent(new Element("batchNo").setText(batchNo)));
    }

    private String querySalary(Element head, Element body) {
        Element batch = batches.get(String.valueOf(body.getChildTextTrim("batchNo")));
        if (batch == null) {
            return out(head, NOT_FOUND, "批次不存在", null);
        }
        Element array = new Element("array");
        for (Element dto : batch.getChildren("dto")) {
            array.addContent(dto.clone());
        }
        return out(head, null, null, new Element("body").addContent(array));
    }

    private static String out(Element request, String error, String info, Element body) {
        Element ap = new Element("ap");
        Element head = new Element("head");
        ap.addContent(head);
        head.addContent(new Element("tr_code").setText(request == null ? "" : request.getChildTextTrim("tr_code")));
        head.addContent(new Element("req_no").setText(request == null ? "" : request.getChildTextTrim("req_no")));
        head.addContent(new Element("serial_no").setText(String.valueOf(System.nanoTime())));
        head.addContent(new Element("ans_no").setText(LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS"))));
        head.addContent(new Element("succ_flag").setText(error == null ? "0" : "1"));
        head.addContent(new Element("ret_code").setText(error == null ? "0000" : error));
        head.addContent(new Element("ret_info").setText(error == null ? "交易成功" : info));
        head.addContent(new Element("ext_info").setText(""));
        ap.addContent(body == null ? new Element("body") : body);
        return "00" + new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new org.jdom2.Document(ap));
    }
}
