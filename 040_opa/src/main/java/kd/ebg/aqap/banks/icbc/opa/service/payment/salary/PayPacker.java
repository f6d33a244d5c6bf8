/*
 * Builds the business content of a salary batch submission from an array of payments. Batch-level
 * fields come from the first payment and from totals over all of them. One detail record is then
 * added per payment, in array order. When the batch holds more than 200 payments, the content is
 * round-tripped through a fastjson object so PackerUtils.zip can rewrite it before PaymentImpl.pay
 * sends it.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {


    /**
     * Needs at least one payment: an empty array fails at paymentInfos[0] before any detail record
     * is built.
     */
    public static MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 packer(
            PaymentInfo[] paymentInfos
    ) throws IOException {

        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1
                bizContent = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1();
        // One Date feeds both TranDate and TranTime, so the yyyyMMdd and HHmmssSSS fields describe
        // the same instant.
        Date date = new Date();
        bizContent.setTransCode("PAYPER");
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // The batch sequence number, settle mode and batch summary are all read from the first
        // payment only, so the batch is expected to share them.
        bizContent.setfSeqNo(paymentInfos[0].getBankBatchSeqId());
        bizContent.setInstrCount(paymentInfos.length);
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(paymentInfos));

        // Settle mode is "2" when the first payment carries the merge flag and "0" otherwise.
        if (paymentInfos[0].is2Merge())
            bizContent.setSettleMode("2");
        else
            bizContent.setSettleMode("0");
        bizContent.setSummaryTotal(paymentInfos[0].getExplanation());

        List<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1> rds = new ArrayList<>(16);
        for (int i = 0; i < paymentInfos.length; i++) {
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1
                    rd = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1();
            rd.setiSeqNo(paymentInfos[i].getBankSerialNo());
            //支付类型，1代表实时支付，2代表普通支付
            rd.setPayType(paymentInfos[i].is2Urgent()?"1":"2");
            rd.setPayerAccount(paymentInfos[i].getAccNo());
            rd.setPayeeAccount(paymentInfos[i].getIncomeAccNo());
            rd.setPayeeCnname(paymentInfos[i].getIncomeAccName());
            // IoFlag is "1" for a same-bank payee and "2" otherwise; only the second case fills in
            // the payee bank number and bank name.
            rd.setIoFlag(paymentInfos[i].is2SameBank()?"1":"2");
            if (!paymentInfos[i].is2SameBank()){
                rd.setPayeeBankNo(paymentInfos[i].getIncomeCnaps());
                rd.setPayeeBankName(paymentInfos[i].getIncomeBankName());
            }
            rd.setCurrency(paymentInfos[i].getCurrency());
            rd.setAmount(PackerUtils.getAmount(paymentInfos[i]).longValue());
            // Both ErpSerialNo and RefNo carry the detail sequence id. QueryPayParser later
            // matches query records back to payments through ErpSerialNo, so this value must stay
            // unique within the batch.
            rd.setErpSerialNo(paymentInfos[i].getBankDetailSeqId());
            rd.setRefNo(paymentInfos[i].getBankDetailSeqId());
            String summary = paymentInfos[i].getExplanation();
            // The same truncated text is used for both summary and purpose; a 25-character
            // explanation keeps its first 20 characters, and one of 20 or fewer passes unchanged.
            if (!StringUtils.isEmpty(summary) && summary.length() > 20)
                summary = summary.substring(0, 20);
            rd.setSummary(summary);
            rd.setPurpose(summary);
            rds.add(rd);

        }
        bizContent.setRd(rds);

        // Exactly 200 payments stay unzipped, while 201 or more set ZipFlag to "1" before the
        // conversion, so the flag is part of the JSON that gets zipped.
        if (paymentInfos.length>200){
            bizContent.setZipFlag("1");
            JSONObject jsonObject =
                    (JSONObject) JSON.toJSON(bizContent);
            logger.info("压缩前报文==="+jsonObject.toJSONString());
            PackerUtils.zip(jsonObject);

            // The bean is rebuilt from the same JSONObject that was handed to PackerUtils.zip, so
            // whatever zip writes into that object is what the caller receives.
            bizContent =
                    JSON.toJavaObject(jsonObject, MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1
                            .class);
        }

        return bizContent;
    }


}
