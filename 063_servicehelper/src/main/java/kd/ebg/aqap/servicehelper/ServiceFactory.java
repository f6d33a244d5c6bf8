/*
 * Resolves an operation name to a service implementation object. A static table, filled once in
 * the class initializer, maps each operation key to one of two implementation class names: one for
 * synchronous handling and one for asynchronous handling. Callers pass either the key string or a
 * class whose simple name is the key. The matching class name is then handed to TypesContainer,
 * which supplies the instance. An unknown key raises a RuntimeException carrying a localized
 * message.
 */
package kd.ebg.aqap.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Only the static block below writes to this map, and dozens of keys share just two class
     * names, so many different keys resolve to the same implementation class.
     */
    private static Map<String, String> serviceMap = new HashMap<>(16);
    private static final String EB_SYNC_SERVICE_IMPL = "kd.ebg.aqap.mservice.EBSyncServiceImpl";
    private static final String EB_ASYNC_SERVICE_IMPL = "kd.ebg.aqap.mservice.EBAsyncServiceImpl";

    static {
        // 收付款核心
        serviceMap.put("aqapService", EB_SYNC_SERVICE_IMPL);
        // 账户核心
        serviceMap.put("batchBalance", EB_SYNC_SERVICE_IMPL);
        // 账户业务
        serviceMap.put("balanceStatement", EB_ASYNC_SERVICE_IMPL);
        // Within this business group the routing is mixed: reconciliation submit and query go to
        // the async class, while updateBalanceReconciliationStatus goes to the sync class.
        serviceMap.put("balanceReconciliation", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("queryBalanceReconciliation", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("updateBalanceReconciliationStatus", EB_SYNC_SERVICE_IMPL);

        // 余额下载
        serviceMap.put("balance", EB_SYNC_SERVICE_IMPL);
        // 明细下载
        serviceMap.put("detail", EB_SYNC_SERVICE_IMPL);
        // The separate "detailAsync" key gives an asynchronous route for detail download,
        // alongside the synchronous "detail" key above.
        serviceMap.put("detailAsync", EB_ASYNC_SERVICE_IMPL);
        // 回单下载
        serviceMap.put("receipt", EB_SYNC_SERVICE_IMPL);

        // 电子对账单、授权书、实名同步
        serviceMap.put("syncAccount", EB_SYNC_SERVICE_IMPL);
        // 查询已登录的银行账号
        serviceMap.put("listBankLogin", EB_SYNC_SERVICE_IMPL);
        // 电子对账单生产同步参数调用
        serviceMap.put("ebgParam", EB_SYNC_SERVICE_IMPL);
        // 电子对账单申请单据查询
        serviceMap.put("queryApply", EB_SYNC_SERVICE_IMPL);
        // 电子对账单取消申请
        serviceMap.put("cancelApply", EB_SYNC_SERVICE_IMPL);

        // 实名审核
        serviceMap.put("cert", EB_SYNC_SERVICE_IMPL);
        // 签约
        serviceMap.put("apply", EB_SYNC_SERVICE_IMPL);
        // 客户认证
        serviceMap.put("register", EB_SYNC_SERVICE_IMPL);
        // 列出客户银行类别
        serviceMap.put("listBank", EB_SYNC_SERVICE_IMPL);
        // 查看银行发布目录
        serviceMap.put("bankLoginConfig", EB_SYNC_SERVICE_IMPL);
        // 查看登录银行账号
        serviceMap.put("bankLoginDetail", EB_SYNC_SERVICE_IMPL);
        // 同步已登录的银行账号
        serviceMap.put("syncBankLogin", EB_SYNC_SERVICE_IMPL);

        // 日间支付
        serviceMap.put("pay", EB_ASYNC_SERVICE_IMPL);
        // Payment submission and its query both go to the async class, while updatePayStatus
        // further down uses the sync class.
        serviceMap.put("queryPay", EB_ASYNC_SERVICE_IMPL);
        // 外联平台
        serviceMap.put("linkpay", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("queryLinkpay", EB_ASYNC_SERVICE_IMPL);
        // 跨境支付
        serviceMap.put("overseaPay", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("queryOverseaPay", EB_ASYNC_SERVICE_IMPL);
        // 更新支付单状态
        serviceMap.put("updatePayStatus", EB_SYNC_SERVICE_IMPL);

        // 租户更新
        serviceMap.put("UpdateTenant", EB_SYNC_SERVICE_IMPL);
        // 平台连通性
        serviceMap.put("ping", EB_SYNC_SERVICE_IMPL);

        // 定制化接口
        serviceMap.put("customize", EB_SYNC_SERVICE_IMPL);

        // 协定存款
        serviceMap.put("currentAndFixed", EB_SYNC_SERVICE_IMPL);
        // 查询协定存款结果
        serviceMap.put("queryCurrentAndFixed", EB_SYNC_SERVICE_IMPL);
        // 更新协定存款状态
        serviceMap.put("updateCurAndFixedStatus", EB_SYNC_SERVICE_IMPL);

        // 通知存款-转出
        serviceMap.put("withdrawFromNAcc", EB_SYNC_SERVICE_IMPL);
        // 通知存款-解通知
        serviceMap.put("cancelNotification", EB_SYNC_SERVICE_IMPL);

        // 理财产品列表信息查询
        serviceMap.put("queryFinancing", EB_SYNC_SERVICE_IMPL);
        // 理财认购
        serviceMap.put("buyFinancing", EB_SYNC_SERVICE_IMPL);
        // 理财认购查询
        serviceMap.put("queryBuyFinancing", EB_SYNC_SERVICE_IMPL);
        // 理财赎回
        serviceMap.put("redeemFinancing", EB_SYNC_SERVICE_IMPL);
        // 理财赎回查询
        serviceMap.put("queryRedeemFinancing", EB_SYNC_SERVICE_IMPL);
        // 修改理财收益表的状态
        serviceMap.put("updateFinancingStatus", EB_SYNC_SERVICE_IMPL);
        // 更新账号映射
        serviceMap.put("syncMappedAcct", EB_SYNC_SERVICE_IMPL);

        // 电子汇票授信
        serviceMap.put("queryCredit", EB_SYNC_SERVICE_IMPL);
        // Opening credit and querying that opening are async, unlike queryCredit just above, which
        // is sync.
        serviceMap.put("openCredit", EB_ASYNC_SERVICE_IMPL);
        serviceMap.put("openCreditQuery", EB_ASYNC_SERVICE_IMPL);
    }

    /**
     * The lookup key is clazz.getSimpleName(), which must match a map key exactly, including case.
     * A class named UpdateTenant matches its key, but a class named Balance would not match
     * "balance". The cast to T is unchecked, so a type mismatch only shows up later as a
     * ClassCastException at the caller.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // No null values are ever stored, so null here means the key is absent. The message comes
        // from ResManager under the key ServiceFactory_0 and is formatted with the requested name.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("银企云%s接口对应的微服务实现类未找到。", "ServiceFactory_0", "ebg-aqap-servicehelper", new Object[0]), serviceName));
        }
        // Building or reusing the object is left to TypesContainer, keyed by the fully qualified
        // class name.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
