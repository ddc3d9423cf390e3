/*
 * Deletes archived log files older than a configured age from the client's logs directory, at most
 * once per module instance. The tick listener registered in initialize waits for the first
 * end-of-tick phase while the module is enabled, sets a flag and then calls cullOldLogs, so later
 * ticks skip culling even if it failed; a module enabled later culls on that later tick.
 * cullOldLogs turns the settings into an hour-based deadline, deletes matching files whose newer
 * timestamp is at or before it, and reports the count or an error as a toast through the injected
 * notification manager when notifications are on.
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

import org.apache.logging.log4j.Logger;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.CULL_LOGS,
    secondaryType = @ModuleInfo2(
        translationKey = CullLogsModule.MODULE_NAME_KEY,
        iconUrl = "https://assets.example/assets/game/mods/culllogs.svg",
        description = "wish.moduledescription.culllogs"
    )
)
public class CullLogsModule extends ModBase<CullLogsModule.CullLogsSettings> {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CullLogs");

    public static final String MODULE_NAME_KEY = "wish.modulename.culllogs";

    public static final String SUCCESS_KEY = "wish.commonterm.success";
    public static final String ERROR_KEY = "wish.commonterm.error";

    /**
     * Matches only gzip archives named as a four-two-two digit date, a dash, one digit and
     * ".log.gz"; any other file in the directory, including plain ".log" files, is never deleted.
     */
    private static final Pattern LOG_FILE_PATTERN = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}-\\d\\.log\\.gz$");

    /**
     * Set before the cull runs, so a cull that throws is not retried on later ticks.
     */
    private boolean culled = false;

    /**
     * The "logs" folder under the path held by the client instance, resolved once when the module
     * is constructed, so the client instance must already exist then.
     */
    private final Path logsDirectory = class_310.method_1551().field_1697.toPath().resolve("logs");
    private final NotificationManager notificationsHandler;

    @Inject
    CullLogsModule(NotificationManager notificationsHandler) {
        this.notificationsHandler = notificationsHandler;
    }

    @Override
    public void initialize() {
        // Cull once, at the end of the first tick while the module is enabled.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END)
                return;
            if (!this.isEnabled3())
                return;
            if (this.culled)
                return;

            this.culled = true;
            this.cullOldLogs();
        });
    }

    /**
     * Checks if there are old logs and deletes them, if needed.
     */
    public void cullOldLogs() {
        LOGGER.info("We're checking!");
        // Everything is converted to hours first; for example DAYS with amount 3 gives 72 hours,
        // so the deadline is now minus 72 hours.
        FileTime cullDeadline = FileTime.from(
            Instant.now().minus(this.config.cullDelayType.toHours(this.config.cullDelayAmount), ChronoUnit.HOURS)
        );
        int deletedCount = 0;

        try {
            File[] pathFiles = this.logsDirectory.toFile().listFiles();
            // listFiles yields null when the directory is missing or unreadable; the size check
            // counts every entry, not only matching archives, so with the default of 3 a directory
            // holding three or fewer entries is left alone and no notification is shown.
            if (pathFiles == null  || pathFiles.length <= this.config.minLogsBeforeCull) return;

            for (File file : pathFiles) {
                if (!LOG_FILE_PATTERN.matcher(file.getName()).find()) {
                    continue;
                }

                BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                // Uses the later of creation and modification time, so a file that was created
                // long ago but touched recently still counts as recent.
                FileTime last = Collections.max(Arrays.asList(attributes.creationTime(), attributes.lastModifiedTime()));

                // Skips files newer than the deadline; a file whose time equals the deadline
                // exactly is deleted.
                if (cullDeadline.compareTo(last) < 0) {
                    continue;
                }

                // Directly count as deleted if succeeded
                if (file.delete()) {
                    deletedCount++;
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, but deletions made before it remain counted, so an
            // error toast can be followed by a success toast with that partial count.
            LOGGER.error("Couldn't cull old logs!: " + e.getLocalizedMessage());
            if (this.config.showNotification) {
                this.showNotification(TextUtils.translate(MODULE_NAME_KEY), TextUtils.translate(ERROR_KEY), Color.RED);
            }
        }

        // Nothing is shown when no file was deleted, even if archives matched but every delete
        // returned false.
        if (deletedCount > 0 && this.config.showNotification) {
            this.showNotification(
                TextUtils.translate(MODULE_NAME_KEY),
                TextUtils.translate(SUCCESS_KEY) + ": " + deletedCount,
                Color.DARK_GRAY
            );
        }
    }

    /**
     * Both strings are passed through TextUtils.translate once more, then a toast with a fixed
     * lifespan of 6000 and the given color is queued on the notification manager.
     */
    private void showNotification(String title, String subTitle, Color color) {
        final Toast notification = new Toast(TextUtils.translate(title), TextUtils.translate(subTitle))
            .setLifespan(6000L)
            .setColor(color);
        this.notificationsHandler.enqueue(notification);
    }

    /**
     * Persisted settings read by cullOldLogs on each run; the defaults are a minimum of 3 entries,
     * a delay of 3 days and notifications on.
     */
    public static class CullLogsSettings extends ModuleConfig {
        @SettingInfo(
            key = "minLogsBeforeCull",
            translationKey = "wish.modules.culllogs.minLogsBeforeCull",
            defaultValue = "3",
            order = @Order(value = 22)
        )
        @FieldLayout
        public int minLogsBeforeCull;

        @SettingInfo(
            key = "cullDelayType",
            translationKey = "wish.modules.culllogs.cullDelayType",
            defaultValue = "days",
            order = @Order(value = 23)
        )
        public CullLogsSettings.CullDelayType cullDelayType;

        @SettingInfo(
            key = "cullDelayAmount",
            translationKey = "wish.modules.culllogs.cullDelayAmount",
            defaultValue = "3",
            order = @Order(value = 24)
        )
        @FieldLayout(width = 365)
        public int cullDelayAmount;

        @SettingInfo(
            key = "showNotification",
            translationKey = "wish.modules.culllogs.showNotification",
            defaultValue = "true",
            order = @Order(value = 25)
        )
        public boolean showNotification;

        /**
         * Only toHours uses these values: the HOURS unit returns the amount unchanged, every other
         * option multiplies by its hour count, for example WEEKS with amount 2 gives 2 × 168 = 336
         * hours and MONTHS counts 720 hours, that is 30 days.
         */
        public enum CullDelayType {
            @EnumOption(key = "hours", translationKey = "wish.commonterm.hours")
            HOURS(ChronoUnit.HOURS),

            @EnumOption(key = "days", translationKey = "wish.commonterm.days")
            DAYS(ChronoUnit.DAYS, 24),

            @EnumOption(key = "weeks", translationKey = "wish.commonterm.weeks")
            WEEKS(ChronoUnit.DAYS, 168),

            @EnumOption(key = "months", translationKey = "wish.commonterm.months")
            MONTHS(ChronoUnit.DAYS, 720);

            public final ChronoUnit chronoUnit;
            public final int multiplier;

            CullDelayType(ChronoUnit unit) {
                this.chronoUnit = unit;
                this.multiplier = 1;
            }

            CullDelayType(ChronoUnit unit, int multiplier) {
                this.chronoUnit = unit;
                this.multiplier = multiplier;
            }

            /**
             * Result is a long, but with the int settings the product stays within range; a
             * negative amount would move the deadline into the future.
             */
            public long toHours(long amount) {
                return (this.chronoUnit == ChronoUnit.HOURS)
                    ? amount
                    : amount * this.multiplier;
            }
        }
    }
}
