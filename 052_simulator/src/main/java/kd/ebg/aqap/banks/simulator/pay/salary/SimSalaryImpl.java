/*
 * Simulates a salary batch whose amounts are locked together against a single payer account. doBiz
 * rejects the whole batch if any payer or payee account starts with F. Otherwise it asks
 * QueryUtil.tx to lock the amounts and marks every entry submitted. Marks left on individual
 * entries are read later by SimQryPaymentImpl, which settles each entry on its own.
 */
package kd.ebg.aqap.banks.simulator.pay.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.simulator.pay.SimQryPaymentImpl;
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
 * @Description: 工资发放 实现类
 * @ProjectName: ebg
 **/
public class SimSalaryImpl extends AbstractPayImpl implements IPay {

    public int getBatchSize() {
        return 10;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return SimQryPaymentImpl.class;//使用实时查询
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        try {
            // The first F-prefixed account throws. The catch then writes that message into the
            // "fail" field of every entry, not just the one that failed.
            for (PaymentInfo paymentInfo : paymentInfos) {
            	if (paymentInfo.getAccNo().startsWith("F")) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("F 失败付款账户,交易失败！", 
                            "SimSalaryImpl_0","ebg-aqap-banks-simulator", new Object[0]));
                }
                if (paymentInfo.getIncomeAccNo().startsWith("F")) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("F 失败收款账户,交易失败！", 
                            "SimSalaryImpl_1","ebg-aqap-banks-simulator", new Object[0]));
                }
            }
            /**
             * 锁定付款账户的金额
             */
              QueryUtil.tx(paymentInfos);
              // Entries that QueryUtil.tx marked as QF-failed or U-unknown are still set to
              // submitted here; their marks decide the outcome at query time.
              EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", ResManager.loadKDString("提交成功", 
                      "SimSalaryImpl_2","ebg-aqap-banks-simulator", new Object[0]), "");
        } catch (Exception e) {
            PaymentInfoSysFiled.set(paymentInfos, "fail", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        // Reached only when no exception escaped, after every state has been set.
        PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos);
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
    //匹配工资业务
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only the salary sub-business type is routed here, compared case-insensitively.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
