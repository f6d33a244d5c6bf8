/*
 * Queries the outcome of a bulk over the API channel. pack sends only the first payment's batch
 * serial, and doBiz posts it to the URI held in the queryPayURI parameter. parse lets
 * HsblMessages.states set each payment from its row in the answer.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * 批量付款结果查询 through the bank's API (queryPayURI), by batchReference: the status of each payment.
 */
public class BulkQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, HsblMessages.postApi(HsblMetaDataImpl.queryPayURI, pack(request)));
    }

    @Override
    public int getBatchSize() {
        // Up to 500 payments are queried per request, the same size as a bulk payment.
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        return HsblMessages.bulkStatusRequest(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // This is a query, not a submission, so a refused or null answer leaves the payments
        // UNKNOWN instead of failing them.
        HsblMessages.states(request.getPaymentInfos(), response, false);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "payments/status";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("API批量付款结果查询", "BulkQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
