/*
 * Queries the state of one immediate payment (200205) by the package id that was sent as its
 * request sequence, and writes the result onto that PaymentInfo. pack sends the package id as
 * orig_req_no, together with the paying account. parse sets UNKNOWN when the head reports failure.
 * Otherwise it uses Parser.findPaymentInfo to compare the echoed request number, payee account,
 * payee name and amount with the payment before trusting stat. A matching reply maps stat 0, 1 and
 * 2 to SUCCESS, FAIL and SUBMITED; a mismatch or any other stat leaves the payment UNKNOWN.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 即时单笔付款状态查询（200205）：按原请求流水号查询，返回的收款账号、户名、金额和流水号须与付款一致。
 * stat：0-成功，1-失败，2-处理中。
 */
public class QryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // The query itself gets a fresh sequence; the payment is identified only through
        // orig_req_no.
        Element root = Packer.createCommonHead(Constants.CODE_PaymentState, Sequence.genSequence(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "orig_req_no", info.getPackageId());
        JDomUtils.addChild(body, "pay_acno", info.getAccNo());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_PaymentState, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        BankResponse head = Parser.parserCommonHead(response);
        // A failed query says nothing about the payment, so the payment becomes UNKNOWN rather
        // than FAIL, and the body is not read.
        if (!Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        Element body = Parser.parseRootElement(response).getChild(Constants.XML_body);
        // The raw trimmed texts from the reply are passed; a null result is treated as a mismatch
        // below.
        PaymentInfo found = Parser.findPaymentInfo(info, body.getChildTextTrim("orig_req_no"), body.getChildTextTrim("rcv_acno"),
                body.getChildTextTrim("rcv_acname"), body.getChildTextTrim("amt"));
        String stat = body.getChildTextTrim("stat");
        String msg = body.getChildTextTrim("err_msg");
        // On a mismatch the bank's stat and err_msg are still recorded, but the state stays
        // UNKNOWN so that a reply about another transaction never settles this payment.
        if (found == null) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回的交易与付款信息不一致。", "QryPaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
        } else if ("0".equals(stat)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QryPaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
        } else if ("1".equals(stat)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QryPaymentImpl_3", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
        } else if ("2".equals(stat)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QryPaymentImpl_4", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_PaymentState;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("即时单笔付款状态查询", "QryPaymentImpl_5", "ebg-aqap-banks-jxnsb-cmp");
    }
}
