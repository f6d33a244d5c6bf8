// Service classes of the framework tests' bank registrations; not a bank connector.
package kd.ebg.aqap.banks.fwtest;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public final class FwServices {

    /**
     * The steps the balance service went through, in order (the test server adds "server").
     */
    public static final List<String> STEPS = Collections.synchronizedList(new ArrayList<>());

    private FwServices() {
    }

    /**
     * Sends "BAL|accNo" to /bal; the answer "OK|amount" is the balance, "ERR|text" a refusal.
     */
    public static class Balance extends AbstractBalanceImpl implements IBalance {

        @Override
        public String pack(BankBalanceRequest request) {
            // STEPS is static and shared by every Balance instance and the test server's handler
            // thread, so entries pile up across calls until a caller clears it; the add order
            // records the template's call order.
            STEPS.add("pack");
            // The request body is the account number behind a fixed prefix, e.g. account 6200001
            // gives "BAL|6200001", and the loopback server strips that prefix again.
            return "BAL|" + request.getAcnt().getAccNo();
        }

        @Override
        public void configFactory(ConnectionFactory factory) {
            STEPS.add("configFactory");
            // These settings go into the factory the template opens the connection with; the
            // loopback server answers "OK" only when X-Fw is "1" and the account starts with "62".
            factory.setUri("/bal");
            factory.setHttpHeader("X-Fw", "1");
        }

        @Override
        public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
            STEPS.add("parse");
            // The pipe is escaped because split takes a regex: "OK|7.50" gives ["OK", "7.50"]; an
            // answer with no pipe has only parts[0], and reading parts[1] then throws an index
            // exception.
            String[] parts = response.split("\\|");
            // Any first part other than "OK" counts as a refusal, so "ERR|no such account" becomes
            // "bank refused: no such account".
            if (!"OK".equals(parts[0])) {
                throw EBExceiptionUtil.serviceException("bank refused: " + parts[1]);
            }
            BalanceInfo info = new BalanceInfo();
            info.setBankAcnt(request.getAcnt());
            // new BigDecimal keeps the bank's scale, so "7.50" stays 7.50 and prints as "7.50"; a
            // non-numeric amount throws NumberFormatException.
            info.setCurrentBalance(new BigDecimal(parts[1]));
            // The balance time is when parsing ran, not a time sent by the bank.
            info.setBalanceDateTime(LocalDateTime.now());
            return new EBBankBalanceResponse(new ArrayList<>(Collections.singletonList(info)));
        }

        /**
         * Developer, business code and description are null in every test service here.
         */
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
    }

    /**
     * Takes "pay"; marks its payments submitted with its own name as the bank's message.
     */
    public static class Pay extends AbstractPayImpl {

        @Override
        public EBBankPayResponse doBiz(BankPayRequest request) {
            // Every payment of the request gets SUBMITED and the bank message "<runtime simple
            // name>:<count>", so two Pay payments read "Pay:2" and a subclass reports its own
            // name, e.g. "SalaryPay:1".
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED, "", "",
                    getClass().getSimpleName() + ":" + request.getPaymentInfos().size());
            // The same PaymentInfo objects go back, now updated in place.
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        @Override
        public boolean match(PaymentInfo paymentInfo) {
            // The literal comes first, so a null subtype simply does not match.
            return "pay".equals(paymentInfo.getSubBizType());
        }

        @Override
        public int getBatchSize() {
            // The routing test's two "pay" payments come back in one call as "Pay:2".
            return 2;
        }

        @Override
        public Class<? extends IQueryPay> defaultQueryClass() {
            // The framework stores this class name on each payment, and queryPay later runs it;
            // SalaryPay inherits it.
            return QueryPay.class;
        }

        @Override
        public String pack(BankPayRequest request) {
            return null;
        }

        @Override
        public EBBankPayResponse parse(BankPayRequest request, String response) {
            return null;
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
    }

    /**
     * Takes "pay_for_salary".
     */
    public static class SalaryPay extends Pay {

        @Override
        public boolean match(PaymentInfo paymentInfo) {
            // Only the match rule changes; doBiz, batch size and query class come from Pay.
            return "pay_for_salary".equals(paymentInfo.getSubBizType());
        }
    }

    /**
     * Reports every payment a success.
     */
    public static class QueryPay extends AbstractQueryPayImpl {

        @Override
        public EBBankPayResponse doBiz(BankPayRequest request) {
            // Every payment in the request is set to SUCCESS with empty messages, whatever its
            // earlier state, without contacting a bank.
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUCCESS, "", "", "");
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        @Override
        public int getBatchSize() {
            return 0;
        }

        @Override
        public String pack(BankPayRequest request) {
            return null;
        }

        @Override
        public EBBankPayResponse parse(BankPayRequest request, String response) {
            return null;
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
    }

    /**
     * Routes a payment above 100 to SalaryPay, any other to Pay, whatever its kind.
     */
    public static class Pretreatment extends PretreatmentTrace implements IPretreat {

        @Override
        public void appendData(PaymentInfo paymentInfo) {
            // compareTo > 0 is strictly above 100: 500 goes to SalaryPay, while 100 and 5 go to
            // Pay; the subtype is ignored, and a null amount throws NullPointerException.
            setImplClassName(paymentInfo, paymentInfo.getAmount().compareTo(new BigDecimal(100)) > 0
                    ? SalaryPay.class.getName() : Pay.class.getName());
            setPayRouteTrace(paymentInfo);
        }

        @Override
        public EBBankPayResponse doBiz(BankPayRequest request) {
            return null;
        }

        @Override
        public boolean match(PaymentInfo paymentInfo) {
            // Returning true puts every payment of the bank through this pretreatment.
            return true;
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
    }
}
