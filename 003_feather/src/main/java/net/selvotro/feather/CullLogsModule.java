/*
 * Deletes old gzip log files from the logs folder under class_310.method_1551().field_1697, once
 * per module instance. The tick listener waits for the first END phase seen while enabled, sets
 * culledThisSession and calls cullOldLogs. That method turns cullDelayAmount and cullDelayUnit
 * into a cutoff time and stops early when the folder has too few entries. It then deletes each
 * name-matching file whose newer of creation and modification time is not after the cutoff. Errors
 * are logged, and with showNotification on the user sees an error notice or a success notice
 * carrying the deleted count.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

@Singleton
@ModuleDescriptor(
    type = ModuleType.CULL_LOGS,
    info = @ModuleInfo2(
        name = CullLogsModule.MODULE_NAME,
        iconUrl = "https://assets.modcdn.example/game/mods/culllogs.svg",
        description = "feather.moduledescription.culllogs",
        categories = {}
    )
)
public class CullLogsModule extends Module<CullLogsModule.CullLogsSettings> {

    public static final String MODULE_NAME = "feather.modulename.culllogs";

    public static final String SUCCESS_KEY = "feather.commonterm.success";
    public static final String ERROR_KEY = "feather.commonterm.error";

    // Matches names made of four, two and two digits joined by dashes, then one more digit and
    // .log.gz. Other files in the folder, including one with a two-digit final part, are never
    // touched.
    private static final Pattern LOG_FILE_PATTERN = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}-\\d\\.log\\.gz$");

    // Never reset in this class, so culling happens at most once per module instance.
    private boolean culledThisSession = false;
    // Resolved once in a field initializer, so method_1551() must already return the client when
    // this singleton is built.
    private final Path logsDirectory = class_310.method_1551().field_1697.toPath().resolve("logs");

    private final NotificationHandler notifier;

    @Inject
    CullLogsModule(NotificationHandler notifier) {
        this.notifier = notifier;
    }

    @Override
    public void registerListeners() {
        TickEvents.tickListeners.register(phase -> {
            if (phase != TickEvents.TickPhase.END) {
                return;
            }

            if (!isEnabled()) {
                return;
            }

            if (culledThisSession) {
                return;
            }

            // Set before the call, so a run that fails is not retried on every later tick.
            culledThisSession = true;
            cullOldLogs();
        });
    }

    public void cullOldLogs() {
        FeatherLog.info("CullLogs", "We're checking!");
        // Converted to hours because Instant.minus rejects units larger than days. DAYS with
        // amount 3 gives a cutoff 72 hours ago.
        FileTime time = FileTime.from(Instant.now()
            .minus(settings.cullDelayUnit.toHours(settings.cullDelayAmount), ChronoUnit.HOURS));
        int culledCount = 0;

        try {
            File[] files = logsDirectory.toFile().listFiles();
            // The threshold counts every entry in the folder, not just matching logs, so with the
            // default 3 a folder of 3 entries is left alone. listFiles returns null when the path
            // is not a readable directory, which also ends the run.
            if (files == null || files.length <= settings.minLogsBeforeCull) {
                return;
            }

            for (File file : files) {
                if (LOG_FILE_PATTERN.matcher(file.getName()).find()) {
                    BasicFileAttributes attributes = Files.readAttributes(
                        file.toPath(), BasicFileAttributes.class);

                    // Uses the later of the two timestamps, so a file counts as old only when both
                    // are at or before the cutoff. A time exactly equal to the cutoff is deleted.
                    if (time.compareTo(Collections.max(
                        Arrays.asList(attributes.creationTime(), attributes.lastModifiedTime())))
                        < 0) {
                        continue;
                    }

                    // A failed delete is neither counted nor reported.
                    if (file.delete()) {
                        culledCount++;
                    }
                }
            }
        } catch (Exception ex) {
            FeatherLog.error("CullLogs", "Couldn't cull old logs!: " + ex.getLocalizedMessage());
            if (settings.showNotification) {
                sendNotification(TextUtil.translate(MODULE_NAME), TextUtil.translate(ERROR_KEY), Color.RED);
            }
        }

        if (culledCount > 0 && settings.showNotification) {
            sendNotification(TextUtil.translate(MODULE_NAME), TextUtil.translate(SUCCESS_KEY) + ": " + culledCount, Color.DARK_GRAY);
        }
    }

    private void sendNotification(String header, String message, Color color) {
        // Every notice from this module uses setDuration(6000) and the color chosen by the caller.
        final Notification notification = new Notification(TextUtil.translate(header),
                TextUtil.translate(message))
                .setDuration(6000)
                .setColor(color);
        notifier.show(notification);
    }

    public static class CullLogsSettings extends ModuleConfig2 {

        @Option(
            key = "minLogsBeforeCull",
            label = "feather.modules.culllogs.minLogsBeforeCull",
            defaultValue = "3",
            order = @Order(value = 22)
        )
        @SliderRange
        public int minLogsBeforeCull;

        @Option(
            key = "cullDelayType",
            label = "feather.modules.culllogs.cullDelayType",
            defaultValue = "days",
            order = @Order(value = 23)
        )
        public CullDelayUnit cullDelayUnit;

        @Option(
            key = "cullDelayAmount",
            label = "feather.modules.culllogs.cullDelayAmount",
            defaultValue = "3",
            order = @Order(value = 24)
        )
        @SliderRange(max = 365)
        public int cullDelayAmount;

        @Option(
            key = "showNotification",
            label = "feather.modules.culllogs.showNotification",
            defaultValue = "true",
            order = @Order(value = 25)
        )
        public boolean showNotification;

        public enum CullDelayUnit {
            @EnumOption(
                key = "hours",
                label = "feather.commonterm.hours"
            )
            HOURS(ChronoUnit.HOURS),

            @EnumOption(
                key = "days",
                label = "feather.commonterm.days"
            )
            DAYS(ChronoUnit.DAYS, 24),

            @EnumOption(
                key = "weeks",
                label = "feather.commonterm.weeks"
            )
            WEEKS(ChronoUnit.DAYS, 24 * 7),

            @EnumOption(
                key = "months",
                label = "feather.commonterm.months"
            )
            MONTHS(ChronoUnit.DAYS, 24 * 30);

            /**
             * toHours checks chronoUnit only against HOURS. For the other units, the multiplier
             * alone sets the hours.
             */
            public final ChronoUnit chronoUnit;
            public final int multiplier;

            CullDelayUnit(ChronoUnit chronoUnit) {
                this.chronoUnit = chronoUnit;
                this.multiplier = 1;
            }

            CullDelayUnit(ChronoUnit chronoUnit, int multiplier) {
                this.chronoUnit = chronoUnit;
                this.multiplier = multiplier;
            }

            /**
             * HOURS returns amount unchanged, and the other units multiply by hours per unit. So 2
             * WEEKS is 2 × 168 = 336, MONTHS assume 30 days (720 hours each), and the slider
             * maximum of 365 MONTHS gives 262800.
             */
            public long toHours(long amount) {
                return chronoUnit == ChronoUnit.HOURS ? amount : amount * multiplier;
            }
        }
    }
}
