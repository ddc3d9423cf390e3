package net.selvotro.feather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5251;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

/*
 * This command creates a bugreport.zip file in the feather directory, containing all
 * files of the game directory with a text/configuration file extension (*.txt, *.json,
 * *.properties, *.log, *.cfg, *.toml). Paths of all other files get written to a list
 * in the root of the bugreport.zip file.
 */
@Singleton
public class BugReportCommand extends Command implements Module {

    /**
     * Extensions are stored without the dot and matched case-sensitively, so "TXT" files and files
     * with no extension end up ignored.
     */
    private final Set<String> textExtensions = SettingValidator.resolveValues(
        new HashSet<>(),
        set -> {
            set.add("txt");
            set.add("json");
            set.add("properties");
            set.add("log");
            set.add("cfg");
            set.add("toml");
        }
    );

    @Inject
    public BugReportCommand() {
        super("featherbugreport");
        CommandRegistrar.registrars.add(this::register);
    }

    @Override
    public void execute(@NotNull final String[] args) {
        /*
         * Locations of the game directory and the feather directory inside it
         */
        final File gameDir = class_310.method_1551().field_1697;
        final Path gameDirPath = gameDir.toPath();
        final Path featDirPath = gameDirPath.resolve("feather");

        /*
         * On success, the lists contain all files to include in and to leave out of bugreport.zip
         */
        FileLists lists = new FileLists();
        // The walk covers the feather directory too; an earlier bugreport.zip has extension "zip"
        // and is only listed as ignored.
        try (Stream<Path> stream = Files.walk(gameDirPath)) { // Go through all regular files below the game directory
            stream.filter(Files::isRegularFile).forEach(path -> classifyFile(lists, path));
        }
        catch (final IOException e) { // If game dir not found
            showChatMessage("Can't find game directory: " + gameDir.getPath(), true);
            return;
        }
        catch (final SecurityException e) { // If access to dir failed
            showChatMessage("Don't have access to the game directory: " + gameDir.getPath(), true);
            return;
        }

        // Checked after the walk because bugreport.zip is written into this directory.
        if(!Files.isDirectory(featDirPath)) {
            showChatMessage("Couldn't find feather dir", true);
            return;
        }

        writeBugReport(lists, gameDirPath, featDirPath, "bugreport.zip");
    }

    /**
     * Sorts a file into the included or ignored list by its extension
     */
    private void classifyFile(FileLists lists, Path path) {
        String ext = FilenameUtils.getExtension(path.getFileName().toString());
        if(!textExtensions.contains(ext)) lists.ignoredFiles.add(path); // Not a text/configuration file: ignored.
        else lists.files.add(path); // Is text/configuration file: include.
    }

    /**
     * Writes the bugreport to the bugreport.zip file
     */
    private static void writeBugReport(final FileLists lists, final Path gameDirPath, final Path featDirPath,
            final String outputFileName) {
        // FileOutputStream replaces any existing bugreport.zip.
        final File zipFile = featDirPath.resolve(outputFileName).toFile();

        // One 8 KiB buffer is reused for every file.
        final byte[] buffer = new byte[8192];

        /*
         * Iterates through all included files and writes them to bugreport.zip.
         * Directory structure relative to the game directory is retained.
         */
        try (final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))){
            for(Path path : lists.files) {
                File file = path.toFile();

                /*
                 * Skip files outside the game directory and files that are gone.
                 */
                if(!path.toString().startsWith(gameDirPath.toString())) {
                    lists.ignoredFiles.add(path);
                    showChatMessage(String.format("File %s is not part of a game directory somehow", path), true);
                    continue;
                }else if(!file.isFile() || !file.exists()) {
                    lists.ignoredFiles.add(path);
                    showChatMessage(String.format("File %s disappeared in the middle of processing", path), true);
                    continue;
                }

                /*
                 * Path of the entry inside the zip, relative to the game directory
                 */
                String zipFilePath = gameDirPath.relativize(path).toString().replace(File.separatorChar, '/');

                try (FileInputStream in = new FileInputStream(file)) { // Add the file to the zip.
                    // putNextEntry closes the previous entry, so no explicit closeEntry is needed
                    // between files.
                    out.putNextEntry(new ZipEntry(zipFilePath));
                    int len;
                    // read returns -1 only at end of file; a zero-length read writes nothing and
                    // the loop continues.
                    while ((len = in.read(buffer)) >= 0) { // Copy the file contents into the entry
                        out.write(buffer, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    showChatMessage(String.format("The file %s exists but is a directory rather than a regular file,"
                                    + " does not exist but cannot be created, or cannot be opened for any other reason",
                            file), true);
                }
            }

            /*
             * Adds "feather-ignored-files.txt", which lists all files
             * that are not included in bugreport.zip.
             */
            writeIgnoredFilesList(out, lists);

        } catch (IOException e) {
            showChatMessage(String.format("The file %s exists but is a directory rather than a regular file,"
                            + " does not exist but cannot be created, or cannot be opened for any other reason",
                    zipFile), true);
        }
    }

    private static void writeIgnoredFilesList(final ZipOutputStream out, final FileLists lists) throws IOException {
        // Builds the contents of feather-ignored-files.txt:
        StringBuilder list = new StringBuilder();
        // Full paths, one per line with the platform separator, encoded as UTF-8.
        for(Path path : lists.ignoredFiles) list.append(path).append(System.lineSeparator());
        byte[] output = list.toString().getBytes(StandardCharsets.UTF_8);

        // Writes the contents to an actual file:
        out.putNextEntry(new ZipEntry("feather-ignored-files.txt"));
        out.write(output);
    }

    /**
     * Shows a message in the chat; warnings are meant to be bold and red
     */
    private static void showChatMessage(String msg, boolean warning) {
        class_2561 text = TextUtil.literal(msg);
        if(warning) text = text.method_27661().method_10862(text.method_10866().method_10982(true).method_27703(class_5251.method_27718(class_124.field_1065)));
        class_310.method_1551().field_1705.method_1743().method_1812(text);
    }

    /**
     * Files to include in and to leave out of the bug report
     */
    static class FileLists{
        public List<Path> ignoredFiles = new ArrayList<>();
        public List<Path> files = new ArrayList<>();
    }
}
