package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Cull logs: on the first tick of a session the game's old rotated logs are deleted, once there are
 * more log files than the settings keep; the current log and other files stay.
 */
@ExtendWith(HudRendererBinding.class)
class CullLogsModuleTest {

    @TempDir
    Path gameDir;

    /**
     * Starts a session with the given log files and runs two ticks. The files' creation time can't
     * be set back here, so the delay is 0 hours: every rotated log counts as old.
     */
    private List<String> logsAfterStart(String minLogs, String... files) throws Exception {
        Files.createDirectories(gameDir.resolve("logs"));
        for (String file : files) {
            Files.writeString(gameDir.resolve("logs").resolve(file), "log");
        }
        new class_310().field_1697 = gameDir.toFile();
        CullLogsModule module = new CullLogsModule(null);
        module.setMaterial(CullLogsModule.class.getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(CullLogsModule.CullLogsSettings.class,
                Map.of("minLogsBeforeCull", minLogs, "cullDelayType", "hours", "cullDelayAmount", "0", "showNotification", "false"), null).parse());
        new ModuleLoader(null, null, null, null).load(module);
        Thread.sleep(10);
        TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);
        return Arrays.stream(gameDir.resolve("logs").toFile().listFiles()).map(File::getName).sorted().toList();
    }

    @Test
    void oldRotatedLogsAreDeletedAndOtherFilesKept() throws Exception {
        assertEquals(List.of("2026-12-01-10.log.gz", "debug.log", "latest.log"),
                logsAfterStart("3", "2026-12-01-1.log.gz", "2026-12-01-2.log.gz", "2026-12-01-10.log.gz", "latest.log", "debug.log"));
    }

    @Test
    void nothingIsDeletedWhileThereAreNoMoreFilesThanTheSettingsKeep() throws Exception {
        assertEquals(List.of("2026-12-01-1.log.gz", "2026-12-01-2.log.gz", "latest.log"),
                logsAfterStart("3", "2026-12-01-1.log.gz", "2026-12-01-2.log.gz", "latest.log"));
    }
}
