package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Stream helpers for bank connections. Text is encoded and decoded in the charset of the current
 * request's bank login (UTF-8 when no request is running).
 */
public class IOUtils {

    private IOUtils() {
    }

    /** All bytes up to the end of the stream, decoded in the request charset. */
    public static String readFully(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Read from bank failed: " + e.getMessage(), e);
        }
    }

    /** The text encoded in the request charset, written and flushed. */
    public static void sendFully(OutputStream out, String text) {
        try {
            out.write(text.getBytes(charset()));
            out.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("Send to bank failed: " + e.getMessage(), e);
        }
    }

    public static void closeInputStreamQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // closing quietly
            }
        }
    }

    public static void closeOutputStreamQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // closing quietly
            }
        }
    }

    private static Charset charset() {
        EBContext context = EBContext.getContext();
        String name = context == null ? null : context.getCharsetName();
        return name == null || name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
    }
}
