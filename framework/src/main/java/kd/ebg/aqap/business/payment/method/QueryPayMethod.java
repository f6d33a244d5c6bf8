/*
 * Refreshes payment states from the bank. The request must name a batch or detail serial numbers.
 * The kept payments that are not SUCCESS or FAIL are grouped by query class, bank batch number and
 * payer account. Each group is cut by the query class's batch size and passed to
 * IQueryPay.queryPay, which updates the payments in place. Each part is saved whether or not the
 * query failed, and all the payments found are returned.
 */
package kd.ebg.aqap.business.payment.method;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.common.BusinessMethods;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Key "queryPay": the states of payments submitted earlier. The kept payments of the batch (or
 * of the detail serial numbers given) that are not yet final go to the query class kept with
 * them, in queries of its batch size; the new states are kept and returned with the final ones.
 */
public class QueryPayMethod extends EBServiceMethod<QueryPayRequest, PayResponse> {

    private static final String RES = "ebg-aqap-framework";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayMethod.class);

    @Override
    public PayResponse executeClientRequest(QueryPayRequest request, EBContext context) {
        // A missing body is treated as empty, so it fails the check below with the usual message.
        QueryPayRequest.Body body = request.getBody() == null ? new QueryPayRequest.Body() : request.getBody();
        if ((body.getBatchSeqId() == null || body.getBatchSeqId().trim().isEmpty())
                && (body.getDetailSeqIds() == null || body.getDetailSeqIds().isEmpty())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求未指定付款批次号或明细号。", "QueryPayMethod_0", RES));
        }
        // The lookup is limited to the context's customer, so another customer's payments are
        // never found.
        List<PaymentInfo> infos = PaymentInfoRepository.find(context.getCustomID(), body.getBatchSeqId(), body.getDetailSeqIds());
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("没有找到批次号%1$s的付款%2$s。",
                    "QueryPayMethod_1", RES), body.getBatchSeqId(), body.getDetailSeqIds()));
        }
        BankVersion bank = BankServices.bank(context);
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>(4);
        for (PaymentInfo info : infos) {
            // SUCCESS and FAIL are never queried again. UNKNOWN, SUBMITED and stateless payments
            // are.
            if (!PaymentStates.isFinal(info)) {
                // For example, query class Q, bank batch B1 and account 6222 give "Q|B1|6222".
                // Payments of one bank package share a query.
                String key = info.getQueryImplClassName() + "|" + info.getBankBatchSeqID() + "|" + info.getAccNo();
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(info);
            }
        }
        for (List<PaymentInfo> group : groups.values()) {
            // The first payment stands for the group, because the key guarantees they all share
            // the query class name.
            IQueryPay service = service(bank, group.get(0));
            for (List<PaymentInfo> part : BusinessMethods.split(group, service.getBatchSize())) {
                query(service, part, request, context);
            }
        }
        PayResponse response = new PayResponse();
        response.getBody().setPaymentInfos(infos);
        return response;
    }

    private static IQueryPay service(BankVersion bank, PaymentInfo info) {
        String name = info.getQueryImplClassName();
        // The literal text "null" is also treated as no class, and the bank's matching IQueryPay
        // is picked instead.
        if (name == null || name.trim().isEmpty() || "null".equals(name)) {
            return BankServices.pick(bank, IQueryPay.class, info);
        }
        return BankServices.newInstance(name, IQueryPay.class);
    }

    private static void query(IQueryPay service, List<PaymentInfo> part, QueryPayRequest request, EBContext context) {
        BankPayRequest bankRequest = new BankPayRequest(part);
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), part.get(0).getCurrency()));
        // Reset before each call so the state rules in PaymentStates see only this query's
        // progress.
        PaymentStates.resetCall(context);
        try {
            service.queryPay(bankRequest);
        } catch (Throwable t) {
            logger.error("付款状态查询失败", t);
            String code = t instanceof EBBaseException ? ((EBBaseException) t).getErrorCode() : null;
            // Only an explicit payFail or payUnknown changes the state. Any other error keeps the
            // payment's state and records just the message, so the next query can try again.
            if ("payFail".equals(code) || "payUnknown".equals(code)) {
                PaymentStates.failed(part, t, context);
            } else {
                String msg = t.getMessage() == null ? t.toString() : t.getMessage();
                for (PaymentInfo info : part) {
                    info.setStatusMsg(msg);
                    info.setErrorMsg(msg);
                }
            }
        }
        // Saved in both cases, so the new states or the error message are kept.
        PaymentInfoRepository.save(part);
    }
}
