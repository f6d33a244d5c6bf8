/*
 * Selects and sends CostReimbGroup payments to individuals from company subsidiary accounts at the
 * same bank. match decides which payments this class takes, and pack and parse delegate to this
 * package's PayPacker and PayParser. configFactory sets the endpoint from Packer.getURL, and
 * defaultQueryClass names this package's QueryPayImpl for status checks. Batch size is one because
 * PayPacker rejects more.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 操作子公司账户单笔费用报销(CostReimbGroup)
 */
public class PaymentImpl extends AbstractPayImpl {

    public PaymentImpl() throws EBServiceException {
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "CostReimbGroup";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("不修改", "PaymentImpl_6", "ebg-aqap-banks-cmbc-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Salary payments, whether typed pay_for_salary or typed pay with UseConvertor.isSalary
        // true, are marked individual before the bank and subsidiary-account checks, so the flag
        // stays set even when match returns false.
        String subBizType = paymentInfo.getSubBizType();
        if ("pay_for_salary".equalsIgnoreCase(subBizType)) {
            paymentInfo.setIndividual(true);
            return paymentInfo.is2SameBank() && BankBusinessConfig.isCompanySubAc(paymentInfo.getAccNo());
        } else if ("pay".equalsIgnoreCase(subBizType) && UseConvertor.isSalary(paymentInfo)) {
            paymentInfo.setIndividual(true);
            return paymentInfo.is2SameBank() && BankBusinessConfig.isCompanySubAc(paymentInfo.getAccNo());
        }
        // Other pay items qualify only if they are neither salary nor transfer, do not come from a
        // virtual account, go to an individual, online pay is off and the payee is at the same
        // bank from a subsidiary account. Any other subBizType returns false.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                && !UseConvertor.isSalary(paymentInfo)
                && !UseConvertor.isTransfer(paymentInfo)
                && !BankBusinessConfig.isVirtualAccount(paymentInfo.getAccNo())         //排除虚拟账户
                && paymentInfo.is2Individual()
                && !BankBusinessConfig.isUseOnlinePay()
                && paymentInfo.is2SameBank()
                && BankBusinessConfig.isCompanySubAc(paymentInfo.getAccNo());
    }

    @Override
    public String pack(BankPayRequest request) {
        return PayPacker.packPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return PayParser.parsePay(request.getPaymentInfoAsArray(), responseStr);
    }
}
