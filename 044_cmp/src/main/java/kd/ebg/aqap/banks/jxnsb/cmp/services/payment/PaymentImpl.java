/*
 * Sends one immediate payment (300001) per request and records only whether the bank accepted it;
 * the final result is left to QryPaymentImpl, which defaultQueryClass returns. match selects
 * payments whose sub-business type is "pay", ignoring case. With a batch size of 1, pack only ever
 * reads the first PaymentInfo. The payment's package id becomes the request sequence in the common
 * head, and the status query later sends that same id as orig_req_no.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 即时单笔付款（300001）：请求流水号为付款的包号，状态查询（200205）据此查询；银行受理后结果以查询为准。
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        // Only index 0 is packed, which relies on the batch size of 1.
        PaymentInfo info = request.getPaymentInfos().get(0);
        // The package id, not a generated sequence, is the request number, because QryPaymentImpl
        // looks the payment up by it.
        Element root = Packer.createCommonHead(Constants.CODE_Payment, info.getPackageId(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "pay_acno", info.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", info.getCurrency());
        JDomUtils.addChild(body, "pay_acname", info.getAccName());
        JDomUtils.addChild(body, "rcv_acno", info.getIncomeAccNo());
        JDomUtils.addChild(body, "rcv_acname", info.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_bank_no", info.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", info.getIncomeBankName());
        // BigDecimal.toString keeps the amount's scale, so 120.00 is sent as "120.00".
        JDomUtils.addChild(body, "amt", info.getAmount().toString());
        // 0-行内，1-跨行
        JDomUtils.addChild(body, "bank_flag", info.is2SameBank() ? "0" : "1");
        // urgent_flag is "1" for urgent, the opposite way round from bank_flag, where "0" means
        // same bank.
        JDomUtils.addChild(body, "urgent_flag", info.is2Urgent() ? "1" : "0");
        // The same explanation fills both purpose and postscript.
        JDomUtils.addChild(body, "purpose", info.getExplanation());
        JDomUtils.addChild(body, "postscript", info.getExplanation());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_Payment, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        BankResponse head = Parser.parserCommonHead(response);
        // 受理成功置为已提交，其他返回码付款状态不能确定
        if (Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
        } else {
            // A non-success code gives UNKNOWN, not FAIL, so the status query can still settle the
            // payment instead of it being treated as failed.
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
        }
        // Returns the request's own PaymentInfo list with the state set on each item.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_Payment;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("即时单笔付款", "PaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp");
    }
}
