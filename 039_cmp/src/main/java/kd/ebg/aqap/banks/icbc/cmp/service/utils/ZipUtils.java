package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The compressed record lists of ICBC's new transfer interfaces: the rd records travel as a ZIP
 * archive with one entry, Base64 encoded, in the zip element.
 */
public class ZipUtils {

    private static final String ENTRY_NAME = "rd.xml";

    public static String zipandBase64(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry(ENTRY_NAME));
            zos.write(data);
            zos.closeEntry();
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /**
     * The bytes of the first entry of the Base64 ZIP text.
     */
    public static byte[] unBase64andUnzip(String text) throws IOException {
        byte[] zipped = Base64.getMimeDecoder().decode(text.trim());
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                throw new IOException("empty zip");
            }
            return zis.readAllBytes();
        }
    }
}
