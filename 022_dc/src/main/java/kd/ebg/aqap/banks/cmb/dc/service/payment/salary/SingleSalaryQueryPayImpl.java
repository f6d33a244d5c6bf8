/*
 * Queries the result of payments sent by SingleSalaryPayImpl, one payment per request. When the
 * payment carries the REQNUBR system field, the detail query is packed and parsed. Otherwise the
 * query is by business code N03010 and the reference from getYurRefDefaultBankBatchSeqID. pack and
 * parse make the same REQNUBR test, so each reply goes to the parser that matches the request that
 * produced it.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.salary;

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

public class SingleSalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // Only one payment per query, so the get(0) calls below read the only payment in the
        // request.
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
        return ResManager.loadKDString("查询代发工资的支付结果", "SingleSalaryQueryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Selection depends only on the recorded implementation class name, so only payments sent
        // by SingleSalaryPayImpl are queried here.
        return paymentInfo.getImplClassName().equalsIgnoreCase(SingleSalaryPayImpl.class.getName());
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The presence of REQNUBR decides the query type. The same test in parse must stay in step
        // with this one.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(paymentInfo, "REQNUBR"))) {
            return CMB_DC_QueryPayPacker.packQueryIndividualDetail(paymentInfos);
        } else {
            String buscod = "N03010";
            return CMB_DC_QueryPayPacker.packQueryIndividulPay(paymentInfos, buscod, PaymentUtil.getYurRefDefaultBankBatchSeqID(paymentInfo));
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // Mirrors the branch in pack, so a detail reply is never read by the plain-result parser
        // or the other way round.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(paymentInfo, "REQNUBR"))) {
            CMB_DC_QueryPayParser.parseQueryIndividualDetail(request.getPaymentInfos(), responseStr);
        } else {
            CMB_DC_QueryPayParser.parseQueryIndividualPay(request.getPaymentInfos(), responseStr);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
