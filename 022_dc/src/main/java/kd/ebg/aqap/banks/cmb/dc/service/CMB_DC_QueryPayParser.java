/*
 * Turns status answers into payment states. Each public method parses the response string in the
 * request charset and checks INFO through refused, which returns early when RETCOD is not "0". It
 * then matches every payment to a record and sets its state through setState or lineState. A
 * payment that matches nothing becomes UNKNOWN through noRecord. parseBatchQueryPay matches on
 * REQNUBR, which in this class only parseQueryPay and parseQueryIndividualPay write, so one of
 * those must run first for the same payments.
 */
package kd.ebg.aqap.banks.cmb.dc.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.constants.CMBRequestState;
import kd.ebg.aqap.banks.cmb.dc.constants.CMBReturnFlgState;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads CMB status answers: NTQRYSTY and NTSTLINF (transfers), NTAGCINY (agent requests),
 * GetAgentDetail and NTAGDINF (their lines). A RETCOD other than 0 leaves the payments unknown.
 */
public class CMB_DC_QueryPayParser {

    private static Element root(String rspStr) {
        // Uses the charset of the current request context.
        return JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
    }

    private static boolean refused(List<PaymentInfo> infos, BankResponse head) {
        // Any RETCOD other than "0" counts as refused, including null when RETCOD is missing.
        // Every payment in the list then becomes UNKNOWN with RETCOD and ERRMSG attached, and the
        // caller stops.
        if ("0".equals(head.getResponseCode())) {
            return false;
        }
        EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "CMB_DC_QueryPayParser_0", "ebg-aqap-banks-cmb-dc"),
                head.getResponseCode(), head.getResponseMessage());
        return true;
    }

    /**
     * REQSTS FIN with RTNFLG S paid, F/R/D/C failed, B returned (failed); other states in process.
     */
    private static void setState(PaymentInfo info, String reqsts, String rtnflg, String errtxt) {
        // Only REQSTS FIN settles a payment. For example, "BNK" leaves it SUBMITED whatever RTNFLG
        // says, with the REQSTS description as the bank message.
        if ("FIN".equalsIgnoreCase(reqsts)) {
            if ("S".equalsIgnoreCase(rtnflg)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CMB_DC_QueryPayParser_1", "ebg-aqap-banks-cmb-dc"), rtnflg, CMBReturnFlgState.flagMaps.get(rtnflg));
            } else if ("F".equalsIgnoreCase(rtnflg) || "R".equalsIgnoreCase(rtnflg) || "D".equalsIgnoreCase(rtnflg)
                    || "C".equalsIgnoreCase(rtnflg) || "B".equalsIgnoreCase(rtnflg)) {
                // Example: FIN with RTNFLG "B" and an empty ERRTXT gives FAIL with the "B"
                // description from CMBReturnFlgState.
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CMB_DC_QueryPayParser_2", "ebg-aqap-banks-cmb-dc"), rtnflg,
                        errtxt == null || errtxt.isEmpty() ? CMBReturnFlgState.flagMaps.get(rtnflg) : errtxt);
            } else {
                // FIN with a flag that is not listed above, such as "U" or a missing flag, gives
                // UNKNOWN.
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "CMB_DC_QueryPayParser_3", "ebg-aqap-banks-cmb-dc"), rtnflg, errtxt);
            }
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CMB_DC_QueryPayParser_4", "ebg-aqap-banks-cmb-dc"), reqsts, CMBRequestState.reqstsMap.get(reqsts));
        }
    }

    private static void noRecord(PaymentInfo info) {
        // No bank code or message is recorded, only the local text.
        EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("无法匹配结果明细", "CMB_DC_QueryPayParser_5", "ebg-aqap-banks-cmb-dc"), "", "");
    }

    /**
     * NTQRYSTY: NTQRYSTYZ1 records (REQNBR, YURREF, REQSTS, RTNFLG, ERRTXT) matched by YURREF.
     */
    public static void parseQueryPay(List<PaymentInfo> infos, String rspStr) {
        Element root = root(rspStr);
        if (refused(infos, CMB_DC_Parser.parseINFO(root))) {
            return;
        }
        for (PaymentInfo info : infos) {
            Element found = null;
            // The loop does not stop at a match, so when several records share a YURREF, the last
            // one decides.
            for (Element z : root.getChildren("NTQRYSTYZ1")) {
                if (PaymentUtil.getYurRef(info).equals(z.getChildTextTrim("YURREF"))) {
                    found = z;
                }
            }
            if (found == null) {
                noRecord(info);
                continue;
            }
            // REQNUBR is kept even when the payment is still in process, because
            // parseBatchQueryPay needs it to find the NTSTLINF record.
            PaymentInfoSysFiled.set(info, "REQNUBR", found.getChildTextTrim("REQNBR"));
            setState(info, found.getChildTextTrim("REQSTS"), found.getChildTextTrim("RTNFLG"), found.getChildTextTrim("ERRTXT"));
        }
    }

    /**
     * NTSTLINF: NTSTLINFZ records matched by the request number kept as REQNUBR.
     */
    public static void parseBatchQueryPay(List<PaymentInfo> infos, String rspStr) {
        Element root = root(rspStr);
        if (refused(infos, CMB_DC_Parser.parseINFO(root))) {
            return;
        }
        for (PaymentInfo info : infos) {
            Element found = null;
            for (Element z : root.getChildren("NTSTLINFZ")) {
                if (z.getChildTextTrim("REQNBR").equals(PaymentInfoSysFiled.get(info, "REQNUBR"))) {
                    found = z;
                }
            }
            if (found == null) {
                noRecord(info);
            } else {
                setState(info, found.getChildTextTrim("REQSTS"), found.getChildTextTrim("RTNFLG"), found.getChildTextTrim("ERRTXT"));
            }
        }
    }

    /**
     * NTAGCINY: the agent request's NTAGCINZ1 record (REQNBR, REQSTA, RTNFLG). Its request number
     * is kept as REQNUBR, so the next query asks for the lines. A finished single payment is
     * settled here; a finished batch stays in process until its lines are read.
     */
    public static void parseQueryIndividualPay(List<PaymentInfo> infos, String rspStr) {
        Element root = root(rspStr);
        if (refused(infos, CMB_DC_Parser.parseINFO(root))) {
            return;
        }
        // getChild returns only the first NTAGCINZ1, and that one record decides every payment in
        // the list.
        Element z = root.getChild("NTAGCINZ1");
        if (z == null) {
            for (PaymentInfo info : infos) {
                noRecord(info);
            }
            return;
        }
        String reqnbr = z.getChildTextTrim("REQNBR");
        String reqsta = z.getChildTextTrim("REQSTA");
        String rtnflg = z.getChildTextTrim("RTNFLG");
        for (PaymentInfo info : infos) {
            // REQNUBR is stored on every payment, including failed ones, before the state is set.
            PaymentInfoSysFiled.set(info, "REQNUBR", reqnbr);
            // Example: with totalCount 3 and FIN/S, the payment stays SUBMITED until its lines are
            // read. With totalCount 1 or null, setState marks it SUCCESS.
            if ("FIN".equalsIgnoreCase(reqsta) && "S".equalsIgnoreCase(rtnflg) && info.getTotalCount() != null && info.getTotalCount() > 1) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CMB_DC_QueryPayParser_4", "ebg-aqap-banks-cmb-dc"), reqsta, CMBRequestState.reqstsMap.get(reqsta));
            } else {
                setState(info, reqsta, rtnflg, z.getChildTextTrim("ERRTXT"));
            }
        }
    }

    /**
     * GetAgentDetail: NTAGDTLZ lines (ACCNBR, CLTNAM, TRSAMT, STSCOD S paid / F failed, ERRTXT)
     * matched by payee account and amount. With CMB_DC_GenAgent_REFUND_STATE on, F counts as paid.
     */
    public static void parseQueryIndividualDetail(List<PaymentInfo> infos, String rspStr) {
        Element root = root(rspStr);
        if (refused(infos, CMB_DC_Parser.parseINFO(root))) {
            return;
        }
        List<Element> lines = root.getChildren("NTAGDTLZ");
        for (PaymentInfo info : infos) {
            Element found = null;
            for (Element line : lines) {
                // Amounts are compared as numbers, so 100 matches "100.00". Two payments to the
                // same account with the same amount both take the last matching line.
                if (info.getIncomeAccNo().equals(line.getChildTextTrim("ACCNBR"))
                        && info.getAmount().compareTo(new BigDecimal(line.getChildTextTrim("TRSAMT"))) == 0) {
                    found = line;
                }
            }
            if (found == null) {
                noRecord(info);
                continue;
            }
            lineState(info, found.getChildTextTrim("STSCOD"), found.getChildTextTrim("ERRTXT"));
        }
    }

    /**
     * NTAGDINF: NTAGCDTLY1 lines (TRXSEQ, STSCOD S paid / E failed, ERRDSP) matched by the
     * eight-digit serial number.
     */
    public static void parseQueryBatchIndividualDetail(List<PaymentInfo> infos, String rspStr) {
        Element root = root(rspStr);
        if (refused(infos, CMB_DC_Parser.parseINFO(root))) {
            return;
        }
        List<Element> lines = root.getChildren("NTAGCDTLY1");
        for (PaymentInfo info : infos) {
            // Example: serial "15" becomes "00000015". A serial that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            String seq = String.format("%08d", Integer.parseInt(info.getBankSerialNo()));
            Element found = null;
            for (Element line : lines) {
                if (seq.equals(line.getChildTextTrim("TRXSEQ"))) {
                    found = line;
                }
            }
            if (found == null) {
                noRecord(info);
                continue;
            }
            String sts = found.getChildTextTrim("STSCOD");
            // NTAGDINF reports failure as "E". It is turned into "F" so that lineState, and its
            // success-on-failure setting, treat it the same way as GetAgentDetail's F.
            lineState(info, "E".equalsIgnoreCase(sts) ? "F" : sts, found.getChildTextTrim("ERRDSP"));
        }
    }

    private static void lineState(PaymentInfo info, String stscod, String errtxt) {
        // && binds tighter than ||, so this reads as S, or F when
        // BankBusinessConfig.isAgentFailStatusToSuccess() is on. Both give SUCCESS.
        if ("S".equalsIgnoreCase(stscod) || "F".equalsIgnoreCase(stscod) && BankBusinessConfig.isAgentFailStatusToSuccess()) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CMB_DC_QueryPayParser_1", "ebg-aqap-banks-cmb-dc"), stscod, errtxt);
        } else if ("F".equalsIgnoreCase(stscod)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CMB_DC_QueryPayParser_2", "ebg-aqap-banks-cmb-dc"), stscod, errtxt);
        } else {
            // Any other code, including null, leaves the payment SUBMITED with that code attached.
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CMB_DC_QueryPayParser_4", "ebg-aqap-banks-cmb-dc"), stscod, errtxt);
        }
    }
}
