/*
 * Builds and reads the '#'-separated request that submits one batch of same-bank payments to
 * individuals under code "xhj1001". match picks the payments it handles. pack writes a header
 * taken from the first payment and the batch totals, then one '|'-separated detail record per
 * payment. parse turns the bank's reply code into one status for every payment in the batch. Final
 * results are then fetched through IndividualQueryPayImpl, the default query class.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 批量对私付款
 *
 */
public class IndividualPayImpl extends AbstractPayImpl implements IPay, HXB_DC_Constants {

    /**
     * At most 50 payments go into one request, the same limit IndividualQueryPayImpl uses.
     */
    private static final int BATCH_SIZE = 50;

    @Override
    public int getBatchSize() {
        return BATCH_SIZE;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // After submission, each batch is queried by its package id through this class.
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same code is also written as the first field of the packed message.
        return "xhj1001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对私付款", "IndividualPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns true only when the sub-business type is "pay" in any letter case and the payee
        // is both an individual and at the same bank.
        if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && paymentInfo.is2SameBank()) {
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The header fields (package id, payer account, explanation) come from the first payment
        // only. An empty list throws IndexOutOfBoundsException here.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        // The total adds the unrounded amounts and is rounded once at the end. For example, two
        // payments of 1.005 give a header total of 2.01, while each detail shows 1.01.
        BigDecimal totalAmt = new BigDecimal("0.00");
        StringBuilder cyc_str = new StringBuilder();
        int totalNum = paymentInfos.size();
        boolean addKDFlagToPay = BankBusinessConfig.isAddKDFlagToPay();
        for (int i = 0; i < totalNum; i++) {
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            // Each record is seq|account|name|amount| |# with seq counting from 1. For example, a
            // second payment of 12.5 to account A named B gives "2|A|B|12.50| |#".
            cyc_str.append(i + 1);
            cyc_str.append("|");
            cyc_str.append(paymentInfos.get(i).getIncomeAccNo());
            cyc_str.append("|");
            cyc_str.append(paymentInfos.get(i).getIncomeAccName());
            cyc_str.append("|");
            cyc_str.append(paymentInfos.get(i).getAmount().setScale(2, RoundingMode.HALF_UP).toString());
            cyc_str.append("|");
            cyc_str.append(" ");//明细用途
            cyc_str.append("|");
            cyc_str.append('#');
        }
        StringBuilder sb = new StringBuilder();
        sb.append("xhj1001");
        sb.append('#');
        // The batch number is left empty, so this field appears as two adjacent '#'.
        sb.append("");//批次号
        sb.append('#');
        sb.append(paymentInfo.getPackageId());
        sb.append('#');
        sb.append(paymentInfo.getAccNo());
        sb.append('#');
        sb.append(totalAmt.setScale(2, RoundingMode.HALF_UP).toString());
        sb.append('#');
        sb.append(totalNum);
        sb.append('#');
        // With the flag on, Packer.getKDExp builds the explanation field, and an empty explanation
        // is passed as "".
        if (addKDFlagToPay) {
            if (!StringUtils.isEmpty(paymentInfo.getExplanation())) {
                sb.append(Packer.getKDExp(paymentInfo));
            } else {
                sb.append(Packer.getKDExp(paymentInfo, ""));
            }
        } else {
            // A null explanation is written as an empty field.
            sb.append(paymentInfo.getExplanation() == null ? "" : paymentInfo.getExplanation());
        }
        sb.append('#');
        String str = cyc_str.toString();
        sb.append(str);
        // END, from HXB_DC_Constants, closes the message after the last detail's trailing '#'.
        sb.append(END);
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The reply is passed through ResponseStrUtil before it is split on '#'.
        responseStr = ResponseStrUtil.process(responseStr);
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String[] elements = StringUtils.split(responseStr, "#");

        // An empty reply raises a service exception instead of setting any status.
        if (elements == null || elements.length < 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文为空。","IndividualPayImpl_1", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }

        try {
            String responseCode = elements[0];
            String responseMsg = "";
            // With more than two fields, the message quotes fields 1 and 2 as batch number and
            // reserve field. Otherwise it echoes field 0.
            if (elements.length > 2) {
                responseMsg = String.format(ResManager.loadKDString("批次号:%1$s;备用域1:%2$s。", "IndividualPayImpl_11","ebg-aqap-banks-hxb-dc", new Object[0]), elements[1], elements[2]);
            } else {
                responseMsg = String.format(ResManager.loadKDString("报文标识:%s。", "IndividualPayImpl_12","ebg-aqap-banks-hxb-dc", new Object[0]), elements[0]);
            }
            // SUCCESS_CODE only means the bank accepted the batch, so every payment becomes
            // SUBMITED and the outcome is left to the query.
            if (SUCCESS_CODE.equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos,
                        PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已接收", "IndividualPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        "",
                        "");
            } else if ("EL4114".equalsIgnoreCase(responseCode)) {
                // Code EL4114 fails the whole batch with an invalid-account message.
                EBGBusinessUtils.setPaymentState(paymentInfos,
                        PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "IndividualPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        responseCode, ResManager.loadKDString("账号或卡号无效。", "IndividualPayImpl_7","ebg-aqap-banks-hxb-dc", new Object[0]));
            } else {
                // Any other code leaves every payment UNKNOWN, with the code and the message built
                // above.
                EBGBusinessUtils.setPaymentState(paymentInfos,
                        PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "IndividualPayImpl_8", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        responseCode, responseMsg);
            }
        } catch (Exception e) {
            // Any exception while setting states also marks every payment UNKNOWN and carries the
            // exception message.
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("交易结果未知:%s。", "IndividualPayImpl_13","ebg-aqap-banks-hxb-dc", new Object[0]),e.getMessage()),
                    "",
                    "");
        }
        // The payments were updated in place, so the response wraps the request's own list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
