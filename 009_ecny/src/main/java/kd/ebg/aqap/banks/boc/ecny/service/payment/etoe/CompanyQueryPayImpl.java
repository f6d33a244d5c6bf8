/*
 * Asks the bank for the current state of one wallet payment, company or individual, and maps the
 * reply onto it. pack builds a b2e0714 message keyed by the payment's insid and paying wallet,
 * using the shared login session's token. parse checks for a general error, lets the session check
 * the header code, then reads the inner status and txnsta. Both methods borrow the session from
 * LoginAccessManager and release it in finally.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.etoe;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数字人民币钱包支付结果查询 b2e0714, by the payment's insid. The instruction state txnsta: A paid,
 * B failed, C in process; B023 (no such instruction) leaves the payment unknown.
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // pack reads only the first payment, so one payment is queried per message.
        return 1;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = Packer.getHeader(la.getToken(), "b2e0714");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0714-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0714-rq");
            // This is the same bank detail serial that packWalletPay sent as insid, so the bank
            // can match the instruction.
            JDomUtils.addChild(rq, "insid", info.getBankDetailSeqID());
            JDomUtils.addChild(rq, "walletid", info.getAccNo());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // If the error check returns true, the payments come back as they stand, with no state set
        // below.
        if (Parser.parserB2eError(root, paymentInfos)) {
            return new EBBankPayResponse(paymentInfos);
        }
        Element trn = root.getChild("trans").getChild("trn-b2e0714-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // A header code other than B001 says nothing about the payment itself, so the payment is
        // left UNKNOWN rather than failed.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
            return new EBBankPayResponse(paymentInfos);
        }
        Element rs = trn.getChild("b2e0714-rs");
        Element inner = rs.getChild("status");
        String code = inner.getChildTextTrim("rspcod");
        String msg = inner.getChildTextTrim("rspmsg");
        // txnsta sits directly under b2e0714-rs, beside the inner status, not inside it.
        String txnsta = rs.getChildTextTrim("txnsta");
        // The inner code is checked first: when it is not B001, txnsta is ignored and the payment
        // stays UNKNOWN.
        if (!"B001".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", code, msg);
        } else if ("A".equals(txnsta)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "CompanyQueryPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]), txnsta, msg);
        } else if ("B".equals(txnsta)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "CompanyQueryPayImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]), txnsta, msg);
        } else if ("C".equals(txnsta)) {
            // C maps to SUBMITED, the same state parseWalletPay gives an accepted instruction, so
            // an in-process payment looks unchanged.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "CompanyQueryPayImpl_2", "ebg-aqap-banks-boc-ecny", new Object[0]), txnsta, msg);
        } else {
            // Any other value, including a missing txnsta (null fails all three equals checks),
            // leaves the payment UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", txnsta, msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0714";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数字人民币钱包支付结果查询", "CompanyQueryPayImpl_3", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
