/*
 * Opens a fixed-term deposit from a current account with one bank request, then records the bank's
 * reply on the caller's first detail. doBiz runs pack, sends the packed string with PostUtil and
 * passes the reply to parse; any exception on the way is rethrown as a service exception. pack
 * reads only the first CurAndFixedInfo, checks its amount and term, and builds a body whose
 * ntctfoprx array holds one record. parse accepts the reply only with code SUC0000, copies the
 * first ntctfoprz record's fixed account, dates and serial number onto that same detail, and marks
 * it submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed;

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
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 活期转为定期
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);

    /**
     * Builds the request text with the same biz code that getBizCode returns; validation failures
     * throw before anything is sent.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "SDKNTCTFOPR";
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();

        logger.info("----------------------xxxxxxxxx------------>"+acnt.getAreaCode());
        //获得报文头
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());

        //银企互联时的请求json
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only index 0 is read, so any further entries are never sent, and an empty list fails
        // here inside List.get.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);//只取第一笔
        JSONObject ntctfoprx = new JSONObject();
        // busmod is looked up from bank business configuration by account number, while buscod is
        // always N08010.
        String busmod = BankBusinessConfig.getCurAndFixedBusMod(acnt.getAccNo());
        ntctfoprx.put("buscod", "N08010");
        ntctfoprx.put("busmod", busmod);

        // The branch code comes from AreaCodeImpl for the header account and is sent as bbknbr.
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntctfoprx.put("bbknbr", areaCode);
        ntctfoprx.put("accnbr", curAndFixedInfo.getAccNo());
        ntctfoprx.put("ccynbr", curAndFixedInfo.getCurrency());//币种

        // compareTo ignores scale, so 9999.99 is rejected while 10000 and 10000.00 both pass;
        // trsamt then carries the original amount value, not this BigDecimal.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if (add.compareTo(new BigDecimal(10000)) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>活期转为定期应大于等于10000</Check>。","CurAndFixedImpl_0","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        ntctfoprx.put("trsamt",curAndFixedInfo.getAmount());

        //域JSONarray类型的请求json
        if (curAndFixedInfo.getDepositTermValue() == null || "1".equals(curAndFixedInfo.getDepositTermValue())) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("<Check>存期为空或不支持的存期，当前招行支持的存期为3 6 12 24 36 48 60</Check>。","CurAndFixedImpl_1","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        String terdumstr = curAndFixedInfo.getDepositTermValue();
        //存期补足为三位
        if (curAndFixedInfo.getDepositTermValue().trim().length() == 2) {
            terdumstr = curAndFixedInfo.getDepositTermValue();
            ntctfoprx.put("terdum", "0" + terdumstr);
        } else {
            terdumstr = curAndFixedInfo.getDepositTermValue();
            ntctfoprx.put("terdum", "00" + terdumstr);
        }

        // The batch sequence id is sent as yurref, the caller's reference for this request.
        ntctfoprx.put("yurref", bankCurAndFixedRequest.getBatchSeqId());

        JSONArray array = new JSONArray();
        array.add(ntctfoprx);
        JSONObject body = new JSONObject();
        body.put("ntctfoprx", array);

        JSONObject request = JsonUtil.getrequest(head, body);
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

    /**
     * Updates the request's own detail objects in place and returns that same list, not new
     * objects.
     */
    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();//获取入参中的分户信息明细集合
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 aborts with the bank's message, and no detail is changed in
        // that case.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回异常：<Check>%s</Check>。","CurAndFixedImpl_10","ebg-aqap-banks-cmb-opa",new Object[0]),response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject head1 = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntctfoprz = body.getJSONArray("ntctfoprz");

        // Only the first reply record is used, and it is matched to the first request detail, the
        // only one pack sent.
        if (ntctfoprz.size() > 0) {
            CurAndFixedInfo curAndFixedInfo = details.get(0);
            JSONObject detail = ntctfoprz.getJSONObject(0);

            String bbknbr = detail.getString("bbknbr");//定期账户开户行号
            String accnbr = detail.getString("accnbr");//定期账号
            String intdat = detail.getString("intdat");//定期起息日期
            String expdat = detail.getString("expdat");//定期到期日期
            String reqnbr = detail.getString("reqnbr");//交易流水号

            curAndFixedInfo.setFixedAcntBankNo(bbknbr);
            curAndFixedInfo.setFixedAccNo(accnbr);
            curAndFixedInfo.setRateDate(intdat);
            curAndFixedInfo.setEndDate(expdat);
            // The maturity date fills both the end date and the end-interest date.
            curAndFixedInfo.setEndIntDate(expdat);
            curAndFixedInfo.setReqNbr(reqnbr);
            // The detail is set to SUBMITED with a "bank processing" message and empty strings for
            // the last two arguments.
            CAFUtil.setState(curAndFixedInfo,CurAndFixedState.SUBMITED, ResManager.loadKDString("银行处理中","CurAndFixedImpl_3","ebg-aqap-banks-cmb-opa",new Object[0]),"","");

        } else {
            // An empty ntctfoprz array is treated as an error, not as an empty result.
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("业务处理过程中银行返回了空数据。","CurAndFixedImpl_4","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        ebBankCurAndFixedResponse.setDetails(details);
        return ebBankCurAndFixedResponse;
    }

    public String getDeveloper() {
        return "dev01";
    }

    public String getBizCode() {
        return "SDKNTCTFOPR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("定期转活期","CurAndFixedImpl_5","ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    public int getBatchSize() {
        return 0;
    }
}
