/*
 * Builds and reads the JSON bodies of the HSBL API calls and sends them. Every request starts from
 * base(), which fills institutionCode and customerId from the bank parameters. postApi sends a
 * body and returns the raw answer text, and answer() turns a refusal into an exception for balance
 * and detail reads. For payments, states() with state() maps the answer to platform payment states
 * instead of throwing. The payment builders send each payment's bank detail serial as
 * paymentReference, and status queries and states() later match on that same serial.
 */
package kd.ebg.aqap.banks.hsbl.dc.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The JSON messages of the HSBL interfaces (balance, transactions, single and bulk payments and
 * their status), shared by the API services (posted to apiIP:apiPort with the client-id,
 * client-secret and profile-id headers) and the front services (sent through the bank login's
 * connection). Answers carry "errorCode"/"errorMessage" when refused; payment statuses are ACSC
 * (settled), RJCT (rejected), ACCP/ACTC/PDNG (in process).
 */
public final class HsblMessages {

    /**
     * Rows asked for per detail page; DetailImpl keeps asking until its page number passes the
     * answer's totalPages.
     */
    public static final int PAGE_SIZE = 100;

    private HsblMessages() {
    }

    private static String param(String key) {
        return RequestContextUtils.getBankParameterValue(key);
    }

    /** The headers every request carries, on a framework connection. */
    public static void configFactory(ConnectionFactory factory, String uriKey) {
        // uriKey names the parameter that holds the URI, not the URI itself.
        factory.setUri(param(uriKey));
        factory.setHttpHeader("Content-Type", "application/json;charset=UTF-8");
        // Empty credential parameters are sent as empty headers rather than left out.
        factory.setHttpHeader("client-id", StringUtils.isEmpty(param(HsblMetaDataImpl.clientId)) ? "" : param(HsblMetaDataImpl.clientId));
        factory.setHttpHeader("client-secret", StringUtils.isEmpty(param(HsblMetaDataImpl.clientSecret)) ? "" : param(HsblMetaDataImpl.clientSecret));
        factory.setHttpHeader("profile-id", StringUtils.isEmpty(param(HsblMetaDataImpl.profileId)) ? "" : param(HsblMetaDataImpl.profileId));
    }

    /** Posts a message to the bank's API (apiProtocol://apiIP:apiPort + the URI of uriKey). */
    public static String postApi(String uriKey, String body) {
        HttpURLConnection conn = null;
        try {
            // The protocol defaults to HTTPS when the parameter is empty and is passed to URL in
            // lower case, so HTTPS becomes https.
            String protocol = StringUtils.isEmpty(param(HsblMetaDataImpl.apiProtocol)) ? "HTTPS" : param(HsblMetaDataImpl.apiProtocol);
            // A missing or non-numeric apiPort makes parseInt throw NumberFormatException; the
            // catch below wraps it like a network error.
            URL url = new URL(protocol.toLowerCase(), param(HsblMetaDataImpl.apiIP), Integer.parseInt(param(HsblMetaDataImpl.apiPort)), param(uriKey));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // Connecting may take at most 5 seconds, while reading the answer may take up to 180
            // seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(180000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("client-id", nz(param(HsblMetaDataImpl.clientId)));
            conn.setRequestProperty("client-secret", nz(param(HsblMetaDataImpl.clientSecret)));
            conn.setRequestProperty("profile-id", nz(param(HsblMetaDataImpl.profileId)));
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Codes from 400 up are read from the error stream, so a refusal body carrying
            // errorCode still reaches answer() or states() instead of failing here. A null stream
            // gives an empty string.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("恒生银行API通讯异常。", "HsblMessages_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), e);
        } finally {
            // The connection is released on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Turns null into an empty header value, so setRequestProperty is never given null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static JSONObject base() {
        // The ordered JSONObject keeps keys in insertion order, so institutionCode and customerId
        // lead every request body.
        JSONObject json = new JSONObject(true);
        // institutionCode falls back to the literal HASE when the parameter is empty; customerId
        // has no fallback.
        json.put("institutionCode", StringUtils.isEmpty(param(HsblMetaDataImpl.institutionCode)) ? "HASE" : param(HsblMetaDataImpl.institutionCode));
        json.put("customerId", param(HsblMetaDataImpl.connectCustomerID));
        return json;
    }

    /** Parses an answer; a refusal (errorCode) becomes a service exception. */
    public static JSONObject answer(String rsp) {
        // An answer that parses to null fails as an empty answer. Any non-empty errorCode fails
        // with the code and errorMessage, so callers get back only an accepted answer.
        JSONObject json = JSONObject.parseObject(rsp);
        if (json == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("恒生银行返回报文为空。", "HsblMessages_1", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
        if (StringUtils.isNotEmpty(json.getString("errorCode"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("恒生银行返回错误:%1$s %2$s", "HsblMessages_2", "ebg-aqap-banks-hsbl-dc", new Object[0]),
                    json.getString("errorCode"), json.getString("errorMessage")));
        }
        return json;
    }

    public static String balanceRequest(BankBalanceRequest request) {
        JSONObject json = base();
        json.put("accountNumber", request.getAcnt().getAccNo());
        json.put("currency", request.getBankCurrency());
        return json.toJSONString();
    }

    public static List<BalanceInfo> balances(BankBalanceRequest request, String rsp) {
        JSONObject json = answer(rsp);
        // The answer must name the requested account; a different accountNumber fails the whole
        // query instead of recording another account's balance.
        if (!request.getAcnt().getAccNo().equals(json.getString("accountNumber"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。", "HsblMessages_3", "ebg-aqap-banks-hsbl-dc", new Object[0]),
                    request.getAcnt().getAccNo(), json.getString("accountNumber")));
        }
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(request.getAcnt());
        info.setBankCurrency(request.getBankCurrency());
        // ledgerBalance becomes the current balance and availableBalance the available one. The
        // balance time is the local time of parsing, not a time taken from the answer.
        info.setCurrentBalance(json.getBigDecimal("ledgerBalance"));
        info.setAvailableBalance(json.getBigDecimal("availableBalance"));
        info.setBalanceDateTime(LocalDateTime.now());
        // One request yields one balance, so the list has a single entry.
        List<BalanceInfo> list = new ArrayList<>(1);
        list.add(info);
        return list;
    }

    /** One page (1-based) of the transactions between the request's dates. */
    public static String detailRequest(BankDetailRequest request, int page) {
        JSONObject json = base();
        json.put("accountNumber", request.getAcnt().getAccNo());
        json.put("currency", request.getBankCurrency());
        json.put("fromDate", request.getStartDate().toString());
        json.put("toDate", request.getEndDate().toString());
        // Pages are 1-based; with PAGE_SIZE 100, page 3 asks for rows 201 to 300.
        json.put("pageNumber", page);
        json.put("pageSize", PAGE_SIZE);
        return json.toJSONString();
    }

    /** The rows of a page; the answer's totalPages tells whether more pages follow. */
    public static List<DetailInfo> details(BankDetailRequest request, JSONObject json) {
        List<DetailInfo> details = new ArrayList<>(16);
        // A missing transactions array gives an empty list. Paging is left to the caller, which
        // reads totalPages from the same answer.
        JSONArray rows = json.getJSONArray("transactions");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DetailInfo d = new DetailInfo();
            d.setAccNo(request.getAcnt().getAccNo());
            d.setAccName(request.getAcnt().getAccName());
            d.setCurrency(row.getString("currency"));
            BigDecimal amount = row.getBigDecimal("amount");
            // Only CRDT counts as credit; any other indicator, or none, books the amount as debit.
            // For example, amount 50 with CRDT gives credit 50 and debit 0, and with any other
            // value debit 50 and credit 0.
            boolean credit = "CRDT".equals(row.getString("creditDebitIndicator"));
            d.setCreditAmount(credit ? amount : BigDecimal.ZERO);
            d.setDebitAmount(credit ? BigDecimal.ZERO : amount);
            d.setBalance(row.getBigDecimal("balance"));
            // bookingDateTime must be an ISO local date-time; its first ten characters give the
            // booking date.
            d.setTransTime(LocalDateTime.parse(row.getString("bookingDateTime")));
            d.setTransDate(LocalDate.parse(row.getString("bookingDateTime").substring(0, 10)));
            d.setOppAccNo(row.getString("counterpartyAccount"));
            d.setOppAccName(row.getString("counterpartyName"));
            d.setExplanation(row.getString("narrative"));
            // transactionId is both the bank detail number and the only key stored in the JSON
            // map.
            d.setBankDetailNo(row.getString("transactionId"));
            JSONObject map = new JSONObject();
            map.put("transactionId", row.getString("transactionId"));
            d.setJsonMap(map.toJSONString());
            details.add(d);
        }
        return details;
    }

    /**
     * Holds the fields shared by single and bulk payments. paymentReference is the payment's bank
     * detail serial, which states() later matches answers against.
     */
    private static JSONObject payment(PaymentInfo info, String paymentType) {
        JSONObject p = new JSONObject(true);
        p.put("paymentReference", info.getBankDetailSeqId());
        p.put("paymentType", paymentType);
        p.put("currency", info.getCurrency());
        p.put("amount", BigDecimalHelper.plain2(info.getAmount()));
        p.put("creditorAccount", info.getIncomeAccNo());
        p.put("creditorName", info.getIncomeAccName());
        // The SWIFT code is preferred; an empty one falls back to the CNAPS code.
        p.put("creditorBankCode", StringUtils.isEmpty(info.getIncomeSwiftCode()) ? info.getIncomeCnaps() : info.getIncomeSwiftCode());
        p.put("creditorBankName", info.getIncomeBankName());
        p.put("remittanceInformation", info.getExplanation());
        return p;
    }

    public static String singlePayment(PaymentInfo info, String paymentType) {
        JSONObject json = base();
        json.put("debtorAccount", info.getAccNo());
        json.putAll(payment(info, paymentType));
        return json.toJSONString();
    }

    /**
     * Expects at least one payment: batchReference and debtorAccount are taken from the first, so
     * every payment of the bulk is sent under them.
     */
    public static String bulkPayment(List<PaymentInfo> infos, String paymentType) {
        JSONObject json = base();
        json.put("batchReference", infos.get(0).getBankBatchSeqId());
        json.put("debtorAccount", infos.get(0).getAccNo());
        JSONArray list = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : infos) {
            list.add(payment(info, paymentType));
            // totalAmount is the sum of the amounts; for example, 100.00 and 250.50 give 350.50
            // with numberOfPayments 2.
            total = total.add(info.getAmount());
        }
        json.put("numberOfPayments", infos.size());
        json.put("totalAmount", BigDecimalHelper.plain2(total));
        json.put("payments", list);
        return json.toJSONString();
    }

    public static String statusRequest(PaymentInfo info) {
        JSONObject json = base();
        json.put("paymentReference", info.getBankDetailSeqId());
        return json.toJSONString();
    }

    public static String bulkStatusRequest(List<PaymentInfo> infos) {
        JSONObject json = base();
        // A bulk is queried by the first payment's batch serial alone; states() then finds each
        // payment's row in the answer.
        json.put("batchReference", infos.get(0).getBankBatchSeqId());
        return json.toJSONString();
    }

    /**
     * Sets the state of the payments from an answer (one status object, or "payments" of a bulk
     * answer matched by paymentReference). A refusal of the whole request fails every payment when
     * submitting, and leaves them unknown when querying.
     */
    public static void states(List<PaymentInfo> infos, String rsp, boolean submit) {
        JSONObject json = JSONObject.parseObject(rsp);
        // A null answer, or one with an errorCode, covers the whole request, so every payment gets
        // the same state and the code and message are passed along. When the answer is null, the
        // code and message are empty.
        if (json == null || StringUtils.isNotEmpty(json.getString("errorCode"))) {
            String code = json == null ? "" : json.getString("errorCode");
            String msg = json == null ? "" : json.getString("errorMessage");
            EBGBusinessUtils.setPaymentState(infos, submit ? PaymentState.FAIL : PaymentState.UNKNOWN,
                    submit ? ResManager.loadKDString("银行拒绝", "HsblMessages_4", "ebg-aqap-banks-hsbl-dc", new Object[0])
                            : ResManager.loadKDString("交易结果未知", "HsblMessages_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), code, msg);
            return;
        }
        JSONArray rows = json.getJSONArray("payments");
        for (PaymentInfo info : infos) {
            // Each payment starts from the top-level object, which is the answer shape of a single
            // payment. A row in payments with an equal paymentReference replaces it, and the last
            // such row wins. A payment with no matching row therefore reads the top-level status,
            // and an absent status ends as UNKNOWN.
            JSONObject row = json;
            for (int i = 0; rows != null && i < rows.size(); i++) {
                if (info.getBankDetailSeqId().equals(rows.getJSONObject(i).getString("paymentReference"))) {
                    row = rows.getJSONObject(i);
                }
            }
            state(info, row.getString("status"), row.getString("statusReason"));
        }
    }

    /**
     * ACSC maps to SUCCESS, RJCT to FAIL, and ACCP, ACTC or PDNG to SUBMITED. Any other status,
     * null included, maps to UNKNOWN; status and reason are passed along unchanged.
     */
    static void state(PaymentInfo info, String status, String reason) {
        if ("ACSC".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "HsblMessages_6", "ebg-aqap-banks-hsbl-dc", new Object[0]), status, reason);
        } else if ("RJCT".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "HsblMessages_7", "ebg-aqap-banks-hsbl-dc", new Object[0]), status, reason);
        } else if ("ACCP".equals(status) || "ACTC".equals(status) || "PDNG".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "HsblMessages_8", "ebg-aqap-banks-hsbl-dc", new Object[0]), status, reason);
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "HsblMessages_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), status, reason);
        }
    }
}
