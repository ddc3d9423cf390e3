package net.selvotro.feather;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Blocks and unblocks modules, loading or unloading them and notifying the player.
 *
 */
@Singleton
class ModuleManager2 implements ModuleManager3 {

    /**
     * required modules holder
     *
     */
    @NotNull
    private final ModuleRegistry2 moduleHolder;

    /**
     * module loader, loads and unloads modules
     *
     */
    @NotNull
    private final ModuleLoader moduleLoader;

    /**
     * Currently blocked modules.
     */
    @NotNull
    private Set<ModuleType> blockedModules;

    @NotNull
    private final UiActions moduleDispatcher;

    @NotNull
    private final OverlayController frontendDispatcher;

    /**
     * Used to notify player about removed/added modules.
     */
    @NotNull
    private final NotificationManager notificationsHandler;

    /**
     * Creates the module manager
     *
     * @param moduleHolder         the module holder to process
     * @param moduleLoader         the module loader to use for loading/unloading modules
     * @param moduleDispatcher     the module dispatcher
     * @param frontendDispatcher   the frontend dispatcher
     * @param notificationsHandler the notification handler to use for notifying player
     */
    @Inject
    ModuleManager2(
            @NotNull ModuleRegistry2 moduleHolder,
            @NotNull ModuleLoader moduleLoader,
            @NotNull UiActions moduleDispatcher,
            @NotNull OverlayController frontendDispatcher,
            @NotNull NotificationManager notificationsHandler
    ) {
        blockedModules = new HashSet<>();
        this.moduleHolder = moduleHolder;
        this.moduleLoader = moduleLoader;
        this.moduleDispatcher = moduleDispatcher;
        this.frontendDispatcher = frontendDispatcher;
        this.notificationsHandler = notificationsHandler;
    }

    /**
     * Each call registers the listeners again. The load check reads the field every time, so it
     * follows set replacements made by reload. Leaving unblocks everything and turns the bypass
     * off.
     */
    @Override
    public void clear() {
        // Subscribe to listeners
        ModuleListener.failableLoadEvent.register(
                module -> blockedModules.contains(module.createSnapshot())
                        ? TestResult.FAIL
                        : TestResult.PASS);
        PlayerHandlerListener.leaveEvent.register((player, handler) -> {
            reload();
            setActive(false);
        });
    }

    /**
     * Blocks the given non-core modules and disables them.
     *
     * @param modules modules
     */
    @Override
    public void enable(
            @NotNull Collection<ModuleType> modules
    ) {
        // The add filter keeps only modules that were not yet blocked, so repeats are not unloaded
        // again. Core modules are never blocked.
        List<ModuleType> blockedModules = modules.stream()
                .filter(m -> !m.isCore())
                .filter(this.blockedModules::add)
                .collect(Collectors.toList());

        if (!blockedModules.isEmpty()) {
            boolean modulesDisabled = isAnyEnabled(blockedModules);

            // When isAnyEnabled unloaded something, it already reloaded the frontend.
            if (!modulesDisabled) {
                reloadFrontend();
            }
        }
    }

    /**
     * Unblocks the given modules and enables them again.
     *
     * @param modules modules
     */
    @Override
    public void disable(
            @NotNull Collection<ModuleType> modules
    ) {
        // The remove happens first. areAllEnabled skips modules that are still blocked.
        List<ModuleType> unblockedModules = modules.stream()
                .filter(this.blockedModules::remove)
                .collect(Collectors.toList());

        if (!unblockedModules.isEmpty()) {
            boolean modulesEnabled = areAllEnabled(unblockedModules);

            if (!modulesEnabled) {
                reloadFrontend();
            }
        }
    }

    /**
     * Unblocks all blocked modules and enables them again.
     */
    @Override
    public void reload() {
        if (!blockedModules.isEmpty()) {
            // A fresh set is swapped in before re-enabling, so isBlocked no longer reports these
            // modules as blocked. Callers holding the old set from getEnabled keep the old
            // contents.
            Set<ModuleType> disabledModules = blockedModules;
            blockedModules = new HashSet<>();

            if (!areAllEnabled(disabledModules)) {
                reloadFrontend();
            }
        }
    }

    /**
     * Enables modules that were previously disabled and notifies player about that.
     *
     * @param modules modules to enable
     * @return true if modules were disabled previously and enabled
     */
    @Override
    public boolean areAllEnabled(
            @NotNull Collection<ModuleType> modules
    ) {
        //Collect modules to enable
        List<ModBase<?>> modulesToEnable = modules.stream()
                .filter(type -> !isBlocked(type))
                .map(moduleHolder::get)
                .filter(Objects::nonNull)
                .filter(module -> !module.isEnabled3())
                .filter(module -> module.getConfig().isEnabled())
                .collect(Collectors.toList());

        // The method returns false with no frontend reload and no notification when nothing
        // qualifies. A module qualifies only if it is unblocked, registered, currently off and
        // enabled in its config.
        if (modulesToEnable.isEmpty()) {
            return false;
        }

        //Prepare notification
        StringBuilder notificationContentBuilder = new StringBuilder();

        //Enable modules
        for (int iii = 0; iii < modulesToEnable.size(); iii++) {
            ModBase<?> module = modulesToEnable.get(iii);

            //Load module
            moduleLoader.load(module);

            //Append module name
            notificationContentBuilder
                    .append(TextUtils.translate(module.getFeatherHandler().secondaryType().translationKey()));

            //Append ", " separator
            if (iii != modulesToEnable.size() - 1) {
                notificationContentBuilder.append(", ");
            }
        }

        reloadFrontend();

        //Notify user
        notify(
                "wish.titles.enabledMods",
                "wish.notifications.enabledMods",
                notificationContentBuilder.toString()
        );

        return true;
    }

    /**
     * Disables modules that were previously enabled and notifies player about that.
     *
     * @param modules modules to disable
     * @return true if any modules were disabled
     */
    @Override
    public boolean isAnyEnabled(
            @NotNull Collection<ModuleType> modules
    ) {
        //Collect enabled modules
        List<ModBase<?>> disabledModules = modules.stream()
                .filter(type -> !type.isCore())
                .map(moduleHolder::get)
                .filter(Objects::nonNull)
                .filter(ModBase::isEnabled3)
                .collect(Collectors.toList());

        // Unloads every registered non-core module that is currently on, whether or not it is
        // blocked.
        if (disabledModules.isEmpty()) {
            return false;
        }

        //Prepare notification
        StringBuilder notificationContentBuilder = new StringBuilder();

        //Disable modules
        for (int iii = 0; iii < disabledModules.size(); iii++) {
            ModBase<?> module = disabledModules.get(iii);

            //Unload module
            moduleLoader.unload(module);

            //Append module name
            notificationContentBuilder
                    .append(TextUtils.translate(module.getFeatherHandler().secondaryType().translationKey()));

            //Append ", " separator
            if (iii != disabledModules.size() - 1) {
                notificationContentBuilder.append(", ");
            }
        }

        reloadFrontend();

        //Notify user
        notify(
                "wish.titles.disabledMods",
                "wish.notifications.serverDisabledMods",
                notificationContentBuilder.toString()
        );

        return true;
    }

    /**
     * sends notification with specified content
     *
     * @param title            notification title translation key
     * @param subTitle         notification subtitle translation key
     * @param content          notification content
     */
    private void notify(
            String title,
            String subTitle,
            String content
    ) {
        //Create notification
        Toast notification = new Toast(
                //Title
                TextUtils.translate(title),
                //Subtitle
                TextUtils.translate(subTitle) + ": [" + content + "]"
        )
                //Lifespan
                .setLifespan(6000L);

        //Notify player
        notificationsHandler.enqueue(notification);
    }

    /**
     * Reloads the frontend for modules.
     */
    private void reloadFrontend() {
        moduleDispatcher.close();

        frontendDispatcher.resetLayout();
    }

    /**
     * Checks if a module is currently blocked.
     *
     * @param module module to check
     * @return true if the module is currently blocked
     */
    @Override
    public boolean isBlocked(ModuleType module) {
        return this.blockedModules.contains(module);
    }

    /**
     * Gets the set of blocked modules.
     *
     * @return the set of blocked modules.
     */
    @NotNull
    @Override
    public Set<ModuleType> getEnabled() {
        // Returns the live set. reload replaces it, and earlier references then go stale.
        return blockedModules;
    }

    @Override
    public void setActive(boolean bypass) {
       ((MissPenaltyBypassable)  class_310.method_1551()).feather$bypassMissPenalty(bypass);
    }
}
