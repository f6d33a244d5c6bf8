/*
 * Asks the bank for the result of a transfer submitted by CompanyPayImpl and updates payment
 * states from the reply. pack sends the first payment's bank reference ID, the journal number
 * CompanyPayImpl stored, as OLDGobalSeq under a root with business code 10000003. It refuses to
 * build a request when that ID is empty. parse maps Body State values to SUCCESS, SUBMITED, FAIL
 * or UNKNOWN, and treats any non-success response code as UNKNOWN rather than FAIL.
 */
package kd.ebg.aqap.banks.gzc.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Packer;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPayQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // One payment per query, matching pack's use of the first list element only.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfoList.get(0);
        // Unlike the payment request, this root carries only the business code and no batch
        // sequence ID.
        Element root = GZC_DC_Packer.packRoot(getBizCode());
        Element Body = JDomUtils.addChild(root, "Body");
        // Without the bank reference the query cannot identify the payment. It throws a
        // pay-unknown exception instead of sending an empty OLDGobalSeq.
        if (StringUtils.isEmpty(paymentInfo.getBankRefID())) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("查询银行流水号为空,无法同步付款状态,请联系银行确定付款状态"
                    ,"CompanyPayQueryImpl_7", "ebg-aqap-banks-gzc-dc", new Object[]{}));
        }
        JDomUtils.addChild(Body, "OLDGobalSeq", paymentInfo.getBankRefID());

        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String xmlStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(xmlStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = GZC_DC_Parser.parseINFO(root);
        Element Body = root.getChild("Body");
        // Defaulting to "" lets a reply without Body reach the UNKNOWN branches instead of
        // dereferencing null.
        String State = "";
        if (Body != null) {
            State = Body.getChildTextTrim("State");
        }
        if ("00000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            // Here State "0" means SUCCESS, whereas the same value only kept a payment SUBMITED at
            // submission.
            if ("0".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CompanyPayQueryImpl_0"
                        , "ebg-aqap-banks-gzc-dc", new Object[]{}), State,  ResManager.loadKDString("交易成功", "CompanyPayQueryImpl_0"
                        , "ebg-aqap-banks-gzc-dc", new Object[]{}));
            } else if ("2".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPayQueryImpl_1"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}), State,  ResManager.loadKDString("待银行审核","CompanyPayQueryImpl_2"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}));
            } else if ("1".equalsIgnoreCase(State)) {
                // State "1" is the only query result that fails the payment.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyPayQueryImpl_3"
                        , "ebg-aqap-banks-gzc-dc", new Object[]{}), State, ResManager.loadKDString("交易失败", "CompanyPayQueryImpl_3"
                        , "ebg-aqap-banks-gzc-dc", new Object[]{}));
            } else if ("3".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,  ResManager.loadKDString("银行处理中","CompanyPayQueryImpl_1"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}), State, ResManager.loadKDString("银行已受理，正在处理中。","CompanyPayQueryImpl_4"
                        , "ebg-aqap-banks-gzc-dc", new Object[]{}));
            } else {
                // Unrecognised states become UNKNOWN here, whereas the payment parse keeps them
                // SUBMITED.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,  ResManager.loadKDString("交易结果未知","CompanyPayQueryImpl_5"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}), State,  ResManager.loadKDString("交易结果未知","CompanyPayQueryImpl_5"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}));
            }

        } else {
            // A non-success response code never fails the payment from a query; it only marks the
            // result unknown, whatever the code.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,  ResManager.loadKDString("交易结果未知","CompanyPayQueryImpl_5"
                    , "ebg-aqap-banks-gzc-dc", new Object[]{}), State, ResManager.loadKDString("交易结果未知","CompanyPayQueryImpl_5"
                    , "ebg-aqap-banks-gzc-dc", new Object[]{}));
        }
        // Returns the same PaymentInfo objects whose states were just set.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "10000003";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Accepts every payment; no sub-business-type filtering is done here.
        return true;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账交易结果查询", "CompanyPayQueryImpl_6"
                , "ebg-aqap-banks-gzc-dc", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The XML Content-Type header is added after the base factory configuration has run.
        factory.setHttpHeader("Content-Type", "application/xml;charset=utf-8");
    }
}
