package kd.ebg.aqap.banks.cmb.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayPacker;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The CMB transfer messages shared by the company, link, authorized, allocation and agent
 * payments: SDKPAYRQX (business code and mode) and one DCOPDPAYX per payment with YURREF = the
 * payment's reference (PaymentUtil.setBankDetailRefID). Answers come back as NTQPAYRQZ (or
 * NTAGPRTNZ) records read by CMB_DC_PayParser. Their status is asked with NTQRYSTY, or with
 * NTSTLINF by request number when CMB_DC_IS_BATCH_SYNCHRO_INTERFACE is on.
 */
public class TransferPacker {

    /**
     * @param funnam function (Payment, DCPAYMNT, NTLLMBRP, ...)
     * @param buscod business code (N02031, N02030, N02020, ...)
     * @param busmod business mode; required
     */
    public static String pack(List<PaymentInfo> infos, String funnam, String buscod, String busmod, String modals) {
        if (StringUtils.isEmpty(busmod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请维护业务%s的'业务模式编号'", "TransferPacker_0", "ebg-aqap-banks-cmb-dc"), buscod));
        }
        Element root = CMB_DC_Packer.packRoot(funnam);
        Element rqx = JDomUtils.addChild(root, "SDKPAYRQX");
        JDomUtils.addChild(rqx, "BUSCOD", buscod);
        JDomUtils.addChild(rqx, "BUSMOD", busmod);
        if (!StringUtils.isEmpty(modals)) {
            JDomUtils.addChild(rqx, "MODALS", modals);
        }
        for (PaymentInfo info : infos) {
            Element x = JDomUtils.addChild(root, "DCOPDPAYX");
            JDomUtils.addChild(x, "YURREF", PaymentUtil.setBankDetailRefID(info));
            JDomUtils.addChild(x, "DBTACC", info.getAccNo());
            JDomUtils.addChild(x, "DBTBBK", CMBStore.getInstance().getAreaCode(info));
            JDomUtils.addChild(x, "TRSAMT", info.getAmount().toPlainString());
            JDomUtils.addChild(x, "CCYNBR", "10");
            JDomUtils.addChild(x, "STLCHN", info.is2Urgent() ? "F" : "N");
            JDomUtils.addChild(x, "NUSAGE", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
            JDomUtils.addChild(x, "BNKFLG", info.is2SameBank() ? "Y" : "N");
            JDomUtils.addChild(x, "CRTACC", info.getIncomeAccNo());
            JDomUtils.addChild(x, "CRTNAM", info.getIncomeAccName());
            if (info.is2SameBank()) {
                JDomUtils.addChild(x, "CRTBBK", nvl(info.getIncomeAreaCode()));
            } else {
                JDomUtils.addChild(x, "CRTBNK", nvl(info.getIncomeBankName()));
                JDomUtils.addChild(x, "CRTADR", nvl(info.getIncomeCity()));
                JDomUtils.addChild(x, "BRDNBR", nvl(info.getIncomeCnaps()));
            }
            if (BankBusinessConfig.isAddKDFlagToPay()) {
                kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankDetailSeqID(java.util.Collections.singletonList(info));
            }
        }
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * The status query of one transfer: NTSTLINF by request number (batch synchronisation on and
     * the number kept), else NTQRYSTY by reference.
     */
    public static String packQuery(List<PaymentInfo> infos, String buscod) {
        PaymentInfo info = infos.get(0);
        if (BankBusinessConfig.isBatchQueryInterface() && !StringUtils.isEmpty(PaymentInfoSysFiled.get(info, "REQNUBR"))) {
            return CMB_DC_QueryPayPacker.packBatchQueryPay(infos.toArray(new PaymentInfo[0]));
        }
        return CMB_DC_QueryPayPacker.packQueryPay(infos, buscod, PaymentUtil.getYurRef(info));
    }

    public static void parseQuery(List<PaymentInfo> infos, String rspStr) {
        PaymentInfo info = infos.get(0);
        if (BankBusinessConfig.isBatchQueryInterface() && !StringUtils.isEmpty(PaymentInfoSysFiled.get(info, "REQNUBR"))) {
            kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayParser.parseBatchQueryPay(infos, rspStr);
        } else {
            kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_QueryPayParser.parseQueryPay(infos, rspStr);
        }
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
