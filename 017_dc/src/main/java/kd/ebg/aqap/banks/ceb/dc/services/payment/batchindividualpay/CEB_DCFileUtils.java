package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Sends one message to the bank's front machine on a path of its own (such as the file
 * confirmation /ent/uploadFile.do?...) and returns the reply text.
 */
public class CEB_DCFileUtils extends AbstractImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CEB_DCFileUtils.class);

    /**
     * @param rqstStr  message body, may be empty when the path carries every parameter
     * @param uri      path and query string on the bank login's host and port
     * @param bizSeqId business sequence for the log, may be empty
     */
    public static String sendAndRecvMsg(String rqstStr, String uri, String bizSeqId) {
        CEB_DCFileUtils sender = new CEB_DCFileUtils();
        try {
            ConnectionFactory factory = sender.getConnectionFactory();
            factory.setUri(uri);
            IConnection conn = sender.getConnection(factory);
            sender.openConnection(conn);
            logger.info("光大银行请求{} {}", bizSeqId, uri);
            try (OutputStream os = sender.getOutputStream(conn)) {
                sender.send(os, rqstStr);
                try (InputStream is = sender.getInputStream(conn)) {
                    return sender.recv(is);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("与银行通讯异常。", "CEB_DCFileUtils_0", "ebg-aqap-banks-ceb-dc"), e);
        }
    }
}
