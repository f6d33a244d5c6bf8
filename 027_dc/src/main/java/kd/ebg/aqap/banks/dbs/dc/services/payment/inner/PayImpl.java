/*
 * Sends a single transfer. pack reads only the first PaymentInfo and builds a JSON header from
 * DBS_DC_Packer with a count of one and the amount. It adds one txnInfo with sender and receiver
 * parties and up to two remittance lines, then encrypts the result with PgpHelper. pay sends this
 * to the payUri bank parameter and passes the reply to DBS_DC_Parser.parsePay through parse. match
 * decides which payments this class takes, and QueryPayImpl is named as the class for status
 * queries.
 */
package kd.ebg.aqap.banks.dbs.dc.services.payment.inner;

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

/**
 * 转账
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // pack runs outside the try, so a packing or encryption failure propagates to the caller.
        // Service exceptions from sending or parsing are caught below.
        String requestStr = pack(request);
        EBBankPayResponse response;
        try {
            String rspStr = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payUri"), paymentInfos.get(0).getAccNo(), requestStr);
            response = parse(request, rspStr);
        } catch (EBServiceException e) {
            // Such an exception is recorded on the context as thrown after sending, and the infos
            // are returned in a response instead of the exception being rethrown.
            EBContext.getContext().setThrowableAfterSend(e);
            response = new EBBankPayResponse(paymentInfos);
        }
        return response;
    }

    @Override
    public int getBatchSize() {
        // One per batch, matching pack, which reads only the first PaymentInfo and declares
        // noOfTxs as 1.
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
        // With a single transaction, the header total, txnAmount and debitAccountAmount all carry
        // the same formatted amount.
        header.put("totalTxnAmount", BigDecimalHelper.plain2(info.getAmount()));

        JSONObject txnInfoDetails = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject txnInfo = new JSONObject();
        // The bank detail sequence id is sent as the customer reference.
        txnInfo.put("customerReference", info.getBankDetailSeqId());
        txnInfo.put("txnType", "ACT");
        // txnDate is today's date in the server's default time zone, not a date taken from the
        // request.
        txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        txnInfo.put("txnCcy", info.getCurrency());
        txnInfo.put("txnAmount", BigDecimalHelper.plain2(info.getAmount()));
        txnInfo.put("debitAccountCcy", info.getCurrency());
        txnInfo.put("debitAccountAmount", BigDecimalHelper.plain2(info.getAmount()));
        JSONObject senderParty = new JSONObject();
        senderParty.put("name", info.getAccName());
        senderParty.put("accountNo", info.getAccNo());
        // The country is first looked up by name, then through getCountryInfo with the same
        // string.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
        }
        senderParty.put("bankCtryCode", code.geteChart2());
        senderParty.put("swiftBic", RequestContextUtils.getBankParameterValue("swiftBic"));
        txnInfo.put("senderParty", senderParty);
        JSONObject receivingParty = new JSONObject();
        String incomeAccName = info.getIncomeAccName();
        if (StringUtils.isNotEmpty(incomeAccName)) {
            // Names longer than 35 characters are cut to the first 35, so a 40-character name
            // loses its last 5. Null or empty names are sent unchanged.
            if (incomeAccName.length() > 35) {
                incomeAccName = incomeAccName.substring(0, 35);
            }
        }
        receivingParty.put("name", incomeAccName);
        receivingParty.put("accountNo", info.getIncomeAccNo());
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
        }
        // If the receiving country resolves in neither lookup, bankCtryCode is left out of
        // receivingParty.
        if (incomeIsoCode != null) {
            receivingParty.put("bankCtryCode", incomeIsoCode.geteChart2());
        }
        receivingParty.put("swiftBic", info.getIncomeSwiftCode());
        txnInfo.put("receivingParty", receivingParty);
        JSONObject rmtInf = new JSONObject();
        JSONArray paymentDetails = new JSONArray();
        String exp = info.getExplanation();
        // explanation is sent in at most two lines of 35 characters
        if (!StringUtils.isEmpty(exp)) {
            JSONObject paymentDetail = new JSONObject();
            // Example: an 80-character explanation gives a first line of characters 0 to 34 and a
            // second of 35 to 69, dropping the last 10. The second line is appended first, so add
            // at index 0 puts the first line ahead of it.
            if (exp.length() > 35) {
                paymentDetail.put("paymentDetail", exp.substring(0, 35));
                exp = exp.substring(35, exp.length() > 70 ? 70 : exp.length());
                JSONObject paymentDetail2 = new JSONObject();
                paymentDetail2.put("paymentDetail", exp);
                paymentDetails.add(paymentDetail2);
            } else {
                paymentDetail.put("paymentDetail", exp);
            }
            paymentDetails.add(0, paymentDetail);
        }
        // With an empty explanation, paymentDetails is still sent, as an empty array.
        rmtInf.put("paymentDetails", paymentDetails);
        txnInfo.put("rmtInf", rmtInf);
        list.add(txnInfo);
        txnInfoDetails.put("txnInfo", list);
        total.put("txnInfoDetails", txnInfoDetails);
        total.put("header", header);
        String encry;
        try {
            // Any Throwable from encryption is logged and wrapped in a service exception that
            // carries the cause.
            encry = PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("签名加密时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常。", "PayImpl_0", "ebg-aqap-banks-dbs-dc", new Object[0]), e);
        }
        return encry;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The request's own list is passed to parsePay along with the raw reply, and the same list
        // is then wrapped in the response.
        DBS_DC_Parser.parsePay(paymentInfos, rspStr);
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
        return ResManager.loadKDString("星展银行同行付款接口", "PayImpl_1", "ebg-aqap-banks-dbs-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A use code of ACT, in any letter case, is enough on its own. Otherwise the payment must
        // be to the same bank, and the receiving country must resolve, by name or through
        // getCountryInfo, to the two-letter code SG.
        if ("ACT".equalsIgnoreCase(paymentInfo.getUseCN())) {
            return true;
        }
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
        }
        return paymentInfo.is2SameBank()
                && incomeIsoCode != null
                && incomeIsoCode.geteChart2().equalsIgnoreCase("SG");
    }
}
