/*
 * Runs the scheduled overseas file job for the tenant in the current request. It loads that
 * tenant's overseas bank logins, groups them by bank version and keeps only the versions whose
 * metadata collector sits under SFTPMetaDataTemplate. For each kept login it builds and installs a
 * fresh EBContext, then asks init to instantiate the version's handlers and write the delete-file
 * flag into the running parameters. It then downloads and saves files through the base job before
 * it runs the handlers. The handlers run on a pool thread, so they get the context through
 * initContext during init.
 */
package kd.ebg.aqap.proxy.oversea.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.threads.ThreadPool;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.AbstractBizScheduleJob;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.util.CollectionUtils;

/**
 * Scheduled job for the current tenant. It takes the tenant's overseas bank logins and keeps the
 * bank versions whose metadata collector extends SFTPMetaDataTemplate. For each login it downloads
 * and saves files, then runs the configured handlers, one after another in their order, on the
 * version's overseas thread pool and waits for them.
 */
public class OverseaBizJob extends AbstractBizScheduleJob {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaBizJob.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The tenant id sets the scope of the login lookup, every EBContext built below and the
        // choice of thread pool.
        String tenantId = RequestContext.get().getTenantId();
        logger.info("开始执行银行定时调度");

        BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        List<BankLogin> lists = bankLoginRepository.findOverseaBankByCustomId(tenantId);
        if (CollectionUtil.isEmpty(lists)) {
            logger.info("银行前置机配置未找到，调度不再执行");
            return;
        }
        // Grouping by bank version means the collector check below runs once per version rather
        // than once per login. For example, five logins on two versions give two lookups.
        Map<String, List<BankLogin>> collect = lists.stream().collect(Collectors.groupingBy(BankLogin::getBankVersionId));
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        Map<String, List<BankLogin>> resultMap = new HashMap<>(10);
        collect.entrySet().stream().forEach(entry -> {
            BankMetaDataCollector bankMetaDataCollectorImpl = bankBundleManager.getBankMetaDataCollectorImpl(entry.getKey());
            // isAssignableFrom is tested on the collector's direct superclass. The version is kept
            // when that superclass is SFTPMetaDataTemplate or a subclass of it, and the
            // collector's own class is not tested.
            boolean assignableFrom = SFTPMetaDataTemplate.class.isAssignableFrom(bankMetaDataCollectorImpl.getClass().getSuperclass());
            if (assignableFrom) {
                resultMap.put(entry.getKey(),entry.getValue());
            }

        });
        // When no version qualifies, nothing is downloaded, even though logins exist.
        if (resultMap.isEmpty()) {
            logger.info("插件未继承SFTPMetaDataTemplate，不需要进行文件下载");
            return;
        }

        for(Map.Entry<String,List<BankLogin>> entry : resultMap.entrySet()){
            List<BankLogin> bankLogins = entry.getValue();
            bankLogins.stream().forEach(bankLogin -> {
                // 初始化context
                EBContext context = EBContext.builder()
                        .createTime(System.currentTimeMillis())
                        .customID(tenantId)
                        .requestSeqID("")
                        .bizName("downloadFile")
                        .subBizName("downloadFile")
                        .bankVersionID(bankLogin.getBankVersionId())
                        .bankLoginID(bankLogin.getKey().getBankLoginId())
                        .bizSeqID(Sequence.gen18Sequence())
                        .logBizSeqID(Sequence.gen18Sequence())
                        .logRequestSeqID(String.valueOf(System.currentTimeMillis()))
                        .loggerBankNo(Sequence.gen18Sequence())
                        .loggerBatchNo(Sequence.gen18Sequence())
                        .loggerDetailNo(Sequence.gen18Sequence())
                        .schedule(true)
                        .build();
                // Each login gets its own context with fresh sequence numbers and schedule set to
                // true. It is installed before init, which reads its bank version id and running
                // params and hands it to every handler.
                EBContext.setContext(context);
                // 2.校验
                List<AbstractBizHandler> handlers = init(context);
                // A version with no configured or instantiable handlers has its context destroyed.
                // The return leaves only this lambda, so just this login is skipped and the
                // remaining logins still run.
                if (CollectionUtil.isEmpty(handlers)) {
                    EBContext.destroy();
                    return;
                }
                // 3. 组织参数
                EBContext.initParameter();
                MDCUtil.clearBankMDC();
                MDCUtil.initMDC();
                logger.infoIndex("开始下载文件");
                // 4. 下载文件
                super.downLoadFile(bankLogin.getBankVersionId());
                String finalBank_version = bankLogin.getBankVersionId();
                super.fileSaveAs(finalBank_version, handlers);
                // 5.执行
                // The handlers run one after another in their configured order (an MT942 handler
                // needs the balance the MT940 one stored) on the pool of the tenant and bank
                // version, and the job waits for them. One that fails has logged it; the next runs.
                ThreadPool overseaThreadPool = EBThreadPools.getOverseaThreadPool(tenantId, finalBank_version);
                CompletableFuture.runAsync(() -> handlers.forEach(handler -> {
                    try {
                        handler.run();
                    } catch (RuntimeException e) {
                        logger.info("处理器" + handler.getClass().getName() + "失败，继续下一个");
                    }
                }), overseaThreadPool::execute).join();
            });
        }
    }

    /**
     * Instantiates the bank version's overseas handler classes in list order through their
     * no-argument constructors and binds each one to the context. It also records the version's
     * isNeedDeleteSftpFile flag as the text "true" or "false" under is_need_delete_file. A class
     * that cannot be instantiated is logged and left out, so the list can be shorter than the
     * configuration or even empty.
     */
    private List<AbstractBizHandler> init(EBContext context) {
        BankVersion bankVersionInfo = BankBundleManager.getInstance().getBankVersionInfo(context.getBankVersionID());
        boolean needDeleteSftpFile = bankVersionInfo.isNeedDeleteSftpFile();
        Map<String, String> runningParams = context.getRunningParams();
        // A null or empty map is replaced by a new one so that the put below always has a target.
        // A non-empty map is kept and gains the flag.
        if (CollectionUtils.isEmpty(runningParams)) {
            runningParams = new HashMap<>();
        }
        runningParams.put("is_need_delete_file", String.valueOf(needDeleteSftpFile));
        context.setRunningParams(runningParams);
        List<Class<? extends AbstractBizHandler>> overseaHandlerClasses = bankVersionInfo.getOverseaHandlerClasses();
        List<AbstractBizHandler> lists = new ArrayList<>(5);
        // An empty list returned here makes execute skip the login.
        if (CollectionUtil.isEmpty(overseaHandlerClasses)) {
            return lists;
        }
        for (Class<? extends AbstractBizHandler> overseaHandlerClass : overseaHandlerClasses) {
            try {
                AbstractBizHandler abstractBizHandler = overseaHandlerClass.newInstance();
                abstractBizHandler.initContext(context);
                lists.add(abstractBizHandler);
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("init error", e);
            }
        }
        return lists;
    }
}
