/*
 * Packs a file or directory tree into a zip written to a given stream, and extracts a zip file
 * into a directory. zip walks the tree recursively through addFileToZip, naming entries by paths
 * rooted at the top file's name, then closes the zip stream. unzip reads entries in order through
 * extractEntries, which sends every entry name through resolveEntryFile before writing it.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static void zip(File file, FileOutputStream fileOutputStream) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
        addFileToZip(file, file.getName(), zipOutputStream);
        // Closing the ZipOutputStream writes the central directory and also closes the caller's
        // FileOutputStream.
        zipOutputStream.close();
    }

    public static void unzip(File file, File outputDirectory) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {
            extractEntries(zipInputStream, outputDirectory);
        }
    }

    private static void addFileToZip(File file, String path, ZipOutputStream zipOutputStream) throws IOException {
        // This is a substring match: any path containing .lock, such as world/session.lock or a
        // directory named cache.lock with everything under it, is left out.
        if (path.contains(".lock")) {
            return;
        }

        if (file.isDirectory()) {
            if (path.endsWith("/")) {
                zipOutputStream.putNextEntry(new ZipEntry(path));
                zipOutputStream.closeEntry();
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(path + "/"));
                zipOutputStream.closeEntry();
            }

            // Children are joined with one slash, so a tree saves/a/b.dat yields the entries
            // saves/, saves/a/ and saves/a/b.dat.
            for (File childFile : file.listFiles()) {
                addFileToZip(childFile, path + "/" + childFile.getName(), zipOutputStream);
            }
        } else {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                // There is no closeEntry here; the next putNextEntry or the final close finishes
                // this entry.
                zipOutputStream.putNextEntry(new ZipEntry(path));

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fileInputStream.read(buffer)) >= 0) {
                    zipOutputStream.write(buffer, 0, bytesRead);
                }
            }
        }
    }

    private static void extractEntries(ZipInputStream zipInputStream, File targetDirectory) throws IOException {
        byte[] buffer = new byte[1024];
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        while (zipEntry != null) {
            File file = resolveEntryFile(targetDirectory, zipEntry);
            if (!zipEntry.isDirectory()) {
                File parentFile = file.getParentFile();
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    throw new IOException("Failed to create directory " + parentFile);
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    int bytesRead;
                    // The stream reads only to the end of the current entry and returns -1 there,
                    // so each file gets just its own bytes.
                    while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                }
            } else if (!file.isDirectory() && !file.mkdirs()) {
                throw new IOException("Failed to create directory " + file);
            }

            zipEntry = zipInputStream.getNextEntry();
        }

    }

    // Rejects entries whose path would end up outside the output directory.
    private static File resolveEntryFile(File outputDirectory, ZipEntry zipEntry) throws IOException {
        File file = new File(outputDirectory, zipEntry.getName());
        String canonicalDirectoryPath = outputDirectory.getCanonicalPath();
        String canonicalEntryPath = file.getCanonicalPath();

        // The appended separator stops a sibling such as /out2 from matching /out; an entry like
        // ../x, or one resolving to /out itself, fails the check.
        if (!canonicalEntryPath.startsWith(canonicalDirectoryPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }

        return file;
    }

}
