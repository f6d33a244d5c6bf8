/*
 * Shared loop of the reconciliation methods: the given bank call runs once per detail in request
 * order, and the results are gathered into one response. A non-null answer replaces its detail,
 * while a null answer keeps the detail as sent. A RuntimeException from one call is logged and
 * marks that detail UNKNOWN with the exception's message. The loop then goes on to the next
 * detail.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * One bank call per reconciliation; a failed call leaves that reconciliation unknown with the
 * failure's message and the others go on.
 */
final class ReconciliationMethods {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationMethods.class);

    private ReconciliationMethods() {
    }

    static BalanceReconciliationResponse each(BalanceReconciliationRequest request,
                                              Function<BalanceReconciliationDetail, BalanceReconciliationDetail> bankCall) {
        List<BalanceReconciliationDetail> details = new ArrayList<>(0);
        // A null body or detail list yields a response with an empty list rather than an error.
        if (request.getBody() != null && request.getBody().getDetails() != null) {
            for (BalanceReconciliationDetail detail : request.getBody().getDetails()) {
                try {
                    BalanceReconciliationDetail answered = bankCall.apply(detail);
                    // One result per detail in the same order, so callers can pair results with
                    // requests by position.
                    details.add(answered == null ? detail : answered);
                } catch (RuntimeException e) {
                    logger.error("余额对账银行调用失败", e);
                    // The bank status is set empty; the exception's message goes to both statusMsg
                    // and bankMsg.
                    ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN, "",
                            e.getMessage());
                    details.add(detail);
                }
            }
        }
        BalanceReconciliationResponse response = new BalanceReconciliationResponse();
        response.getBody().setDetails(details);
        return response;
    }
}
