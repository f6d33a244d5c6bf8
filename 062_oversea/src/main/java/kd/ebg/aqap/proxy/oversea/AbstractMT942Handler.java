/*
 * Handles MT942 interim reports by the same flow. It scans the MT942 directory of this bank
 * version and decrypts each file as configured. The subclass splits each file into details,
 * payment states and balances, which are stored with the MT942-specific update before the file
 * moves to the MT942 backup directory. preTask and afterTask bracket the pass, so the thread
 * context exists only while run is executing.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.springframework.util.Assert;

public abstract class AbstractMT942Handler extends AbstractOverseaHandler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractMT942Handler.class);

    /**
     * Fills the three lists supplied by run. The file passed in is the decrypted copy, or the
     * scanned file itself when PGP is off.
     */
    protected abstract void processFile(File MT942, List<OverseaDetail> overseaDetailList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceList);

    @Override
    public void run() {
        try {
            preTask();
            logger.infoIndex("开始处理银行MT942文件");
            EBContext ebContext = EBContext.getContext();
            Assert.notNull(ebContext, "EBContent not init");
            String mt942FilePath = OverseaFileStorageUtil.getMT942FilePath(ebContext.getBankVersionID());
            File mt942FileDir = FileCommonUtils.getFileByPath(mt942FilePath);
            List<File> scanFiles = OverseaFileStorageUtil.scanFiles(mt942FileDir);

            if (CollectionUtil.isEmpty(scanFiles)) {
                logger.info("扫描银行MT942文件目录{}获取到文件数量为0,本次不处理", mt942FilePath);
                return;
            }

            logger.info("扫描银行MT942文件目录{}获取到文件数量：{}", mt942FilePath, scanFiles.size());
            scanFiles.forEach(mt942File -> {
                File decryFileToDo = null;
                try {
                    decryFileToDo = handleDecryFile(mt942File);
                } catch (Exception e) {
                    logger.error("解密文件异常", e);
                    // A failed decryption is logged and only this file is skipped. The file is not
                    // moved to the backup directory.
                    return;
                }
                if (mt942File.exists()) {
                    List<OverseaDetail> overseaDetailList = new ArrayList<>(16);
                    List<PaymentInfo> payInfoList = new ArrayList<>(16);
                    // Lists are created per file, so each database call carries only this file's
                    // records.
                    List<OverseaBalance> balanceList = new ArrayList<>(16);
                    // 部分银行明细数据中包含头寸和贷款信息，本次拆分为多个类型解析
                    processFile(decryFileToDo, overseaDetailList, payInfoList, balanceList);
                    logger.info("银行的明细报告：文件名=" + mt942File.getName() + ",明细记录条数=" + overseaDetailList.size());
                    // 更新覆盖详情信息
                    OverseaDBHelper.updateDetailAndPayStateAndBalanceFromMT942(overseaDetailList, payInfoList, balanceList);

                    // Backup happens only after the update succeeds. A failure in parsing or
                    // saving rethrows from run and leaves this file and all later ones unmoved.
                    OverseaFileStorageUtil.cutFile(mt942File, OverseaFileStorageUtil.getMT942BakFilePath(ebContext.getBankVersionID()));
                    logger.info("备份银行的MT942明细报告成功：" + mt942File.getName());
                }
            });
        } catch (Exception e) {
            logger.error("银行的MT94文件处理异常", e);
            // Rethrowing lets the caller see the failure, while finally still clears the context.
            throw e;
        } finally {
            afterTask();
        }
    }
}
