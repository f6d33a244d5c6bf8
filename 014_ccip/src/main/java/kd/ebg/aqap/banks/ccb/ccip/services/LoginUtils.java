package kd.ebg.aqap.banks.ccb.ccip.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

/**
 * Sign-in (P1OPME001) of the current bank login with the bank, once a day: the bank keeps a
 * sign-in for the day, so later calls of the same day send nothing.
 */
public class LoginUtils {

    private static final Map<String, LocalDate> SIGNED_IN = new ConcurrentHashMap<>();

    public static void login(EBGLogger logger) {
        String bankLoginId = RequestContextUtils.getRequestContext().getBankLoginID();
        if (LocalDate.now().equals(SIGNED_IN.get(bankLoginId))) {
            return;
        }
        synchronized (LoginUtils.class) {
            if (LocalDate.now().equals(SIGNED_IN.get(bankLoginId))) {
                return;
            }
            logger.info("建行签到，银行登录：" + bankLoginId);
            Element root = new Element("Transaction");
            root.addContent(CommonPacker.packCommonHeader("P1OPME001", Sequence.genSequence()));
            String charset = RequestContextUtils.getCharset();
            String response = exchange(JDomExtUtils.root2String(root, charset), charset);
            CCBHCBankResponse front = CommonParser.getFrontResponse(response);
            if (!front.isSuccess()) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。",
                        "LoginUtils_0", "ebg-aqap-banks-ccb-ccip", new Object[0]), front.getResponseCode(), front.getResponseMessage()));
            }
            CCBHCBankResponse bank = CommonParser.getBankPreResponse(front.getBankMsg());
            if (!bank.isSuccess()) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到失败。%1$s %2$s。",
                        "LoginUtils_1", "ebg-aqap-banks-ccb-ccip", new Object[0]), bank.getResponseCode(), bank.getResponseMessage()));
            }
            SIGNED_IN.put(bankLoginId, LocalDate.now());
            logger.info("建行签到完成");
        }
    }

    private static String exchange(String request, String charset) {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        IConnection connection = factory.createExchangeConnection();
        try {
            connection.openConnection();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(Charset.forName(charset)));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString(Charset.forName(charset));
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("建行签到通讯异常。", "LoginUtils_2", "ebg-aqap-banks-ccb-ccip", new Object[0]), e);
        } finally {
            connection.close();
        }
    }
}
