/*
 * Asks the bank for the status of one outward cross-border remittance and maps the reply onto the
 * matching PaymentInfo. The framework calls configFactory to point the connection at the
 * securities endpoint, pack to build a request keyed by the payment's detail sequence id, and
 * parse to turn the response into payment states. pack reads only the first PaymentInfo and parse
 * only the first CONTENT entry, so each request covers one payment, and getBatchSize returns 1 to
 * match.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.oversea;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Description 本行跨境汇出汇款查询
 *
 */
public class QueryOverseaPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        Element outwardremitquerytrnrq = JDomUtils.addChild(msgsv, "OUTWARDREMITQUERYTRNRQ");

        JDomUtils.addChild(outwardremitquerytrnrq, "TRNUID", Sequence.genSequence());
        // PAGE="1" is set as an attribute on RQBODY, so only the first page is requested;
        // REMIT_TYPE is fixed at 1.
        Element rqbody = JDomUtils.addChildAttribute(outwardremitquerytrnrq, "RQBODY", "PAGE", "1");
        JDomUtils.addChild(rqbody, "REMIT_TYPE", "1");
        // CLT_REF_NO carries the payment's detail sequence id, and parse uses the CLT_REF_NO
        // echoed back to find the payment again.
        JDomUtils.addChild(rqbody, "CLT_REF_NO", paymentInfo.getBankDetailSeqID());
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element outwardremitquerytrnrs = JDomUtils.getChildElement(eb1, "OUTWARDREMITQUERYTRNRS");
        Element status = outwardremitquerytrnrs.getChild("STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        // A CODE of "0" means the query itself was answered; any other code marks every payment in
        // the request UNKNOWN with the bank's code and message.
        if ("0".equalsIgnoreCase(code)) {
            Element rsbody = outwardremitquerytrnrs.getChild("RSBODY");
            // Without RSBODY, or when no payment matches the returned CLT_REF_NO, no state is
            // changed and the list is returned as it came in.
            if (rsbody != null) {
                List<Element> content = rsbody.getChildren("CONTENT");
                Element element = content.get(0);

                String clt_ref_no = JDomUtils.getChildText(element, "CLT_REF_NO");
                String remit_status = JDomUtils.getChildText(element, "REMIT_STATUS");
                String reason = JDomUtils.getChildText(element, "REASON");

                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, clt_ref_no);
                if (paymentInfo != null) {
                    // REMIT_STATUS mapping: "01" keeps the payment SUBMITED as still processing,
                    // "02" is FAIL with the bank's REASON as the message, "03" is SUCCESS, and any
                    // other value gives UNKNOWN. For example, REMIT_STATUS 02 with REASON "account
                    // closed" yields FAIL carrying that text.
                    if ("01".equalsIgnoreCase(remit_status)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", remit_status,
                                ResManager.loadKDString("银行处理中", "QueryOverseaPayImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]));
                    } else if ("02".equalsIgnoreCase(remit_status)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", remit_status, reason);
                    } else if ("03".equalsIgnoreCase(remit_status)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", remit_status,
                                ResManager.loadKDString("交易成功", "QueryOverseaPayImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]));
                    } else {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", remit_status,
                                ResManager.loadKDString("交易未确认", "QueryOverseaPayImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]));
                    }
                }
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", code, message);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getBizCode() {
        // Matches the request element name built in pack.
        return "OUTWARDREMITQUERYTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("本行跨境汇出汇款查询", "QueryOverseaPayImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
