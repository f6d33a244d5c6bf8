/*
 * Posts one request to the service's path at the login's address and returns the whole answer as
 * text, turning any failure into a service exception.
 */
package kd.ebg.aqap.banks.gdb.opa.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * Posts a JSON request to the platform path of its service code (/api/{bizCode}) at the bank
 * login's address and returns the answer text.
 */
public class SendUtil {

    private SendUtil() {
    }

    public static String send(String bizCode, String rqstStr) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The code is appended to /api/, so "acctBalanceQuery" becomes
            // "/api/acctBalanceQuery".
            factory.setUri("/api/" + bizCode);
            // The charset in Content-Type is the request charset, UTF-8 for this version.
            factory.setHttpHeader("Content-Type", "application/json;charset=" + RequestContextUtils.getCharset());
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);
                // The answer is read inside the output block, so the output stream closes only
                // after the whole answer has been read.
                try (InputStream is = conn.getInputStream()) {
                    return IOUtils.readFully(is);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
