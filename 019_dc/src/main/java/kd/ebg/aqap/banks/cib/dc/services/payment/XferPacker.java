/*
 * Packs and reads single-payment transfer and inquiry messages whose tags differ only by a
 * transaction prefix. For example, XFER gives XFERTRNRQ/XFERRQ/XFERINFO and
 * XFERINQTRNRQ/XFERINQRQ. packPay writes the payer, payee, amount and purpose under a FOX frame.
 * parsePay and parseQuery check sign-on and status, then map the processing code to a payment
 * state through setState. The same state and message are written onto every payment in the list.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The single transfer messages of CIB shared by the company, individual, allocation and link
 * payments: &lt;TRN&gt;TRNRQ (XFER 转账汇款, XPMT 集团支付, LINKPAY 联动代付) with TRNUID = the bank
 * detail sequence ID, and their inquiry &lt;TRN&gt;INQTRNRQ by CLIENTREF. The processing state
 * XFERPRCSTS/XFERPRCCODE reads PAYOUT paid, FAIL failed, PENDING / HOLD / WAIT in process.
 */
public class XferPacker {

    /**
     * These are prefixes, not full tag names: each method appends TRNRQ, RQ, INFO, INQTRNRQ and so
     * on.
     */
    public static final String XFER = "XFER";
    public static final String XPMT = "XPMT";
    public static final String LINKPAY = "LINKPAY";

    /**
     * @param trn        XFER, XPMT or LINKPAY
     * @param individual true when the payee is a person
     */
    public static String packPay(String trn, PaymentInfo info, boolean individual) {
        // Sets the KD flag from the bank detail sequence ID, the same value sent below as TRNUID
        // and later queried as CLIENTREF.
        PaymentUtil.setKdFlagIDByBankDetailSeqID(java.util.Collections.singletonList(info));
        Element trnrq = CIB_DC_Packer.buildTransaction(trn + "TRNRQ", info.getBankDetailSeqId());
        Element rq = JDomUtils.addChild(trnrq, trn + "RQ");
        Element xferInfo = JDomUtils.addChild(rq, trn + "INFO");
        Element from = JDomUtils.addChild(xferInfo, "ACCTFROM");
        JDomUtils.addChild(from, "ACCTID", info.getAccNo());
        JDomUtils.addChild(from, "NAME", info.getAccName());
        Element to = JDomUtils.addChild(xferInfo, "ACCTTO");
        // INTERBANK is the inverse of same-bank, while LOCAL follows same-city directly. A
        // same-bank payee in another city gives INTERBANK N and LOCAL N.
        to.setAttribute("INTERBANK", info.is2SameBank() ? "N" : "Y");
        to.setAttribute("LOCAL", info.is2SameCity() ? "Y" : "N");
        JDomUtils.addChild(to, "ACCTID", info.getIncomeAccNo());
        JDomUtils.addChild(to, "NAME", info.getIncomeAccName());
        // nvl turns missing optional payee fields into empty elements instead of passing null.
        JDomUtils.addChild(to, "BANKDESC", nvl(info.getIncomeBankName()));
        JDomUtils.addChild(to, "BANKNUM", nvl(info.getIncomeCnaps()));
        JDomUtils.addChild(to, "CITY", nvl(info.getIncomeCity()));
        JDomUtils.addChild(to, "PERSONAL", individual ? "Y" : "N");
        // Rounded half up to two places, so 1234.565 becomes 1234.57; toPlainString keeps large
        // amounts out of exponent notation.
        JDomUtils.addChild(xferInfo, "TRNAMT", info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        String purpose = nvl(info.getExplanation());
        // When enabled, BizNoUtil's prefixed form of the detail sequence ID is appended to the
        // purpose text.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            purpose = purpose + BizNoUtil.prefix_cont(info.getBankDetailSeqId());
        }
        JDomUtils.addChild(xferInfo, "PURPOSE", purpose);
        JDomUtils.addChild(xferInfo, "MEMO", nvl(info.getUseCN()));
        // The due date is the server's current local date.
        JDomUtils.addChild(xferInfo, "DTDUE", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(xferInfo, "URGENT", info.is2Urgent() ? "Y" : "N");
        return CIB_DC_Packer.toMessage(trnrq);
    }

    /**
     * Reads a transfer answer: a code other than 0 fails the payments (the bank refused them);
     * otherwise the processing state decides.
     */
    public static void parsePay(String trn, List<PaymentInfo> infos, String rspStr) {
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), trn + "TRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // A non-zero status, including a missing code, marks every payment FAIL with the bank's
        // code and message.
        if (!"0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "XferPacker_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
            return;
        }
        Element rs = trnrs.getChild(trn + "RS");
        // A missing RS or XFERPRCSTS passes null, which setState reports as UNKNOWN with an empty
        // code.
        setState(infos, rs == null ? null : rs.getChild("XFERPRCSTS"));
    }

    public static String packQuery(String trn, PaymentInfo info, String trnuid) {
        // trnuid identifies this inquiry message itself; the payment is located by the CLIENTREF
        // added below.
        Element trnrq = CIB_DC_Packer.buildTransaction(trn + "INQTRNRQ", trnuid);
        Element rq = JDomUtils.addChild(trnrq, trn + "INQRQ");
        JDomUtils.addChild(rq, "CLIENTREF", info.getBankDetailSeqId());
        return CIB_DC_Packer.toMessage(trnrq);
    }

    /**
     * Reads an inquiry answer: a code other than 0 (e.g. an unknown reference) leaves the
     * payments unknown.
     */
    public static void parseQuery(String trn, List<PaymentInfo> infos, String rspStr) {
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), trn + "INQTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // Unlike parsePay, a refused inquiry leaves the payments UNKNOWN rather than FAIL.
        if (!"0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "XferPacker_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
            return;
        }
        Element rs = trnrs.getChild(trn + "INQRS");
        setState(infos, rs == null ? null : rs.getChild("XFERPRCSTS"));
    }

    /**
     * Codes are compared ignoring case. For example, PAYOUT gives SUCCESS, fail gives FAIL, and
     * HOLD gives SUBMITED. Anything else, including null, gives UNKNOWN, with a null or empty code
     * passed on as an empty string.
     */
    private static void setState(List<PaymentInfo> infos, Element prcsts) {
        String code = prcsts == null ? null : prcsts.getChildTextTrim("XFERPRCCODE");
        String msg = prcsts == null ? null : prcsts.getChildTextTrim("MESSAGE");
        if ("PAYOUT".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "XferPacker_2", "ebg-aqap-banks-cib-dc", new Object[0]), code, msg);
        } else if ("FAIL".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "XferPacker_0", "ebg-aqap-banks-cib-dc", new Object[0]), code, msg);
        } else if ("PENDING".equalsIgnoreCase(code) || "HOLD".equalsIgnoreCase(code) || "WAIT".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "XferPacker_3", "ebg-aqap-banks-cib-dc", new Object[0]), code, msg);
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "XferPacker_4", "ebg-aqap-banks-cib-dc", new Object[0]),
                    StringUtils.isEmpty(code) ? "" : code, msg);
        }
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
