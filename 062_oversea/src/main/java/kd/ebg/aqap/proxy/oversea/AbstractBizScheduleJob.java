package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSftpClient;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Base of the platform's scheduled jobs that fetch a bank's files. The bank login is the one of the
 * current EBContext: downLoadFile fetches its new files from the bank's SFTP server into the local
 * download folder, fileSaveAs hands each of them to the folder of every handler that wants it.
 */
public abstract class AbstractBizScheduleJob {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBizScheduleJob.class);

    /** What the platform's scheduler calls, with the tenant in the request context. */
    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    /**
     * Fetches the files in the bank's download folder that were not fetched before. A file is
     * deleted on the server after its download when the running parameter is_need_delete_file is
     * "true". A failed connection is logged: the files already here are still handled.
     */
    protected void downLoadFile(String bankVersionId) {
        String localDir = OverseaFileStorageUtil.getDownloadFilePath(bankVersionId);
        boolean delete = "true".equalsIgnoreCase(RequestContextUtils.getRunningParam("is_need_delete_file"));
        String remoteDir = OverseaSftpClient.downloadPath();
        try (OverseaSftpClient sftp = OverseaSftpClient.connect()) {
            int count = 0;
            for (String name : sftp.listFiles(remoteDir)) {
                if (!OverseaFileStorageUtil.isKnownFile(bankVersionId, name)) {
                    sftp.download(remoteDir, name, new File(localDir, name));
                    count++;
                }
                if (delete) {
                    sftp.delete(remoteDir, name);
                }
            }
            logger.info("从" + remoteDir + "下载文件数量：" + count + "，保存到" + localDir);
        } catch (Exception e) {
            logger.error("下载银行文件失败", e);
        }
    }

    /**
     * Copies each downloaded file to the folder of every handler whose isNeedToProcessFile accepts
     * its name, then removes it from the download folder. A file no handler wants stays where it is.
     */
    protected void fileSaveAs(String bankVersionId, List<AbstractBizHandler> handlers) {
        File downloadDir = new File(OverseaFileStorageUtil.getDownloadFilePath(bankVersionId));
        for (File file : OverseaFileStorageUtil.scanFiles(downloadDir)) {
            List<String> targets = new ArrayList<>(3);
            for (AbstractBizHandler handler : handlers) {
                String dir = handlerDir(handler, bankVersionId);
                if (dir != null && !targets.contains(dir) && handler.isNeedToProcessFile(file.getName())) {
                    targets.add(dir);
                }
            }
            if (targets.isEmpty()) {
                logger.info("没有处理器需要文件" + file.getName() + "，保留在" + downloadDir);
                continue;
            }
            for (String dir : targets) {
                OverseaFileStorageUtil.copyFile(file, dir);
            }
            if (!file.delete()) {
                logger.info("无法删除已分发的文件" + file);
            }
        }
    }

    private static String handlerDir(AbstractBizHandler handler, String bankVersionId) {
        if (handler instanceof AbstractMT940Handler) {
            return OverseaFileStorageUtil.getMT940FilePath(bankVersionId);
        }
        if (handler instanceof AbstractMT942Handler) {
            return OverseaFileStorageUtil.getMT942FilePath(bankVersionId);
        }
        if (handler instanceof AbstractACKHandler) {
            return OverseaFileStorageUtil.getXmlAckFilePath(bankVersionId);
        }
        return null;
    }
}
