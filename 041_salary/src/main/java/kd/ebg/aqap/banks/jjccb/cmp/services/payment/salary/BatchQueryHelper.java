package kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * The second step of the salary result query (200201) goes out on a connection of its own to the
 * bank login of the current request; the answer comes back unframed (Common.parseRecvMsg).
 */
public class BatchQueryHelper {

    public static String sendAndReceive(String request) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            IConnection connection = factory.createExchangeConnection();
            connection.openConnection();
            try (OutputStream os = connection.getOutputStream()) {
                IOUtils.sendFully(os, request);
                try (InputStream is = connection.getInputStream()) {
                    return Common.parseRecvMsg(IOUtils.readFully(is));
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("批量代发结果明细查询通讯失败：%s", "BatchQueryHelper_0", "ebg-aqap-banks-jjccb-cmp", new Object[0]), e.getMessage()), e);
        }
    }
}
