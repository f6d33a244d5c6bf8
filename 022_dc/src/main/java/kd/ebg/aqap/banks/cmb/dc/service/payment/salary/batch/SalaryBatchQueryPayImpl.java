/*
 * Queries the result of payments sent by SalaryBatchPayImpl, one payment per request. A payment
 * with the REQNUBR system field goes to the batch detail query. Otherwise the query uses business
 * code N03010 and the reference from getYurRefDefaultBankBatchSeqID. pack and parse branch on the
 * same test, so each reply is read by the parser matching its request.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayPacker;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayParser;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SalaryBatchQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        // 请在此处填写银行开发者的中文姓名,用中英分号隔开
        return "";
    }

    @Override
    public String getBizCode() {
        return "GetAgentInfo";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代发工资的支付结果", "SalaryBatchQueryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Picks payments only by the recorded implementation class name, so only those sent by
        // SalaryBatchPayImpl are queried here.
        return paymentInfo.getImplClassName().equalsIgnoreCase(SalaryBatchPayImpl.class.getName());
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // REQNUBR decides between the batch detail query and the query by business code and
        // reference. parse repeats this test and must stay in step with it.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(paymentInfos.get(0), "REQNUBR"))) {
            return CMB_DC_QueryPayPacker.packQueryBatchIndividualDetail(paymentInfos);
        } else {
            PaymentInfo paymentInfo = paymentInfos.get(0);
            String buscod = "N03010";
            return CMB_DC_QueryPayPacker.packQueryIndividulPay(paymentInfos, buscod, PaymentUtil.getYurRefDefaultBankBatchSeqID(paymentInfo));
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Mirrors the branch in pack, so a batch detail reply goes to
        // parseQueryBatchIndividualDetail and the other reply to parseQueryIndividualPay.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(paymentInfos.get(0), "REQNUBR"))) {
            CMB_DC_QueryPayParser.parseQueryBatchIndividualDetail(paymentInfos, responseStr);
        } else {
            CMB_DC_QueryPayParser.parseQueryIndividualPay(paymentInfos, responseStr);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}
