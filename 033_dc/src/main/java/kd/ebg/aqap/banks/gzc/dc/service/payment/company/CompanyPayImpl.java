/*
 * Builds the bank's single-payment transfer request and turns its immediate reply into payment
 * states. pack takes the first PaymentInfo of the request. It writes payer, currency, amount,
 * payee and the same-bank flag into a Body under a root built from the batch sequence ID and
 * business code 10000002. parse reads the response code and the Head journal number, copies that
 * number onto each payment as its bank reference, then maps the Body State or the response code to
 * SUBMITED or FAIL. The stored bank reference is what CompanyPayQueryImpl later sends to fetch the
 * final result.
 */
package kd.ebg.aqap.banks.gzc.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Packer;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    /**
     * Only used to log the formatted message when a non-success response code arrives.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyPayImpl.class);

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        // Only the first payment is packed, which relies on getBatchSize returning 1 so each
        // request carries a single payment.
        PaymentInfo paymentInfo = paymentInfoList.get(0);
        // The root takes the batch sequence ID and this class's business code, so both must be set
        // on the payment before packing.
        Element root = GZC_DC_Packer.packPayRoot(paymentInfo.getBankBatchSeqID(), getBizCode());
        Element Body = JDomUtils.addChild(root, "Body");
        JDomUtils.addChild(Body, "PyAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(Body, "PyAcctNm", paymentInfo.getAccName());
        JDomUtils.addChild(Body, "ACCT_CCY_CD", paymentInfo.getCurrency());
        // The amount goes out as its plain toString form; no scale or formatting is applied here.
        JDomUtils.addChild(Body, "Amt", paymentInfo.getAmount().toString());

        JDomUtils.addChild(Body, "TX_CNTPTY_ACCT_NUM", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Body, "TXN_CNTPTY_NM", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Body, "TXN_CNTPTY_INST_ID", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(Body, "TXN_CNTPTY_INST_NM", paymentInfo.getIncomeBankName());

        // The flag is inverted from the boolean: a same-bank payment sends "0", and any other
        // payment sends "1".
        JDomUtils.addChild(Body, "IN_FLG", paymentInfo.is2SameBank() ? "0" : "1");
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String xmlStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The reply is parsed with the request context charset, while pack encodes with the
        // EBContext charset.
        Element root = JDomUtils.string2Root(xmlStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = GZC_DC_Parser.parseINFO(root);
        Element Head = root.getChild("Head");
        // Head is optional. Without it the bank reference IDs are left as they were, and if they
        // stay empty the query's pack throws instead of polling.
        if (Head != null) {
            String E2BjnlNo = Head.getChildTextTrim("E2BjnlNo");
            for (PaymentInfo info : paymentInfos) {
                // Every payment in the list gets the same journal number; with a batch size of 1
                // that is one payment.
                info.setBankRefID(E2BjnlNo);
            }
        }
        // The Body State is consulted only when the response code equals "00000000", ignoring
        // case. Every other code is handled in the else branch below.
        if ("00000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            Element Body = root.getChild("Body");
            String State = Body.getChildTextTrim("State");
            // State "0" is kept as SUBMITED rather than SUCCESS. Only the query class moves a
            // payment to SUCCESS, and it does so for the same value "0".
            if ("0".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPayImpl_12", "ebg-aqap-banks-gzc-dc", new Object[]{}),
                        State, ResManager.loadKDString("处理成功", "CompanyPayImpl_5", "ebg-aqap-banks-gzc-dc", new Object[]{}));


            } else if ("2".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPayImpl_12"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}), State, ResManager.loadKDString("待银行审核","CompanyPayImpl_6"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}));
            } else if ("1".equalsIgnoreCase(State)) {
                // State "1" is the only Body state that fails a payment at submission time.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyPayImpl_15", "ebg-aqap-banks-gzc-dc", new Object[]{}),
                        State,  ResManager.loadKDString("失败", "CompanyPayImpl_7", "ebg-aqap-banks-gzc-dc", new Object[]{}));
            } else if ("3".equalsIgnoreCase(State)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPayImpl_12"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}), State,  ResManager.loadKDString("银行已受理","CompanyPayImpl_8"
                        ,"ebg-aqap-banks-gzc-dc",new Object[]{}));
            } else {
                // Any other State stays SUBMITED with that value put into the message. For
                // example, "9" gives a message naming 9. A missing State element also lands here,
                // since JDOM then returns null.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", State
                        , String.format(ResManager.loadKDString("银行返回非正常的内层状态码%1$s。","CompanyPayImpl_16",
                        "ebg-aqap-banks-gzc-dc",new Object[]{}), State));
            }
        } else {
           // This response code is treated as still in process rather than failed, leaving the
           // outcome to the status query.
           if("YQLT0003".equalsIgnoreCase(bankResponse.getResponseCode())) {
               String errorMsg = String.format(ResManager.loadKDString("赣州银行响应码:%1$s;出错原因为:%2$s，归为银行处理中状态，等待查询付款调度。", "CompanyPayImpl_11", "ebg-aqap-banks-gzc-dc", new Object[]{})
                       , bankResponse.getResponseCode(), bankResponse.getResponseMessage());
               logger.info(errorMsg);
               EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPayImpl_12"
                       ,"ebg-aqap-banks-gzc-dc",new Object[]{}), "", String.format(ResManager.loadKDString("银行返回非正常状态码%1$s。","CompanyPayImpl_13"
                       ,"ebg-aqap-banks-gzc-dc",new Object[]{}), bankResponse.getResponseCode()));
           }else{
               String errorMsg = String.format(ResManager.loadKDString("赣州银行响应码:%1$s;出错原因为:%2$s，置为失败状态。", "CompanyPayImpl_14", "ebg-aqap-banks-gzc-dc", new Object[]{})
                       , bankResponse.getResponseCode(), bankResponse.getResponseMessage());
               logger.info(errorMsg);
               // Any other non-success code fails the payment outright, with the code embedded in
               // the message.
               EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyPayImpl_15", "ebg-aqap-banks-gzc-dc", new Object[]{}), "", String.format(ResManager.loadKDString("银行返回非正常状态码%1$s。","CompanyPayImpl_13"
                       ,"ebg-aqap-banks-gzc-dc",new Object[]{}), bankResponse.getResponseCode()));
           }
        }
        // The response wraps the same PaymentInfo objects whose states and bank references were
        // set above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // Must stay 1 while pack reads only the first payment.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "null";
    }

    @Override
    public String getBizCode() {
        return "10000002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账交易", "CompanyPayImpl_10"
                ,"ebg-aqap-banks-gzc-dc",new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // && binds tighter than ||. So a "pay" payment always matches, while a "pay_for_salary"
        // payment matches only when UseConvertor.isSalary returns false.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                || "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && !UseConvertor.isSalary(paymentInfo);
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Links this submission class to CompanyPayQueryImpl, which polls using the bank reference
        // set in parse.
        return CompanyPayQueryImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The XML Content-Type header is added after the base factory configuration has run.
        factory.setHttpHeader("Content-Type", "application/xml;charset=utf-8");
    }
}
