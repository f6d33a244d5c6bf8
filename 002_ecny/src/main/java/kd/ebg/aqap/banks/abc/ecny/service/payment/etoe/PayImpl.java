/*
 * Builds and reads the single-payment submit message with biz code CMRB31 for a transfer from one
 * digital-currency account to another. pack turns the one PaymentInfo in the request into an XML
 * tree with a Dcep block that holds payer, payee, currency, amount and remark. parse maps the
 * reply header's response code onto payment states. A success code only marks the payment as
 * submitted. The final outcome comes from QueryPayImpl, declared as the default query class, which
 * looks the payment up by the same batch sequence id.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.etoe;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    /**
     * One payment per request, which is why pack reads only the first PaymentInfo.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "zhang san";
    }

    @Override
    public String getBizCode() {
        return "CMRB31";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币转数币" ,"PayImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    /**
     * Always false, so this class is never chosen through matching; PretreatmentImpl names it
     * directly for sub-type pay.
     */
    @Override
    public boolean match(PaymentInfo info) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The bank batch sequence id goes into the message header; QueryPayImpl later sends the
        // same id as reqSeqNo to find this transaction.
        Element root = ABC_DC_Packer.createABCRoot4New("CMRB31", paymentInfo.getBankBatchSeqID());
        Element dcep = JDomUtils.addChild(root, "Dcep");

        JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getAccNo());
        JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getAccName());
        JDomUtils.addChild(dcep, "dbNickName", paymentInfo.getAccName());
        // Payer level and type come from the request's account, while the payee's level and type
        // below are fixed codes.
        JDomUtils.addChild(dcep, "dbAccLevel", request.getAcnt().getAccEcnyLevel());
        JDomUtils.addChild(dcep, "dbAccType", request.getAcnt().getAccEcnyType());

        JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(dcep, "crAccName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(dcep, "crEbankNo", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(dcep, "crAccLevel", "WL01");
        JDomUtils.addChild(dcep, "crAccType", "WT09");
        JDomUtils.addChild(dcep, "curCode", "CNY");
        //金额保留2位小数
        JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // A missing or empty response code marks the payment UNKNOWN, not FAIL, and keeps the
        // bank's code and message with it.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。","PayImpl_1", "ebg-aqap-banks-abc-ecny", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }

        // 0000 only means the bank accepted the request, so the state is SUBMITED and the final
        // result waits for the query; every other code is also UNKNOWN, never FAIL.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("交易处理中","PayImpl_2", "ebg-aqap-banks-abc-ecny", new Object[0]), "", "");
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。","PayImpl_3", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
