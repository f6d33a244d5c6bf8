/*
 * Runs today's account-detail query against the DBS API for one account. pack builds a JSON
 * message with a header from DBS_DC_Packer and a txnInfo naming the account, currency and message
 * type CAMT052JSON, then PGP-encrypts it. detail sends that text to the URI in the bank parameter
 * todayDetailUri through DbsHelper, and parse decrypts the answer. parseInfo then walks
 * statements, then bkToCstmrAcctRpt.rpt, then each ntry, turning every entry into one DetailInfo.
 * Encryption, decryption, error-status and time-format failures all surface as service exceptions.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {
    /**
     * One static logger is shared by every instance and is used only for the PGP failures in pack
     * and parse.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        // The payer account number goes to DbsHelper together with the URI, and the body is the
        // encrypted text from pack, so pack must run before the send.
        String rspStr = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("todayDetailUri"), acnt.getAccNo(), pack(request));
        return parse(request, rspStr);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        // The header's ctry comes from the account's country (name or code), or from the account's
        // configured region when that resolves to none.
        JSONObject header = DBS_DC_Packer.createHeader(acnt.getAccNo(), acnt.getCountry());
        JSONObject txnInfo=new JSONObject();
        txnInfo.put("accountNo",acnt.getAccNo());
        txnInfo.put("accountCcy",bankDetailRequest.getBankCurrency());
        // This message type is also what getBizCode returns.
        txnInfo.put("messageType","CAMT052JSON");
        JSONObject total=new JSONObject();
        total.put("header",header);
        total.put("txnInfo",txnInfo);
        String encry;
        try {
            // Any Throwable from encryption is logged and rethrown as a service exception that
            // keeps the original cause, so callers see one exception type.
            encry = PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("明细查询pgp加密出现异常",e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询签名加密时发生异常。", "TodayDetailImpl_0", "ebg-aqap-banks-dbs-hkn", new Object[0]),e);
        }
        return encry;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        String origin;
        try {
            // Decryption and signature check must succeed before anything is parsed; a failure
            // ends the query without any details.
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("明细查询响应报文解密验签发生异常",e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询响应报文解密验签时发生异常。", "TodayDetailImpl_1", "ebg-aqap-banks-dbs-hkn", new Object[0]),e);
        }
        return parseInfo(origin,bankDetailRequest);
    }

    public EBBankDetailResponse parseInfo(String origin, BankDetailRequest bankDetailRequest){
        List<DetailInfo> detailList = new ArrayList<>(16);
        JSONObject total = JSONObject.parseObject(origin);
        // DBS_DC_Parser.checkError is given the whole decrypted answer before txnEnqResponse is
        // read.
        DBS_DC_Parser.checkError(total);
        JSONObject txnEnqResponse = total.getJSONObject("txnEnqResponse");
        String enqStatus = txnEnqResponse.getString("enqStatus");
        // Only ACSP goes on to the statements. RJCT with exactly "No statement available" returns
        // an empty list, so a day without statements is not a failure. Any other status, including
        // RJCT with another description, throws with both status and description.
        if (!"ACSP".equals(enqStatus)) {
            String enqStatusDescription = txnEnqResponse.getString("enqStatusDescription");
            if ("RJCT".equals(enqStatus) && "No statement available".equals(enqStatusDescription)) {
                return new EBBankDetailResponse(detailList);
            }
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 ,%1$s %2$s", "TodayDetailImpl_4", "ebg-aqap-banks-dbs-hkn", new Object[0]), enqStatus, enqStatusDescription));
        }
        JSONArray statements = txnEnqResponse.getJSONArray("statements");
        for (int j = 0; j < statements.size(); j++) {
            JSONObject bkToCstmrAcctRpt = statements.getJSONObject(j).getJSONObject("bkToCstmrAcctRpt");
            JSONArray rptList = bkToCstmrAcctRpt.getJSONArray("rpt");
            for (int k = 0; k < rptList.size(); k++) {
                JSONObject rpt = rptList.getJSONObject(k);
                // Account number, name and bank name are copied from the request, not from the
                // answer, so every entry carries the queried account.
                BankAcnt acnt1 = bankDetailRequest.getAcnt();
                JSONArray ntryList = rpt.getJSONArray("ntry");
                // A report with a missing or empty ntry is skipped.
                // Later reports and statements are still read.
                if (ntryList == null || ntryList.size() == 0) {
                    continue;
                }
                for (int i = 0; i < ntryList.size(); i++) {
                    JSONObject ntry = ntryList.getJSONObject(i);
                    DetailInfo info = new DetailInfo();
                    info.setAccNo(acnt1.getAccNo());
                    info.setAccName(acnt1.getAccName());
                    info.setBankName(acnt1.getBankName());
                    JSONArray ntryDtlsArray = ntry.getJSONArray("ntryDtls");
                    // Only the first ntryDtls element and its first txDtls element are read;
                    // rltdPties may be absent, and then the counterparty stays unset.
                    JSONArray txDtlsArray = ntryDtlsArray.getJSONObject(0).getJSONArray("txDtls");
                    JSONObject rltdPties = txDtlsArray.getJSONObject(0).getJSONObject("rltdPties");
                    JSONObject amt = ntry.getJSONObject("amt");
                    info.setCurrency(amt.getString("ccy"));
                    String amount = amt.getString("value");
                    String cdFlag = ntry.getString("cdtDbtInd");
                    // DBIT fills the debit amount with a zero credit, and the counterparty is the
                    // creditor (cdtr.nm, cdtrAcct.id.othr.id). CRDT mirrors this with the debtor,
                    // whose account number comes from dbtr.id.orgId.othr.id. Any other cdtDbtInd
                    // leaves amounts and counterparty unset.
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
                                    info.setOppAccNo(id.getJSONObject("orgId").getJSONObject("othr").getString("id"));
                                }
                            }
                        }
                    }
                    String vt = ntry.getJSONObject("bookgDt").getString("dtTm");
                    try {
                        // drop the colons so the offset matches the Z pattern
                        vt = vt.replaceAll(":", "");
                        // For example "T10:15:30+08:00" becomes "T101530+0800" and parses to
                        // 10:15:30. The offset is read but a LocalDateTime keeps the clock time as
                        // written, so no zone conversion happens.
                        LocalDateTime transTime = LocalDateTime.parse(vt, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmssZ"));
                        info.setTransTime(transTime);
                        info.setTransDate(transTime.toLocalDate());
                    } catch (Exception e) {
                        // vt already has its colons removed here, so the message shows the
                        // stripped text, not the bank's original value.
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细时间格式不正确，解析的字段为：%s。", "TodayDetailImpl_5", "ebg-aqap-banks-dbs-hkn", new Object[0]), vt), e);
                    }
                    info.setExplanation(ntry.getString("addtlNtryInf"));
                    JSONObject jsonObject = new JSONObject();
                    // The value date and ntryRef are kept in the entry's JSON map, and ntryRef
                    // doubles as the bank detail number.
                    jsonObject.put("dt", ntry.getJSONObject("valDt").getString("dt"));
                    String ntryRef = ntry.getString("ntryRef");
                    jsonObject.put("ntryRef", ntryRef);
                    info.setJsonMap(jsonObject.toJSONString());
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

    @Override
    public String getBizCode() {
        return "CAMT052JSON";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
