// Stand-in for the GDB (广发银行) open platform API that 031_opa talks to (HTTP POST of Header/Body
// JSON to /api/{service}). Not the bank's software: a plain replacement answering from the request.
package stubs.banks.gdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.banks.BankStandIn;

public class GdbOpenApiStandIn extends BankStandIn {

    public static final String OK = "000000";
    /** Header refusals (no app id, unknown service) and business refusals (bad query). */
    public static final String NO_APP = "100001";
    public static final String NO_SERVICE = "100004";
    public static final String BAD_QUERY = "200001";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public List<String> bankVersions() {
        return List.of("GDB_OPA");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String service = path.substring(path.lastIndexOf('/') + 1);
            String answer;
            try {
                answer = answer(service, body(exchange, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = out(new JSONObject(), NO_SERVICE, "stand-in error: " + e, null);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    String answer(String service, String request) {
        JSONObject in;
        try {
            in = JSON.parseObject(request);
        } catch (RuntimeException e) {
            return out(new JSONObject(), NO_SERVICE, "报文格式错误", null);
        }
        JSONObject header = in.getJSONObject("Header");
        JSONObject body = in.getJSONObject("Body");
        if (header == null || header.getString("appId") == null || header.getString("appId").isEmpty()) {
            return out(header == null ? new JSONObject() : header, NO_APP, "应用ID不能为空", null);
        }
        if (body == null) {
            return out(header, NO_SERVICE, "缺少Body", null);
        }
        if ("acctTrxDetailQuery".equals(service)) {
            return out(header, OK, "成功", detail(body));
        }
        if ("acctBalanceQuery".equals(service)) {
            return out(header, OK, "成功", balance(body));
        }
        return out(header, NO_SERVICE, "服务不存在:" + service, null);
    }

    /**
     * The balance here is made from the account number: 200000 plus its last five digits. For
     * example, account 6225001234 gives 201234.00. The bank reports the account's actual balance
     * instead.
     */
    static BigDecimal opening(String account) {
        long n = 0;
        for (char c : account.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(200000 + n).setScale(2);
    }

    private static JSONObject result(String code, String info) {
        JSONObject body = new JSONObject(true);
        body.put("bizRetCode", code);
        body.put("bizRetInfo", info);
        return body;
    }

    private JSONObject balance(JSONObject body) {
        String account = body.getString("account");
        if (account == null || account.isEmpty()) {
            return result(BAD_QUERY, "账号不能为空");
        }
        JSONObject out = result(OK, "交易成功");
        out.put("account", account);
        out.put("ccyType", body.getString("ccyType"));
        out.put("balance", opening(account).toPlainString());
        out.put("availBalance", opening(account).subtract(new BigDecimal("500.00")).toPlainString());
        return out;
    }

    /** Two entries a day (a credit in the morning, a debit in the afternoon), 10 a page from page 0. */
    private JSONObject detail(JSONObject body) {
        String account = body.getString("account");
        LocalDate from;
        LocalDate to;
        int page;
        int size;
        try {
            from = LocalDate.parse(body.getString("beginDate"), YMD);
            to = LocalDate.parse(body.getString("endDate"), YMD);
            page = Integer.parseInt(body.getString("pageNo"));
            size = Integer.parseInt(body.getString("pageSize"));
        } catch (RuntimeException e) {
            return result(BAD_QUERY, "查询条件错误");
        }
        if (account == null || account.isEmpty() || to.isBefore(from) || page < 0 || size < 1) {
            return result(BAD_QUERY, "查询条件错误");
        }
        // The entries are built from the date range alone. Each call with the same range and
        // account gives the same rows, not postings the bank recorded.
        JSONArray all = new JSONArray();
        BigDecimal balance = opening(account);
        int seq = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (int k = 0; k < 2; k++) {
                boolean credit = k == 0;
                BigDecimal amount = new BigDecimal(d.getDayOfMonth() * 10 + (credit ? 1000 : 300)).setScale(2);
                balance = credit ? balance.add(amount) : balance.subtract(amount);
                seq++;
                JSONObject row = new JSONObject(true);
                row.put("trxDate", d.format(YMD));
                row.put("trxTime", credit ? "093000" : "153000");
                row.put("ccyType", body.getString("ccyType"));
                row.put("ccyFlag", "0");
                row.put("loanSign", credit ? "C" : "D");
                row.put("amount", amount.toPlainString());
                row.put("balance", balance.toPlainString());
                row.put("absCode", credit ? "101" : "202");
                row.put("absCodeMsg", credit ? "转账收入" : "转账支出");
                row.put("oppoAcctNo", "9550" + d.format(YMD) + k);
                row.put("oppoAcctNm", credit ? "来款单位" : "收款单位");
                row.put("oppoBkNo", "306581000003");
                row.put("oppoBkNm", "广发银行广州分行");
                row.put("remark", "");
                row.put("postscript", credit ? "货款" : "");
                row.put("hostDate", d.format(YMD));
                row.put("hostSeqNo", String.format("%s%06d", d.format(YMD), seq));
                row.put("hostTrxId", "T" + d.format(YMD) + String.format("%06d", seq));
                all.add(row);
            }
        }
        int start = Math.min(page * size, all.size());
        int end = Math.min(start + size, all.size());
        JSONObject out = result(OK, "交易成功");
        out.put("ttlCnt", String.valueOf(all.size()));
        out.put("lastPageFlag", end >= all.size() ? "Y" : "N");
        out.put("acctTrxDetailList", new JSONArray(all.subList(start, end)));
        return out;
    }

    private static String out(JSONObject reqHeader, String code, String info, JSONObject body) {
        JSONObject header = new JSONObject(true);
        header.put("appId", reqHeader.getString("appId"));
        header.put("reqSeqNo", reqHeader.getString("reqSeqNo"));
        header.put("sysRetCode", code);
        header.put("sysRetInfo", info);
        JSONObject out = new JSONObject(true);
        out.put("Header", header);
        out.put("Body", body == null ? new JSONObject() : body);
        return out.toJSONString();
    }
}
