/*
 * Picks the pay implementation for each payment and records its class name on the payment, then
 * adds the route trace. Salary is checked first, so a salary payment is always sent to
 * SalaryPayImpl and marked as individual, whatever its merge or same-bank flags are. Other "pay"
 * payments go to the batch file when merged, and otherwise to the same-bank or the other-bank
 * single transfer. Any other sub business type stops with a service exception.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.payment.batch.TransferBatchImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.otherbank.TransferOtherBankImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.samebank.TransferSameBankImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 桂林银行直连付款预处理: salary goes to the salary file, merged payments to the batch file, the
 * rest to the same-bank or other-bank single transfer.
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    public void appendData(PaymentInfo paymentInfo) {
        // The choice is stored on the payment itself by setImplClassName, so the returned
        // BusiImplInfo is not read here; the route trace is set only after the class name is in
        // place.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        if (isPay_for_salary(paymentInfo)) {
            paymentInfo.setIndividual(true);
            setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
        } else if (isPay(paymentInfo)) {
            // Merge is tested before same bank, so a merged payment to a same-bank payee still
            // goes into the batch file.
            if (isMerge(paymentInfo)) {
                setImplClassName(paymentInfo, TransferBatchImpl.class.getName());
            } else if (isSameBank(paymentInfo)) {
                setImplClassName(paymentInfo, TransferSameBankImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, TransferOtherBankImpl.class.getName());
            }
        } else {
            // Reached for any sub business type that is neither salary nor pay; the message
            // carries that type so the wrong value can be seen.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "未实现该种业务类型%s, 请检查该业务类型是否正确。", "PretreatmentImpl_0", "ebg-aqap-banks-glb-dc",
                    new Object[0]), paymentInfo.getSubBizType()));
        }
        // The returned object carries nothing; the route lives in the class name set on the
        // payment above.
        return new BusiImplInfo();
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
