/*
 * Asks the bank about each transfer separately. prepare fills blanks as it does for a transfer, a
 * per-transfer bank request picks the IQueryCurAndFixed class, and call sends it with submitted
 * set, so any failure leaves the transfer unknown rather than failed.
 */
package kd.ebg.aqap.business.currentandfixed.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.common.BusinessMethods;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "queryCurrentAndFixed": the states of the transfers the request carries back (with the
 * values the bank gave on submission), from the bank's IQueryCurAndFixed class, one transfer per
 * call.
 */
public class QueryCurAndFixedMethod extends EBServiceMethod<CurAndFixedRequest, CurAndFixedResponse> {

    @Override
    public CurAndFixedResponse executeClientRequest(CurAndFixedRequest request, EBContext context) {
        BankVersion bank = BankServices.bank(context);
        List<CurAndFixedInfo> infos = CurAndFixedMethods.prepare(request, context, null);
        // There is no grouping by kind here, so details keep the order of the request's transfers.
        List<CurAndFixedInfo> details = new ArrayList<>(infos.size());
        // Slices of one let each transfer match a different query class.
        for (List<CurAndFixedInfo> one : BusinessMethods.split(infos, 1)) {
            BankCurAndFixedRequest probe = CurAndFixedMethods.request(request, context, one);
            IQueryCurAndFixed service = BankServices.pick(bank, IQueryCurAndFixed.class, probe);
            details.addAll(CurAndFixedMethods.call(one, request, context, service::queryCurrentAndFixed, true));
        }
        CurAndFixedResponse response = new CurAndFixedResponse();
        response.getBody().setBatchSeqId(request.getBody().getBatchSeqId());
        response.getBody().setDetails(details);
        return response;
    }
}
