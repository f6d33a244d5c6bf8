/*
 * Builds an MT101-style text message for one payment and names the file it is written to, on top
 * of AbstractOverseaPayImpl. match claims payments whose bank version is SWIFT_DC, ignoring case,
 * and defaultQueryClass sends their status queries to QueryPayImpl. pack reads only the first
 * PaymentInfo of the request, which fits the batch size of 1. It looks up the sender BIC and
 * company street by payer account in BankBusinessConfig. getPayFileName takes its prefix from the
 * pay_file_name bank parameter.
 */
package kd.ebg.aqap.banks.citi.dc.services.payment.swift;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.citi.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.citi.dc.CitiMetaDataImpl;
import kd.ebg.aqap.banks.citi.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.bank.AbstractOverseaPayImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 花旗支付
 */
public class PayImpl extends AbstractOverseaPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(
            PayImpl.class);

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        StringBuilder sb = new StringBuilder();

        // Lines end with the platform line separator, so the message uses CRLF on Windows and LF
        // elsewhere.
        String separator = System.getProperty("line.separator");
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        sb.append(BankBusinessConfig.getBicCode(paymentInfo.getAccNo())).append(separator);
        sb.append("101").append(paymentInfo.getIncomeSwiftCode()).append(separator);
        sb.append(":20:").append(paymentInfo.getBankBatchSeqID()).append(separator);
        sb.append(":21R:").append(paymentInfo.getBankDetailSeqID()).append(separator);
        // The message always holds a single transaction, so the index is fixed at 1/1.
        sb.append(":28D:").append("1/1").append(separator);
        sb.append(":50H:/").append(paymentInfo.getAccNo()).append(separator);
        sb.append(paymentInfo.getAccName()).append(separator);
        String street = BankBusinessConfig.getPayCompanyStreet(paymentInfo.getAccNo());
        if (StringUtils.isNotEmpty(street)) {
            // A street over 35 characters goes on two lines, the first 35 characters and then the
            // whole rest, so 50 characters become 35 and 15; the second line is not cut further.
            if (street.length() > 35){
                sb.append(street,0,35).append(separator);
                sb.append(street.substring(35)).append(separator);
            } else {
                sb.append(street).append(separator);
            }
        }
        // The value date is the booking time as yyMMdd; with no booking time, the server's current
        // date is used instead.
        String value = paymentInfo.getBookingTime() == null ? null
                : paymentInfo.getBookingTime().toLocalDate().format(DateTimeFormatter.ofPattern("yyMMdd"));
        if (StringUtils.isNotEmpty(value)
                ){
            sb.append(":30:").append(value).append(separator);
        } else {
            sb.append(":30:").append(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))).append(separator);
        }
        sb.append(":21:").append(paymentInfo.getBankDetailSeqID()).append(separator);
        // The currency code is followed directly by the amount with a comma as decimal mark;
        // toPlainString avoids exponent form, so USD and 1234.50 give USD1234,50.
        sb.append(":32B:").append(paymentInfo.getPayCurrency()).append(paymentInfo.getAmount().toPlainString().replaceAll("\\.", ",")).append(separator);
        sb.append(":59:/").append(paymentInfo.getIncomeAccNo()).append(separator);
        sb.append(paymentInfo.getIncomeAccName()).append(separator);
        sb.append(paymentInfo.getIncomeAddress()).append(separator);
        // Fee codes 01, 02 and 03 map to OUR, BEN and SHA. Any other code, or none, leaves out the
        // :71A: line.
        if ("01".equals(paymentInfo.getPayerFeeType())){
            sb.append(":71A:OUR").append(separator);
        } else if ("02".equals(paymentInfo.getPayerFeeType())){
            sb.append(":71A:BEN").append(separator);
        } else if ("03".equals(paymentInfo.getPayerFeeType())){
            sb.append(":71A:SHA").append(separator);
        }

        // The whole message, account numbers included, is logged at info level.
        logger.info("MT101报文：{}", sb.toString());
        return sb.toString();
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
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return paymentInfo.getBankVersionID().equalsIgnoreCase("SWIFT_DC");
    }

    @Override
    protected String getPayFileName(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        //根据参数动态变化，没有则使用BatchSeqID
        String fileName;
        String fileNameParam = RequestContextUtils.getBankParameterValue(CitiMetaDataImpl.pay_file_name);
        // With the parameter set, the name is the parameter, an underscore, the batch sequence and
        // .xml, so PAY and B01 give PAY_B01.xml; without it the name is B01.txt.
        if (StringUtils.isNotEmpty(fileNameParam)){
            fileName = fileNameParam + "_" + paymentInfo.getBankBatchSeqID() + ".xml";
        } else {
            fileName = paymentInfo.getBankBatchSeqID() + ".txt";
        }
        logger.info("付款文件名fileName:" + fileName);
        return fileName;
    }
}
