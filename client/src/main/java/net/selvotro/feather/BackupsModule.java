/*
 * Drives backups from game events and user actions. Joining a world served locally records its
 * name and path. At the end of each tick the leave-world backup, the scheduled backup and the
 * culling of old backups run in that order, each gated by BackupSettings. Create, delete and
 * restore, whether they come from ticks, the keybind or BackupScreen, run in the background on
 * taskExecutor, at most one per world name at a time through inProgressWorlds. Manager events are
 * forwarded to the static changeListener, which an open BackupScreen points at itself.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_526;

import org.joml.Matrix4f;

@ThemeBinding(primaryType = ModuleType.BACKUPS, secondaryType = @ModuleInfo2(translationKey = "feather.modulename.backups", iconUrl = "https://assets.cdn.example/game/mods/backups.svg", description = "feather.moduledescription.backups", keywords = {}))
@Singleton
public class BackupsModule extends ModBase<BackupsModule.BackupSettings> {

    public static final String moduleNameKey = "feather.modulename.backups";
    public static final String attemptingMessageKey = "feather.modules.backups.nBackupAttempting";
    public static final String successMessageKey = "feather.modules.backups.nBackupSuccess";
    public static final String failureMessageKey = "feather.modules.backups.nBackupFailure";
    public static final String restoreMessageKey = "feather.modules.backups.nBackupRestore";
    public static final String backupButtonKey = "feather.modules.backups.sBackupButton";
    public static final String moduleTitleKey = "feather.modulename.backups";
    public static final String restoreButtonKey = "feather.modules.backups.sBackupRestore";
    public static final String createLabelKey = "feather.commonterm.create";
    public static final String deleteLabelKey = "feather.commonterm.delete";
    public static final String moduleLabelKey = "feather.modulename.backups";
    // Toast colors for an attempt, a success, a failure and a restore.
    private static final Color attemptColor = Color.ORANGE;
    private static final Color successColor = Color.DARK_GRAY;
    private static final Color failureColor = Color.RED;
    private static final Color restoreColor = Color.CYAN;
    // Read anew on every event by the listener registered in the constructor, so reassigning it
    // takes effect at once.
    public static Consumer<BackupManager.BackupEvent> changeListener = (event) -> {};
    private final class_310 client;
    private final Renderer drawer;
    private final KeybindHandler keyBindRegistry;
    private final NotificationHandler toastManager;
    private final TaskScheduler taskExecutor;
    private final BackupManager backupManager;
    // Saved while the world is loaded, because getWorldName and getWorldPath return null once it
    // has unloaded, and the leave backup still needs them.
    private String worldName;
    private Path worldPath;
    // Set on joining a local world and cleared when the leave backup starts.
    private boolean backupPending = false;
    // Synchronized because names are added on the calling thread and removed by the background
    // task. A request for a world already in the set is dropped silently.
    private Set<String> inProgressWorlds = Collections.synchronizedSet(new HashSet<>());

    @Inject
    BackupsModule(TaskScheduler taskExecutor, class_310 client, Renderer drawer, NotificationHandler toastManager, KeybindHandler keyBindRegistry, BackupManager backupManager) {
        this.client = client;
        this.drawer = drawer;
        this.taskExecutor = taskExecutor;
        this.toastManager = toastManager;
        this.keyBindRegistry = keyBindRegistry;
        this.backupManager = backupManager;
        // Looks up changeListener at each event rather than capturing its current value.
        this.backupManager.addListener(ev -> changeListener.accept(ev));
    }

    @Override
    public void initialize() {
        // Backup on leave
        if (client.field_1724 != null && backupManager.isWorldLoaded()) {
            // Covers the module starting while a world is already open, which the join event below
            // would miss.
            backupPending = true;
            worldName = backupManager.getWorldName();
            worldPath = backupManager.getWorldPath();
        }

        //Detect current connection
        PlayerHandlerListener.joinEvent.register((player, connection) -> {
            if (!isEnabled3()) {
                return;
            }
            // Only the local player's own join counts.
            if (client.field_1724 == player) {
                if (!backupManager.isWorldLoaded()) { //Not a singleplayer world
                    return;
                }
                backupPending = true;
                worldName = backupManager.getWorldName();
                worldPath = backupManager.getWorldPath();
            }
        });

        // Check automatic backups at endTick
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!isEnabled3()) {
                return;
            }
            // Runs once per tick, in the end phase.
            if (phase != TickEvents.Phase.END) {
                return;
            }
            // The leave backup runs first because the two checks after it return early once no
            // world is loaded.
            backupOnLeaveWorld();
            backupIfScheduled();
            cullOldBackups();
        });

        // Draws the module name on class_526 screens, right-aligned 2 pixels before
        // screen.field_22789 / 2 - 154. With field_22789 at 400 and a name 40 wide, x = 200 - 154
        // - 40 - 2 = 4. The y of field_22790 - 28 + 10 - lineHeight / 2 centers the text on a
        // 20-pixel row at field_22790 - 28.
        ScreenRenderCallback.POST.register(screen -> {
            if (!(screen instanceof class_526)) {
                return;
            }
            String moduleName = TextUtil.translate(moduleNameKey);
            TextStyle2 color = TextureFactory.fromColorRepeated(0xFF515151);
            this.drawer.renderText(new Placement(
                            ValueKey.DEFAULT_SECONDARY,
                            new Matrix4f(RenderMatrices.currentModelMatrix()),
                            screen.field_22789 / 2 - 154 - TextRenderHelper.getTextWidth(moduleName) - 2,
                            screen.field_22790 - 28 + 10 - TextRenderHelper.getLineHeight() / 2f,
                            FormattedText.plain(moduleName),
                            color
                    )
            );
        });

        // The supplier reads the configured key each time, so changing the setting needs no new
        // registration.
        this.keyBindRegistry.addKeybind(() -> this.config.saveBackupKey, this::backupCurrentWorld);
    }

    private void backupOnLeaveWorld() {
        if (!config.saveBackupOnLeave) {
            return;
        }
        if (!backupPending) {
            return;
        }
        // Waits until the world has unloaded. backupPending is cleared first so that later ticks
        // don't start the backup again.
        if (backupManager.isWorldLoaded()) {
            return;
        }
        backupPending = false;
        backupWorld(worldName, worldPath);
    }

    private void backupIfScheduled() {
        if (!config.scheduledBackups) {
            return;
        }
        if (!backupManager.isWorldLoaded()) {
            return;
        }

        List<Backup> history = Backup.getBackups(backupManager.getWorldName());
        // A world with no backups is backed up at once.
        if (history.isEmpty()) {
            this.backupCurrentWorld();
            return;
        }
        LocalDateTime currentTime = LocalDateTime.now();
        // The list is oldest first, so its last entry is the newest backup. With the last backup
        // at 10:00, HOURS and 2, the next backup is due at 12:00 and starts on the first tick at
        // or after that time.
        LocalDateTime lastBackup = history.get(history.size() - 1).timestamp;
        LocalDateTime nextBackup = addDelay(lastBackup, this.config.scheduleDelayType, this.config.scheduleDelayAmount);
        // Later ticks that pass this check while the backup runs are dropped by the in-progress
        // check in performBackup. The new Backup joins the list before its key leaves the set.
        if (currentTime.isAfter(nextBackup) || currentTime.isEqual(nextBackup)) {
            this.backupCurrentWorld();
        }
    }

    private void cullOldBackups() {
        if (!config.cullBackups) {
            return;
        }
        if (!backupManager.isWorldLoaded()) {
            return;
        }
        List<Backup> history = Backup.getBackups(backupManager.getWorldName());
        // Nothing is culled at or below the minimum. With the default of 3, culling starts once a
        // world has 4 backups.
        if (history.size() <= config.minBackupsBeforeCull) {
            return;
        }
        LocalDateTime currentTime = LocalDateTime.now();
        // Index 0 is the oldest backup. At most one backup is deleted per tick, and the next tick
        // checks the new oldest.
        Backup oldestBackup = history.get(0);
        LocalDateTime nextCulling = addDelay(oldestBackup.timestamp, this.config.cullDelayType, this.config.cullDelayAmount);
        if (currentTime.isAfter(nextCulling) || currentTime.isEqual(nextCulling)) {
            this.deleteCurrentWorldBackup(oldestBackup);
        }
    }

    // An amount of 0 returns the same time, which makes the check due at once. The default branch
    // also leaves the time unchanged.
    private LocalDateTime addDelay(LocalDateTime dateTime, BackupSettings.DelayUnit amountTime, int amount) {
        return switch (amountTime) {
            case HOURS -> dateTime.plusHours(amount);
            case DAYS -> dateTime.plusDays(amount);
            case WEEKS -> dateTime.plusWeeks(amount);
            case MONTHS -> dateTime.plusMonths(amount);
            default -> dateTime;
        };
    }

    // specific chooses between the given world and the one the manager reports as loaded when the
    // task runs.
    private void performBackup(boolean specific, String worldName, Path worldPath) {
        if (!isEnabled3()) {
            return;
        }
        //Ensures we aren't backing up the same world twice
        if (!inProgressWorlds.add(worldName)) {
            return;
        }
        // This toast shows before the work starts. The result toast and the removal from
        // inProgressWorlds follow inside the background task.
        showToast(moduleNameKey, attemptingMessageKey, attemptColor);

        this.taskExecutor.runInBackground(() -> {
            boolean result = specific ? backupManager.createBackup(worldName, worldPath) : backupManager.createCurrentWorldBackup();
            showToast(
                moduleNameKey,
                result ? successMessageKey : failureMessageKey,
                result ? successColor : failureColor
            );
            inProgressWorlds.remove(worldName);
        });
    }

    public void backupCurrentWorld() {
        // A null name and path tell performBackup to ask the manager at run time.
        performBackup(false, null, null);
    }

    public void backupWorld(String worldName, Path worldPath) {
        performBackup(true, worldName, worldPath);
    }

    // Deletions show no toast; the manager's REMOVED event is what refreshes an open screen.
    public void deleteBackup(String worldName, Backup backup) {
        if (!isEnabled3()) {
            return;
        }
        if (!inProgressWorlds.add(worldName)) {
            return;
        }
        this.taskExecutor.runInBackground(() -> {
            backupManager.deleteBackup(worldName, backup);
            inProgressWorlds.remove(worldName);
        });
    }

    public void restoreBackup(String worldName, Backup backup, Path worldPath) {
        if (!isEnabled3()) {
            return;
        }
        if (!inProgressWorlds.add(worldName)) {
            return;
        }
        // The manager's restoreBackup returns nothing, so the restore toast follows every attempt.
        this.taskExecutor.runInBackground(() -> {
            this.backupManager.restoreBackup(backup, worldPath);
            inProgressWorlds.remove(worldName);
            this.showToast(moduleNameKey, restoreMessageKey, restoreColor);
        });
    }

    public void deleteCurrentWorldBackup(Backup oldestBackup) {
        // Uses the loaded world's name, so the backup must belong to that world for the index
        // removal to match.
        deleteBackup(backupManager.getWorldName(), oldestBackup);
    }

    private void showToast(String titleKey, String descKey, Color color) {
        Notification toast = new Notification(TextUtil.translate(titleKey), TextUtil.translate(descKey))
            .setDuration(6000L)
            .setColor(color);
        this.toastManager.show(toast);
    }

    // Settings read by the tick checks and the keybind. Their order values group them under three
    // headers, at 0, 10 and 20.
    public static class BackupSettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo generalHeader = new ModInfo("feather.titles.general");
        @SettingInfo(key = "keySaveBackup", translationKey = "feather.modules.backups.keySaveBackup", defaultValue = "0", order = @Order(value = 1))
        public KeyCombination saveBackupKey;
        @SettingInfo(key = "saveBackupOnLeave", translationKey = "feather.modules.backups.saveBackupOnLeave", defaultValue = "false", order = @Order(value = 2))
        public boolean saveBackupOnLeave;
        @Order(value = 10)
        public ModInfo scheduledHeader = new ModInfo("feather.modules.backups.scheduledBackups");
        @SettingInfo(key = "scheduledBackups", translationKey = "feather.modules.backups.scheduledBackups", defaultValue = "false", order = @Order(value = 11))
        public boolean scheduledBackups;
        @SettingInfo(key = "scheduleDelayType", translationKey = "feather.modules.backups.scheduleDelayType", defaultValue = "days", order = @Order(value = 12), dependsOn = @Dependency(key = "scheduledBackups"))
        public BackupsModule.BackupSettings.DelayUnit scheduleDelayType;
        /**
         * The schedule interval, from 1 to 365 units of scheduleDelayType.
         */
        @SettingInfo(key = "scheduleDelayAmount", translationKey = "feather.modules.backups.scheduleDelayAmount", defaultValue = "1", order = @Order(value = 13), dependsOn = @Dependency(key = "scheduledBackups"))
        @SliderRange(min = 1, max = 365)
        public int scheduleDelayAmount;
        @Order(value = 20)
        public ModInfo cullHeader = new ModInfo("feather.modules.backups.cullBackups");
        @SettingInfo(key = "cullBackups1", translationKey = "feather.modules.backups.cullBackups", defaultValue = "true", order = @Order(value = 21))
        public boolean cullBackups;
        /**
         * The number of backups kept before culling starts.
         */
        @SettingInfo(key = "minBackupsBeforeCull", translationKey = "feather.modules.backups.minBackupsBeforeCull", defaultValue = "3", order = @Order(value = 22), dependsOn = @Dependency(key = "cullBackups"))
        @SliderRange
        public int minBackupsBeforeCull;
        @SettingInfo(key = "cullDelayType", translationKey = "feather.modules.backups.cullDelayType", defaultValue = "days", order = @Order(value = 23), dependsOn = @Dependency(key = "cullBackups"))
        public BackupsModule.BackupSettings.DelayUnit cullDelayType;
        @SettingInfo(key = "cullDelayAmount", translationKey = "feather.modules.backups.cullDelayAmount", defaultValue = "3", order = @Order(value = 24), dependsOn = @Dependency(key = "cullBackups"))
        @SliderRange(max = 365)
        public int cullDelayAmount;

        /**
         * Units applied by addDelay. Each key matches the defaultValue strings, such as "days".
         */
        public enum DelayUnit {
            @EnumOption(key = "hours", translationKey = "feather.commonterm.hours")
            HOURS,
            @EnumOption(key = "days", translationKey = "feather.commonterm.days")
            DAYS,
            @EnumOption(key = "weeks", translationKey = "feather.commonterm.weeks")
            WEEKS,
            @EnumOption(key = "months", translationKey = "feather.commonterm.months")
            MONTHS
        }

    }

}
