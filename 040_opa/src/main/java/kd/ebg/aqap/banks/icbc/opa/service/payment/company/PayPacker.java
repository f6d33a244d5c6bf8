/*
 * Builds the request body for ICBC's PAYENT transfer from a batch of payments. Batch-level fields
 * come from the first payment and the current time. The loop then adds one record per payment with
 * payer, payee, routing, amount and a reference number. Packing also writes a flag ID back into
 * each PaymentInfo, so it changes its input rather than only converting it.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayPayentRequestV2;

import java.util.ArrayList;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

class PayPacker {

    /**
     * payInfoArr must hold at least one element, because element 0 supplies the batch sequence and
     * the merge mode; an empty array raises ArrayIndexOutOfBoundsException.
     */
    public static MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 packer(PaymentInfo[] payInfoArr) {
        MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 bizContent = new MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2();
        Date date = new Date();
        bizContent.setTransCode("PAYENT");
        bizContent.setTranDate(TestDateUtil.getDate());
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setfSeqNo(payInfoArr[0].getBankBatchSeqId());
        // Settle mode 2 is used for a merged batch and 0 otherwise, decided once from the first
        // payment for the whole request.
        if (payInfoArr[0].is2Merge()) {
            bizContent.setSettleMode("2");
        } else {
            bizContent.setSettleMode("0");
        }
        // Count and total both cover the whole array, so they agree with the records the loop
        // below adds, one per element.
        bizContent.setInstrCount(payInfoArr.length);
        bizContent.setTotalAmount(PackerUtils.getTotalAmountLong(payInfoArr));

        ArrayList<MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2> rds = new ArrayList<>(16);
        for (int i = 0; i < payInfoArr.length; i++) {
            MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2 rd = new MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2();
            rd.setUniBusiId(payInfoArr[i].getBankDetailSeqId());
            // 具体交易流水号
            rd.setiSeqNo(payInfoArr[i].getBankSerialNo());
            // Pay type 1 marks an urgent payment, 2 a normal one.
            rd.setPayType(payInfoArr[i].is2Urgent() ? "1" : "2");

            rd.setPayerAccount(payInfoArr[i].getAccNo());
            rd.setPayeeAccount(payInfoArr[i].getAccNo());
            rd.setPayeeCnname(payInfoArr[i].getAccName());
            // 收款人账号
            rd.setPayeeAccount(payInfoArr[i].getIncomeAccNo());
            // 收款人名称
            rd.setPayeeCnname(payInfoArr[i].getIncomeAccName());
            // IoFlag 1 means the payee is at the same bank and 2 another bank; only the cross-bank
            // case sends the payee's CNAPS number and bank name, and the same-bank case leaves
            // them unset.
            rd.setIoFlag(payInfoArr[i].is2SameBank() ? "1" : "2");
            if (!payInfoArr[i].is2SameBank()){
                rd.setPayeeBankNo(payInfoArr[i].getIncomeCnaps());
                rd.setPayeeBankName(payInfoArr[i].getIncomeBankName());
            }
            rd.setCurrency(payInfoArr[i].getCurrency());
            rd.setAmount(PackerUtils.getAmount(payInfoArr[i]).longValue());
            rd.setPurpose(ResManager.loadKDString("转账", "PayPacker_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
            // setRefNo
            if (payInfoArr[0].getMerge()) {
                rd.setRefNo(BizNoUtil.prefix_cont(payInfoArr[i].getBankBatchSeqId()));
                payInfoArr[i].setKdFlagID(payInfoArr[i].getBankBatchSeqId());
            } else {
                rd.setRefNo(BizNoUtil.prefix_cont(payInfoArr[i].getBankDetailSeqId()));
                payInfoArr[i].setKdFlagID(payInfoArr[i].getBankDetailSeqId());
            }
            rd.setSummary(payInfoArr[i].getExplanation());
            // Called once every field is set and before the record is added, so it sees the
            // complete record.
            PackerUtils.optimize(rd);
            rds.add(rd);
        }
        bizContent.setRd(rds);
        return bizContent;
    }
}
