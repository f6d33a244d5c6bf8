/*
 * Scans this bank version's ACK directory and passes each file to the subclass's processFile,
 * which turns it into payment results. Those results are written to the database, and the file is
 * then moved to the ACK backup directory. run drives the whole pass. preTask must install the
 * thread context first, and afterTask in the finally block clears it whether the pass finishes,
 * returns early on an empty directory, or throws.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.springframework.util.Assert;

public abstract class AbstractACKHandler extends AbstractOverseaHandler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractACKHandler.class);

    /**
     * Receives the decrypted file, or the scanned file itself when PGP is off. A null or empty
     * result skips the database update, but the file is still moved to backup.
     */
    protected abstract List<PaymentInfo> processFile(File xmlFile);

    @Override
    public abstract boolean isNeedToProcessFile(String fileName);

    @Override
    public void run() {
        try {
            preTask();
            logger.infoIndex("开始处理银行ACK文件");

            EBContext ebContext = EBContext.getContext();
            Assert.notNull(ebContext, "EBContent not init");
            String xmlAckFilePath = OverseaFileStorageUtil.getXmlAckFilePath(context.getBankVersionID());
            File ackFileDir = FileCommonUtils.getFileByPath(xmlAckFilePath);
            List<File> scanFiles = OverseaFileStorageUtil.scanFiles(ackFileDir);

            if (CollectionUtil.isEmpty(scanFiles)) {
                logger.info("扫描ack文件目录{}获取到文件数量为0,本次不处理", xmlAckFilePath);
                return;
            }

            logger.info("扫描ack文件目录{}获取到文件数量：{}", xmlAckFilePath, scanFiles.size());
            scanFiles.forEach(xmlFile -> {
                File decryFileToDo = null;
                try {
                    decryFileToDo = handleDecryFile(xmlFile);
                } catch (Exception e) {
                    logger.error("解密文件异常", e);
                    // Returning from the lambda skips only this file; the remaining scanned files
                    // are still handled.
                    return;
                }
                // The existence check is on the scanned file, because that file, not the decrypted
                // copy, is the one moved to the backup directory below.
                if (xmlFile.exists()) {
                    List<PaymentInfo> payInfoList = processFile(decryFileToDo);

                    if (CollectionUtil.isNotEmpty(payInfoList)) {
                        OverseaDBHelper.updatePayInfos(payInfoList);
                    }

                    logger.info("银行的付款应答报告：文件名=" + xmlFile.getName());

                    OverseaFileStorageUtil.cutFile(xmlFile, OverseaFileStorageUtil
                            .getXmlAckBakFilePath(ebContext.getBankVersionID()));
                    logger.info("备份付款应答报告成功:" + xmlFile.getName());
                }
            });
        } catch (Exception e) {
            logger.error("银行的ACK文件处理异常", e);
            // An exception from processFile, the update or the move leaves the forEach at that
            // file, so later files wait for another pass.
            throw e;
        } finally {
            afterTask();
        }
    }

}
