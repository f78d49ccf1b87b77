package com.eltavan.libraryInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil {

    private UnzipUtil() {}

    /**
     * Writes the one entry entryName of the zip file at zipPath (such as the APK) to
     * destDir/destName, replacing an older file. A missing zip or entry throws IOException.
     */
    public static void extractFile(String zipPath, String entryName, String destDir, String destName) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName + " is not in " + zipPath);
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                Files.copy(in, new File(destDir, destName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

}
