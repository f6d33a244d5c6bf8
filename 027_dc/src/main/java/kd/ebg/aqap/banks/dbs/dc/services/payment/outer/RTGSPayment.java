/*
 * Sends one cross-bank RTGS payment to DBS. pay calls pack, which builds a JSON request with a
 * header and one txnInfo entry and passes it through PgpHelper.encry; the result goes to the
 * payUri bank parameter via DbsHelper, and parse lets DBS_DC_Parser.parsePay handle the reply.
 * Only the first PaymentInfo is read, which matches the batch size of one. Status enquiries go
 * through QueryPayImpl, the class named by defaultQueryClass.
 */
package kd.ebg.aqap.banks.dbs.dc.services.payment.outer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class RTGSPayment extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RTGSPayment.class);

    /**
     * One payment per request, because pay and pack read only index 0 of the list; any further
     * items would not be sent.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // pack runs outside the try block, so a validation or encryption failure throws before
        // anything is sent instead of being recorded as an after-send error.
        String requestStr = pack(request);
        try {
            String url = RequestContextUtils.getBankParameterValue("payUri");
            // The payer account number is passed as the trade number for the send call.
            String tradeNo = paymentInfos.get(0).getAccNo();
            String response = DbsHelper.sendRequestAndReceive(url, tradeNo, requestStr);
            return parse(request, response);
        } catch (EBServiceException e) {
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankPayResponse(paymentInfos);
        }
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        // The body has the shape {header, txnInfoDetails:{txnInfo:[one entry]}}, so the header
        // total always equals that single amount as formatted by plain2.
        JSONObject total = new JSONObject();
        JSONObject header = DBS_DC_Packer.createHeader(info.getAccNo(), info.getAccCountry());
        header.put("noOfTxs", "1");
        header.put("totalTxnAmount", BigDecimalHelper.plain2(info.getAmount()));
        JSONObject txnInfoDetails = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject txnInfo = new JSONObject();
        // QueryPayImpl sends the same bankDetailSeqId as customerReference when it enquires, which
        // ties the enquiry to this payment.
        txnInfo.put("customerReference", info.getBankDetailSeqId());//付款标识号
        txnInfo.put("txnType", "RTGS");
        // The transaction date is the server's current local date.
        txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        txnInfo.put("txnCcy", info.getCurrency());
        txnInfo.put("txnAmount", BigDecimalHelper.plain2(info.getAmount()));
        txnInfo.put("debitAccountCcy", info.getCurrency());//用于扣账的账户币种
        txnInfo.put("debitAccountAmount", BigDecimalHelper.plain2(info.getAmount()));//用于扣账的账户的扣账金额
        JSONObject senderParty = new JSONObject();
        senderParty.put("name", info.getAccName());
        senderParty.put("accountNo", info.getAccNo());//付款账号
        // The payer's country is looked up first by name, then by the raw value as a code; the
        // geteChart2 value fills bankCtryCode.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
        }
        senderParty.put("bankCtryCode", code.geteChart2());//付款银行国家代码
        senderParty.put("swiftBic", RequestContextUtils.getBankParameterValue("swiftBic"));//SWIFT/BIC
        txnInfo.put("senderParty", senderParty);

        JSONObject receivingParty = new JSONObject();
        receivingParty.put("name", info.getIncomeAccName());//收款人名称
        receivingParty.put("accountNo", info.getIncomeAccNo());//收款方账号
        receivingParty.put("clearingCode", info.getIncomeCnaps());//收款方联行号
        // The payee's country is checked strictly: an empty value, or a value that resolves
        // neither by name nor by code, throws before anything is sent.
        String ctry = info.getIncomeCountry();
        if (StringUtils.isEmpty(ctry))
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方国家不能为空，请填写。", "RTGSPayment_0", "ebg-aqap-banks-dbs-dc", new Object[0]));
        code = ISOCountryUtils.getInstance().getCountryInfoByName(ctry);
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(ctry);
        }
        if (code == null)
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方国家无法识别，请检查。", "RTGSPayment_3", "ebg-aqap-banks-dbs-dc", new Object[0]));
        receivingParty.put("bankCtryCode", code.geteChart2());
        receivingParty.put("bankName", info.getIncomeBankName());
        txnInfo.put("receivingParty", receivingParty);

        JSONObject rmtInf = new JSONObject();
        JSONArray paymentDetails = new JSONArray();
        //摘要按35个字符分段，最多保留前70个字符
        String exp = info.getExplanation();
        if (!StringUtils.isEmpty(exp)) {
            JSONObject paymentDetail = new JSONObject();
            // For an 80-character explanation, the first entry holds characters 0-34 and the
            // second 35-69, and the last ten are dropped. At most 35 characters give a single
            // entry; an empty explanation leaves paymentDetails as an empty array.
            if (exp.length() > 35) {
                paymentDetail.put("paymentDetail", exp.substring(0, 35));
                exp = exp.substring(35, exp.length() > 70 ? 70 : exp.length());
                JSONObject paymentDetail2 = new JSONObject();
                paymentDetail2.put("paymentDetail", exp);
                paymentDetails.add(paymentDetail2);
            } else {
                paymentDetail.put("paymentDetail", exp);
            }
            // The first segment goes in at index 0 after the second was appended, so the array
            // keeps text order.
            paymentDetails.add(0, paymentDetail);
        }

        rmtInf.put("paymentDetails", paymentDetails);
        txnInfo.put("rmtInf", rmtInf);
        list.add(txnInfo);
        txnInfoDetails.put("txnInfo", list);
        total.put("txnInfoDetails", txnInfoDetails);
        total.put("header", header);
        try {
            // An encryption failure is logged and rethrown as a service exception that carries the
            // cause.
            String requestStr = PgpHelper.encry(total.toJSONString());
            return requestStr;
        } catch (Throwable e) {
            logger.error("签名加密时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常。", "RTGSPayment_1", "ebg-aqap-banks-dbs-dc", new Object[0]), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The response wraps the same PaymentInfo list that was handed to parsePay.
        DBS_DC_Parser.parsePay(paymentInfos, response);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "cw";
    }

    @Override
    public String getBizCode() {
        return "RTGS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("星展银行跨行付款接口,星展中国大陆独占", "RTGSPayment_2", "ebg-aqap-banks-dbs-dc", new Object[0]);
    }

    /**
     * This class is chosen when useCN is RTGS in any letter case, even for a same-bank payment.
     * Otherwise it is chosen only for bank versions containing DBS_CHN where payer and payee are
     * not at the same bank.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        if ("RTGS".equalsIgnoreCase(paymentInfo.getUseCN())) {
            return true;
        }
        return paymentInfo.getBankVersionID().contains("DBS_CHN") && !paymentInfo.is2SameBank();
    }
}
