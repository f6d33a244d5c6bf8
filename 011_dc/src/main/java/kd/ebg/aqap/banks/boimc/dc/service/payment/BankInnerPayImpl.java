/*
 * Sends one same-bank transfer and reads the bank's immediate answer. The static packTransfer and
 * parseTransfer are also used by BankCrossPayImpl, so a change to them changes both trades. pack
 * checks the payments with PaymentChecker, then builds the message from the only payment, keyed by
 * its package id. parseTransfer maps ReturnCode and TrsStateCode to a payment state for the
 * request's payments.
 */
package kd.ebg.aqap.banks.boimc.dc.service.payment;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boimc.dc.service.ResponseChecker;
import kd.ebg.aqap.banks.boimc.dc.service.utils.DateFormatter;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Same-bank transfer, trade code B2EInnerTrs: one payment per request, sent under its package id
 * as ERPJnlNo so that B2ETrsResultQry (BankInnerQueryPayImpl) finds it. GBK XML like the
 * balance query.
 */
public class BankInnerPayImpl extends AbstractPayImpl implements IPay {

    /**
     * pack relies on this batch size by reading only index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return BankInnerQueryPayImpl.class;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "B2EInnerTrs";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "BankInnerPayImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }

    /**
     * Never accepts a payment by itself, yet BoimcDcTest shows that same-bank capital-allocation
     * payments still reach this class.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        new PaymentChecker().check4Payment(paymentInfos);
        return packTransfer(getBizCode(), paymentInfos.get(0));
    }

    public EBBankPayResponse parse(BankPayRequest request, String resp) {
        return parseTransfer(request, resp);
    }

    /** The transfer message shared by the same-bank and cross-bank transfers. */
    static String packTransfer(String trsCode, PaymentInfo info) {
        // The result query (B2ETrsResultQry) asks by the package id: a package without one takes its bank batch serial.
        if (StringUtils.isEmpty(info.getPackageId())) {
            // The package id is written back onto the payment, so the later result query sees the
            // same value that went out as ERPJnlNo.
            info.setPackageId(info.getBankBatchSeqID());
        }
        Element message = new Element("Message");
        Element head = new Element("Head");
        JDomUtils.addChild(message, head);
        JDomUtils.addChild(head, "TrsCode", trsCode);
        // The timestamp comes from the system clock in the default zone, as yyyyMMddHHmmss.
        JDomUtils.addChild(head, "ERPTrsTimestamp", DateFormatter.format2DateTime(new Date()));
        JDomUtils.addChild(head, "ERPJnlNo", info.getPackageId());
        Element body = new Element("Body");
        JDomUtils.addChild(message, body);
        JDomUtils.addChild(body, "PayerAcNo", info.getAccNo());
        JDomUtils.addChild(body, "PayerAcName", info.getAccName());
        JDomUtils.addChild(body, "PayeeAcNo", info.getIncomeAccNo());
        JDomUtils.addChild(body, "PayeeAcName", info.getIncomeAccName());
        // Same-bank payments may come without a payee bank name or CNAPS number, and those go as
        // empty elements.
        JDomUtils.addChild(body, "PayeeBankName", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
        JDomUtils.addChild(body, "PayeeBankNo", StringUtils.isEmpty(info.getIncomeCnaps()) ? "" : info.getIncomeCnaps());
        JDomUtils.addChild(body, "Currency", info.getCurrency());
        // Amounts go with two decimals, rounded half up: 88 is sent as "88.00" and 1.005 as
        // "1.01". toPlainString keeps large amounts out of exponent form.
        JDomUtils.addChild(body, "Amount", info.getAmount().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        JDomUtils.addChild(body, "Urgent", info.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "Remark", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
        return JDomUtils.root2String(message, "GBK");
    }

    /** The bank answers with the transfer's state: 0 done, 1 failed, any other code still in process. */
    static EBBankPayResponse parseTransfer(BankPayRequest request, String resp) {
        // Every payment in the request gets the same state, and with a batch size of 1 that is the
        // single payment.
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element message = JDomUtils.string2Root(resp, "GBK");
        ResponseChecker.checkResponse(paymentInfos, message, ResManager.loadKDString("转账业务", "BankInnerPayImpl_1", "ebg-aqap-banks-boimc-dc", new Object[0]));
        Element list = JDomUtils.getChildElement(JDomUtils.getChildElement(message, "Body"), "List");
        Element map = list == null ? null : JDomUtils.getChildElement(list, "Map");
        // No List or no Map means the bank took the transfer without giving a state, so the
        // payments are set to SUBMITED with code 000000 and left to the result query.
        if (map == null) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", "000000",
                    ResManager.loadKDString("银行已受理", "BankInnerPayImpl_2", "ebg-aqap-banks-boimc-dc", new Object[0]));
            return new EBBankPayResponse(paymentInfos);
        }
        String returnCode = JDomUtils.getChildText(map, "ReturnCode");
        String returnMsg = JDomUtils.getChildText(map, "ReturnMsg");
        String trsStateCode = JDomUtils.getChildText(map, "TrsStateCode");
        // ReturnCode is checked before the state, so ReturnCode E1 with TrsStateCode 0 still
        // fails, carrying the bank's own code and message.
        if (!"000000".equals(returnCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", returnCode, returnMsg);
        } else if ("0".equals(trsStateCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", trsStateCode, returnMsg);
        } else if ("1".equals(trsStateCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", trsStateCode, returnMsg);
        } else {
            // Any other state, including a missing one, stays SUBMITED with the state code kept,
            // so the result query decides later.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", trsStateCode, returnMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
