/*
 * Handles XML payment status reports whose root holds CstmrPmtStsRpt, resolving every child in the
 * root's namespace. A file-level report applies its group status to every stored payment of the
 * batch named by OrgnlMsgId. A transaction-level report first collects one status per
 * OrgnlEndToEndId, then applies it to the batch payment with the same bank detail sequence id.
 * Both paths return the batch's payments after the state updates.
 */
package kd.ebg.aqap.banks.citi.dc.services.handler;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractACKHandler;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.lang.StringUtils;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class CITI_DC_PAY_ACK_XML_Handler extends AbstractACKHandler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CITI_DC_PAY_ACK_XML_Handler.class);

    @Override
    public void initContext(EBContext context) {
        this.context = context;
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        return isFileLevelACK(fileName) || isTransactionLevelACK(fileName);
    }

    private boolean isFileLevelACK(String fileName) {
        return fileName.contains("ACK");
    }

    private boolean isTransactionLevelACK(String fileName) {
        return fileName.contains("ACCEPT") || fileName.contains("REJ");
    }

    @Override
    protected List<PaymentInfo> processFile(File file) {
        List<PaymentInfo> list = Lists.newArrayList();
        try {
            // The file-level test runs first, so a name containing both "ACK" and "REJ" is treated
            // as a file-level report.
            if (isFileLevelACK(file.getName())) {
                // 文件级应答
                list = processFileLevelACK(file);
            } else if (isTransactionLevelACK(file.getName())) {
                // 交易级应答
                list = processTransactionLevelACK(file);
            }
        } catch (Exception e) {
            // After an exception the method returns the empty list created above, because the
            // result is only reassigned when a handler finishes.
            logger.error(String.format(ResManager.loadKDString("处理付款应答报告[%1$s]出错:%2$s。", "CITI_DC_PAY_ACK_XML_Handler_3", "ebg-aqap-banks-citi-dc"), file.getName(), e));
        }
        return list;
    }

    private List<PaymentInfo> processFileLevelACK(File file) throws Exception {
        Element transRoot = getRootFromFile(file, "UTF-8");
        Namespace namespace = transRoot.getNamespace();
        Element bankMsgRoot = JDom11Utils.getUnNullChildElement(transRoot, "CstmrPmtStsRpt", namespace);
        Element orgnlgst = JDom11Utils.getUnNullChildElement(bankMsgRoot, "OrgnlGrpInfAndSts", namespace);
        String batchId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", namespace);

        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
        logger.info(String.format(ResManager.loadKDString("根据批次号查询到%1$s笔记录。", "CITI_DC_PAY_ACK_XML_Handler_4", "ebg-aqap-banks-citi-dc"), payInfoList.size()));
        String GrpSts = orgnlgst.getChildText("GrpSts", namespace);
        Element StsRsnInf = orgnlgst.getChild("StsRsnInf", namespace);
        // The message defaults to the status code and is replaced by AddtlInf whenever a StsRsnInf
        // element exists.
        String txMsg = GrpSts;
        if (StsRsnInf != null) {
            txMsg = StsRsnInf.getChildText("AddtlInf", namespace);
        }
        logger.info(String.format(ResManager.loadKDString("批次号:%1$s,GrpSts:%2$s,AddtlInf:%3$s", "CITI_DC_PAY_ACK_XML_Handler_5", "ebg-aqap-banks-citi-dc"), batchId, GrpSts, txMsg));

        for (PaymentInfo paymentInfo : payInfoList) {
            // Any four-character code starting with "AC", such as "AC00", marks every payment of
            // the batch as submitted. Anything else, for example "RJCT", marks them all failed.
            if (GrpSts.startsWith("AC") && GrpSts.length() == 4) {// AC00
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CITI_DC_PAY_ACK_XML_Handler_0", "ebg-aqap-banks-citi-dc"), GrpSts, txMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CITI_DC_PAY_ACK_XML_Handler_1", "ebg-aqap-banks-citi-dc"), GrpSts, txMsg);
            }
        }
        return payInfoList;
    }

    protected List<PaymentInfo> processTransactionLevelACK(File file) throws Exception {
        Element transRoot = getRootFromFile(file, "UTF-8");
        Namespace namespace = transRoot.getNamespace();
        Element bankMsgRoot = JDom11Utils.getUnNullChildElement(transRoot, "CstmrPmtStsRpt", namespace);

        // 获取根节点的子节点OrgnlGrpInfAndSts
        Element orgnlgst = JDom11Utils.getUnNullChildElement(bankMsgRoot, "OrgnlGrpInfAndSts", namespace);
        String batchId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", namespace);

        // Each OrgnlPmtInfAndSts contributes the status and message of its TxInfAndSts element,
        // keyed by end-to-end id. A later element with the same id overwrites an earlier one.
        List<Element> pmtList = bankMsgRoot.getChildren("OrgnlPmtInfAndSts", namespace);
        Map<String, PaymentInfo> map = new HashMap<>(16);
        for (Element ele : pmtList) {
            Element TxInfAndSts = JDom11Utils.getChildElement(ele, "TxInfAndSts", namespace);
            String seqId = TxInfAndSts.getChildText("OrgnlEndToEndId", namespace);
            String TxSts = TxInfAndSts.getChildText("TxSts", namespace);
            String txMsg = TxSts;
            Element StsRsnInf = TxInfAndSts.getChild("StsRsnInf", namespace);
            if (StsRsnInf != null) {
                String inf = StsRsnInf.getChildText("AddtlInf", namespace);
                // When AddtlInf contains "/", the first character is dropped and the text after
                // the next slash is kept. For example "/ABC/Invalid account" gives "ABC/Invalid
                // account" and then "Invalid account". Without a slash the message stays the
                // status code.
                if (!StringUtils.isEmpty(inf) && inf.contains("/")) {
                    inf = inf.substring(1, inf.length());
                    txMsg = inf.substring(inf.indexOf("/") + 1);
                    logger.info(String.format(ResManager.loadKDString("批次号:%1$s,TxSts:%2$s,AddtlInf:%3$s", "CITI_DC_PAY_ACK_XML_Handler_6", "ebg-aqap-banks-citi-dc"), batchId, TxSts, txMsg));
                }
            }
            // This PaymentInfo only carries status and message until the batch's stored payments
            // are loaded.
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setBankStatus(TxSts);
            paymentInfo.setBankMsg(txMsg);
            map.put(seqId, paymentInfo);
        }

        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
        logger.info("根据批次号查询到" + payInfoList.size() + "笔记录");
        // Only payments whose sequence id appears in the report change. RJCT means failed and any
        // other status means submitted, and unmatched payments are returned unchanged.
        for (PaymentInfo paymentInfo : payInfoList) {
            PaymentInfo info = map.get(paymentInfo.getBankDetailSeqID());
            if (info != null) {
                String status = info.getBankStatus();
                String txMsg = info.getBankMsg();
                if ("RJCT".equals(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CITI_DC_PAY_ACK_XML_Handler_1", "ebg-aqap-banks-citi-dc"), status, txMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CITI_DC_PAY_ACK_XML_Handler_0", "ebg-aqap-banks-citi-dc"), status, txMsg);
                }
            }
        }
        return payInfoList;
    }
}
