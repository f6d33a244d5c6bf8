/*
 * Fetches historical transaction details by sending one request per calendar day and merging the
 * results. hisDetail first rejects a start date more than 30 days before today, then calls
 * queryHis once for each day from start to end inclusive. queryHis sends the encrypted body built
 * by pack to "hisDetailUri", waits one second, and passes the reply to parse, which decrypts it
 * and has parseInfo map each statement entry to a DetailInfo. The loop moves to the next day by
 * advancing the request's own start date. So the caller's request is changed, and when hisDetail
 * returns its start date is the day after the end date.
 */
package kd.ebg.aqap.banks.dbs.dc.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Parser;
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
 * 星展银行历史明细查询，按日逐天请求
 */
public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        // The check uses epoch-day difference from today: a start 30 days back passes, 31 days
        // back throws, and a future start gives a negative difference and passes.
        if (LocalDate.now().toEpochDay() - startDate.toEpochDay() > 30) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("星展银行历史明细查询开始日期与当前日期不能超过30天。",
                            "HisDetailImpl_0","ebg-aqap-banks-dbs-dc",new Object[0]));
        }

        // Both branches give the same count, since equal dates differ by zero. The loop runs days
        // + 1 times, so a start and end two days apart send three requests. An end before the
        // start makes days negative, sends no request and returns an empty list.
        long days = 0;
        if (startDate.isEqual(endDate)) {
            days = 0;
        } else {
            days = endDate.toEpochDay() - startDate.toEpochDay();
        }

        List<DetailInfo> detailInfos = new ArrayList<>(100);

        for (int i = 0; i <= days; i++) {
            EBBankDetailResponse ebBankDetailResponse = queryHis(request);
            // A day whose response is null or has no details adds nothing but does not stop the
            // loop.
            if (ebBankDetailResponse != null && !CollectionUtils.isEmpty(ebBankDetailResponse.getDetails())) {
                detailInfos.addAll(ebBankDetailResponse.getDetails());
            }

            // Advancing the start date is what moves the query forward, because pack reads the day
            // to query from getStartDate on the next iteration.
            request.setStartDate(request.getStartDate().plusDays(1L));
        }

        return new EBBankDetailResponse(detailInfos);
    }

    private EBBankDetailResponse queryHis(BankDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        String s = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("hisDetailUri"),
                acnt.getAccNo(), pack(request));
        // 每次请求后停顿1秒
        try {
            // This paces the requests one second apart. An interrupt is logged and the thread's
            // interrupt flag is restored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error("休眠异常", e);
            Thread.currentThread().interrupt();
        }
        // The reply is parsed only after the pause, so every day, including the last, takes at
        // least one second.
        return parse(request, s);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        JSONObject header = DBS_DC_Packer.createHeader(acnt.getAccNo(), acnt.getCountry());
        JSONObject txnInfo = new JSONObject();
        txnInfo.put("accountNo", acnt.getAccNo());
        txnInfo.put("accountCcy", bankDetailRequest.getBankCurrency());//AccountCcy传入上层传入的账户币别
        // bizDate is the request's current start date as an eight-digit year-month-day string,
        // which is the single day this request covers.
        txnInfo.put("bizDate", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The message type sent here is the same value getBizCode returns.
        txnInfo.put("messageType", "CAMT053JSON");

        JSONObject total = new JSONObject();
        total.put("header", header);
        total.put("txnInfo", txnInfo);

        try {
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密发生异常", e);
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("签名加密时发生异常。",
                            "HisDetailImpl_1","ebg-aqap-banks-dbs-dc",new Object[0]),e);
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        String origin;
        try {
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("解密验签时发生异常。",
                            "HisDetailImpl_2","ebg-aqap-banks-dbs-dc",new Object[0]),e);
        }

        // Field mapping is split off into parseInfo, which works on already decrypted text.
        return parseInfo(origin, bankDetailRequest);
    }

    @Override
    public EBBankDetailResponse parseInfo(String origin, BankDetailRequest bankDetailRequest) {
        JSONObject total = JSONObject.parseObject(origin);
        // The shared error check runs before txnEnqResponse is read.
        DBS_DC_Parser.checkError(total);
        List<DetailInfo> detailList = new ArrayList<>(16);

        JSONObject txnEnqResponse = total.getJSONObject("txnEnqResponse");
        String enqStatus = txnEnqResponse.getString("enqStatus");

        if (!"ACSP".equals(enqStatus)) {
            String enqStatusDescription = txnEnqResponse.getString("enqStatusDescription");
            // Only the exact pair RJCT and "No statement available" is treated as a day with no
            // entries. Any other non-ACSP status, or RJCT with different wording, throws with the
            // status and description.
            if ("RJCT".equals(enqStatus) && "No statement available".equals(enqStatusDescription)) {
                //未找到对账单，返回空明细
                return new EBBankDetailResponse(detailList);
            }
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("明细查询失败 ,%1$s %2$s",
                            "HisDetailImpl_5","ebg-aqap-banks-dbs-dc",new Object[0]),
                            enqStatus, enqStatusDescription)
            );
        }

        // 获取到账户数组，账户数组下面有列表
        JSONArray statements = txnEnqResponse.getJSONArray("statements");
        // The reply nests three arrays: statements, then each one's bkToCstmrStmt.stmt list, then
        // each stmt's ntry list. Every entry at the innermost level becomes one DetailInfo.
        for (int j = 0; j < statements.size(); j++) {
            JSONObject bkToCstmrStmt = statements.getJSONObject(j).getJSONObject("bkToCstmrStmt");
            JSONArray stmtList = bkToCstmrStmt.getJSONArray("stmt");

            for (int k = 0; k < stmtList.size(); k++) {
                JSONObject stmt = stmtList.getJSONObject(k);

                // Account number, name and bank name come from the request's account, not from the
                // reply, so all entries carry the queried account.
                BankAcnt acnt = bankDetailRequest.getAcnt();

                JSONArray ntryList = stmt.getJSONArray("ntry");
                // A stmt with a missing or empty ntry array is skipped, not treated as an error.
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
                    // counterparty data comes from the first transaction detail of each entry.
                    JSONArray txDtlsArray = ntryDtlsArray.getJSONObject(0).getJSONArray("txDtls");
                    JSONObject rltdPties = txDtlsArray.getJSONObject(0).getJSONObject("rltdPties");
                    JSONObject amt = ntry.getJSONObject("amt");
                    info.setCurrency(amt.getString("ccy"));
                    String amount = amt.getString("value");
                    String cdFlag = ntry.getString("cdtDbtInd");
                    // cdtDbtInd sets the direction. DBIT puts the amount in debit and takes the
                    // counterparty from the creditor; CRDT puts it in credit and takes it from the
                    // debtor. Any other value leaves both amounts and the counterparty unset.
                    if ("DBIT".equals(cdFlag)) {
                        info.setDebitAmount(new BigDecimal(amount));
                        info.setCreditAmount(BigDecimal.ZERO);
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
                        info.setDebitAmount(BigDecimal.ZERO);
                        info.setCreditAmount(new BigDecimal(amount));

                        if (rltdPties != null) {
                            JSONObject dbtr = rltdPties.getJSONObject("dbtr");
                            if (dbtr != null) {
                                info.setOppAccName(dbtr.getString("nm"));
                                JSONObject id = dbtr.getJSONObject("id");

                                if (id != null) {
                                    // For credits the counterparty account is read from
                                    // dbtr.id.orgId.othr.id, a different path from the debit case,
                                    // which reads cdtrAcct.id.othr.id.
                                    info.setOppAccNo(id.getJSONObject("orgId").getJSONObject("othr").getString("id"));
                                }
                            }
                        }
                    }

                    //去掉时间中的冒号后按格式解析
                    String vt = ntry.getJSONObject("bookgDt").getString("dtTm");
                    try {
                        // Colons are stripped so the text fits the pattern. A time part
                        // 10:15:30+08:00 becomes 101530+0800, which Z accepts; LocalDateTime then
                        // drops the offset and keeps the clock time as sent.
                        vt = vt.replaceAll(":", "");
                        LocalDateTime transTime = LocalDateTime.parse(vt, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmssZ"));
                        info.setTransTime(transTime);
                        info.setTransDate(transTime.toLocalDate());
                    } catch (Exception e) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细时间格式不正确。解析的字段为：%s。",
                                "HisDetailImpl_6","ebg-aqap-banks-dbs-dc",new Object[0]),
                                vt), e);
                    }
                    info.setExplanation(ntry.getString("addtlNtryInf"));

                    // 对账使用的字段
                    JSONObject jsonObject = new JSONObject();
                    // The stored JSON holds the value date and the entry reference as the bank
                    // sent them.
                    jsonObject.put("dt", ntry.getJSONObject("valDt").getString("dt"));
                    String ntryRef = ntry.getString("ntryRef");
                    jsonObject.put("ntryRef", ntryRef);
                    info.setJsonMap(jsonObject.toJSONString());
                    // ntryRef is used both inside the JSON map and as the bank detail number.
                    info.setBankDetailNo(ntryRef);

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

    /**
     * The business code is the CAMT053JSON message type that pack sends; developer and description
     * return null.
     */
    @Override
    public String getBizCode() {
        return "CAMT053JSON";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
