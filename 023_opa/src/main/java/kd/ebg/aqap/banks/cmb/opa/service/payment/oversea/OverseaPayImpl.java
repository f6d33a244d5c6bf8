/*
 * Sends one overseas remittance to the bank and turns the bank's reply into payment states. doBiz
 * builds the JSON request from the first PaymentInfo with pack, posts it through PostUtil, and
 * passes the raw reply to parse. parse writes the state, bank reference and message onto the
 * request's PaymentInfo list instead of returning a response object. A failure while packing is
 * raised as a pay-fail error before anything is sent. Anything thrown after sending is stored on
 * the EBContext and rethrown as a service exception. Follow-up status checks use
 * QueryOverseaPayImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OverseaPayImpl extends AbstractPayImpl implements IPay {
    /**
     * Logger passed to MsgPacker and MsgParser so that request and reply handling logs under this
     * class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPayImpl.class);

    @Override
    public int getBatchSize() {
        // A batch size of 1 matches pack, which reads only the first PaymentInfo of the request.
        return 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        String reqMsg;
        EBBankPayResponse response = null;
        // Packing runs in its own try block, so its errors become pay-fail exceptions and are
        // never marked as post-send failures.
        try {
            reqMsg = pack(bankPayRequest);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s。", "CompanyPaymentImpl_10", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
        }
        // Everything from the post onward, including a service exception thrown by parse, is
        // recorded with setThrowableAfterSend before being rethrown.
        try {
            String rspStr = PostUtil.sendMsgForPay(reqMsg);
            response = parse(bankPayRequest, rspStr);
        } catch (Throwable t) {
            EBContext.getContext().setThrowableAfterSend(t);
            throw EBExceiptionUtil.serviceException(t);
        }
        // parse always returns null, so this is null whenever no exception was thrown; the results
        // live on the PaymentInfo objects.
        return response;
    }


    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryOverseaPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // An empty payment list makes get(0) throw, and that exception is reported as a pay-fail
        // error by doBiz.
        PaymentInfo infoFinal = paymentInfos.get(0);

        JSONObject body = new JSONObject();

        JSONArray opertRequest = new JSONArray();

        JSONObject opertRequest1 = new JSONObject();
        // busMode is read from configuration keyed by the paying account number.
        opertRequest1.put("busMode", BankBusinessConfig.getOverseaPayBusmod(infoFinal.getAccNo()));
        // 传输通道
        opertRequest1.put("transChannel", "DRT");

        opertRequest1.put("applyNo", PaymentUtil.getBankDetailSeqId(infoFinal));

        opertRequest1.put("processType", "");
        opertRequest1.put("transType", "O");
        opertRequest1.put("remitType", "TT");

        //币种系统转行
        opertRequest1.put("sendCurrency", CurrencyUtils.convert2Bank(infoFinal.getPayCurrency()));
        // setScale(2) has no rounding mode, so 10.5 becomes 10.50 but an amount such as 10.005
        // throws ArithmeticException, which doBiz turns into a pay-fail error.
        opertRequest1.put("transAmt", infoFinal.getAmount().setScale(2));

        boolean diffCurrency = infoFinal.isDiffCurrency();
        //套汇类型
        if (diffCurrency) {//跨币种送X
            opertRequest1.put("sendType", "X");
        } else {
            opertRequest1.put("sendType", "O");
        }

        opertRequest1.put("remittanceCurrency", "");
        opertRequest1.put("sendAccount", infoFinal.getAccNo());
        if (diffCurrency) {//跨币种给送10
            opertRequest1.put("sendAccountCurrency", "10");
            opertRequest1.put("feeAccountCurrency", "10");
        } else {
            opertRequest1.put("sendAccountCurrency", "");
            opertRequest1.put("feeAccountCurrency", "");
        }

        // Fees are charged to the same account that sends the money.
        opertRequest1.put("feeAccount", infoFinal.getAccNo());
        opertRequest1.put("foreignAcc", "");
        opertRequest1.put("exLetterInfo", "");
        opertRequest1.put("remittanceAccount", infoFinal.getIncomeAccNo());
        opertRequest1.put("remittanceName", infoFinal.getIncomeAccName());
        opertRequest1.put("remittanceAddr", "");

        // The payee country is looked up by name first, then by getCountryInfo with the same
        // value; if both return null, the geteChart3 call below throws a NullPointerException.
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(infoFinal.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(infoFinal.getIncomeCountry());
        }
        //国别
        opertRequest1.put("residentCountry", incomeIsoCode.geteChart3());

        opertRequest1.put("settleCode", "");
        opertRequest1.put("remittanceSwiftCode", infoFinal.getIncomeSwiftCode());
        opertRequest1.put("remittanceBankInfo", "");
        opertRequest1.put("remittanceAliaBankNbr", "");
        opertRequest1.put("remittanceCountry", "");
        opertRequest1.put("proxySwiftCode", "");
        opertRequest1.put("proxyBankInfo", "");
        opertRequest1.put("remittanceProxyBankAccount", "");

        // Payer fee type "02" maps to B and "03" maps to S (compared ignoring case); any other
        // value, including null, keeps the default O.
        String feeMode = "O";//默认O - 收/付款人各自付费
        if ("02".equalsIgnoreCase(infoFinal.getPayerFeeType())) {
            feeMode = "B";
        } else if ("03".equalsIgnoreCase(infoFinal.getPayerFeeType())) {
            feeMode = "S";
        }
        opertRequest1.put("payerType", feeMode);

        opertRequest1.put("isBondedTrans", "N");
        // Pay property "1", "2" and "3" map to P, R and O; any other value, including null, keeps
        // A.
        String clearType = "A";//默认是为A - 根据需要系统自动判断
        if ("1".equalsIgnoreCase(infoFinal.getPayProperty())) {
            clearType = "P";
        } else if ("2".equalsIgnoreCase(infoFinal.getPayProperty())) {
            clearType = "R";
        } else if ("3".equalsIgnoreCase(infoFinal.getPayProperty())) {
            clearType = "O";
        }
        opertRequest1.put("clearType", clearType);

        opertRequest1.put("remittanceProcedure", "");
        opertRequest1.put("transCode1", "");
        opertRequest1.put("amt1", "");
        String explanation = infoFinal.getExplanation();
        // The remittance message is cut to its first 50 characters, so a 60-character explanation
        // sends only 50; null or empty text is sent unchanged.
        if (StringUtils.isNotEmpty(explanation) && explanation.length() > 50) {
            explanation = explanation.substring(0, 50);
        }
        opertRequest1.put("transMsg1", explanation);
        opertRequest1.put("transCode2", "");
        opertRequest1.put("amt2", "");
        opertRequest1.put("transMsg2", "");
        opertRequest1.put("contactNo", "N/A");
        opertRequest1.put("invoiceNo", "N/A");
        opertRequest1.put("recordNo", "");
        opertRequest1.put("attachFileSetId", "");
        opertRequest1.put("declareDate", "");
        opertRequest1.put("capFlag", "");
        opertRequest1.put("capPaymentInfo", "");
        opertRequest1.put("payInstructionInfo", "");
        opertRequest1.put("taxFormInfoList", "");
        opertRequest1.put("agentPayInfo", "");
        opertRequest1.put("transManagerInfo", "");
        opertRequest1.put("poolTransferInfo", "");
        opertRequest1.put("remittanceInfo", "");
        //预约时间
        if (infoFinal.getBookingTime() != null) {
            opertRequest1.put("expectDate", infoFinal.getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {
            opertRequest1.put("expectDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        opertRequest1.put("attention", "");
        opertRequest1.put("applyName", infoFinal.getApplyName());
        opertRequest1.put("applyPhone", infoFinal.getApplyPhone());

        // The single payment is wrapped in a one-element opertRequest array, which is the only
        // content of the body.
        opertRequest.add(opertRequest1);

        body.put("opertRequest", opertRequest);

        String bizCode = this.getBizCode();
        // The head carries the business code "ortOperation" and a freshly generated sequence, so
        // each call produces a new head sequence even for the same payment.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        String reqMsg = MsgPacker.getSendMsg(req, logger, bizCode);
        return reqMsg;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Any reply containing the text "ErrMsg" is not parsed; every payment becomes UNKNOWN and
        // the raw reply is stored as the message.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]), "", rspStr);
        } else {
            String res = MsgParser.getReceMsg(rspStr, logger);
            BankResponse response = MsgParser.getResponse(res, logger);
            // Only the response code SUC0000 (ignoring case) is examined further; any other code
            // throws a service exception, which doBiz records as a post-send failure.
            if ("SUC0000".equalsIgnoreCase(response.getResponseCode())) {
                JSONObject root = JSONObject.parseObject(res);
                JSONObject resp = root.getJSONObject("response");
                JSONObject head = resp.getJSONObject("head");
                JSONObject body = resp.getJSONObject("body");

                JSONArray opertResponse = body.getJSONArray("opertResponse");
                // A successful reply with no opertResponse entries leaves the outcome UNKNOWN,
                // keeping the outer response code and message.
                if (opertResponse == null || opertResponse.size() <= 0) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
                } else {
                    // Only the first entry is read; code 0000 stores ormLgcId as the bank
                    // reference and marks the payments SUBMITED, and any other code marks them
                    // FAIL with the bank's code and message.
                    JSONObject opertResponse1 = opertResponse.getJSONObject(0);
                    String code = opertResponse1.getString("code");
                    String message = opertResponse1.getString("message");
                    String ormLgcId = opertResponse1.getString("ormLgcId");
                    if ("0000".equalsIgnoreCase(code)) {
                        EBGBusinessUtils.setBankRefId(paymentInfos, ormLgcId);
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]), code, message);
                    } else {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]), code, message);
                    }
                }
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s", "PayParser_5", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
            }
        }
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code is also the bizCode placed in the request head and passed to MsgPacker by
        // pack.
        return "ortOperation";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
