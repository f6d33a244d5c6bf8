/*
 * Simulates one real-time payment against the account book kept by QueryUtil, for both ordinary
 * and fund-allocation payments. doBiz reads account-number prefixes to pick an outcome: F fails at
 * once, U is marked unknown, and anything else locks the amount through QueryUtil.tx and is marked
 * submitted. The system fields "fail" and "unknown" carry the outcome to SimQryPaymentImpl, which
 * reads them later to report the final state, so both classes must use the same field names.
 */
package kd.ebg.aqap.banks.simulator.pay;

import java.security.SecureRandom;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.simulator.utils.QueryUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * @Description: 实时付款：普通 | 资金归集 都使用这个实现类
 * @ProjectName: ebg
 **/
public class SimPaymentImpl extends AbstractPayImpl implements IPay {

    public int getBatchSize() {
        return 0;
    }

    /**
     * Submitted payments are resolved later by SimQryPaymentImpl, which either settles the locked
     * amount or reports the recorded mark.
     */
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SimQryPaymentImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment in the request is checked and moved, although the states below
        // are set on the whole list.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        try {
            // Throwing here lands in the catch below, which writes the message into the "fail"
            // field before rethrowing.
            if (paymentInfo.getAccNo().startsWith("F")) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("存在 F 失败付款账户,交易失败！", 
                   "SimPaymentImpl_0","ebg-aqap-banks-simulator", new Object[0]));
            }
            if (paymentInfo.getIncomeAccNo().startsWith("F")) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("存在 F 失败收款账户,交易失败！", 
                    "SimPaymentImpl_1","ebg-aqap-banks-simulator", new Object[0]));
            }
            if (paymentInfo.getAccNo().startsWith("U") || paymentInfo.getIncomeAccNo().startsWith("U")) {
                PaymentInfoSysFiled.set(paymentInfo, "unknown", ResManager.loadKDString("U 交易未知", 
                   "SimPaymentImpl_2","ebg-aqap-banks-simulator", new Object[0]));
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", ResManager.loadKDString("U 交易未知", 
                   "SimPaymentImpl_2","ebg-aqap-banks-simulator", new Object[0]));
            } else {
                // For a payer or payee starting with QF this sets "fail" and returns null, so the
                // payment still shows as submitted here and becomes FAIL at query time.
                // Insufficient available balance throws instead.
                QueryUtil.tx(paymentInfo, "pay");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", "", "");
                PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos);
            }
            //随机等待 1~3 秒
            SecureRandom sr = new SecureRandom();
            // nextInt(2000) yields 0 to 1999, so the pause lasts 1000 to 2999 ms.
            int time = sr.nextInt(2000) + 1000;
            Thread.sleep(time);
        } catch (Exception e) {
            PaymentInfoSysFiled.set(paymentInfo, "fail", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(paymentInfos);

    }

    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both sub-business types are compared case-insensitively.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) || "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
