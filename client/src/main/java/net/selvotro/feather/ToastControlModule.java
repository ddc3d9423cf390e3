/*
 * When enabled, takes over toast handling from the hooks that call it. Queued toasts go to a
 * pending list, rendering draws active toasts and promotes pending ones into numbered slots, and
 * lookups search both collections. Each hook cancels its CallbackInfo only when the module is
 * enabled, so when it is disabled the caller's default behaviour runs. Active toasts live in a map
 * keyed by slot index below maxEntries, and a slot is freed when its wrapper's render returns
 * false. clearToasts empties both collections.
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

@Singleton
@ThemeBinding(
        primaryType = ModuleType.TOAST_CONTROL,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.toastcontrol",
                iconUrl = "https://assets.modclient.example/assets/game/mods/toastcontrol.svg",
                description = "wish.moduledescription.toastcontrol",
                sides = {Module.Category.HUD}
        )
)
public class ToastControlModule extends ModBase<ToastControlModule.ToastControlSettings> {
    // In this class, the client is used only to read the width passed to each wrapper's render.
    private final class_310 client;
    public static final class_2960 TOAST_TEXTURE = Identifiers.minecraftId("textures/gui/toasts.png");

    @Inject
    ToastControlModule(class_310 minecraft) {
        this.client = minecraft;
    }

    @Unique
    private List<class_368> pendingToasts = new CopyOnWriteArrayList<>();

    @Unique
    private final Map<Integer, ToastWrapper<? extends class_368>> activeToasts = new ConcurrentHashMap<>();

    // Renders first and then fills slots, so a slot freed this frame can be reused at once. Toasts
    // placed here are first drawn on the next call.
    public void renderToasts(ZLayerMatrixStack matrixStack, CallbackInfo ci) {
        if (!isEnabled3()) return;
        ci.cancel();

        final int width = client.method_22683().method_4486();
        for (Map.Entry<Integer, ToastWrapper<? extends class_368>> instEntry : activeToasts.entrySet()) {
            ToastWrapper<? extends class_368> inst = instEntry.getValue();
            final Integer key = instEntry.getKey();
            // A false result means the toast is done, and removing its key frees that slot.
            if (!inst.render(matrixStack, width))
                activeToasts.remove(key);
        }

        // Move pending toasts into free slots until none are left
        int i = 0;
        for (class_368 toast : pendingToasts) {
            boolean added = false;
            // Takes the lowest free index: with slots 0 and 2 taken and maxEntries 5, the toast
            // goes to slot 1. Wrappers in slots at or above a lowered maxEntries stay until they
            // finish.
            for (int k = 0; k < config.maxEntries; k++) {
                if (!activeToasts.containsKey(k)) {
                    added = true;
                    activeToasts.put(k, new ToastWrapper<class_368>(this, toast, k));
                    break;
                }
            }
            // The first toast that finds no free slot ends the pass, which keeps queue order for
            // the toasts behind it.
            if (!added) {
                break;
            }

            i++;
        }

        // Drops the i placed toasts from the head. With 5 pending and 2 placed, entries 2 to 4
        // remain. They are removed from the same list, so toasts queued meanwhile are kept.
        for (int k = 0; k < i; k++) {
            pendingToasts.remove(0);
        }
    }

    // Only appends; the next renderToasts call places the toast into a slot.
    public void queueToast(class_368 toast, CallbackInfo ci) {
        if (!isEnabled3()) return;
        pendingToasts.add(toast);
        ci.cancel();
    }

    // Returns through cir the first toast of the requested type whose method_1987 value equals
    // object, checking active toasts before pending ones. With no match, cir is left untouched.
    public <T extends class_368> void findToast(Class<? extends T> clazz, Object object, CallbackInfoReturnable<T> cir) {
        if (!isEnabled3()) return;

        // The map's iteration order is not defined, so with two matching active toasts, slot order
        // does not decide which one is returned.
        for (Map.Entry<Integer, ToastWrapper<?>> entry : activeToasts.entrySet()) {
            ToastWrapper<?> inst = entry.getValue();
            if (clazz.isAssignableFrom(inst.getToast().getClass())) {
                ToastWrapper<T> castedInst = (ToastWrapper<T>) inst;
                if (castedInst.getToast().method_1987().equals(object)) {
                    cir.setReturnValue(castedInst.getToast());
                    return;
                }
            }
        }
        for (class_368 toast : pendingToasts) {
            if (!clazz.isAssignableFrom(toast.getClass())) continue;
            T castedToast = clazz.cast(toast);
            if (castedToast.method_1987().equals(object)) {
                cir.setReturnValue(castedToast);
                return;
            }
        }
    }

    // True only while the module is enabled with playSound off; when it is disabled, sounds are
    // never suppressed here.
    public boolean shouldSuppressSound() {
        return isEnabled3() && !config.playSound;
    }

    // Unlike the hooks, clears both collections whether or not the module is enabled.
    public void clearToasts() {
        activeToasts.clear();
        pendingToasts.clear();
    }

    public static class ToastControlSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor titleGroup = new ModDescriptor("wish.titles.enabledtoasts");

        /**
         * Master toggle; the four per-kind toggles below depend on it.
         */
        @SettingInfo(
                key = "toastsEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "true",
                order = @Order(value = 1)
        )
        public boolean toastsEnabled;

        @SettingInfo(
                key = "advancementToastsEnabled",
                translationKey = "wish.modules.toastcontrol.advancementToastsEnabled",
                defaultValue = "true",
                order = @Order(value = 2),
                dependsOn = @Dependency(key = "toastsEnabled")
        )
        public boolean advancementToastsEnabled;

        @SettingInfo(
                key = "recipeToastsEnabled",
                translationKey = "wish.modules.toastcontrol.recipeToastEnabled",
                defaultValue = "true",
                order = @Order(value = 3),
                dependsOn = @Dependency(key = "toastsEnabled")
        )
        public boolean recipeToastsEnabled;

        @SettingInfo(
                key = "systemToastsEnabled",
                translationKey = "wish.modules.toastcontrol.systemToastsEnabled",
                defaultValue = "true",
                order = @Order(value = 4),
                dependsOn = @Dependency(key = "toastsEnabled")
        )
        public boolean systemToastsEnabled;

        @SettingInfo(
                key = "tutorialToastsEnabled",
                translationKey = "wish.modules.toastcontrol.tutorialToastsEnabled",
                defaultValue = "true",
                order = @Order(value = 5),
                dependsOn = @Dependency(key = "toastsEnabled")
        )
        public boolean tutorialToastsEnabled;

        @Order(value = 10)
        public ModDescriptor settingsGroup = new ModDescriptor("wish.commonterm.settings");
        @SettingInfo(
                key = "playAnimation",
                translationKey = "wish.modules.toastcontrol.playAnimation",
                defaultValue = "true",
                order = @Order(value = 11)
        )
        public boolean playAnimation;
        @SettingInfo(
                key = "playSound",
                translationKey = "wish.modules.toastcontrol.playSound",
                defaultValue = "true",
                order = @Order(value = 12)
        )
        public boolean playSound;
        /**
         * Accepts 0.1 to 6.0 in steps of 0.1, with a default of 3.
         */
        @SettingInfo(
                key = "animationDuration",
                translationKey = "wish.modules.toastcontrol.animationDuration",
                defaultValue = "3",
                order = @Order(value = 13)
        )
        @Range(min = .1, max = 6.0, step = .1)
        public double animationDuration;
        @SettingInfo(
                key = "cycleSpeed",
                translationKey = "wish.modules.toastcontrol.cycleSpeed",
                defaultValue = "1",
                order = @Order(value = 14)
        )
        @Range(max = 10.0, step = .1)
        public double cycleSpeed;
        /**
         * The range of 1 to 12 limits slot keys in renderToasts to 0 through 11.
         */
        @SettingInfo(
                key = "maxEntries",
                translationKey = "wish.modules.toastcontrol.maxEntries",
                defaultValue = "5",
                order = @Order(value = 15)
        )
        @Range(min = 1, max = 12)
        public int maxEntries;
        @SettingInfo(
                key = "fromTop",
                translationKey = "wish.modules.toastcontrol.fromTop",
                defaultValue = "false",
                order = @Order(value = 16)
        )
        public boolean fromTop;
        @SettingInfo(
                key = "anchorLeft",
                translationKey = "wish.modules.toastcontrol.anchorLeft",
                defaultValue = "false",
                order = @Order(value = 17)
        )
        public boolean anchorLeft;
        @SettingInfo(
                key = "renderBackground",
                translationKey = "wish.modules.toastcontrol.renderBackground",
                defaultValue = "true",
                order = @Order(value = 18)
        )
        public boolean renderBackground;
        /**
         * Upper bound 2.0 in steps of 0.05, with a default of 1.
         */
        @SettingInfo(
                key = "scale",
                translationKey = "wish.commonterm.scale",
                defaultValue = "1",
                order = @Order(value = 19)
        )
        @Range(max = 2.0, step = .05)
        public double scale;
        /**
         * Both offsets accept -300 to 300, with a default of 0.
         */
        @SettingInfo(
                key = "xOffset",
                translationKey = "wish.commonterm.xOffset",
                defaultValue = "0",
                order = @Order(value = 20)
        )
        @Range(min = -300, max = 300)
        public int xOffset;
        @SettingInfo(
                key = "yOffset",
                translationKey = "wish.commonterm.yOffset",
                defaultValue = "0",
                order = @Order(value = 21)
        )
        @Range(min = -300, max = 300)
        public int yOffset;
    }
}
