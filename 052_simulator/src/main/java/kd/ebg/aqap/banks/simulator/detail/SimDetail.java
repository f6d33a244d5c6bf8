/*
 * Builds detail rows from stored payments rather than from a bank message. doBiz calls
 * transactions twice, once with the account as payer and once as payee, and joins the lists with
 * debit rows first. transactions keeps payments in SUCCESS state whose insert date lies between
 * the request's start and end dates, both inclusive. It turns each such payment into a one-sided
 * row.
 */
package kd.ebg.aqap.banks.simulator.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.banks.simulator.utils.QueryUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Today's and history details of the simulator bank: its transactions are the settled payments,
 * a debit on the payer's account and a credit on the payee's, dated by their submission.
 */
public class SimDetail extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        String accNo = request.getAcnt().getAccNo();
        List<DetailInfo> details = new ArrayList<>(8);
        details.addAll(transactions(request, "acc_no", accNo, true));
        details.addAll(transactions(request, "income_acc_no", accNo, false));
        return new EBBankDetailResponse(details);
    }

    private List<DetailInfo> transactions(BankDetailRequest request, String side, String accNo, boolean debit) {
        List<DetailInfo> details = new ArrayList<>(8);
        // The side argument names the column matched against the account; only SUCCESS payments
        // pass, so submitted or failed ones give no rows.
        QFilter filter = new QFilter(side, "=", accNo).and(new QFilter("status_id", "=", PaymentState.SUCCESS.getId()));
        for (PaymentInfo payment : QueryUtil.queryPayments(filter)) {
            LocalDate day = payment.getInsertTime() == null ? null : payment.getInsertTime().toLocalDate();
            // Payments without an insert time are skipped; one inserted on the end date is kept
            // because isBefore and isAfter are strict.
            if (day == null || day.isBefore(request.getStartDate()) || day.isAfter(request.getEndDate())) {
                continue;
            }
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(accNo);
            detail.setCurrency(payment.getCurrency());
            detail.setTransDate(day);
            detail.setTransTime(payment.getInsertTime());
            detail.setDebitAmount(debit ? payment.getAmount() : BigDecimal.ZERO);
            detail.setCreditAmount(debit ? BigDecimal.ZERO : payment.getAmount());
            // The opposite party is the payee on a debit row and the payer on a credit row.
            detail.setOppAccNo(debit ? payment.getIncomeAccNo() : payment.getAccNo());
            detail.setOppAccName(debit ? payment.getIncomeAccName() : payment.getAccName());
            detail.setExplanation(payment.getExplanation());
            // The suffix gives the payer's and payee's rows of one payment different numbers, e.g.
            // detail id D123 yields D123-D and D123-C.
            detail.setBankDetailNo(payment.getDetailSeqID() + (debit ? "-D" : "-C"));
            details.add(detail);
        }
        return details;
    }

    @Override
    public String pack(BankDetailRequest request) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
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
