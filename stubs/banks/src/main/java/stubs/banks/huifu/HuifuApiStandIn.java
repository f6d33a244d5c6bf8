// Stand-in for the HUIFU (汇付天下) open API that 037_dc talks to (HTTP POST of JSON, SHA256WithRSA
// signatures over the key-sorted JSON). Not the payment company's software: a plain replacement that
// answers from the request's values. Its keys are test keys made for this project.
package stubs.banks.huifu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;

import stubs.banks.BankStandIn;

public class HuifuApiStandIn extends BankStandIn {

    /** The customer's (platform) RSA key pair: the gateway signs with the private key. */
    public static final String CLIENT_PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgTDQrJCCGTK1y6t2SeGXCdLcT9ZvS0FxJSQfh8jKihADa2IwSTE7Z5LpxS7ywG2DEP5hVJ//HBYAgxR6WPlW55jhtxIDW5I0Yeyq7dw67DgwUuG1KaBkfjyNRgUCiCt32zU1i+tYwONRimHLgZ9s9/mM0DiJAKPHKDdNyjRvbei40bJbl6vNhIHSHTCjTEXvICjzyeZAysQavQLrlaT0LY8qFLB0iYJU9ihyipB7kPueVwkaCumct8QLb+suJ1yoTFynE78O3qcYGjK3mZSnBjmISXrt0cv0dPo7iUv1bSlcAyaeqIAd8MzlQS89QHRAOlHHlpfzSgcyt2fVPQHN5bOoMYBTIvXy7fZga5llB3ANIQ4bpTqMXwk2+HHCgsI32OH5PNb1qyHUDImqoI7GrT0KvHIFGOoZu+poWjMJCH3s0DTpQUVlK/2wusl9TwN6CHsDbTQ2ijjmhLq5+SGXzfmP64JqxGiTiNeABOl54dmjol9shSlL2IQDXCw3KGcOR6uxnncrOUUgD2AbUKfZVg/tbi7TuLBGFNLkLFvYFnLH3ALxERHnIiSJWvsi/77Xv825Q8Sur9bZ31PomXj3ao+vHmP22i9ipwgcAUwwub9BaK6eSswEcJPWXLOoUMwT94qVs9/IN82TOanTaOaFTxcj6WfiIxjcJ7ztWEwFi06pTrdb1KVYSehbIpv6wvI/ZV36A95fSftKmDtTxZIiT3RXB/K698o/DdIx1sEh9Wx5VaYzgtDD3flk5sci5+W8Ewq/ObJXEyUjXo+0Xv9Ic4yvx3cDpDG//Zy0vV5";
    public static final String CLIENT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDh1uYtctgKSxQcz6QOzYgeV7jmDnZuIB2m0T3PVHk1U+U9gIcEta3y9wTVuoyj//wREEmqj9lFr19O5r5bkyD9SuBY58/caNtmXJDm2NTXCr6IJS2MwVbi7fNI0OpPqmIjkF36SFIz+ou/2x/BK1Ry2BD2Li6oVZM7XfO6zaYPIQIDAQAB";
    /** The API's own key pair: it signs its answers, the gateway checks them with the public key. */
    public static final String HUIFU_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgFTDhGYKVhR4kd76EowOKw6fi4s1L+jCRmhldmBQmuuq625Dzkvb1TKtR+sJYe1U4UsSnSP2O6Imyig3B0kLzM0pQCtH1SSVAK3/e60wOPNyIHCBEtcEXnx94+fAVAseqRPcNsvwJWjzfxEjz/qJOw4sZrbl4PYPM7yY4te7I/LF4vXbFQLUcUDQZXEpRDOuLzwGuGpYWMrbpO11q5BRZw/tnWCrhS4LAuKodDAfZAj8tA2/BFd3ItyKku3/psoYTQoweI/HlPjkEAK562dwfu6UdHOdbEwOEt+IQSM+AvkIw8+yi4lQsJ5oNsFrSBySDbiXm8bcVxCdbm/qEuHrdqWwDc9ddkH4VDTHzBgsDYMMZByZZR8NoS4s5HseqkDSf4ldDLtbnlwEkMQq635u2FaBQLXVuB3kPNKvBSFMUTRALdXHZCA+LjVItDAr5deO6ZqAlFB4Lyu0ppvSnCD29BAIjpjjz+uTbTRN08As34ZeTrqY6gcKKb+x9ftbkAhzhTnf3zbMQt7pOd2TTl9SNMcF/Ut+MMQBcLjKO2sJB9SJjUhcodZxkuIXK4XMuTsUGPvtuKYBfTovItpF/2f7ZXfeYnIvYTBB6cSpPOjsGiEu5/RbzQmxiVZrtdexd3yHuxdmEP1D+NMk08eKP0rFMs7f1ZTpJKF0Hk8Ikz2sK7HJzKYbOUcggpo/9ZDDoF/IOY8bsHKxqhFtOCHTBmtS7qFnpJYMehFf7qz2qD7oN/I5AHVLouhbq6AYNO6DWEf9cxnSetqWEeHYdkt9ZQelAZdOLyyuQC3QNVJNRH=";
    public static final String HUIFU_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLROJcduzaITlndmo/IdiPngwMLnYIBFK8W7eONxILIIfF13EvrhwJuAeCZCrwhOluy3L7YtzvaQomepwEKhvSAlgyPf4t9XClQ7Q0EEka4SBZX9ePphUjm5sTzXGH34iEZZMc0XsP42BsdXAJKIfRwUGeZBNMMuRvyAPIAoAQ0wIDAQAB";

    public static final String OK = "00000000";
    public static final String BAD_SIGN = "90000001";
    public static final String BAD_PARAM = "90000002";
    public static final String NO_ACCOUNT = "90000003";

    @Override
    public List<String> bankVersions() {
        return List.of("HUIFU_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer = answer(path, body(exchange, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    String answer(String path, String request) {
        JSONObject data;
        try {
            JSONObject req = JSON.parseObject(request);
            data = req.getJSONObject("data");
            if (data == null || !verify(sortedText(data), req.getString("sign"))) {
                return signed(error(BAD_SIGN, "验签失败"));
            }
        } catch (RuntimeException e) {
            return signed(error(BAD_PARAM, "请求报文格式错误"));
        }
        String huifuId = data.getString("huifu_id");
        if (huifuId == null || huifuId.isEmpty()) {
            return signed(error(BAD_PARAM, "huifu_id不能为空"));
        }
        if (path.endsWith("/acctlog/query")) {
            return signed(acctLog(data, huifuId));
        }
        if (path.endsWith("/balance/query")) {
            return signed(balance(data, huifuId));
        }
        return signed(error(BAD_PARAM, "不支持的接口" + path));
    }

    /** The merchant's accounts: its id followed by 01 (basic) and 02 (fee). */
    static boolean owns(String huifuId, String acctId) {
        return acctId != null && (acctId.equals(huifuId + "01") || acctId.equals(huifuId + "02"));
    }

    /**
     * Figures are computed here, not looked up: the opening is 50000 plus ten times the account
     * id's last four digits plus the day of the year, so an id ending 0001 on 2 January gives
     * 50012.00, where the real API returns the account's actual balance.
     */
    static BigDecimal opening(String acctId, LocalDate day) {
        long n = 0;
        for (char c : acctId.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 10000 : n;
        }
        return new BigDecimal(50000 + n * 10 + day.getDayOfYear()).setScale(2);
    }

    /** Entries of a day: 3 + day-of-month * 7 of them, so busy days fill several pages. */
    private JSONObject acctLog(JSONObject data, String huifuId) {
        String acctId = data.getString("acct_id");
        LocalDate day;
        int size;
        int page;
        try {
            day = LocalDate.parse(data.getString("acct_date"), DateTimeFormatter.BASIC_ISO_DATE);
            size = Integer.parseInt(data.getString("page_size"));
            page = Integer.parseInt(data.getString("page_num"));
        } catch (RuntimeException e) {
            return error(BAD_PARAM, "查询条件错误");
        }
        if (!owns(huifuId, acctId)) {
            return error(NO_ACCOUNT, "账户不存在");
        }
        // The day's entries are generated, not real postings: there are 3 + day-of-month × 7 of
        // them (10 on the 1st), and they alternate between a credit and a debit of i × 3 +
        // day-of-month.
        int count = 3 + day.getDayOfMonth() * 7;
        BigDecimal balance = opening(acctId, day);
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            BigDecimal amount = new BigDecimal(i * 3 + day.getDayOfMonth()).setScale(2);
            boolean credit = i % 2 == 1;
            balance = credit ? balance.add(amount) : balance.subtract(amount);
            if (i > (page - 1) * size && i <= page * size) {
                JSONObject row = new JSONObject(true);
                row.put("acct_log_id", day.format(DateTimeFormatter.BASIC_ISO_DATE) + acctId + String.format("%04d", i));
                row.put("acct_date", day.format(DateTimeFormatter.BASIC_ISO_DATE));
                row.put("acct_trans_type", credit ? "入账" : "出账");
                row.put("debit_type", credit ? "C" : "D");
                row.put("trans_amt", amount.toPlainString());
                row.put("balance_amt", balance.toPlainString());
                list.add(row);
            }
        }
        JSONObject out = error(OK, "成功");
        out.put("acct_log_list", list);
        out.put("total_num", String.valueOf(count));
        return out;
    }

    private JSONObject balance(JSONObject data, String huifuId) {
        LocalDate day;
        try {
            day = LocalDate.parse(data.getString("req_date"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return error(BAD_PARAM, "查询日期错误");
        }
        JSONArray list = new JSONArray();
        for (String suffix : new String[] {"01", "02"}) {
            String acctId = huifuId + suffix;
            BigDecimal bal = opening(acctId, day.plusDays(1));
            JSONObject row = new JSONObject(true);
            row.put("acct_id", acctId);
            row.put("balance_amt", bal.toPlainString());
            row.put("avl_bal", bal.subtract(new BigDecimal("100.00")).toPlainString());
            list.add(row);
        }
        JSONObject out = error(OK, "成功");
        out.put("huifu_id", huifuId);
        out.put("acctInfo_list", list);
        return out;
    }

    private static JSONObject error(String code, String desc) {
        JSONObject out = new JSONObject(true);
        out.put("resp_code", code);
        out.put("resp_desc", desc);
        return out;
    }

    /** The JSON text with the top-level keys in ascending order, as both sides sign it. */
    static String sortedText(JSONObject content) {
        return JSON.toJSONString(JSONObject.parseObject(JSON.parseObject(content.toJSONString()).toJSONString(), TreeMap.class));
    }

    private static String signed(JSONObject content) {
        try {
            Signature s = Signature.getInstance("SHA256WithRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(HUIFU_PRIVATE_KEY))));
            s.update(sortedText(content).getBytes(StandardCharsets.UTF_8));
            JSONObject out = JSON.parseObject(content.toJSONString());
            out.put("sign", Base64.getEncoder().encodeToString(s.sign()));
            return out.toJSONString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verify(String text, String sign) {
        try {
            Signature s = Signature.getInstance("SHA256WithRSA");
            // Requests are checked against the fixed test key CLIENT_PUBLIC_KEY, and answers are
            // signed with HUIFU_PRIVATE_KEY, while the real API uses the public key registered for
            // each merchant and its own signing key.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CLIENT_PUBLIC_KEY))));
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return sign != null && s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
