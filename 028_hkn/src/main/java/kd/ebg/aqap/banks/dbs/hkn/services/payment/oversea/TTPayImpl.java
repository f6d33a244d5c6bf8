/*
 * Builds, sends and reads back one cross-border payment of txnType TT, and match selects it for
 * overseas payments whose use code is TT. pay calls pack, which fills a header and one txnInfo
 * from the first PaymentInfo. For CNY payments pack also adds a purpose-of-payment code, then
 * passes the JSON text through PgpHelper.encry. The result is sent to the payUri bank parameter
 * under the payer account, and the reply goes to parse. The static purposeOfPayment map is filled
 * once by the class initializer and afterwards only read by pack.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TTPayImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(TTPayImpl.class);

    /**
     * Maps purpose labels to the four codes sent in the request. The keys are the strings
     * loadKDString returned when the class was initialized, and pack matches the remarks against
     * these keys, not against the codes.
     */
    private static final Map<String, String> purposeOfPayment = new HashMap<>(8);

    static {
        purposeOfPayment.put(ResManager.loadKDString("GOD 货物贸易 Cross-border Goods Trade", "TTPayImpl_0", "ebg-aqap-banks-dbs-hkn", new Object[0]), "GOD");
        purposeOfPayment.put(ResManager.loadKDString("STR 服务贸易 Cross-border Service Trade", "TTPayImpl_1", "ebg-aqap-banks-dbs-hkn", new Object[0]), "STR");
        purposeOfPayment.put(ResManager.loadKDString("CTF 资本项下跨境支付 Cross-border Capital Transfer", "TTPayImpl_2", "ebg-aqap-banks-dbs-hkn", new Object[0]), "CTF");
        purposeOfPayment.put(ResManager.loadKDString("OTF 其他支付 Cross-border Other Transfers", "TTPayImpl_3", "ebg-aqap-banks-dbs-hkn", new Object[0]), "OTF");
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Packing runs outside the try, so encryption failures propagate to the caller before any
        // send.
        String requestStr = pack(request);
        try {
            String response = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payUri"), paymentInfos.get(0).getAccNo(), requestStr);
            return parse(request, response);
        } catch (Exception e) {
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankPayResponse(paymentInfos);
        }
    }

    @Override
    public int getBatchSize() {
        // Must stay 1, because pack reads only the first PaymentInfo and declares noOfTxs as "1".
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        JSONObject total = new JSONObject();
        JSONObject header = DBS_DC_Packer.createHeader(info.getAccNo(), info.getAccCountry());
        header.put("noOfTxs", "1");
        // Header count and total repeat the single transaction's values, using the same plain2
        // amount formatting.
        header.put("totalTxnAmount", BigDecimalHelper.plain2(info.getAmount()));
        JSONObject txnInfoDetails = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject txnInfo = new JSONObject();
        // 付款信息
        txnInfo.put("customerReference", info.getBankDetailSeqId());
        txnInfo.put("txnType", "TT");
        // The transaction date is the server's current local date, in yyyy-MM-dd form.
        txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        txnInfo.put("txnCcy", info.getCurrency());
        txnInfo.put("txnAmount", BigDecimalHelper.plain2(info.getAmount()));
        txnInfo.put("debitAccountCcy", info.getCurrency());
        txnInfo.put("debitAccountAmount", BigDecimalHelper.plain2(info.getAmount()));
        // A purpose code is sent only when the ISO currency code is CNY, compared
        // case-insensitively. Other currencies omit the field entirely.
        if ("CNY".equalsIgnoreCase(info.getIsoCurrencyCode())) {
            // 默认OTF，按交易附言匹配付款用途代码
            txnInfo.put("purposeOfPayment", "OTF");
            String remarks = info.getTransactionRemarks();
            if (StringUtils.isNotEmpty(remarks)) {
                // A label matches when it contains the whole remarks text. Remarks "GOD" match the
                // GOD label and give GOD. Remarks "Cross-border" match all four labels, and the
                // pick then depends on HashMap iteration order. With no match, OTF stays.
                purposeOfPayment.keySet().stream().filter(key -> key.contains(remarks)).findFirst().ifPresent(key -> txnInfo.put("purposeOfPayment", purposeOfPayment.get(key)));
            }
        }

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
        // The receiver name is capped at 35 characters, and the overflow becomes the first address
        // line. For a 50-character name, characters 0-34 are the name and 35-49 form address one.
        if (incomeAccName.length() > 35) {
            receivingParty.put("name", incomeAccName.substring(0, 35));
            incomeName = incomeAccName.substring(35);
        } else {
            receivingParty.put("name", incomeAccName);
        }
        receivingParty.put("accountNo", info.getIncomeAccNo());
        // The receiver country is optional here. If neither lookup finds it, bankCtryCode is
        // omitted rather than rejected as in RTGSPayment.
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
        }
        if (incomeIsoCode != null) {
            receivingParty.put("bankCtryCode", incomeIsoCode.geteChart2());
        }
        receivingParty.put("swiftBic", info.getIncomeSwiftCode());
        JSONArray addressList = new JSONArray();
        // 如果incomeAccName超长,则把超长的部分放地址第一个
        JSONObject address = new JSONObject();
        // The name overflow is added only when there is one, so it always precedes the supplied
        // address.
        if (StringUtils.isNotEmpty(incomeName)) {
            address.put("address", incomeName);
            addressList.add(address);
        }
        String incomeAddress = info.getIncomeAddress();
        if (StringUtils.isNotEmpty(incomeAddress)) {
            JSONObject address2 = new JSONObject();
            // The supplied address is truncated, not split: a 40-character address keeps its first
            // 35 characters. Each branch adds one entry, so at most two addresses are sent.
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
        // The explanation is split into at most two 35-character lines. For an 80-character text,
        // characters 0-34 and 35-69 are sent and the last 10 are dropped. An empty explanation
        // leaves the array empty.
        if (!StringUtils.isEmpty(exp)) {
            JSONObject paymentDetail = new JSONObject();
            if (exp.length() > 35) {
                paymentDetail.put("paymentDetail", exp.substring(0, 35));
                exp = exp.substring(35, exp.length() > 70 ? 70 : exp.length());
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
            // service exception carrying the cause.
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常", "TTPayImpl_4", "ebg-aqap-banks-dbs-hkn", new Object[0]), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The parser receives the request's own PaymentInfo list with the raw reply, and that list
        // is then wrapped in the response.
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
        return ResManager.loadKDString("星展银行跨境付款接口", "TTPayImpl_5", "ebg-aqap-banks-dbs-hkn", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both comparisons ignore case. RTGSPayment uses the same sub business type test with use
        // code CHATS.
        return BizName.OVERSEAPAY.name().equalsIgnoreCase(paymentInfo.getSubBizType())
                && "TT".equalsIgnoreCase(paymentInfo.getUseCN());
    }

}
