package kd.ebg.aqap.banks.pab.opa.services.utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Reads consecutive fixed-width fields, counted in bytes, from a message; each field is decoded in the
 * message's charset and trimmed.
 */
public class BytesReaderHelper {

    private byte[] bytes;
    private final String encoding;
    private int position;

    public BytesReaderHelper(byte[] bytes, String encoding) {
        this.bytes = bytes;
        this.encoding = encoding;
    }

    /** Skips or reads a field that has no name for the error text. */
    public String read(int length) {
        return read("", length);
    }

    public String read(String fieldName, int length) {
        if (bytes == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("报文读取器已关闭。", "BytesReaderHelper_0", "ebg-aqap-banks-pab-opa", new Object[0]));
        }
        if (length < 0 || position + length > bytes.length) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文长度不足，无法读取%1$s（%2$d字节）。", "BytesReaderHelper_1",
                    "ebg-aqap-banks-pab-opa", new Object[0]), fieldName, length));
        }
        try {
            String value = new String(Arrays.copyOfRange(bytes, position, position + length), encoding);
            position += length;
            return value.trim();
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void close() {
        bytes = null;
    }
}
