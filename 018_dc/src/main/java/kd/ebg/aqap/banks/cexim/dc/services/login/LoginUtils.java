/*
 * Signs in to the bank's front machine at most once per two-hour window for each login id. doLogin
 * first checks a shared cache entry keyed by the login id plus "_login", then the in-process map
 * of last sign-in times. Only when both miss, or the last time is at least two hours old, does it
 * send a P1OPME001 request through sendAndRecv. On success it records the time in the map and adds
 * the cache entry with a two-hour expiry. sendAndRecv opens an exchange connection, sends, reads
 * and unwraps the front-machine envelope, returning the inner bank message.
 */
package kd.ebg.aqap.banks.cexim.dc.services.login;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 前置机签到工具类
 */
public class LoginUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(LoginUtils.class);

    /**
     * The last sign-in of each login id; the sign-in window is checked against it.
     */
    private static final Map<String, LocalDateTime> lastLoginTimes = new ConcurrentHashMap<>();

    /**
     * When auto-login is off in the bank config, nothing is sent and callers go on without signing
     * in.
     */
    public static void login(){
        if(BankBusinessConfig.isAutoLogin()){
            doLogin();
        }
    }

    public static boolean doLogin(){
        EBContext context = EBContext.getContext();
        String key = context.getBankLoginID()+"_login";
        // A non-empty cache entry means a recent sign-in, possibly by another node, so no request
        // is sent.
        if(CosmicCache.contains(key) && StringUtils.isNotEmpty(CosmicCache.get(key))){
            logger.info("签到存在缓存，本次跳过签到");
            return true;
        }
        LocalDateTime lastTime = lastLoginTimes.get(key);
        // Both times are converted with the same fixed +8 offset, so this is a plain two-hour
        // (7,200,000 ms) comparison.
        if(null==lastTime || LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli()
                >= lastTime.toInstant(ZoneOffset.of("+8")).toEpochMilli() + (2*60*60*1000)){
            logger.info("进行签到操作");
            Element root = new Element("Transaction");
            Element headr = CommonPacker.createSystemHead("P1OPME001");
            root.addContent(headr);
            Element body = JDomExtUtils.addChild(root, "Transaction_Body");
            body.addContent(new Element("request"));
            logger.info("进行签到操作");
            String req = JDomExtUtils.root2String(root,EBContext.getContext().getCharsetName());
            String rsp = sendAndRecv(req,logger);
            CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
            // On failure neither the map nor the cache is updated, so the next call tries to sign
            // in again.
            if(!bankResp.isSuccess()){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到失败。%s", "LoginUtils_0", "ebg-aqap-banks-cexim-dc", new Object[0]), bankResp.getResponseCode() + bankResp.getResponseMessage()));
            }

            logger.info("签到操作完成");
            lastLoginTimes.put(key, LocalDateTime.now());
            // putIfAbsent leaves any existing cache entry and its expiry unchanged.
            CosmicCache.putIfAbsentWithExpire(key,"1",2*60*60, TimeUnit.SECONDS);
        }
        // Always true; failures are raised as exceptions rather than returned.
        return true;
    }
    public static String sendAndRecv(String rsqt,EBGLogger logger){
        AbstractImpl scokect = new AbstractImpl();
        String rsp = null;
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            IConnection conn = factory.createExchangeConnection();
            logger.info("connL {}", conn.getClass().getName());
            // The connection is put on the context before opening, so the framework can see it
            // during the exchange.
            EBContext.getContext().setConnection(conn);
            conn.openConnection();
        try (OutputStream os = conn.getOutputStream()) {
            rsp = "";
            scokect.send(os, rsqt);
            try (InputStream is = conn.getInputStream()) {
                rsp = scokect.recv(is);
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
            }

            CEXIMDCBankResponse response = CommonParser.getFrontResponse(rsp);
            if (!response.isSuccess()) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "LoginUtils_1", "ebg-aqap-banks-cexim-dc", new Object[0]), response.getResponseCode() + response.getResponseMessage()));
            }

            rsp = response.getBankMsg();
        }catch(Exception e){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取签到异常", "LoginUtils_2", "ebg-aqap-banks-cexim-dc", new Object[0]), e);
        }
        }catch(Exception e){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取签到异常", "LoginUtils_2", "ebg-aqap-banks-cexim-dc", new Object[0]), e);
        }
        return rsp;
    }
}
