/*
 * Sends one cross-border telegraphic transfer (txnType TT). pack builds a JSON body with a header,
 * sender party, receiving party and remittance details, then encrypts it with PgpHelper. pay posts
 * the encrypted body to the payUri bank parameter, and parse hands the reply to
 * DBS_DC_Parser.parsePay. Any Exception raised while sending or parsing is stored on the
 * EBContext, and the payments are returned as they stand. match routes TT usage, and non-SGD or
 * non-Singapore beneficiaries, to this class unless the bank version contains DBS_CHN; status
 * follow-ups go to QueryPayImpl.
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
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 跨行付款接口
 */
public class PayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String requestStr = pack(request);
        try {
            // pack runs before the try block, so encryption or field errors propagate. Only
            // failures from sending and parsing are caught, and the catch covers every Exception
            // rather than only service exceptions.
            String response = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payUri"), paymentInfos.get(0).getAccNo(), requestStr);
            return parse(request, response);
        } catch (Exception e) {
            EBContext.getContext().setThrowableAfterSend(e);
        }
        return new EBBankPayResponse(paymentInfos);
    }


    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is packed, consistent with a batch size of 1.
        PaymentInfo info = paymentInfos.get(0);

        JSONObject total = new JSONObject();

        // header
        JSONObject header = DBS_DC_Packer.createHeader(info.getAccNo(), info.getAccCountry());
        header.put("noOfTxs", "1");
        header.put("totalTxnAmount", BigDecimalHelper.plain2(info.getAmount()));

        // txnInfoDetails
        JSONObject txnInfoDetails = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject txnInfo = new JSONObject();
        txnInfo.put("customerReference", info.getBankDetailSeqId());
        txnInfo.put("txnType", "TT");
        // The date is the server's current date in its default time zone, formatted as yyyy-MM-dd.
        txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        txnInfo.put("txnCcy", info.getCurrency());
        txnInfo.put("txnAmount", BigDecimalHelper.plain2(info.getAmount()));
        // The debit account currency and amount are set equal to the transaction's, so no
        // conversion amount is sent.
        txnInfo.put("debitAccountCcy", info.getCurrency());
        txnInfo.put("debitAccountAmount", BigDecimalHelper.plain2(info.getAmount()));

        JSONObject senderParty = new JSONObject();
        senderParty.put("name", info.getAccName());
        senderParty.put("accountNo", info.getAccNo());
        // The country is looked up by name first, with getCountryInfo as a fallback. The sender's
        // code is dereferenced without a null check, so the payer country must resolve through one
        // of the two lookups.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
        }
        senderParty.put("bankCtryCode", code.geteChart2());
        senderParty.put("swiftBic", RequestContextUtils.getBankParameterValue("swiftBic"));
        txnInfo.put("senderParty", senderParty);

        JSONObject receivingParty = new JSONObject();
        String incomeAccName = info.getIncomeAccName();

        String incomeName = "";

        // Names longer than 35 characters are split. For example, a 50-character name sends its
        // first 35 characters as name, and the remaining 15 become the first beneficiary address
        // line, which is not truncated further.
        if (incomeAccName.length() > 35) {
            receivingParty.put("name", incomeAccName.substring(0, 35));
            incomeName = incomeAccName.substring(35);
        } else {
            receivingParty.put("name", incomeAccName);
        }
        receivingParty.put("accountNo", info.getIncomeAccNo());
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
        }
        // Unlike the sender, the beneficiary country code is optional and is left out when neither
        // lookup finds it.
        if (incomeIsoCode != null) {
            receivingParty.put("bankCtryCode", incomeIsoCode.geteChart2());
        }
        receivingParty.put("swiftBic", info.getIncomeSwiftCode());
        // Address lines are added in order: the name overflow first, then the beneficiary address.
        // An empty list is still sent when neither line exists.
        JSONArray addressList = new JSONArray();
        JSONObject address = new JSONObject();
        if (StringUtils.isNotEmpty(incomeName)) {
            address.put("address", incomeName);
            addressList.add(address);
        }
        String incomeAddress = info.getIncomeAddress();
        if (StringUtils.isNotEmpty(incomeAddress)) {
            JSONObject address2 = new JSONObject();
            // The beneficiary address is cut to its first 35 characters, and the rest is dropped.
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
        if (!StringUtils.isEmpty(exp)) {
            JSONObject paymentDetail = new JSONObject();
            // The explanation is split into two lines of up to 35 characters each. For example, 80
            // characters give lines covering characters 0–35 and 35–70, and the last 10 are
            // dropped. An empty explanation yields an empty paymentDetails array.
            if (exp.length() > 35) {
                paymentDetail.put("paymentDetail", exp.substring(0, 35));
                exp = exp.substring(35, exp.length() > 70 ? 70 : exp.length());
                JSONObject paymentDetail2 = new JSONObject();
                paymentDetail2.put("paymentDetail", exp);
                paymentDetails.add(paymentDetail2);
            } else {
                paymentDetail.put("paymentDetail", exp);
            }
            // 首段用途放在最前
            paymentDetails.add(0, paymentDetail);
        }
        rmtInf.put("paymentDetails", paymentDetails);
        txnInfo.put("rmtInf", rmtInf);

        list.add(txnInfo);
        txnInfoDetails.put("txnInfo", list);

        total.put("txnInfoDetails", txnInfoDetails);
        total.put("header", header);

        try {
            // The whole body, header included, is encrypted as one string. Any Throwable is logged
            // and rethrown as a service exception.
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常。", "PayImpl_0", "ebg-aqap-banks-dbs-dc", new Object[0]), e);
        }
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The list handed to parsePay is the one wrapped in the response.
        DBS_DC_Parser.parsePay(paymentInfos, response);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("星展银行跨行付款接口", "PayImpl_3", "ebg-aqap-banks-dbs-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A usage of TT always selects this route, before any currency, country or version check.
        if ("TT".equalsIgnoreCase(paymentInfo.getUseCN())) {
            return true;
        }
        // Without TT usage, the payment qualifies only if its bank version lacks DBS_CHN and the
        // currency is not SGD or the country resolves to something other than SG. For example, USD
        // to Singapore qualifies. SGD to a country that resolves to SG does not qualify, and
        // neither does SGD to a country that cannot be resolved. The bank version ID must be
        // non-null, because contains is called on it.
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
        }
        // 版本号包含DBS_CHN时不走此接口；非新币，或收款国家不是新加坡时走此接口
        return !paymentInfo.getBankVersionID().contains("DBS_CHN")
                && (!"SGD".equalsIgnoreCase(paymentInfo.getCurrency()) || incomeIsoCode != null && !incomeIsoCode.geteChart2().equalsIgnoreCase("SG"));
    }

}
