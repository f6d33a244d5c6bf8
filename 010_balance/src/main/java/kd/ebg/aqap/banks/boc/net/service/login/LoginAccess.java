package kd.ebg.aqap.banks.boc.net.service.login;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BocNetMetaDataImpl;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The sign-on session of one bank login with the BOC front machine. The first getToken signs on
 * (b2e0001 with customer, operator and password) and keeps the token; every message carries it
 * until the bank answers that it is no longer valid (checkTokenValid), after which the next
 * getToken signs on again.
 */
public class LoginAccess {

    /** Answer codes meaning the token is unknown, expired or signed off. */
    private static final String[] TOKEN_INVALID = {"B002", "B003"};

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAccess.class);

    private final String bankLoginId;
    private final AtomicInteger users = new AtomicInteger();
    private volatile String token;

    LoginAccess(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    void acquire() {
        users.incrementAndGet();
    }

    /** Gives back what searchLock took; a release without a user is ignored. */
    public void unavailableRelease() {
        users.updateAndGet(n -> n > 0 ? n - 1 : 0);
    }

    public String getToken() {
        String current = token;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            if (token == null) {
                token = signOn();
            }
            return token;
        }
    }

    /** Drops the token when the bank's answer code says it is no longer valid. */
    public void checkTokenValid(String rspcod) {
        for (String code : TOKEN_INVALID) {
            if (code.equalsIgnoreCase(rspcod)) {
                logger.info("中行token失效，下次请求重新签到，银行登录：" + bankLoginId);
                token = null;
                return;
            }
        }
    }

    private String signOn() {
        Element root = Packer.getHeader("", "b2e0001");
        Element trans = JDomUtils.addChild(root, "trans");
        Element trn = JDomUtils.addChild(trans, "trn-b2e0001-rq");
        Element rq = JDomUtils.addChild(trn, "b2e0001-rq");
        JDomUtils.addChild(rq, "custdt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(rq, "oprpwd", RequestContextUtils.getBankParameterValue(BocNetMetaDataImpl.oprpd));
        String charset = RequestContextUtils.getCharset();
        String request = JDomUtils.root2String(root, charset);

        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setUri("/B2EC/E2BServlet");
        IConnection connection = factory.createExchangeConnection();
        String response;
        try {
            connection.openConnection();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(Charset.forName(charset)));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                response = bytes.toString(Charset.forName(charset));
            }
        } catch (java.io.IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("中行签到失败。", "LoginAccess_0", "ebg-aqap-banks-boc-net", new Object[0]), e);
        } finally {
            connection.close();
        }
        Element answer = JDomUtils.string2Root(response, charset);
        Parser.parserB2eError(answer);
        Element rs = answer.getChild("trans").getChild("trn-b2e0001-rs");
        Element status = rs == null ? null : rs.getChild("status");
        String rspcod = status == null ? null : status.getChildTextTrim("rspcod");
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("中行签到失败:%1$s%2$s。", "LoginAccess_1", "ebg-aqap-banks-boc-net", new Object[0]),
                    rspcod, status == null ? "" : status.getChildTextTrim("rspmsg")));
        }
        return rs.getChildTextTrim("token");
    }
}
