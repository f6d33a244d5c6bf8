/*
 * Fetches historical transaction details for one DBS account over a date range by issuing one
 * CAMT053JSON statement request per day. hisDetail walks from the start date to the end date,
 * throttling each pass with a shared rate limiter, and calls queryHis, which packs, sends to the
 * hisDetailUri bank parameter and parses. The request object itself carries the current day:
 * hisDetail advances its start date after each call, and pack reads that date as bizDate, so the
 * loop and pack depend on this order. parse decrypts the PGP reply, parseInfo turns each statement
 * entry into a DetailInfo, and all of them are merged into one response.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.util.concurrent.RateLimiter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.springframework.util.CollectionUtils;

/**
 * @Description : 历史明细查询
 */
public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    /**
     * Static, so one limiter throttles every instance and thread in the JVM to one permit per
     * second, with a one-second warm-up period; acquire blocks until a permit is free.
     */
    private static final RateLimiter rateLimiter = RateLimiter.create(1.0,
            // 速率是每秒一个
            1, TimeUnit.SECONDS);

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest bankDetailRequest) {

        LocalDate startDate = bankDetailRequest.getStartDate();
        LocalDate endDate = bankDetailRequest.getEndDate();

        // 开始日期距当前日期不能超过30天
        if (LocalDate.now().toEpochDay() - startDate.toEpochDay() > 30) {
            // A start exactly 30 days back is still allowed; 31 days back fails before any request
            // is sent.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("星展银行历史明细查询开始日期与当前日期不能超过30天", "HisDetailImpl_0", "ebg-aqap-banks-dbs-hkn"));
        }

        // days is the span between the dates. With the start three days before the end it is 3,
        // and the loop makes four daily requests, both ends inclusive. If the end is before the
        // start the span is negative, no request is made and the response is empty.
        long days = 0;
        if (!startDate.isEqual(endDate)) {
            days = endDate.toEpochDay() - startDate.toEpochDay();
        }
        List<DetailInfo> detailInfos = new ArrayList<>(100);
        for (int i = 0; i <= days; i++) {
            // Each daily call waits for a permit, so consecutive days are queried roughly a second
            // apart.
            rateLimiter.acquire();
            EBBankDetailResponse ebBankDetailResponse = queryHis(bankDetailRequest);
            // A day whose reply is null or has no details adds nothing, and the loop still
            // continues.
            if (ebBankDetailResponse != null && !CollectionUtils.isEmpty(ebBankDetailResponse.getDetails())) {
                detailInfos.addAll(ebBankDetailResponse.getDetails());
            }

            // 开始日期后推一天
            bankDetailRequest.setStartDate(bankDetailRequest.getStartDate().plusDays(1));
        }

        return new EBBankDetailResponse(detailInfos);
    }

    private EBBankDetailResponse queryHis(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();

        String rspStr = DbsHelper.sendRequestAndReceive(
                RequestContextUtils.getBankParameterValue("hisDetailUri"), acnt.getAccNo(), pack(bankDetailRequest));

        return parse(bankDetailRequest, rspStr);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        JSONObject header = DBS_DC_Packer.createHeader(acnt.getAccNo(), acnt.getCountry());

        JSONObject txnInfo = new JSONObject();
        txnInfo.put("accountNo", acnt.getAccNo());
        txnInfo.put("accountCcy", bankDetailRequest.getBankCurrency());
        // bizDate is the request's current start date in yyyyMMdd form, which hisDetail moves
        // forward one day per pass; messageType matches the code returned by getBizCode.
        txnInfo.put("bizDate", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        txnInfo.put("messageType", "CAMT053JSON");

        JSONObject total = new JSONObject();
        total.put("header", header);
        total.put("txnInfo", txnInfo);

        // 对整个json报文进行加密、签名
        try {
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常", "HisDetailImpl_1", "ebg-aqap-banks-dbs-hkn"), e);
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        // 解密
        String origin;
        try {
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密验签时发生异常", "HisDetailImpl_2", "ebg-aqap-banks-dbs-hkn"), e);
        }

        // 解析json
        return parseInfo(origin, bankDetailRequest);
    }

    /**
     * Walks txnEnqResponse.statements, then each bkToCstmrStmt.stmt, then each ntry; every entry
     * yields one DetailInfo stamped with the requesting account's number, name and bank name.
     */
    public EBBankDetailResponse parseInfo(String origin, BankDetailRequest bankDetailRequest) {
        JSONObject total = JSONObject.parseObject(origin);

        // 先检验header报文是否有错误
        DBS_DC_Parser.checkError(total);

        List<DetailInfo> detailList = new ArrayList<>(16);

        JSONObject txnEnqResponse = total.getJSONObject("txnEnqResponse");
        String enqStatus = txnEnqResponse.getString("enqStatus");
        // ACSP表示查询成功
        if (!"ACSP".equals(enqStatus)) {
            String enqStatusDescription = txnEnqResponse.getString("enqStatusDescription");
            // A rejection with RJCT and exactly the description No statement available yields an
            // empty response instead of failing, so a day without a statement does not abort the
            // range.
            if ("RJCT".equals(enqStatus) && "No statement available".equals(enqStatusDescription)) {
                return new EBBankDetailResponse(detailList);
            }
            // Every other non-ACSP status throws with both the status and the description.
            throw EBExceiptionUtil
                    .serviceException(
                            String.format(ResManager.loadKDString("明细查询失败 ,%1$s %2$s", "HisDetailImpl_3", "ebg-aqap-banks-dbs-hkn"), enqStatus, enqStatusDescription));
        }

        JSONArray statements = txnEnqResponse.getJSONArray("statements");

        for (int j = 0; j < statements.size(); j++) {

            JSONObject bkToCstmrStmt = statements.getJSONObject(j).getJSONObject("bkToCstmrStmt");
            JSONArray stmtList = bkToCstmrStmt.getJSONArray("stmt");

            for (int k = 0; k < stmtList.size(); k++) {
                JSONObject stmt = stmtList.getJSONObject(k);
                BankAcnt acnt = bankDetailRequest.getAcnt();

                JSONArray ntryList = stmt.getJSONArray("ntry");
                // A statement with no entries is skipped rather than treated as an error.
                if (ntryList == null || ntryList.size() == 0) {
                    continue;
                }
                for (int i = 0; i < ntryList.size(); i++) {
                    JSONObject ntry = ntryList.getJSONObject(i);
                    DetailInfo info = new DetailInfo();
                    info.setAccNo(acnt.getAccNo());
                    info.setAccName(acnt.getAccName());
                    info.setBankName(acnt.getBankName());

                    JSONArray ntryDtlsArray = ntry.getJSONArray("ntryDtls");
                    // Only the first ntryDtls element and its first txDtls element are read, so
                    // related parties come from the first transaction detail of each entry.
                    JSONArray txDtlsArray = ntryDtlsArray.getJSONObject(0).getJSONArray("txDtls");
                    JSONObject rltdPties = txDtlsArray.getJSONObject(0).getJSONObject("rltdPties");
                    // 获取交易金额和交易币种
                    JSONObject amt = ntry.getJSONObject("amt");
                    info.setCurrency(amt.getString("ccy"));

                    String amount = amt.getString("value");
                    // DBIT表示付款，CRDT表示收款
                    String cdFlag = ntry.getString("cdtDbtInd");
                    // For a payment the counterparty is the creditor: the name comes from cdtr.nm
                    // and the account from cdtrAcct.id.othr.id. Absent blocks leave those fields
                    // unset.
                    if ("DBIT".equals(cdFlag)) {
                        info.setDebitAmount(new BigDecimal(amount));
                        info.setCreditAmount(BigDecimal.ZERO);
                        // 获取对方信息
                        if (rltdPties != null) {
                            JSONObject cdtr = rltdPties.getJSONObject("cdtr");
                            if (cdtr != null) {
                                info.setOppAccName(cdtr.getString("nm"));
                            }
                            JSONObject cdtrAcct = rltdPties.getJSONObject("cdtrAcct");
                            if (cdtrAcct != null) {
                                info.setOppAccNo(cdtrAcct.getJSONObject("id").getJSONObject("othr").getString("id"));
                            }
                        }
                    } else if ("CRDT".equals(cdFlag)) {
                        // For a receipt the counterparty is the debtor, whose account comes from
                        // dbtr.id.orgId.othr.id. An indicator other than DBIT or CRDT leaves both
                        // amounts and the counterparty unset.
                        info.setDebitAmount(BigDecimal.ZERO);
                        info.setCreditAmount(new BigDecimal(amount));
                        // 获取对方信息
                        if (rltdPties != null) {
                            JSONObject dbtr = rltdPties.getJSONObject("dbtr");
                            if (dbtr != null) {
                                info.setOppAccName(dbtr.getString("nm"));
                                JSONObject id = dbtr.getJSONObject("id");
                                if (id != null) {
                                    info.setOppAccNo(id.getJSONObject("orgId").getJSONObject("othr").getString("id"));
                                }
                            }
                        }
                    }

                    String vt = ntry.getJSONObject("bookgDt").getString("dtTm");
                    try {
                        // Colons are stripped so the pattern can read the time and offset without
                        // separators: a dtTm ending T10:20:30+08:00 becomes T102030+0800. The
                        // offset is consumed by Z, but LocalDateTime keeps the written wall-clock
                        // time unshifted.
                        vt = vt.replaceAll(":", "");
                        LocalDateTime transTime = LocalDateTime.parse(vt, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmssZ"));
                        info.setTransTime(transTime);
                        info.setTransDate(transTime.toLocalDate());
                    } catch (Exception e) {
                        // Any parse failure aborts the whole query and quotes the colon-stripped
                        // value.
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细时间格式不正确。解析的字段为：%s", "HisDetailImpl_4", "ebg-aqap-banks-dbs-hkn"), vt), e);
                    }
                    // addtlNtryInf becomes the explanation; the transaction date set above is the
                    // date part of the parsed booking time.
                    info.setExplanation(ntry.getString("addtlNtryInf"));
                    detailList.add(info);
                }
            }
        }

        return new EBBankDetailResponse(detailList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CAMT053JSON";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
