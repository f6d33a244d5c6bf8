/*
 * Hands out the session id that business requests carry, and ends it on logout. One shared
 * instance keeps sessions in a concurrent map keyed by front address, customer and user. A request
 * gets the cached id while it is younger than SESSION_MINUTES; otherwise a fresh login replaces
 * it. Login and logout requests reuse the common head of NBCBEBankDataHelper and go out through
 * sendAndReceive over the connection that configFactory sets.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.loginout;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.nbcb.dc.NbcbDcMetaDataImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.ResponseCheck;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Login (srv001_login) and logout (srv002_logout) of the front. In the standard mode a business call
 * carries the session of a login; a session is kept per front and user for SESSION_MINUTES and then
 * renewed. In the login-free mode (BankBusinessConfig.isLoginFree) no login is made and the session is
 * empty.
 */
public class LoginAndOut extends AbstractImpl {

    public static final String LOGIN = "srv001_login";
    public static final String LOGOUT = "srv002_logout";
    /**
     * Ten minutes, compared in milliseconds as 600000.
     */
    private static final long SESSION_MINUTES = 10;

    /**
     * The single instance lets every caller of getLoginAndOut share one session map.
     */
    private static final LoginAndOut INSTANCE = new LoginAndOut();

    /** Session id and the time it was obtained, by front address and user. */
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();

    public static LoginAndOut getLoginAndOut() {
        return INSTANCE;
    }

    public String loginSessionId4Query() {
        return loginSessionId();
    }

    /**
     * Takes the same path as the query variant, so queries and payments for one front and user
     * share a session.
     */
    public String loginSessionId4Pay() {
        return loginSessionId();
    }

    private String loginSessionId() {
        // The check comes before the key is built, so login-free mode neither logs in nor caches
        // anything.
        if (BankBusinessConfig.isLoginFree()) {
            return "";
        }
        // The key has the form ip:port/customer/user, so two users of one front keep separate
        // sessions; an unset parameter appears in it as null.
        String key = RequestContextUtils.getBankParameterValue("ip") + ":" + RequestContextUtils.getBankParameterValue("port")
                + "/" + RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.customerId)
                + "/" + RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userID);
        Object[] session = sessions.get(key);
        // A session saved at time t is reused while now minus t is under 600000 ms, so at exactly
        // ten minutes it is renewed.
        if (session != null && System.currentTimeMillis() - (Long) session[1] < SESSION_MINUTES * 60 * 1000) {
            return (String) session[0];
        }
        String sessionId = login();
        // The time is stamped after the login answer arrives, so the ten minutes count from that
        // moment.
        sessions.put(key, new Object[]{sessionId, System.currentTimeMillis()});
        return sessionId;
    }

    private String login() {
        Element root = request(LOGIN, EBBizType.LOGIN, "");
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        // The password is added to the empty ReqParam that request creates, and login sends no
        // session id.
        JDomUtils.addChild(reqParam, "userPWD", RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userPD));
        String response = sendAndReceive(DomHelper.doc2StringPlain(new Document(root), RequestContextUtils.getCharset()));
        Element answer = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        ResponseCheck.checkResponse(answer, ResManager.loadKDString("登录", "LoginAndOut_0", "ebg-aqap-banks-nbcb-dc"));
        // The new sessionId must be present in opRep, and it is trimmed.
        return DomHelper.getChildTextNotNull(DomHelper.getChildElementNotNull(answer, "opRep"), "sessionId");
    }

    /**
     * Ends the session of the current front and user, if one is kept.
     */
    public void logout() {
        String key = RequestContextUtils.getBankParameterValue("ip") + ":" + RequestContextUtils.getBankParameterValue("port")
                + "/" + RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.customerId)
                + "/" + RequestContextUtils.getBankParameterValue(NbcbDcMetaDataImpl.userID);
        // The entry is removed before the logout is sent, so it is gone even if the front then
        // refuses; with no entry, nothing is sent.
        Object[] session = sessions.remove(key);
        if (session == null) {
            return;
        }
        Element root = request(LOGOUT, EBBizType.LOGOUT, (String) session[0]);
        String response = sendAndReceive(DomHelper.doc2StringPlain(new Document(root), RequestContextUtils.getCharset()));
        ResponseCheck.checkResponse(JDomUtils.string2Root(response, RequestContextUtils.getCharset()),
                ResManager.loadKDString("签退", "LoginAndOut_1", "ebg-aqap-banks-nbcb-dc"));
    }

    private static Element request(String serviceId, EBBizType bizType, String sessionId) {
        Element root = new Element("NBCBEBankData");
        NBCBEBankDataHelper.add(root, sessionId, serviceId, bizType);
        Element opReq = JDomUtils.addChild(root, "opReq");
        // Serial numbers here come from Sequence.genSequence, not from the request context as in
        // DetailImpl.
        JDomUtils.addChild(opReq, "serialNo", Sequence.genSequence());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));
        JDomUtils.addChild(opReq, "ReqParam");
        JDomUtils.addChild(root, "signData", "null");
        return root;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
