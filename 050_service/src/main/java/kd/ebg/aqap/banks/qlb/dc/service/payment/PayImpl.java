/*
 * Sends a single transfer to the bank. pack hands the request's payments to PayPacker, which
 * builds a signed CBE003 or CBE004 message. parse lets PayParser write the bank's verdict onto the
 * same PaymentInfo objects before wrapping them in the response. Follow-up status checks go
 * through QueryPay, which posts to the same servlet path.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class PayImpl extends AbstractPayImpl implements IPay {


    //只允许单笔
    @Override
    public int getBatchSize() {
        // A batch size of one is what lets PayPacker and PayParser read only the first payment of
        // each request.
        return 1;
    }


    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPay.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PayPacker packer = new PayPacker();
        return packer.packPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PayParser parser = new PayParser();
        parser.parsePay(paymentInfos, response);
        // The response wraps the same list the parser updated in place, so its states are the ones
        // parsePay set.
        return new EBBankPayResponse(paymentInfos);
    }


    @Override
    public String getDeveloper() {
        return "devuser";
    }


    @Override
    public String getBizCode() {
        return "CBE003 & CBE004";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内、行外转账", "PayImpl_0", "ebg-aqap-banks-qlb-dc", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/yqbank/APIQLReqServlet");
    }
}
