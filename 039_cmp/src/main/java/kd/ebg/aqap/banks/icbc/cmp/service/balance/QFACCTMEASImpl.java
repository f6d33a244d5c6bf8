/*
 * Fetches an account's available balance through the QFACCTMEAS transaction and writes it into a
 * BalanceInfo supplied by the caller. queryAvailableBalance has QFACCTMEASPacker build the request
 * and sends it over a new exchange connection to the ICBC CMP servlet path. It then reads the
 * whole reply and hands it to QFACCTMEASParser, which sets only the available balance. Any
 * Exception along the way is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class QFACCTMEASImpl {
    public void queryAvailableBalance(BalanceInfo balance, String accNo) {
        QFACCTMEASPacker packer = new QFACCTMEASPacker();
        QFACCTMEASParser parser = new QFACCTMEASParser();
        try {
            String rqstStr = packer.packQFACCTMEASMessage(accNo);
            // A fresh factory is obtained on each call and pointed at the servlet URI before the
            // connection is created.
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setUri("/servlet/ICBCCMPAPIReqServlet");
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            OutputStream os = conn.getOutputStream();
            Throwable outerError = null;

            try {
                IOUtils.sendFully(os, rqstStr);
                // The output stream is closed right after sending and before the reply is read,
                // and the finally block below closes it again.
                IOUtils.closeOutputStreamQuietly(os);
                InputStream is = conn.getInputStream();
                Throwable innerError = null;

                try {
                    String rspStr = IOUtils.readFully(is);
                    IOUtils.closeInputStreamQuietly(is);
                    parser.parseQFACCTMEASMessage(balance, rspStr);
                } catch (Throwable readError) {
                    innerError = readError;
                    throw readError;
                } finally {
                    if (is != null) {
                        if (innerError != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                innerError.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }

                }
            } catch (Throwable sendError) {
                outerError = sendError;
                throw sendError;
            } finally {
                // The output stream follows the same pattern. With a pending send error, a close
                // failure is attached as suppressed, and without one, a close failure propagates.
                if (os != null) {
                    if (outerError != null) {
                        try {
                            os.close();
                        } catch (Throwable closeError) {
                            outerError.addSuppressed(closeError);
                        }
                    } else {
                        os.close();
                    }
                }

            }

        } catch (Exception e) {
            // Checked and runtime exceptions, including parser errors, are wrapped as service
            // exceptions. Errors are not Exceptions, so they pass through unwrapped.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
