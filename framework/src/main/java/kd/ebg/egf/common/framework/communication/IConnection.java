package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One exchange with a bank's front machine or API: open, write the request, read the answer.
 * Failures surface as service exceptions.
 */
public interface IConnection {

    void openConnection();

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();
}
