/*
 * Builds the request text for one outgoing payment from the first PaymentInfo. It settles a single
 * business-mode code, taking it from account configuration or else asking the bank through
 * BusModUtil and saving the answer as an account property. It then fills one bb1paybmx1 entry and
 * one bb1payopx1 entry and wraps them with a fresh header for MsgPacker. The recipient bank key
 * and branch number come from a settlement-bank keyword match only when the route setting is not
 * "GQ". Otherwise the payment's own bank name and CNAPS code are sent.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;
import kd.ebg.aqap.common.model.repository.SettBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {

        // Only one payment per request is accepted, so an array of two or more is rejected before
        // any configuration or bank lookup happens.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行企银支付单笔经办BB1PAYOP仅支持单笔交易",
                    "PayPacker_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        String busMod = BankBusinessConfig.getN02030Busmod(paymentInfos[0].getAccNo());
        // With no configured code, the bank is asked. An empty answer, or a comma-separated answer
        // holding several codes such as "A,B", aborts the payment, because the request carries
        // exactly one busMod.
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N02030");
            String busModName = ResManager.loadKDString("单笔支付业务模式编号", "PayPacker_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName));
            }else if(busMod.contains(",")){
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。","PayPacker_15", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName));
            }
            // Stores the fetched code as an account property under cmb_cmp_N02030_busmod for this
            // debit account.
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            objectPropertyService.saveAcntProperties("cmb_cmp_N02030_busmod", busMod, paymentInfos[0].getAccNo());
        }


        JSONObject body = new JSONObject();
        JSONObject bb1paybmx1 = new JSONObject();
        bb1paybmx1.put("busMod", busMod);
        bb1paybmx1.put("busCod", "N02030");

        JSONArray array = new JSONArray();
        array.add(bb1paybmx1);
        body.put("bb1paybmx1", array);

        JSONObject bb1payopx1 = new JSONObject();
        bb1payopx1.put("dbtAcc", paymentInfos[0].getAccNo());
        // A null or empty agent account is sent as an empty string rather than omitted.
        bb1payopx1.put("dmaNbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());
        bb1payopx1.put("crtAcc", paymentInfos[0].getIncomeAccNo());
        bb1payopx1.put("crtNam", paymentInfos[0].getIncomeAccName());

        // The lookup returns null whenever the route setting is "GQ", so in that case crtBnk falls
        // back to the raw recipient bank name.
        SettleBankAccNoEntity settleBankAccNoEntity = getSettleBankEntityByBankName(paymentInfos[0].getIncomeBankName());
        if (settleBankAccNoEntity != null) {
            bb1payopx1.put("crtBnk", settleBankAccNoEntity.getBankKey());
        } else {
            bb1payopx1.put("crtBnk", paymentInfos[0].getIncomeBankName());
        }

        // Address and branch number are sent only for transfers to another bank. The branch number
        // prefers the matched entity's settlement account number over the payment's CNAPS code.
        if (!paymentInfos[0].is2SameBank()) {
            bb1payopx1.put("crtAdr", paymentInfos[0].getIncomeBankAddress());
            bb1payopx1.put("brdNbr", settleBankAccNoEntity == null ? paymentInfos[0].getIncomeCnaps() : settleBankAccNoEntity.getSettleAccno());
        }
        bb1payopx1.put("ccyNbr", paymentInfos[0].getCurrency());
        bb1payopx1.put("trsAmt", paymentInfos[0].getAmount().toString());
        // A booking date is sent only when it lies strictly in the future, as year, month and day
        // in eight digits. A null or past booking time leaves eptDat out.
        if (null != paymentInfos[0].getBookingTime() && paymentInfos[0].getBookingTime().isAfter(LocalDateTime.now())) {
            bb1payopx1.put("eptDat", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        if (!paymentInfos[0].is2SameBank()) {
            bb1payopx1.put("bnkFlg", "N");
        } else {
            bb1payopx1.put("bnkFlg", "Y");
        }
        // With route "GQ" the channel follows urgency: "Q" for urgent and "G" otherwise. Any other
        // configured value is sent unchanged as stlChn.
        String routeChoose = BankBusinessConfig.getSingleRouteChoose();
        if ("GQ".equals(routeChoose)) {
            if (paymentInfos[0].is2Urgent()) {
                bb1payopx1.put("stlChn", "Q");
            } else {
                bb1payopx1.put("stlChn", "G");
            }
        } else {
            bb1payopx1.put("stlChn", routeChoose);
        }

        // The summary is checked only after the other fields are filled, so a payment with an
        // empty explanation throws here and never reaches the header step.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空", "PayPacker_5", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        bb1payopx1.put("nusAge", paymentInfos[0].getExplanation());
        bb1payopx1.put("yurRef", PaymentUtil.getBankDetailSeqId(paymentInfos[0]));

        JSONArray array2 = new JSONArray();
        array2.add(bb1payopx1);
        body.put("bb1payopx1", array2);

        // The same business code names both the header and the packing call, and every request
        // gets a new sequence number.
        String bizCode = "BB1PAYOP";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * Returns a match only when the route is not "GQ", the bank name is non-empty and the
     * repository finds an entry. In every other case it returns null, and packPay then uses the
     * payment's own bank data.
     */
    private SettleBankAccNoEntity getSettleBankEntityByBankName(String bankName) {
        String routeChoose = BankBusinessConfig.getSingleRouteChoose();
        if (!"GQ".equals(routeChoose)) {
            if (StringUtils.isNotEmpty(bankName)) {
                SettleBankAccNoEntity entity = getSettleBankEntity(bankName);
                if (entity != null) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the keyword repository from the Spring context on each call. A null result is
     * handled by the caller.
     */
    private SettleBankAccNoEntity getSettleBankEntity(String bankName) {
        SettBankKeyWordsRepository settBankKeyWordsRepository = SpringContextUtil.getBean(SettBankKeyWordsRepository.class);
        return settBankKeyWordsRepository.matchByKey(bankName);
    }
}
