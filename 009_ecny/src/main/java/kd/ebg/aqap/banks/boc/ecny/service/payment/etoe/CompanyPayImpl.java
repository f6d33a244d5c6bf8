/*
 * Sends one e-CNY company-to-company wallet transfer per request and turns the bank's reply into a
 * payment state. pack and parse hand the work to the public static packWalletPay and
 * parseWalletPay, which take the transaction code so IndividualPayImpl can reuse them with
 * b2e0713. Both static methods borrow the shared login session from LoginAccessManager and give it
 * back in a finally block. packWalletPay uses it to put its token in the header, and
 * parseWalletPay uses it to let the session check the reply code.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.etoe;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数字人民币对公钱包转账(企业到企业) b2e0712: one payment per message, under its bank detail serial
 * (insid); CompanyQueryPayImpl reads the final state.
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // pack reads only the first payment of the request, so each request must carry exactly one
        // payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankPayRequest request) {
        return packWalletPay("b2e0712", request.getPaymentInfos().get(0));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return parseWalletPay("b2e0712", request, responseStr);
    }

    /** The wallet payment message shared with the individual wallet payment (trncod b2e0713). */
    public static String packWalletPay(String trncod, PaymentInfo info) {
        // The session is taken before the header is built and released in finally, so a failure
        // while building the message, such as a null amount, still gives it back.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = Packer.getHeader(la.getToken(), trncod);
            Element trans = JDomUtils.addChild(root, "trans");
            // Element names carry the code: for b2e0712 the body sits in
            // trans/trn-b2e0712-rq/b2e0712-rq.
            Element trn = JDomUtils.addChild(trans, "trn-" + trncod + "-rq");
            Element rq = JDomUtils.addChild(trn, trncod + "-rq");
            // insid is the bank detail serial, and CompanyQueryPayImpl sends the same value to
            // find this instruction.
            JDomUtils.addChild(rq, "insid", info.getBankDetailSeqID());
            JDomUtils.addChild(rq, "walletid", info.getAccNo());
            JDomUtils.addChild(rq, "walletname", info.getAccName());
            JDomUtils.addChild(rq, "objectwalletn", info.getIncomeAccNo());
            JDomUtils.addChild(rq, "objectwalletname", info.getIncomeAccName());
            // toPlainString keeps the scale and avoids exponent form: 66.60 is sent as 66.60, and
            // 1E+3 is sent as 1000.
            JDomUtils.addChild(rq, "amount", info.getAmount().toPlainString());
            // An empty or missing explanation is sent as an empty purpose element.
            JDomUtils.addChild(rq, "purpose", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /** B001 with an accepted instruction: submitted; a refused instruction: failed. */
    public static EBBankPayResponse parseWalletPay(String trncod, BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // When the error check returns true, the payments go back as they stand after it, without
        // the status handling below.
        if (Parser.parserB2eError(root, paymentInfos)) {
            return new EBBankPayResponse(paymentInfos);
        }
        Element trn = root.getChild("trans").getChild("trn-" + trncod + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // The reply code is shown to the shared session before any state is set, again under a
            // lock that is released in finally.
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // A failed header-level code marks the payments UNKNOWN, not FAIL, which leaves the final
        // state to the query.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
            return new EBBankPayResponse(paymentInfos);
        }
        Element rs = trn.getChild(trncod + "-rs");
        Element inner = rs == null ? null : rs.getChild("status");
        // Without an inner status, the header code is reused; it is already B001 at this point, so
        // such a reply counts as accepted.
        String code = inner == null ? rspcod : inner.getChildTextTrim("rspcod");
        String msg = inner == null ? rspmsg : inner.getChildTextTrim("rspmsg");
        if ("B001".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "CompanyPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]), code, msg);
        } else {
            // A refused instruction is final: the bank message becomes both the state text and the
            // response message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, msg, code, msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0712";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数字人民币对公钱包转账", "CompanyPayImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
