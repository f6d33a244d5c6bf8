package kd.ebg.aqap.banks.cmb.opa.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * Posts a packed message (MsgPacker form) to the bank login's host and port, path {@link #URI},
 * and returns the answer text.
 */
public class PostUtil extends AbstractImpl {

    public static final String URI = "/cdcserver/api/v2";

    /**
     * Any failure is a service exception.
     */
    public static String sendMsg(String rqstStr) {
        try {
            return new PostUtil().post(rqstStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("与银行通讯异常。", "PostUtil_0", "ebg-aqap-banks-cmb-opa"), e);
        }
    }

    /**
     * For payments: a failure before the message went out is a payment failure (nothing reached
     * the bank); one after it is rethrown as is, so the caller can keep the payment unknown.
     */
    public static String sendMsgForPay(String rqstStr) throws Exception {
        PostUtil sender = new PostUtil();
        IConnection conn;
        try {
            conn = sender.connect();
        } catch (Exception e) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString("连接银行失败，付款未发送。", "PostUtil_1", "ebg-aqap-banks-cmb-opa"), e);
        }
        return sender.exchange(conn, rqstStr);
    }

    private String post(String rqstStr) throws Exception {
        return exchange(connect(), rqstStr);
    }

    private IConnection connect() throws Exception {
        ConnectionFactory factory = getConnectionFactory();
        factory.setUri(URI);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        IConnection conn = getConnection(factory);
        openConnection(conn);
        return conn;
    }

    private String exchange(IConnection conn, String rqstStr) throws Exception {
        try (OutputStream os = getOutputStream(conn)) {
            send(os, rqstStr);
            try (InputStream is = getInputStream(conn)) {
                return recv(is);
            }
        }
    }
}
