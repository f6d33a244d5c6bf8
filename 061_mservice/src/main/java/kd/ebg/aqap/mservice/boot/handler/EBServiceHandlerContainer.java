/*
 * Registers request handlers, keyed by a business identifier, from JSON that names a method class,
 * a request class and a response class for each key. init loads keys from an optional external
 * file first, then from the classpath handler.json, then from the register output of
 * EBServiceMethod subclasses found under the scanned package. Each loaded key gets an
 * EBServiceHandler and an EBServiceHandlerEnhance, each with its own method instance. All state is
 * static and shared. Two event listeners let keys be unloaded and later reloaded at runtime from
 * the JSON saved for them.
 */
package kd.ebg.aqap.mservice.boot.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Resources;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.event.EventManager;
import kd.ebg.aqap.common.utils.ClassUtil;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

public class EBServiceHandlerContainer {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EBServiceHandlerContainer.class);

    private static final String packageScan = "kd.ebg.aqap.bank";

    /**
     * handlers and enhanceHandlers are filled and cleared together per key, so the same key set is
     * expected in both.
     */
    private static ConcurrentMap<String, EBServiceHandler<? extends EBRequest, ? extends EBResponse>> handlers = new ConcurrentHashMap<>();

    private static ConcurrentMap<String, EBServiceHandlerEnhance> enhanceHandlers = new ConcurrentHashMap<>();

    /**
     * Keeps each key's raw JSON after loading and is never cleared by removal, which is what lets
     * the handler_add event rebuild a handler that was unloaded.
     */
    private static Map<String, JSONObject> handlerInfo = new HashMap<>(16);
    final static String innerConfigFileName = "handler.json";


    /**
     * Loaders skip keys that are already present, so the order sets precedence. If the external
     * file and handler.json both define key "k", the external entry wins and the inner one only
     * logs that "k" is already loaded. A missing, unreadable or malformed external file is logged,
     * and loading goes on.
     */
    public synchronized static void init(String configFile, Charset charset) {

        if (StrUtil.isNotBlank(configFile)) {
            File userFile = new File(configFile);
            if (userFile.exists() && userFile.isFile()) {
                try {
                    URL url = userFile.toURI().toURL();
                    String content = Resources.toString(url, charset);
                    loadFromConfig(content);
                } catch (Exception e) {
                    logger.info("外部handler 配置文件：{} 加载失败", userFile.getAbsolutePath());
                    logger.error("具体原因为", e);
                }
            }
        }
        //加载内部业务任务
        initInner();
        //加载定制化业务任务
        initCustomize();
        // The listeners are registered after loading, and they act only on keys that one of the
        // loaders has already recorded.
        registerOnRemove();
        registerOnAdd();
    }

    static Map<String, JSONObject> getHandlerInfo() {
        return handlerInfo;
    }

    private static synchronized void initInner() {
        // The classpath lookup is outside the try block, so only read and parse failures are
        // logged here.
        URL url = Resources.getResource(innerConfigFileName);
        try {
            String content = Resources.toString(url, StandardCharsets.UTF_8);
            loadFromConfig(content);
        } catch (Exception e) {
            logger.info("内部handler 配置文件：{} 加载失败", innerConfigFileName);
            logger.error("具体原因为", e);
        }
    }

    /**
     * Each plugin needs a public no-argument constructor and a public register method returning a
     * JSON string. A plugin that fails is logged and skipped, and the scan goes on.
     */
    private static synchronized void initCustomize() {
        try {
            //根据包扫描路径获取到继承这个类的对象
            Set<Class<?>> implSet = ReflectUtil.getSubTypesOf(EBServiceMethod.class, packageScan);

            for (Class c : implSet) {
                try {
                    //插件的 register 方法以 JSON 形式返回其业务标识配置
                    Method method = c.getMethod("register");

                    //实例化插件并调用 register 方法
                    String content = (String) method.invoke(c.newInstance());

                    loadFromCustomize(content);
                } catch (Exception e) {
                    logger.error("扫描插件包出错：" + e.getMessage());
                }
            }
        } catch (Exception e) {
            logger.error("扫描插件包出错：" + e.getMessage());
        }
    }

    private static void registerOnRemove() {
        // The event payload is JSON whose "key" field names the handler. A blank key is ignored,
        // and an unknown key does nothing.
        EventManager.getInstance().onAlways("handler_remove", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String removeKey = jsonObject.getString("key");
            if (!StrUtil.isNotBlank(removeKey)) {
                return;
            }

            if (handlers.containsKey(removeKey)) {
                handlers.remove(removeKey);
                enhanceHandlers.remove(removeKey);
                logger.info("卸载 handler : {}", removeKey);
            }

        });

    }

    private static void registerOnAdd() {
        EventManager.getInstance().onAlways("handler_add", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String addKey = jsonObject.getString("key");
            // Loads only a key that was loaded before and is not loaded now. The saved JSON is
            // reused, so an add event for a key never seen by the loaders has no effect.
            if (handlerInfo.containsKey(addKey) && !handlers.containsKey(addKey)) {
                JSONObject info = handlerInfo.get(addKey);
                loadHandler(addKey, info);
                logger.info("装载 handler ：{}", addKey);
            }

        });

    }

    private static void loadFromConfig(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现业务框架标识，共计{}个", jsonObject.keySet().size());

        //添加到业务框架处理MAP中
        for (String key : jsonObject.keySet()) {
            // Each key is loaded in its own try block, so one bad entry, even an Error from class
            // loading, is logged without stopping the others.
            if (!EBServiceHandlerContainer.handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("业务框架标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("业务框架标识: {}已经加载", key);
            }
        }
    }

    private static void loadFromCustomize(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现定制化业务标识，共计{}个", jsonObject.keySet().size());


        //添加到业务框架处理MAP中
        for (String key : jsonObject.keySet()) {
            // Same skip rule as loadFromConfig, so a customized key can never replace a key
            // already loaded from configuration.
            if (!EBServiceHandlerContainer.handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("定制化业务标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("定制化业务标识: {}已经加载", key);
            }
        }
    }

    /**
     * 把key  class类相关信息 放入handler中
     */
    private static void loadHandler(String key, JSONObject handler) {
        String methodClassName = handler.getString("methodClass");
        String requestClassName = handler.getString("requestClass");
        String responseClassName = handler.getString("responseClass");

        Class<EBServiceMethod> methodClass = ClassUtil.loadClass(methodClassName);
        Class<? extends BankRequest> requestClass = ClassUtil.loadClass(requestClassName);
        Class<? extends EBBankResponse> responseClass = ClassUtil.loadClass(responseClassName);

        //按业务标识创建业务处理对象及增强处理对象，各自持有独立的业务方法实例
        EBServiceHandler serviceHandler = new EBServiceHandler(key, ReflectUtil.newInstance(methodClass), requestClass, responseClass);

        EBServiceHandlerEnhance enhance = new EBServiceHandlerEnhance(key, ReflectUtil.newInstance(methodClass), requestClass, responseClass);
        // The maps change only after all three classes and both instances are created, so a
        // failure earlier leaves no partial entry for the key.
        handlers.put(key, serviceHandler);
        enhanceHandlers.put(key, enhance);
        logger.info("业务框架标识 {} 加载完毕 , EBServiceMethod:{} , requestClass:{} , responseClass:{}", key, methodClassName, requestClassName, responseClassName);

        // Recorded last, so handlerInfo holds only keys whose handlers were actually built.
        handlerInfo.put(key, handler);
    }

    public static EBServiceHandler<? extends EBRequest, ? extends EBResponse> getHandler(String method) {
        // Returns null for an unknown or unloaded key, unlike getHandlerEnhance, which throws.
        return handlers.get(method);
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(String method) {
        // An unloaded key throws a pre-check exception naming the method instead of returning
        // null.
        if (enhanceHandlers.containsKey(method)) {
            return enhanceHandlers.get(method);
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的方法:%s。", "EBServiceHandlerContainer_4", "ebg-aqap-mservice", new Object[0]), method));
        }
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(EBRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求对象为空值。", "EBServiceHandlerContainer_1", "ebg-aqap-mservice", new Object[0]));
        }
        if (request.getHeader() == null){
            throw new IllegalArgumentException(ResManager.loadKDString("请求头对象为空值。", "EBServiceHandlerContainer_2", "ebg-aqap-mservice", new Object[0]));
        }
        // Operation name takes priority over business type. For example, a blank operation name
        // and a business type of "X" resolve to handler "X". If both are blank, a pre-check
        // exception is thrown.
        String operationName = request.getHeader().getOperationName();
        if (StrUtil.isBlank(operationName)) {
            operationName = request.getHeader().getBizType();
        }
        if (StrUtil.isBlank(operationName)) {
            throw  EBExceiptionUtil.preCheckException(ResManager.loadKDString("调用的方位名为空。", "EBServiceHandlerContainer_3", "ebg-aqap-mservice", new Object[0]));
        }
        return getHandlerEnhance(operationName);
    }

}
