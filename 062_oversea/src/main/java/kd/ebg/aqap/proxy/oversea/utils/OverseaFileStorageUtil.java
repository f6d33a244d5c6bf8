package kd.ebg.aqap.proxy.oversea.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Where the oversea job keeps the bank's files on this machine. Under the root (system property
 * ebg.oversea.dir, else ebg-oversea in the temporary folder) each customer and bank version has
 * download/ (what the job fetched from the bank), one folder per kind of file for its handler
 * (mt940/, mt942/, ack/), a _bak folder beside each for the files handled, and original/ for the
 * decrypted copies of PGP files.
 */
public class OverseaFileStorageUtil {

    public static final String ROOT_PROPERTY = "ebg.oversea.dir";

    private OverseaFileStorageUtil() {
    }

    private static String path(String bankVersionId, String kind) {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null || root.isEmpty()) {
            root = Paths.get(System.getProperty("java.io.tmpdir"), "ebg-oversea").toString();
        }
        EBContext context = EBContext.getContext();
        String customId = context == null || context.getCustomID() == null ? "default" : context.getCustomID();
        return Paths.get(root, customId, bankVersionId, kind).toString();
    }

    public static String getDownloadFilePath(String bankVersionId) {
        return path(bankVersionId, "download");
    }

    public static String getOriginalFilePath(String bankVersionId) {
        return path(bankVersionId, "original");
    }

    public static String getMT940FilePath(String bankVersionId) {
        return path(bankVersionId, "mt940");
    }

    public static String getMT940BakFilePath(String bankVersionId) {
        return path(bankVersionId, "mt940_bak");
    }

    public static String getMT942FilePath(String bankVersionId) {
        return path(bankVersionId, "mt942");
    }

    public static String getMT942BakFilePath(String bankVersionId) {
        return path(bankVersionId, "mt942_bak");
    }

    public static String getXmlAckFilePath(String bankVersionId) {
        return path(bankVersionId, "ack");
    }

    public static String getXmlAckBakFilePath(String bankVersionId) {
        return path(bankVersionId, "ack_bak");
    }

    /**
     * True when a file of this name was fetched before: it is still waiting in download/ or in a
     * handler's folder, or was handled already. The job does not fetch such a file again.
     */
    public static boolean isKnownFile(String bankVersionId, String fileName) {
        for (String kind : new String[] {"download", "mt940", "mt940_bak", "mt942", "mt942_bak", "ack", "ack_bak"}) {
            if (new File(path(bankVersionId, kind), fileName).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plain files of the folder in the order the bank produced them, which their names give (a
     * batch's file-level ACK before its transaction-level one); the local file time tells only when
     * they were fetched. None when the folder is missing.
     */
    public static List<File> scanFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles(f -> f.isFile() && !f.isHidden());
        if (files == null) {
            return new ArrayList<>(0);
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /**
     * Moves the file into the folder (made when missing), replacing a file of the same name there.
     */
    public static File cutFile(File file, String dirPath) {
        try {
            Path dir = Files.createDirectories(Paths.get(dirPath));
            return Files.move(file.toPath(), dir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Copies the file into the folder (made when missing), replacing a file of the same name there.
     */
    public static File copyFile(File file, String dirPath) {
        try {
            Path dir = Files.createDirectories(Paths.get(dirPath));
            return Files.copy(file.toPath(), dir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
