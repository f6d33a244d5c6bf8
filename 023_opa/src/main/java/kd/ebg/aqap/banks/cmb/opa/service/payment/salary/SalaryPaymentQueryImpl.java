/*
 * Query service for salary batch results that pairs QueryPayPacker, which builds the request, with
 * QueryPayParser, which updates the payments from the reply. doBiz runs pack, PostUtil.sendMsg and
 * parse in order and rewraps any exception as a service exception. parse updates the payment infos
 * in place and returns a response over the same list.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class SalaryPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    /**
     * QueryPayParser keeps only a logger field, so reusing it across calls carries no per-request
     * state.
     */
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser receives the array form of the payments, and the response is built from the
        // list form of the same request.
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTAGCINY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代发工资经办结果", "SalaryPaymentQueryImpl_0", "ebg-aqap-banks-cmb-opa",
                new Object[0]);
    }

}
