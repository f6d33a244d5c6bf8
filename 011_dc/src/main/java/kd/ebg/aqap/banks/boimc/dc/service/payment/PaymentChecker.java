/*
 * Validates a payment list before sending and throws a localized service exception at the first
 * problem. It rejects a null or empty list, more than one payment, and a payment missing the payee
 * account number, payee name or amount.
 */
package kd.ebg.aqap.banks.boimc.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentChecker {

    /**
     * 付款前检查单据必录字段
     */
    public void check4Payment(List<PaymentInfo> paymentInfos) throws EBServiceException {
        // Null and empty lists are rejected first, so the size and get(0) calls below cannot fail.
        if (paymentInfos == null || paymentInfos.size() == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少付款信息", "PaymentChecker_0", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
        //只支持了单笔支付
        if (paymentInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持批量支付。", "PaymentChecker_1", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
        // The checks stop at the first failure, so a payment missing both account and name reports
        // only the account.
        if (StringUtils.isEmpty(paymentInfos.get(0).getIncomeAccNo())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方账号不能为空。", "PaymentChecker_2", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
        if (StringUtils.isEmpty(paymentInfos.get(0).getIncomeAccName())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("收款方户名不能为空。", "PaymentChecker_3", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
        // The amount is only checked for null; a zero or negative amount passes.
        if (paymentInfos.get(0).getAmount() == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易金额不能为空。", "PaymentChecker_4", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
    }
}
