/*
 * Fetches an account's transactions for a date range from the bank's detail endpoint, page by
 * page, until the bank stops returning a continuation token. doBiz resets the paging state and
 * calls process in a loop. Each process call packs a JSON body, puts a JWT built from that body
 * into the request header through UOBUtil, adds the dates and any stored token to the URI, sends
 * the request and passes the reply to parse. parse turns each transaction into a DetailInfo and
 * sets nextRecords and the last-page flag that decide whether doBiz loops again. nextRecords is
 * instance state shared by process and parse, so paging is correct only while one query at a time
 * runs on an instance.
 */
package kd.ebg.aqap.banks.uob.dc.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.Api;
import kd.ebg.aqap.banks.uob.dc.utils.UOBUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * Continuation token taken from the previous page's response; an empty value means the first
     * page is requested. parse writes it, process reads it and doBiz clears it.
     */
    private String nextRecords = "";

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest bankDetailRequest) {
        List<DetailInfo> detailList = new ArrayList<>(16);
        // Resets the paging state so a reused instance does not start from an earlier query's
        // token or last-page flag.
        setCurrentPage("0");
        setLastPage(false);
        nextRecords = "";
        try {
            // Runs at least once and stops only when parse marks the last page: either the page
            // has no transactions or it has no nextRecords value.
            do {
                EBBankDetailResponse response = process(bankDetailRequest);
                detailList.addAll(response.getDetails());
            } while (!isLastPage());

            return new EBBankDetailResponse(detailList);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankDetailResponse process(BankDetailRequest bankDetailRequest) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(bankDetailRequest);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            // The JWT is built from the same body string that send writes later, so the header and
            // the body belong to one request.
            UOBUtil.setReqHeader(factory, "POST", UOBUtil.generateJWT(requestStr));
            String fromDate = bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
            // The end date is moved forward one day and both times are 00:00, so the range ends at
            // the start of the next day and covers the whole end date; for example, an end date of
            // the 5th is sent as the 6th in ddMMyyyy form.
            String toDate = bankDetailRequest.getEndDate().plusDays(1).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
            String queryParam;
            // The first page omits nextRecords, and each later page passes back the token from the
            // previous response.
            if (StringUtils.isEmpty(nextRecords)) {
                queryParam = String.format("?fromDate=%s&toDate=%s&fromTime=00:00&toTime=00:00", fromDate, toDate);
            } else {
                queryParam = String.format("?fromDate=%s&toDate=%s&fromTime=00:00&toTime=00:00&nextRecords=%s", fromDate, toDate, nextRecords);
            }
            factory.setUri(Api.DETAIL.getName() + queryParam);
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            // Nested try-with-resources closes the output and input streams, and the response is
            // read only after the body has been written.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(bankDetailRequest, responseStr);
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("明细查询出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("明细查询出现异常。", "DetailImpl_0", "ebg-aqap-banks-uob-dc");
            // A generic localized message is used, and it is replaced by one that carries the
            // cause's text when that text is not empty.
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(ResManager.loadKDString("明细查询出现异常:%s。", "DetailImpl_1", "ebg-aqap-banks-uob-dc"), e.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * 生成查询请求报文
     *
     * @param detailRequest 明细查询请求对象
     * @return 返回请求报文
     */
    public String pack(BankDetailRequest detailRequest) {
        // The body holds only an empty transactionReference and the account (number, currency and
        // fixed type D), because dates and paging travel in the query string.
        JSONObject bodyObj = new JSONObject();
        BankAcnt acnt = detailRequest.getAcnt();
        bodyObj.put("transactionReference", "");
        JSONObject accountObj = new JSONObject();
        accountObj.put("accountNumber", acnt.getAccNo());
        accountObj.put("accountCurrency", detailRequest.getBankCurrency());
        accountObj.put("accountType", "D");
        bodyObj.put("account", accountObj);

        String requestBody = bodyObj.toJSONString();
        logger.info("Payload为{}", requestBody);
        return requestBody;
    }

    /**
     * 解析明细查询响应报文，内部处理成标准的银企互联明细对象
     *
     * @param detailRequest  明细查询请求对象
     * @param responseString 银行返回的报文
     * @return 返回成标准的银企互联明细对象
     */
    public EBBankDetailResponse parse(BankDetailRequest detailRequest, String responseString) {
        // Defaults to the last page so that a reply with no transactions ends doBiz's loop; on
        // that path nextRecords keeps its old value.
        setLastPage(true);
        List<DetailInfo> detailInfos = new ArrayList<>(8);
        BankAcnt bankAcnt = detailRequest.getAcnt();
        JSONObject jsonObject = JSONObject.parseObject(responseString);
        JSONObject accountObj = jsonObject.getJSONObject("account");
        // A reply with no account object makes this line throw a NullPointerException, which
        // process wraps as a service exception.
        JSONArray transactions = accountObj.getJSONArray("transactions");
        String transactionRefer = jsonObject.getString("transactionReference");
        if (transactions == null || transactions.isEmpty()) {
            return new EBBankDetailResponse(detailInfos);
        } else {
            nextRecords = jsonObject.getString("nextRecords");
            // 如果有下一页标识，则继续查询下一页信息
            if (!StringUtils.isEmpty(nextRecords)) {
                setLastPage(false);
            } else {
                setLastPage(true);
            }
            for (int i = 0; i < transactions.size(); i++) {
                JSONObject transOne = transactions.getJSONObject(i);
                DetailInfo detailInfo = new DetailInfo();
                detailInfo.setAccNo(bankAcnt.getAccNo());
                detailInfo.setAccName(bankAcnt.getAccName());
                String cdFlag = transOne.getString("creditDebitCode");
                // Only creditDebitCode C, in either case, counts as a credit. Any other value,
                // including null, is read from debitAmount, and the other side is set to zero. The
                // amount key is the capitalised "Amount".
                if ("C".equalsIgnoreCase(cdFlag)){
                    JSONObject creditObj = transOne.getJSONObject("creditAmount");
                    BigDecimal amount = creditObj.getBigDecimal("Amount");
                    detailInfo.setCreditAmount(amount);
                    detailInfo.setDebitAmount(BigDecimal.ZERO);
                }else {
                    JSONObject debitObj = transOne.getJSONObject("debitAmount");
                    BigDecimal amount = debitObj.getBigDecimal("Amount");
                    detailInfo.setDebitAmount(amount);
                    detailInfo.setCreditAmount(BigDecimal.ZERO);
                }
                String transactionDateTime = transOne.getString("transactionDateTime");
                // A timestamp that does not fit dd-MM-yyyy'T'HH:mm:ss throws
                // DateTimeParseException, and the whole query fails rather than skipping that
                // record.
                LocalDateTime dt = LocalDateTime.parse(transactionDateTime, DateTimeFormatter.ofPattern("dd-MM-yyyy'T'HH:mm:ss"));
                detailInfo.setTransTime(dt);
                detailInfo.setTransDate(dt.toLocalDate());
                String sequenceNumber = transOne.getString("sequenceNumber");

                // jsonMap pairs the response-level transactionReference, shared by every item on
                // the page, with each item's own sequenceNumber and credit/debit code.
                JSONObject jm = new JSONObject();
                jm.put("transactionReference", transactionRefer);
                jm.put("sequenceNumber", sequenceNumber);
                jm.put("creditDebitCode", cdFlag);
                detailInfo.setJsonMap(jm.toJSONString());

                String remark = transOne.getString("Remarks");
                detailInfo.setExplanation(remark);
                detailInfos.add(detailInfo);
            }
            return new EBBankDetailResponse(detailInfos);
        }
    }

    /**
     * getDeveloper, getBizCode and getBizDesc all return null.
     */
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }
}
