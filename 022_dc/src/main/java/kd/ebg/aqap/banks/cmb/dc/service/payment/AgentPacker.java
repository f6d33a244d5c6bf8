/*
 * Builds the batch requests for the agent business codes in two layouts and routes their status
 * queries. Both packers stamp the batch reference on every payment as bankRefID. Both also create
 * the header total empty and fill it only after the lines have been summed. Header fields such as
 * account, branch, explanation and reference come from the first payment only. packQuery and
 * parseQuery apply the same REQNUBR test on the first payment: a stored request number selects the
 * per-line detail query, otherwise the batch is queried by reference.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayPacker;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayParser;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The CMB agent request (AgentRequest: N03010 salary, N03020 other payments, N03030 collection) in
 * the layout of the single salary payment: SDKATSRQX with the batch reference YURREF, one
 * SDKATDRQX per line; and the big-batch request NTAGCAPY (NTBUSMODY, NTAGCAGCX1, NTAGCDTLY1 with
 * TRXSEQ). Their status is asked with NTAGCINY by reference, then line by line (GetAgentDetail or
 * NTAGDINF) by the request number kept as REQNUBR.
 */
public class AgentPacker {

    public static String packAgentRequest(List<PaymentInfo> infos, String buscod, String busmod) {
        // Fails before anything is built when the business mode is not configured. The message
        // names the business code so the missing setting can be found.
        if (StringUtils.isEmpty(busmod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请维护业务%s的'业务模式编号'", "AgentPacker_0", "ebg-aqap-banks-cmb-dc"), buscod));
        }
        // An empty list throws here, since the header needs a first payment.
        PaymentInfo first = infos.get(0);
        Element root = CMB_DC_Packer.packRoot("AgentRequest");
        Element x = JDomUtils.addChild(root, "SDKATSRQX");
        JDomUtils.addChild(x, "BUSCOD", buscod);
        JDomUtils.addChild(x, "BUSMOD", busmod);
        JDomUtils.addChild(x, "C_TRSTYP", "");
        JDomUtils.addChild(x, "DBTACC", first.getAccNo());
        JDomUtils.addChild(x, "BBKNBR", CMBStore.getInstance().getAreaCode(first));
        // This is a placeholder; its text is set at the end, once the line amounts are summed.
        Element sum = JDomUtils.addChild(x, "SUM", "");
        JDomUtils.addChild(x, "TOTAL", String.valueOf(infos.size()));
        JDomUtils.addChild(x, "CCYNBR", "10");
        // The batch reference is derived from the first payment. It is sent as YURREF and copied
        // to every payment's bankRefID so that later status handling can tie the lines to this
        // batch.
        String yurref = PaymentUtil.getBankBatchSeqId(first);
        JDomUtils.addChild(x, "YURREF", yurref);
        JDomUtils.addChild(x, "MEMO", StringUtils.isEmpty(first.getExplanation()) ? "" : first.getExplanation());
        JDomUtils.addChild(x, "GRTFLG", BankBusinessConfig.isPaymetByAuthorized() ? "Y" : "");
        // When this is enabled, KD flags are set on all payments from the bank batch sequence id
        // before the lines are written.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(infos);
        }
        // The sum starts at scale 2. BigDecimal addition keeps the larger scale, so 100.00 plus
        // 20.5 gives 120.50, which is the text SUM carries.
        BigDecimal total = new BigDecimal("0.00");
        for (PaymentInfo info : infos) {
            info.setBankRefID(yurref);
            total = total.add(info.getAmount());
            // Line elements are added under root as siblings of SDKATSRQX, one per payment, in
            // list order.
            Element d = JDomUtils.addChild(root, "SDKATDRQX");
            JDomUtils.addChild(d, "ACCNBR", info.getIncomeAccNo());
            JDomUtils.addChild(d, "CLTNAM", info.getIncomeAccName());
            JDomUtils.addChild(d, "TRSAMT", info.getAmount().toString());
            // BNKFLG is Y for a same-bank payee and N otherwise. The payee bank name and city are
            // sent in both cases, empty when absent.
            JDomUtils.addChild(d, "BNKFLG", info.is2SameBank() ? "Y" : "N");
            JDomUtils.addChild(d, "EACBNK", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
            JDomUtils.addChild(d, "EACCTY", StringUtils.isEmpty(info.getIncomeCity()) ? "" : info.getIncomeCity());
            JDomUtils.addChild(d, "TRSDSP", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
        }
        sum.setText(total.toString());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * NTAGCAPY, the big batch of other payments to individuals (trade type from the usage).
     */
    public static String packBigBatch(List<PaymentInfo> infos, String busmod) {
        // A missing business mode fails before the message is built.
        if (StringUtils.isEmpty(busmod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请维护代发其他的'业务模式编号'", "AgentPacker_1", "ebg-aqap-banks-cmb-dc"));
        }
        PaymentInfo first = infos.get(0);
        Element root = CMB_DC_Packer.packRoot("NTAGCAPY");
        JDomUtils.addChild(JDomUtils.addChild(root, "NTBUSMODY"), "BUSMOD", busmod);
        Element x = JDomUtils.addChild(root, "NTAGCAGCX1");
        // The whole batch goes in one piece: the begin and end tags are both Y and TTLNUM is 1.
        // The current count and amount therefore equal the totals.
        JDomUtils.addChild(x, "BEGTAG", "Y");
        JDomUtils.addChild(x, "ENDTAG", "Y");
        Element ttlamt = JDomUtils.addChild(x, "TTLAMT");
        JDomUtils.addChild(x, "TTLCNT", String.valueOf(infos.size()));
        JDomUtils.addChild(x, "TTLNUM", "1");
        Element curamt = JDomUtils.addChild(x, "CURAMT");
        JDomUtils.addChild(x, "CURCNT", String.valueOf(infos.size()));
        JDomUtils.addChild(x, "CCYNBR", first.getCurrency());
        JDomUtils.addChild(x, "BBKNBR", CMBStore.getInstance().getAreaCode(first));
        JDomUtils.addChild(x, "ACCNBR", first.getAccNo());
        JDomUtils.addChild(x, "CCYMKT", "0");
        // The trade type is taken from the first payment's usage through UseConvertor and applies
        // to the whole batch.
        JDomUtils.addChild(x, "TRSTYP", UseConvertor.convert2CMBTRSTYP(first.getUseCN()));
        JDomUtils.addChild(x, "NUSAGE", StringUtils.isEmpty(first.getExplanation()) ? "" : first.getExplanation());
        String yurref = PaymentUtil.getBankBatchSeqId(first);
        JDomUtils.addChild(x, "YURREF", yurref);
        BigDecimal total = new BigDecimal("0.00");
        for (PaymentInfo info : infos) {
            info.setBankRefID(yurref);
            total = total.add(info.getAmount());
            Element d = JDomUtils.addChild(root, "NTAGCDTLY1");
            // TRXSEQ is the payment's bank serial number zero-padded to eight digits, for example
            // 37 becomes 00000037. A serial that is not an int throws NumberFormatException.
            JDomUtils.addChild(d, "TRXSEQ", String.format("%08d", Integer.parseInt(info.getBankSerialNo())));
            JDomUtils.addChild(d, "ACCNBR", info.getIncomeAccNo());
            JDomUtils.addChild(d, "ACCNAM", info.getIncomeAccName());
            JDomUtils.addChild(d, "TRSAMT", info.getAmount().toString());
            JDomUtils.addChild(d, "TRSDSP", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
            JDomUtils.addChild(d, "BNKFLG", info.is2SameBank() ? "Y" : "N");
            // The payee bank name and city are only added for other-bank payees.
            if (!info.is2SameBank()) {
                JDomUtils.addChild(d, "EACBNK", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
                JDomUtils.addChild(d, "EACCTY", StringUtils.isEmpty(info.getIncomeCity()) ? "" : info.getIncomeCity());
            }
        }
        // Both totals carry the same sum because the batch is sent as a single part.
        ttlamt.addContent(total.toString());
        curamt.addContent(total.toString());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Status of an agent request: by request number line by line once it is known, else NTAGCINY.
     * bigBatch picks the line query (NTAGDINF for NTAGCAPY/NTAGCSAL, GetAgentDetail otherwise).
     */
    public static String packQuery(List<PaymentInfo> infos, String buscod, boolean bigBatch) {
        PaymentInfo info = infos.get(0);
        // Only the first payment's REQNUBR decides the query form for the whole list.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(info, "REQNUBR"))) {
            return bigBatch ? CMB_DC_QueryPayPacker.packQueryBatchIndividualDetail(infos) : CMB_DC_QueryPayPacker.packQueryIndividualDetail(infos);
        }
        // Without a request number, the batch is queried by the reference that
        // getYurRefDefaultBankBatchSeqID derives from the first payment.
        return CMB_DC_QueryPayPacker.packQueryIndividulPay(infos, buscod, PaymentUtil.getYurRefDefaultBankBatchSeqID(info));
    }

    public static void parseQuery(List<PaymentInfo> infos, String rspStr, boolean bigBatch) {
        // This repeats packQuery's test so that the reply is read by the parser matching the query
        // that was sent. If REQNUBR were set between pack and parse, the wrong parser would read
        // the reply.
        if (!StringUtils.isEmpty(PaymentInfoSysFiled.get(infos.get(0), "REQNUBR"))) {
            if (bigBatch) {
                CMB_DC_QueryPayParser.parseQueryBatchIndividualDetail(infos, rspStr);
            } else {
                CMB_DC_QueryPayParser.parseQueryIndividualDetail(infos, rspStr);
            }
        } else {
            CMB_DC_QueryPayParser.parseQueryIndividualPay(infos, rspStr);
        }
    }
}
