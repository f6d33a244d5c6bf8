/*
 * Converts a fixed-term deposit back to the current account with one bank request and copies the
 * bank's result onto the caller's first detail. doBiz chains pack, PostUtil.sendMsg and parse, and
 * rethrows any failure as a service exception. pack names both the current account and the fixed
 * account, checks the amount, and wraps one ntftcoprx record in the body. parse requires code
 * SUC0000 and fills the term, dates, balance, interest, tax and serial number from the first
 * ntftcoprz record.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 定期转活期
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);

    /**
     * Builds the request text for biz code NTFTCOPR from the first detail only; validation
     * failures throw before anything is sent.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "NTFTCOPR";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();//账户

        JSONObject ntftcoprx = new JSONObject();
        // An empty detail list fails here inside List.get, and entries after index 0 are ignored.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        // busmod comes from bank business configuration for the header account number; buscod is
        // always N08010.
        String busmod = BankBusinessConfig.getCurAndFixedBusMod(acnt.getAccNo());
        ntftcoprx.put("buscod", "N08010");
        ntftcoprx.put("busmod", busmod);

        // One branch code, looked up for the header account, is sent both as bbknbr for the
        // current account and as fixbbk for the fixed account.
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntftcoprx.put("bbknbr", areaCode);
        ntftcoprx.put("accnbr", curAndFixedInfo.getAccNo());
        ntftcoprx.put("fixbbk", areaCode);
        // The detail's fixed account number tells the bank which deposit to convert.
        ntftcoprx.put("fixacc", curAndFixedInfo.getFixedAccNo());
        ntftcoprx.put("ccynbr", curAndFixedInfo.getCurrency());//币种

        // Because compareTo ignores scale, 9999.99 is rejected while 10000 and 10000.00 pass;
        // trsamt then carries the original amount value.
        BigDecimal amount = BigDecimal.ZERO;
        amount=amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if (amount.compareTo(new BigDecimal(10000)) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>定期存款转为活期状态应大于等于10000</Check>。","CurAndFixedImpl_6","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        ntftcoprx.put("trsamt",curAndFixedInfo.getAmount());
        ntftcoprx.put("yurref", bankCurAndFixedRequest.getBatchSeqId());

        JSONArray array = new JSONArray();
        array.add(ntftcoprx);
        JSONObject body = new JSONObject();
        body.put("ntftcoprx", array);
        JSONObject request = JsonUtil.getrequest(head, body);
        // The full request JSON is logged before packing, so it is logged in unit-test runs too.
        logger.info("即将发送的报文>>>>>>>>>>>>>>>>>>>{}", request.toJSONString());

        //单元测试时不生成报文
        if(EBContext.getContext().isUnitTest()) {
            return "";
        }

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst,rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Unwraps the raw reply with MsgParser.getReceMsg and hands the result to the other overload.
     */
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, bankCurAndFixedRequest);
    }

    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        //银行返回的状态
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 aborts with the bank's message, leaving the details
        // untouched.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回异常：%s。","CurAndFixedImpl_11","ebg-aqap-banks-cmb-opa",new Object[0]),response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject head1 = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        // Reads the ntftcoprz array; an empty array is rejected below as empty data.
        JSONArray ntctfoprz = body.getJSONArray("ntftcoprz");
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();

        if (ntctfoprz.size() > 0) {
            // The first reply record is matched to the first request detail, the only one pack
            // sent.
            CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
            JSONObject detail = ntctfoprz.getJSONObject(0);

            String terdum = detail.getString("terdum");//定期存期
            String intdat = detail.getString("intdat");//定期起息日期
            String expdat = detail.getString("expdat");//定期到期日期
            String eindat = detail.getString("eindat");
            String actbal = detail.getString("actbal");
            String trsamt = detail.getString("trsamt");
            String intamt = detail.getString("intamt");//定期利息
            String taxamt = detail.getString("taxamt");//定期利息税
            String feeccy = detail.getString("feeccy");
            String feeamt = detail.getString("feeamt");
            String reqnbr = detail.getString("reqnbr");//交易流水号
            String rsv50z = detail.getString("rsv50z");//保留域

            // The bank's values overwrite the detail in place, including its term; eindat becomes
            // the end-interest date, separate from the maturity date in expdat, and actbal becomes
            // the account balance.
            curAndFixedInfo.setDepositTermValue(terdum);
            curAndFixedInfo.setRateDate(intdat);
            curAndFixedInfo.setEndDate(expdat);
            curAndFixedInfo.setEndIntDate(eindat);
            curAndFixedInfo.setAccBal(actbal);
            curAndFixedInfo.setFixActInt(intamt);
            curAndFixedInfo.setFixTaxInt(taxamt);
            curAndFixedInfo.setReqNbr(reqnbr);
        } else {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("业务处理过程中银行返回了空数据。","CurAndFixedImpl_4","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        // The same request list, now updated, is returned as the response details.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    public int getBatchSize() {
        return 0;
    }
}
