package com.zallador.cis.server.util;

import com.zallador.cis.server.ServerLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies an uploaded (temporary) file into its destination directory.
 */
public class FileuploadUtil {

    /** The file was copied. */
    public static final String RC_OK = "0";
    /** The target exists and must not be overwritten. */
    public static final String RC_EXISTS = "1";
    /** The uploaded file does not exist. */
    public static final String RC_NO_SOURCE = "2";
    /** The target name leaves the destination directory. */
    public static final String RC_INVALID_TARGET = "3";
    /** Copying failed. */
    public static final String RC_IO_ERROR = "4";

    private FileuploadUtil() {
    }

    /**
     * Copies fileName to destPath/subPath/name, creating missing directories.
     *
     * @param subPath    may be empty or "null" (no sub directory)
     * @param overwrite  false: an existing target is kept and RC_EXISTS returned
     * @return one of the RC_* codes
     */
    public static String uploadFile(String fileName, String destPath, String subPath, String name, boolean overwrite) {
        try {
            File source = new File(fileName);
            if (!source.isFile())
                return RC_NO_SOURCE;
            File dir = new File(isEmpty(destPath) ? "." : destPath).getCanonicalFile();
            File targetDir = isEmpty(subPath) ? dir : new File(dir, subPath).getCanonicalFile();
            File target = new File(targetDir, name).getCanonicalFile();
            if (!target.toPath().startsWith(dir.toPath()) || target.equals(dir))
                return RC_INVALID_TARGET;
            if (target.exists() && !overwrite)
                return RC_EXISTS;
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return RC_OK;
        } catch (IOException e) {
            ServerLog.appendException(e);
            return RC_IO_ERROR;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || s.equals("null");
    }
}
