package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One exchange with a bank's front machine or API: open, write the request, read the answer.
 * Failures surface as service exceptions.
 */
public interface IConnection {

    void openConnection() throws IOException;

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();
}
