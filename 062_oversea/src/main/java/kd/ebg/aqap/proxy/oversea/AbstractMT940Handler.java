/*
 * Runs one pass over the MT940 statement directory for the current bank version. Each file is
 * decrypted when PGP is on, then the subclass parses it into details, payment states and balances.
 * All three are saved in a single database call, and the file is moved to the MT940 backup
 * directory. The three lists given to processFile are the only channel from parser to database.
 * The pass follows the same preTask, scan, per-file, afterTask order as the other file handlers.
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

public abstract class AbstractMT940Handler extends AbstractOverseaHandler {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractMT940Handler.class);

    /**
     * Implementations fill the three caller-owned lists instead of returning a value. Any list may
     * be left empty, and it is still passed to the database update.
     */
    protected abstract void processFile(File mt940File, List<OverseaDetail> overseaDetailList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceList);

    @Override
    public void run() {
        try {
            preTask();
            logger.infoIndex("开始处理银行MT940文件");
            EBContext ebContext = EBContext.getContext();
            Assert.notNull(ebContext, "EBContent not init");
            String mt940FilePath = OverseaFileStorageUtil.getMT940FilePath(ebContext.getBankVersionID());
            File mt940FileDir = FileCommonUtils.getFileByPath(mt940FilePath);
            List<File> scanFiles = OverseaFileStorageUtil.scanFiles(mt940FileDir);

            if (CollectionUtil.isEmpty(scanFiles)) {
                logger.info("扫描MT940文件目录{}获取到文件数量为0,本次不处理", mt940FilePath);
                // An empty scan result ends the pass here, but the finally block still runs
                // afterTask.
                return;
            }

            logger.info("扫描MT940文件目录{}获取到文件数量：{}", mt940FilePath, scanFiles.size());
            scanFiles.forEach(mt940File -> {
                File decryFileToDo = null;
                // A decryption failure is logged and the file is skipped; it does not stop the loop.
                try {
                    decryFileToDo = handleDecryFile(mt940File);
                } catch (Exception e) {
                    logger.error("解密文件异常", e);
                    return;
                }
                if (mt940File.exists()) {
                    // Fresh lists are made for each file, so records from one file never carry
                    // into the next file's update.
                    List<OverseaDetail> overseaDetailList = new ArrayList<>(16);
                    List<PaymentInfo> payInfoList = new ArrayList<>(16);
                    List<OverseaBalance> balanceList = new ArrayList<>(16);
                    // 部分银行明细数据中包含头寸和贷款信息，本次拆分为多个类型解析
                    processFile(decryFileToDo, overseaDetailList, payInfoList, balanceList);
                    logger.info("银行的明细报告：文件名=" + mt940File.getName() + ",明细记录条数=" + overseaDetailList.size());
                    // 更新覆盖详情信息
                    OverseaDBHelper.updateDetailAndPayStateAndBalanceFromMT940(overseaDetailList, payInfoList, balanceList);
                    // The file is moved only after the database update returns. If that call
                    // throws, cutFile is never reached and the exception leaves the loop and is
                    // rethrown from run.
                    OverseaFileStorageUtil.cutFile(mt940File, OverseaFileStorageUtil.getMT940BakFilePath(ebContext.getBankVersionID()));
                    logger.info("备份银行的MT940明细报告成功：" + mt940File.getName());
                }
            });
        } catch (Exception e) {
            logger.error("银行的MT94文件处理异常", e);
            throw e;
        } finally {
            afterTask();
        }
    }
}
