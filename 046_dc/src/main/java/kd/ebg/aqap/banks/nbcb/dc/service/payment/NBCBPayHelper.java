/*
 * Builds and reads the XML messages that the NBCB_DC payment and payment-query services share. A
 * pack method first calls request to write the session header and opReq with serialNo and reqTime.
 * It gets back the empty ReqParam, fills it (for example with addPayment), and payment messages
 * end with signAndWrite. Going back, parseSubmit gives one state to the whole list from one
 * response code, and parseQuery sets each payment's state from its own row. The session id,
 * request sequence and charset come from LoginAndOut and RequestContextUtils rather than from
 * parameters.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.ResponseCheck;
import kd.ebg.aqap.banks.nbcb.dc.service.loginout.LoginAndOut;
import kd.ebg.aqap.banks.nbcb.dc.service.sign.SignService;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * The parts the NBCB_DC payment services share: the request with its signature, the payee fields, the
 * submit answer and the status codes of the result queries (JYZT 0 success, 1 failure, 2 in process).
 */
public class NBCBPayHelper {

    /** A request without ReqParam content yet; returns its ReqParam. */
    public static Element request(Element nbcbEBankData, String serviceId, EBBizType bizType) {
        // Runs before opReq is added, so whatever NBCBEBankDataHelper.add appends to the root
        // comes ahead of opReq. The session id is the one the payment login holds
        // (loginSessionId4Pay).
        NBCBEBankDataHelper.add(nbcbEBankData, LoginAndOut.getLoginAndOut().loginSessionId4Pay(), serviceId, bizType);
        Element opReq = JDomUtils.addChild(nbcbEBankData, "opReq");
        // The serial number follows the current request context, not the payment, so every payment
        // in one message shares it.
        JDomUtils.addChild(opReq, "serialNo", RequestContextUtils.getRequestContext().getBankRequestSeq());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));
        // Callers fill the returned element, which sits under opReq. Because signAndWrite signs
        // opReq, all ReqParam content must be added before that call.
        return JDomUtils.addChild(opReq, "ReqParam");
    }

    /** Signs opReq (when payments are signed) and serialises the request. */
    public static String signAndWrite(Element nbcbEBankData) {
        // signData is appended after opReq and is computed from opReq alone, so the header is not
        // covered. Any change made to ReqParam after this call would not be in the signature.
        JDomUtils.addChild(nbcbEBankData, "signData", SignService.sign(nbcbEBankData.getChild("opReq")));
        // The root is wrapped in a new JDOM Document, which requires that the element does not
        // already belong to another document.
        return DomHelper.doc2StringPlain(new Document(nbcbEBankData), RequestContextUtils.getCharset());
    }

    /** Payer, payee, amount and purpose of one payment into a row or ReqParam. */
    public static void addPayment(Element parent, PaymentInfo info) {
        JDomUtils.addChild(parent, "KHLS", info.getBankDetailSeqId());
        JDomUtils.addChild(parent, "FKZH", info.getAccNo());
        JDomUtils.addChild(parent, "SKZH", info.getIncomeAccNo());
        JDomUtils.addChild(parent, "SKHM", info.getIncomeAccName());
        JDomUtils.addChild(parent, "SKHH", info.getIncomeCnaps());
        JDomUtils.addChild(parent, "SKHMC", info.getIncomeBankName());
        JDomUtils.addChild(parent, "BIZH", info.getCurrency());
        // toPlainString keeps the amount out of exponent notation. For example, an amount of 1E+3
        // is written as 1000.
        JDomUtils.addChild(parent, "JYJE", info.getAmount().toPlainString());
        String purpose = info.getExplanation();
        // With the config flag on, the payment first gets its flag id from its detail sequence id.
        // BizNoUtil.cont then combines that id with the explanation, and the result is what goes
        // into YOTU.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            purpose = BizNoUtil.cont(info.getBankDetailSeqId(), purpose);
        }
        JDomUtils.addChild(parent, "YOTU", purpose);
    }

    /** The bank took the payments (SUBMITED) or refused them; the outcome of an error is not known. */
    public static void parseSubmit(List<PaymentInfo> infos, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse rsp = ResponseCheck.getResponse(root);
        // The one header code decides the state of every payment in the list. The bank's code and
        // message are stored with that state on each payment.
        if (ResponseCheck.SUCCESS.equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "NBCBPayHelper_0", "ebg-aqap-banks-nbcb-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    /** Each row's KHLS picks the payment; its JYZT gives the state. A failed query leaves them UNKNOWN. */
    public static void parseQuery(List<PaymentInfo> infos, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse rsp = ResponseCheck.getResponse(root);
        if (!ResponseCheck.SUCCESS.equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        Element list = root.getChild("opRep").getChild("list");
        // A success answer with no list element changes nothing, so each payment keeps the state
        // it had before the query.
        if (list == null) {
            return;
        }
        for (Element row : list.getChildren("row")) {
            // A row whose KHLS selects no payment is skipped. A payment that has no row keeps its
            // prior state.
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(infos, DomHelper.getChildTextNotNull(row, "KHLS"));
            if (info == null) {
                continue;
            }
            String state = DomHelper.getChildTextNotNull(row, "JYZT");
            String msg = DomHelper.getChildText(row, "CWXX");
            if ("0".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "NBCBPayHelper_1", "ebg-aqap-banks-nbcb-dc"), state, msg);
            } else if ("1".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "NBCBPayHelper_2", "ebg-aqap-banks-nbcb-dc"), state, msg);
            } else if ("2".equals(state)) {
                // Code 2 gives SUBMITED, the same state a successful submit gives, rather than a
                // final state.
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "NBCBPayHelper_3", "ebg-aqap-banks-nbcb-dc"), state, msg);
            } else {
                // Any other code ends up here as UNKNOWN with the raw code kept, for example 3 or
                // an empty string.
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "NBCBPayHelper_4", "ebg-aqap-banks-nbcb-dc"), state, msg);
            }
        }
    }
}
