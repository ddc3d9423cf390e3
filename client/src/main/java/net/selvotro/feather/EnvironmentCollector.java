/*
 * Gathers diagnostic details about the running client for profiling reports: the loaded mod list,
 * the text of two settings files, and the JVM's version, vendor and launch arguments. Each public
 * collector that can fail catches its own exception, logs a warning and returns an empty list or
 * null, so one failing source never stops the others. Both file readers go through
 * readFileIfExists, which yields null when the path is not a regular file.
 */
package net.selvotro.feather;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class EnvironmentCollector {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AutoProfilerEnvironment");

    /**
     * Resolved against the File in field_1697 and tried before the plain options.txt.
     */
    private static final String OPTIONS_PATH = "feather/mc_options_v2.txt";

    private final class_310 minecraft;
    private final Configuration2 configuration;

    @Inject
    EnvironmentCollector(class_310 minecraft, Configuration2 configuration) {
        this.minecraft = minecraft;
        this.configuration = configuration;
    }

    @NotNull
    public List<AutoProfilingApiModels.ModInfo> getMods() {
        try {
            // Keeps only each entry's name and version; if anything throws mid-stream, the whole
            // result becomes an empty list, never a partial one.
            return ModLoader.listModInfos().stream()
                    .map(mod -> new AutoProfilingApiModels.ModInfo(mod.getName(), mod.getVersion()))
                    .collect(Collectors.toList());
        } catch (Exception exception) {
            LOGGER.warn("Couldn't collect mod list: {}", exception.toString());
            return Collections.emptyList();
        }
    }

    @Nullable
    public String readFeatherConfig() {
        try {
            // Returns null if the File given by the configuration is missing or is not a regular
            // file, and also if reading it throws.
            return readFileIfExists(this.configuration.getConfigDirectory());
        } catch (Exception exception) {
            LOGGER.warn("Couldn't read feather config: {}", exception.toString());
            return null;
        }
    }

    @Nullable
    public String readMinecraftOptions() {
        try {
            // Falls back to the options.txt beside it only when this copy is absent or is not a
            // regular file.
            String content = readFileIfExists(new File(this.minecraft.field_1697, OPTIONS_PATH));
            if (content != null) {
                return content;
            }
            return readFileIfExists(new File(this.minecraft.field_1697, "options.txt"));
        } catch (Exception exception) {
            LOGGER.warn("Couldn't read minecraft options: {}", exception.toString());
            return null;
        }
    }

    @Nullable
    private static String readFileIfExists(File file) throws Exception {
        if (!file.isFile()) {
            return null;
        }

        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @NotNull
    public String getJvmVersion() {
        return System.getProperty("java.vm.version", "unknown");
    }

    @NotNull
    public String getJvmVendor() {
        return System.getProperty("java.vendor", "unknown");
    }

    @NotNull
    public List<String> getJvmArguments() {
        try {
            // These are the JVM's own launch flags, not the program arguments; each one passes
            // through censorArgument before leaving this class.
            return ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                    .map(EnvironmentCollector::censorArgument)
                    .collect(Collectors.toList());
        } catch (Exception exception) {
            LOGGER.warn("Couldn't collect JVM args: {}", exception.toString());
            return Collections.emptyList();
        }
    }

    private static String censorArgument(String arg) {
        // Matching is case-insensitive under Locale.ROOT, so "-DaccessToken=x" and
        // "-Dfoo.ACCESSTOKEN=y" are both replaced whole by "<censored>".
        if (arg.toLowerCase(Locale.ROOT).contains("accesstoken")) {
            return "<censored>";
        }
        return arg;
    }
}
