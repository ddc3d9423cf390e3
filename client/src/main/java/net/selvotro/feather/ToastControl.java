/*
 * Replaces the default toast display with a stack of up to maxEntries toasts, each drawn by its
 * own ToastInstance. addToast queues incoming toasts in pendingToasts. Each renderToasts call
 * draws the active instances, drops those that report they are finished, and then moves queued
 * toasts into free slot numbers, which also serve as each instance's row. findToast looks a toast
 * up in both collections, and clearToasts empties them. The CallbackInfo parameters come from
 * Mixin injection points, and cancelling or setting a return value replaces the default behaviour
 * only while the module is enabled.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_368;

import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Toast Control module */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.TOAST_CONTROL,
        secondaryType =
                @ModuleInfo2(
                        translationKey = "feather.modulename.toastcontrol",
                        iconUrl = "https://assets.feathercdn.net/game/mods/toastcontrol.svg",
                        description = "feather.moduledescription.toastcontrol",
                        sides = Module.Category.HUD))
public class ToastControl extends ModBase<ToastControl.ToastControlSettings> {

    private final class_310 client;
    private final NotificationHandler hud;

    /**
     * Identifier for the textures/gui/toasts.png path in the minecraft namespace.
     */
    public static final class_2960 TOASTS_TEXTURE =
            Identifiers.minecraftId("textures/gui/toasts.png");

    @Inject
    ToastControl(class_310 client, NotificationHandler hud) {
        this.client = client;
        this.hud = hud;
    }

    /**
     * Copy-on-write lets loops read a snapshot while addToast appends. Placed toasts are removed
     * from its head in place.
     */
    @Unique
    private List<class_368> pendingToasts = new CopyOnWriteArrayList<>();

    /**
     * Keyed by slot number 0..maxEntries-1; a ConcurrentHashMap lets the render loop remove
     * entries while it iterates over them.
     */
    @Unique
    private final Map<Integer, ToastInstance<? extends class_368>> activeToasts =
            new ConcurrentHashMap<>();

    public void renderToasts(CallbackInfo ci) {
        // Runs before the enabled check, so these notifications are drawn in both modes.
        this.hud.renderNotifications();

        if (!isEnabled3()) {
            return;
        }

        // Cancelling stops the default toast rendering, which the rest of this method replaces.
        ci.cancel();

        int scaledWidth = client.method_22683().method_4486();

        for (Map.Entry<Integer, ToastInstance<? extends class_368>> entry :
                activeToasts.entrySet()) {
            ToastInstance<? extends class_368> toastInstance = entry.getValue();
            Integer id = entry.getKey();

            // A false result means the toast is hidden by a type setting or has finished its last
            // animation, so its slot is freed for the queued toasts below.
            if (!toastInstance.render(scaledWidth)) {
                activeToasts.remove(id);
            }
        }

        int index = 0;

        for (class_368 toast : pendingToasts) {
            boolean foundIndex = false;

            // Takes the lowest free slot; with maxEntries 5 and slots 0 and 2 taken, three queued
            // toasts go to slots 1, 3 and 4.
            for (int i = 0; i < this.config.maxEntries; i++) {
                if (activeToasts.containsKey(i)) {
                    continue;
                }

                foundIndex = true;
                activeToasts.put(i, new ToastInstance<>(this, toast, i));
                break;
            }

            // Stops at the first toast that finds no slot, so queue order is kept and later toasts
            // wait.
            if (!foundIndex) {
                break;
            }

            index++;
        }

        if (index > 0) {
            // index counts the placed toasts, which always form a prefix. Example: 5 pending with
            // 3 placed leaves the last 2. They are removed from the same list, so toasts queued
            // meanwhile are kept.
            for (int i = 0; i < index; i++) {
                pendingToasts.remove(0);
            }
        }
    }

    public void addToast(class_368 toast, CallbackInfo ci) {
        // When the module is disabled, nothing is queued and the default handling runs.
        if (isEnabled3()) {
            pendingToasts.add(toast);
            ci.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends class_368> void findToast(
            Class<? extends T> toastClass,
            Object key,
            CallbackInfoReturnable<T> callbackInfoReturnable) {
        if (!isEnabled3()) {
            return;
        }

        // Active toasts are searched before queued ones, and the first match in map iteration
        // order wins. A match needs an assignable class and a method_1987 value equal to key.
        for (Map.Entry<Integer, ToastInstance<? extends class_368>> entry :
                activeToasts.entrySet()) {
            ToastInstance<? extends class_368> toastInstance = entry.getValue();
            if (toastClass.isAssignableFrom(toastInstance.getToast().getClass())
                    && toastInstance.getToast().method_1987().equals(key)) {
                // setReturnValue also cancels the injected method, so the caller receives this
                // toast.
                callbackInfoReturnable.setReturnValue((T) toastInstance.getToast());
                return;
            }
        }

        // Queued toasts are checked the same way; when neither collection has a match, the
        // callback is left alone and the default lookup proceeds.
        for (class_368 toast : pendingToasts) {
            if (!toastClass.isAssignableFrom(toast.getClass())) {
                continue;
            }

            T castedToast = toastClass.cast(toast);
            if (castedToast.method_1987().equals(key)) {
                callbackInfoReturnable.setReturnValue(castedToast);
                return;
            }
        }
    }

    public boolean shouldSuppressVanilla() {
        // True only when the module is enabled and playSound is off.
        return isEnabled3() && !this.config.playSound;
    }

    public void clearToasts() {
        // Drops every active and queued toast without rendering them again.
        activeToasts.clear();
        pendingToasts.clear();
    }

    public static class ToastControlSettings extends ModuleConfig {
        @Order(value = 0)
        public ModInfo enabledToastsTitle = new ModInfo("feather.titles.enabledtoasts");

        @SettingInfo(key = "toastsEnabled", translationKey = "feather.commonterm.enabled", defaultValue = "true", order = @Order(value = 1))
        public boolean toastsEnabled;

        /**
         * Each type toggle depends on toastsEnabled, and ToastInstance.render hides any toast
         * whose type is switched off.
         */
        @SettingInfo(
                key = "advancementToastsEnabled",
                translationKey = "feather.modules.toastcontrol.advancementToastsEnabled",
                dependsOn = {@Dependency(key = "toastsEnabled")},
                defaultValue = "true",
                order = @Order(value = 2))
        public boolean advancementToastsEnabled;

        @SettingInfo(
                key = "recipeToastsEnabled",
                translationKey = "feather.modules.toastcontrol.recipeToastEnabled",
                dependsOn = {@Dependency(key = "toastsEnabled")},
                defaultValue = "true",
                order = @Order(value = 3))
        public boolean recipeToastsEnabled;

        @SettingInfo(
                key = "systemToastsEnabled",
                translationKey = "feather.modules.toastcontrol.systemToastsEnabled",
                dependsOn = {@Dependency(key = "toastsEnabled")},
                defaultValue = "true",
                order = @Order(value = 4))
        public boolean systemToastsEnabled;

        @SettingInfo(
                key = "tutorialToastsEnabled",
                translationKey = "feather.modules.toastcontrol.tutorialToastsEnabled",
                dependsOn = {@Dependency(key = "toastsEnabled")},
                defaultValue = "true",
                order = @Order(value = 5))
        public boolean tutorialToastsEnabled;

        @Order(value = 10)
        public ModInfo settingsTitle = new ModInfo("feather.commonterm.settings");

        @SettingInfo(key = "playAnimation", translationKey = "feather.modules.toastcontrol.playAnimation", defaultValue = "true", order = @Order(value = 11))
        public boolean playAnimation;

        @SettingInfo(key = "playSound", translationKey = "feather.modules.toastcontrol.playSound", defaultValue = "true", order = @Order(value = 12))
        public boolean playSound;

        /**
         * ToastInstance.getDuration converts this to ceil(value × 200) time units, so the default
         * of 3 gives 600.
         */
        @SettingInfo(key = "animationDuration", translationKey = "feather.modules.toastcontrol.animationDuration", defaultValue = "3", order = @Order(value = 13))
        @Range(max = 6D, min = 0.1D, step = 0.1D)
        public double animationDuration;

        /**
         * Multiplies the elapsed visible time that is passed to each toast.
         */
        @SettingInfo(key = "cycleSpeed", translationKey = "feather.modules.toastcontrol.cycleSpeed", defaultValue = "1", order = @Order(value = 14))
        @Range(max = 10D, min = 0.1D)
        public double cycleSpeed;

        /**
         * Upper bound on slot numbers, so at most 12 toasts are shown at once.
         */
        @SettingInfo(key = "maxEntries", translationKey = "feather.modules.toastcontrol.maxEntries", defaultValue = "5", order = @Order(value = 15))
        @Range(max = 12, min = 1)
        public int maxEntries;

        /**
         * Moves the eased slide from the horizontal position to the vertical one.
         */
        @SettingInfo(key = "fromTop", translationKey = "feather.modules.toastcontrol.fromTop", defaultValue = "false", order = @Order(value = 16))
        public boolean fromTop;

        @SettingInfo(key = "anchorLeft", translationKey = "feather.modules.toastcontrol.anchorLeft", defaultValue = "false", order = @Order(value = 17))
        public boolean anchorLeft;

        @SettingInfo(key = "renderBackground", translationKey = "feather.modules.toastcontrol.renderBackground", defaultValue = "true", order = @Order(value = 18))
        public boolean renderBackground;

        /**
         * Applied in ToastInstance.render to each toast's size and row spacing.
         */
        @SettingInfo(key = "scale", translationKey = "feather.commonterm.scale", defaultValue = "1", order = @Order(value = 19))
        @Range(max = 2D, min = 0.05D)
        public double scale;

        @SettingInfo(key = "xOffset", translationKey = "feather.commonterm.xOffset", defaultValue = "0", order = @Order(value = 20))
        @Range(min = -300, max = 300)
        public int xOffset;

        @SettingInfo(key = "yOffset", translationKey = "feather.commonterm.yOffset", defaultValue = "0", order = @Order(value = 21))
        @Range(min = -300, max = 300)
        public int yOffset;
    }
}
