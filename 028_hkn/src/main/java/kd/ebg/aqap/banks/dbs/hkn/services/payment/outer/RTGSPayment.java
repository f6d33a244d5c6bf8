/*
 * Builds, sends and reads back one RTGS payment as JSON, and match selects it for overseas
 * payments whose use code is CHATS. pay calls pack, which fills a header and a single txnInfo from
 * the first PaymentInfo and passes the JSON text through PgpHelper.encry. The encrypted text is
 * sent to the payUri bank parameter under the payer account, and the reply goes to parse, which
 * hands the same PaymentInfo list to DBS_DC_Parser. A batch size of 1 keeps each request to that
 * one payment, and QueryPayImpl is returned as the default status query class.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.payment.outer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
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

    @Override
    public int getBatchSize() {
        // Must stay 1, because pack reads only index 0 and hardcodes noOfTxs to "1".
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Packing runs outside the try, so a missing or unknown receiver country, or an encryption
        // failure, propagates before anything is sent.
        String requestStr = pack(request);
        try {
            String response = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payUri"), paymentInfos.get(0).getAccNo(), requestStr);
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
        JSONObject total = new JSONObject();
        JSONObject header = DBS_DC_Packer.createHeader(info.getAccNo(), info.getAccCountry());
        // Header count and total mirror the single txnInfo below, and both amounts use the same
        // plain2 formatting.
        header.put("noOfTxs", "1");
        header.put("totalTxnAmount", BigDecimalHelper.plain2(info.getAmount()));
        JSONObject txnInfoDetails = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject txnInfo = new JSONObject();
        // 付款信息
        txnInfo.put("customerReference", info.getBankDetailSeqId());
        txnInfo.put("txnType", "RTGS");
        // The transaction date is the server's current local date, formatted yyyy-MM-dd.
        txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        txnInfo.put("txnCcy", info.getCurrency());
        txnInfo.put("txnAmount", BigDecimalHelper.plain2(info.getAmount()));
        // The payer is debited in the transaction currency for the same amount as txnAmount.
        txnInfo.put("debitAccountCcy", info.getCurrency());
        txnInfo.put("debitAccountAmount", BigDecimalHelper.plain2(info.getAmount()));

        JSONObject senderParty = new JSONObject();
        senderParty.put("name", info.getAccName());
        senderParty.put("accountNo", info.getAccNo());
        // The payer country is looked up by name first, then through getCountryInfo with the same
        // value.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
        }
        senderParty.put("bankCtryCode", code.geteChart2());
        txnInfo.put("senderParty", senderParty);
        // 收款信息
        JSONObject receivingParty = new JSONObject();
        String incomeAccName = info.getIncomeAccName();
        String incomeName = "";
        // The receiver name is capped at 35 characters, and the overflow becomes the first
        // beneficiary address line. For a 50-character name, characters 0-34 go to name and 35-49
        // go to address line one.
        if (incomeAccName.length() > 35) {
            receivingParty.put("name", incomeAccName.substring(0, 35));
            incomeName = incomeAccName.substring(35);
        } else {
            receivingParty.put("name", incomeAccName);
        }
        receivingParty.put("accountNo", info.getIncomeAccNo());
        String ctry = info.getIncomeCountry();
        // An empty receiver country stops packing with a localized service exception before any
        // lookup runs.
        if (StringUtils.isEmpty(ctry)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方国家不能为空，请填写！", "RTGSPayment_0", "ebg-aqap-banks-dbs-hkn", new Object[0]));
        }
        code = ISOCountryUtils.getInstance().getCountryInfoByName(ctry);
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(ctry);
        }
        // If neither lookup recognizes the country, packing fails, so the receiver always carries
        // bankCtryCode when a request is built.
        if (code == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方国家无法识别，请检查！", "RTGSPayment_3", "ebg-aqap-banks-dbs-hkn", new Object[0]));
        }
        receivingParty.put("bankCtryCode", code.geteChart2());
        receivingParty.put("swiftBic", info.getIncomeSwiftCode());
        JSONArray addressList = new JSONArray();
        // 如果incomeAccName超长,则把超长的部分放地址第一个
        JSONObject address = new JSONObject();
        // The name overflow is added only when there is one, so a name of 35 characters or fewer
        // adds no address entry.
        if (StringUtils.isNotEmpty(incomeName)) {
            address.put("address", incomeName);
            addressList.add(address);
        }
        String incomeAddress = info.getIncomeAddress();
        if (StringUtils.isNotEmpty(incomeAddress)) {
            JSONObject address2 = new JSONObject();
            // The supplied address is truncated, not split: a 40-character address keeps its first
            // 35 characters and drops the last 5. Each branch adds one entry, so the list holds at
            // most two addresses.
            if (incomeAddress.length() > 35) {
                incomeAddress = incomeAddress.substring(0, 35);
                address2.put("address", incomeAddress);
                addressList.add(address2);
            } else {
                address2.put("address", incomeAddress);
                addressList.add(address2);
            }
        }
        receivingParty.put("beneficiaryAddresses", addressList);
        txnInfo.put("receivingParty", receivingParty);
        JSONObject rmtInf = new JSONObject();
        JSONArray paymentDetails = new JSONArray();
        String exp = info.getExplanation();
        // Remittance text is split into at most two 35-character lines. An 80-character
        // explanation gives characters 0-34 and 35-69 and drops the last 10. An empty explanation
        // leaves paymentDetails as an empty array.
        if (!StringUtils.isEmpty(exp)) {
            JSONObject paymentDetail = new JSONObject();
            if (exp.length() > 35) {
                paymentDetail.put("paymentDetail", exp.substring(0, 35));
                exp = exp.substring(35, Math.min(exp.length(), 70));
                JSONObject paymentDetail2 = new JSONObject();
                paymentDetail2.put("paymentDetail", exp);
                paymentDetails.add(paymentDetail);
                paymentDetails.add(paymentDetail2);
            } else {
                paymentDetail.put("paymentDetail", exp);
                paymentDetails.add(paymentDetail);
            }
        }
        rmtInf.put("paymentDetails", paymentDetails);
        txnInfo.put("rmtInf", rmtInf);
        list.add(txnInfo);
        txnInfoDetails.put("txnInfo", list);
        total.put("txnInfoDetails", txnInfoDetails);
        total.put("header", header);
        try {
            // Any throwable from serialization or encryption is logged and rethrown as a localized
            // service exception with the cause attached.
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常", "RTGSPayment_1", "ebg-aqap-banks-dbs-hkn", new Object[0]), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The parser gets the request's own PaymentInfo list with the raw reply, and that same
        // list is then wrapped in the response.
        DBS_DC_Parser.parsePay(paymentInfos, response);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "RTGS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("星展银行跨行付款接口,星展中国大陆独占", "RTGSPayment_2", "ebg-aqap-banks-dbs-hkn", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both comparisons ignore case. TTPayImpl uses the same sub business type test with use
        // code TT.
        return BizName.OVERSEAPAY.name().equalsIgnoreCase(paymentInfo.getSubBizType())
                && "CHATS".equalsIgnoreCase(paymentInfo.getUseCN());
    }
}
