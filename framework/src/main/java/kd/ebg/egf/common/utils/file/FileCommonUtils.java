package kd.ebg.egf.common.utils.file;

import java.io.File;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Checked access to local file paths.
 */
public class FileCommonUtils {

    private FileCommonUtils() {
    }

    /**
     * The path, normalised, after checking it names no parent-directory step ("..") and making
     * its parent directory exist. A bad path throws a service exception.
     */
    public static String checkPath(String path) {
        File file = getFileByPath(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw EBExceiptionUtil.serviceException("Cannot create directory " + parent.getPath());
        }
        return file.getPath();
    }

    /** The file of the path, after checking the path is not empty and names no ".." step. */
    public static File getFileByPath(String path) {
        if (path == null || path.trim().isEmpty()) {
            throw EBExceiptionUtil.serviceException("Empty file path");
        }
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw EBExceiptionUtil.serviceException("File path may not contain '..': " + path);
            }
        }
        return new File(path).toPath().normalize().toFile();
    }
}
