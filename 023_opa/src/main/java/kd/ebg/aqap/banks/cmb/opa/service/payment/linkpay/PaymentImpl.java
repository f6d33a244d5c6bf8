/*
 * Submits one link payment, a payment from a linked account, to the bank as NTOPRLKP and records
 * that the bank has taken it. pack resolves the business mode, checks the summary and builds the
 * signed request; PaymentUtil.send carries it, and parse reads the verified answer through
 * MsgParser. Any SUC0000 answer leaves the payment SUBMITED with the bank's request number kept.
 * CompanyPaymentQueryImpl later learns the final result with BB1PAYQR, where the company
 * QueryPayPacker switches its business code to BUS_COD.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 企银支付联动支付经办 (NTOPRLKP): one payment from a linked (member) account, with the business
 * mode cmb_cmp_NTOPRLKP_busmod. The bank answers like the single payment, so its status is read
 * through CompanyPaymentQueryImpl (BB1PAYQR).
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    /** Business code of the link pay, used to look up its mode when none is configured. */
    public static final String BUS_COD = "N31010";

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per message; pack reads only the first payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPaymentQueryImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return PaymentUtil.send(this, bankPayRequest);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo info = bankPayRequest.getPaymentInfos().get(0);
        // A business mode configured on the debit account wins; only when it is empty is one
        // looked up by business code.
        String busMod = BankBusinessConfig.getcmb_cmp_NTOPRLKP_busmodBusmod(info.getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            busMod = BusModUtil.getBusMod(BUS_COD);
            // The fallback must yield exactly one mode. An empty result or a list such as A,B
            // stops the payment with a pay-fail exception asking for the mode in the account's
            // extra attributes.
            if (StringUtils.isEmpty(busMod) || busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(ResManager.loadKDString("联动支付业务模式编号为空或不唯一，请于账号附加属性中配置。", "PaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
        }
        // The summary is required because it goes out as nusage; an empty one throws a service
        // exception before anything is sent.
        if (StringUtils.isEmpty(info.getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空", "PaymentImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        JSONObject body = new JSONObject();
        JSONObject mode = new JSONObject();
        mode.put("busmod", busMod);
        mode.put("buscod", BUS_COD);
        JSONArray modes = new JSONArray();
        modes.add(mode);
        // ntbusmody tells the bank which mode and business code the payment row runs under.
        body.put("ntbusmody", modes);
        JSONObject x = new JSONObject();
        x.put("dbtacc", info.getAccNo());
        // With no agent account, dmanbr is sent as an empty string rather than left out.
        x.put("dmanbr", StringUtils.isEmpty(info.getAgentAccNo()) ? "" : info.getAgentAccNo());
        x.put("crtacc", info.getIncomeAccNo());
        x.put("crtnam", info.getIncomeAccName());
        x.put("crtbnk", info.getIncomeBankName());
        // Same-bank payments send Y and no branch data. Other-bank payments send N plus the
        // payee's CNAPS number and bank address.
        x.put("bnkflg", info.is2SameBank() ? "Y" : "N");
        if (!info.is2SameBank()) {
            x.put("brdnbr", info.getIncomeCnaps());
            x.put("crtadr", info.getIncomeBankAddress());
        }
        x.put("ccynbr", info.getCurrency());
        x.put("trsamt", info.getAmount().toString());
        x.put("nusage", info.getExplanation());
        // The reference comes from PaymentUtil.getBankDetailSeqId; the query packer later sends
        // the payment's detail sequence ID as yurRef.
        x.put("yurref", PaymentUtil.getBankDetailSeqId(info));
        JSONArray array = new JSONArray();
        array.add(x);
        body.put("ntoprlkpx1", array);
        // The business code serves both as the head's funcode and as the FUNCODE of the posted
        // form.
        String bizCode = getBizCode();
        return MsgPacker.getSendMsg(JsonUtil.getrequest(JsonUtil.getHead(bizCode, Sequence.genSequence()), body), logger, bizCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // As in the single payment, a plain-JSON ErrMsg answer is caught before getReceMsg, which
        // would throw on it, and the state is left UNKNOWN.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PaymentImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]), "", rspStr);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PaymentImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        JSONArray z = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("ntoprlkpz1");
        // A missing or empty ntoprlkpz1 gives a null reqnbr; in that case neither the last submit
        // request number nor the reqnbr field is touched.
        String reqnbr = z == null || z.isEmpty() ? null : z.getJSONObject(0).getString("reqnbr");
        if (reqnbr != null) {
            for (PaymentInfo info : paymentInfos) {
                info.setLastSubmitRequestReq(reqnbr);
            }
            PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqnbr);
        }
        // Any SUC0000 answer marks the payment SUBMITED with the head's code and message, whatever
        // the row says; the final state comes from the BB1PAYQR query.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Never claims a payment by matching; CompanyPaymentQueryImpl matches this class's name
        // instead.
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTOPRLKP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企银支付联动支付经办。", "PaymentImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
