/*
 * Splits the requested days at today. Days before today go to one IHisDetail call over the whole
 * past range, today goes to one IDetail call, and the two lists are joined with the past first.
 * Each transaction is tagged with whether it is history, the context's bank login and version, and
 * an ISO currency. Both dates default to today, so an empty body asks only for today.
 */
package kd.ebg.aqap.business.detail.method;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.common.BusinessMethods;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Key "detail": the transactions of the header's account. Past days come from the bank's
 * IHisDetail service, today from its IDetail service (reversed when the bank lists today newest
 * first).
 */
public class DetailMethod extends EBServiceMethod<DetailRequest, DetailResponse> {

    private static final String RES = "ebg-aqap-framework";

    @Override
    public DetailResponse executeClientRequest(DetailRequest request, EBContext context) {
        DetailRequest.Body body = request.getBody() == null ? new DetailRequest.Body() : request.getBody();
        // Only the first account the header resolves to is used.
        BankAcnt acnt = BusinessMethods.accounts(request.getHeader(), null, context).get(0);
        // Today is the server's local date.
        LocalDate today = LocalDate.now();
        LocalDate start = body.getStartDate() == null ? today : body.getStartDate();
        LocalDate end = body.getEndDate() == null ? today : body.getEndDate();
        if (start.isAfter(end)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("开始日期晚于结束日期。", "DetailMethod_0", RES));
        }
        BankVersion bank = BankServices.bank(context);
        List<DetailInfo> details = new ArrayList<>(16);
        // Suppose today is the 10th, with a start on the 5th and an end on the 12th: history
        // covers the 5th to the 9th, then today is asked for, and the 11th and 12th are not asked
        // for at all.
        LocalDate hisEnd = end.isBefore(today) ? end : today.minusDays(1);
        // Skipped when the range starts today or later.
        if (!start.isAfter(hisEnd)) {
            BankDetailRequest bankRequest = bankRequest(request, acnt, start, hisEnd);
            details.addAll(mark(BankServices.pick(bank, IHisDetail.class, bankRequest).hisDetail(bankRequest), context, true));
        }
        // Runs only when the range includes today.
        if (!end.isBefore(today) && !start.isAfter(today)) {
            BankDetailRequest bankRequest = bankRequest(request, acnt, today, today);
            IDetail service = BankServices.pick(bank, IDetail.class, bankRequest);
            List<DetailInfo> todays = mark(service.detail(bankRequest), context, false);
            // Only today's list is reversed, and only for classes extending AbstractDetailImpl
            // that say they list today newest first.
            if (service instanceof AbstractDetailImpl && ((AbstractDetailImpl) service).isTodayDetailReverse()) {
                Collections.reverse(todays);
            }
            details.addAll(todays);
        }
        DetailResponse response = new DetailResponse();
        response.getBody().setDetails(details);
        return response;
    }

    private static BankDetailRequest bankRequest(DetailRequest request, BankAcnt acnt, LocalDate start, LocalDate end) {
        BankDetailRequest bankRequest = new BankDetailRequest();
        // The header carries the account and the currency BusinessMethods.currency picks for it.
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), acnt, BusinessMethods.currency(request.getHeader(), acnt)));
        bankRequest.setStartDate(start);
        bankRequest.setEndDate(end);
        return bankRequest;
    }

    /**
     * Copies the list so that reversing does not reorder the bank response's own list; the
     * DetailInfo objects are shared and changed in place. A null response or list gives an empty
     * list.
     */
    private static List<DetailInfo> mark(EBBankDetailResponse response, EBContext context, boolean history) {
        if (response == null || response.getDetails() == null) {
            return new ArrayList<>(0);
        }
        List<DetailInfo> details = new ArrayList<>(response.getDetails());
        for (DetailInfo detail : details) {
            detail.setHistory(history);
            detail.setBankLoginID(context.getBankLoginID());
            detail.setBankVersionID(context.getBankVersionID());
            detail.setCurrency(CurrencyUtils.convert2Iso(detail.getCurrency()));
        }
        return details;
    }
}
