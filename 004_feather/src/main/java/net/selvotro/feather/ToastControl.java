/*
 * Takes over the game's toast display when the module is loaded, using its own queue and a fixed
 * set of numbered rows. queueToast captures incoming toasts into pendingToasts and cancels the
 * default handling. renderToasts cancels the default render, draws each active toast through its
 * WidgetAnimator, frees finished rows and moves queued toasts into free rows below maxEntries.
 * findToast answers lookups from the active rows first, then the queue. When isLoaded is false
 * these hooks return without touching the callback, so the game's own behavior runs.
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
@Module(
        type = ModuleType.TOAST_CONTROL,
        info = @ModuleInfo(
                nameKey = "feather.modulename.toastcontrol",
                iconUrl = "https://assets.cdn.example/game/mods/toastcontrol.svg",
                descriptionKey = "feather.moduledescription.toastcontrol",
                category = ModInfo.Category.HUD
        )
)
public class ToastControl extends ToggleableModule<ToastControl.ToastControlSettings> {

    public static final class_2960 TOASTS_TEXTURE = IdentifierFactory.create("textures/gui/toasts.png");

    private final class_310 client;

    @Inject
    ToastControl(class_310 client) {
        this.client = client;
    }

    /**
     * Queue of toasts waiting for a free row, in arrival order. renderToasts removes placed
     * toasts from its head in place. The copy-on-write list lets queueToast add
     * while a render pass iterates a snapshot.
     */
    @Unique
    private List<class_368> pendingToasts = new CopyOnWriteArrayList<>();
    /**
     * Keys are row indices, one animator per row; a row counts as free when its key is absent.
     */
    @Unique
    private final Map<Integer, WidgetAnimator<? extends class_368>> activeToasts = new ConcurrentHashMap<>();

    public void renderToasts(CallbackInfo callbackInfo) {
        // Returning before cancel leaves the game's own toast rendering in place.
        if (!isLoaded())
            return;

        callbackInfo.cancel();

        int screenWidth = client.method_22683().method_4486();

        // Render active toasts and free the rows of those that have finished
        for (Map.Entry<Integer, WidgetAnimator<? extends class_368>> entry : activeToasts.entrySet()) {
            WidgetAnimator<? extends class_368> toastAnimator = entry.getValue();
            Integer toastRow = entry.getKey();

            // A false result marks the toast finished. Removing its key during iteration is
            // allowed by ConcurrentHashMap's weakly consistent iterators, and the freed row can be
            // refilled later in this same pass.
            if (!toastAnimator.render(screenWidth)) {
                activeToasts.remove(toastRow);
            }
        }

        // Placement stops at the first toast that finds no free row, so the placed toasts always
        // form a prefix of the queue and this count is its length.
        int assignedToastsAmount = 0;
        boolean quit = false;

        // Move queued toasts into free rows until none are left
        for (class_368 toast : pendingToasts) {
            // Cleared only when a free row is found below.
            quit = true;

            // The lowest free index wins, e.g. with rows 0 and 2 busy and maxEntries 5 the toast
            // takes row 1. Rows at or above maxEntries are never filled, though existing ones keep
            // rendering until they finish.
            for (int i = 0; i < context.maxEntries; i++) {
                if (!activeToasts.containsKey(i)) {
                    quit = false;
                    activeToasts.put(i, new WidgetAnimator<>(this, toast, i));
                    break;
                }
            }

            if (quit)
                break;

            assignedToastsAmount++;
        }

        if (assignedToastsAmount <= 0)
            return;

        // Drops the placed prefix. For example, 7 queued with 2 free rows keeps entries 2 to 6.
        // Entries are removed from the head of the same list, so toasts queued during this pass are kept.
        for (int i = 0; i < assignedToastsAmount; i++)
            pendingToasts.remove(0);
    }

    /**
     * A queued toast appears only on a later renderToasts pass, once a row is free.
     */
    public void queueToast(class_368 toast, CallbackInfo callbackInfo) {
        if (!isLoaded())
            return;

        pendingToasts.add(toast);
        callbackInfo.cancel();
    }

    /**
     * Matches by class and by equality of method_1987() with type, and sets the first match as the
     * return value. With no match the callback is left alone, so the original lookup continues.
     */
    public <T extends class_368> void findToast(Class<? extends T> clazz, Object type, CallbackInfoReturnable<T> callbackInfo) {
        if (!isLoaded())
            return;

        for (Map.Entry<Integer, WidgetAnimator<? extends class_368>> entry : activeToasts.entrySet()) {
            WidgetAnimator<? extends class_368> widgetAnimator = entry.getValue();

            // The class check comes first so the unchecked cast below only sees widgets of the
            // requested class.
            if (!clazz.isAssignableFrom(widgetAnimator.getWidget().getClass()))
                continue;

            WidgetAnimator<? extends T> toastAnimator = (WidgetAnimator<? extends T>) widgetAnimator;

            if (!toastAnimator.getWidget().method_1987().equals(type))
                continue;

            callbackInfo.setReturnValue(toastAnimator.getWidget());
            return;
        }

        // The queue is searched only after the rows, so a shown toast wins over a queued one with
        // the same class and type.
        for (class_368 toast : pendingToasts) {
            if (!clazz.isAssignableFrom(toast.getClass()))
                continue;

            T cachedToast = clazz.cast(toast);

            if (!cachedToast.method_1987().equals(type))
                continue;

            callbackInfo.setReturnValue(cachedToast);
            return;
        }
    }

    public boolean isSoundMuted() {
        // True only when the module is loaded and playSound is off.
        return isLoaded() && !context.playSound;
    }

    /**
     * Drops both active and queued toasts with no isLoaded check; active ones stop drawing because
     * the render pass then finds no animators.
     */
    public void clearToasts() {
        activeToasts.clear();
        pendingToasts.clear();
    }

    public static class ToastControlSettings extends ModuleConfig {

        @Order(value = 0)
        public NamedEntry toastsTitle = new NamedEntry("feather.titles.enabledtoasts");

        @Setting(key = "toastsEnabled", name = "feather.commonterm.enabled", defaultValue = "true", order = @Order(value = 1))
        public boolean toastsEnabled;

        @Setting(key = "advancementToastsEnabled", name = "feather.modules.toastcontrol.advancementToastsEnabled", dependsOn = @DependsOn(key = "toastsEnabled"), defaultValue = "true", order = @Order(value = 2))
        public boolean advancementToastsEnabled;

        @Setting(key = "recipeToastsEnabled", name = "feather.modules.toastcontrol.recipeToastEnabled", dependsOn = @DependsOn(key = "toastsEnabled"), defaultValue = "true", order = @Order(value = 3))
        public boolean recipeToastsEnabled;

        @Setting(key = "systemToastsEnabled", name = "feather.modules.toastcontrol.systemToastsEnabled", dependsOn = @DependsOn(key = "toastsEnabled"), defaultValue = "true", order = @Order(value = 4))
        public boolean systemToastsEnabled;

        @Setting(key = "tutorialToastsEnabled", name = "feather.modules.toastcontrol.tutorialToastsEnabled", dependsOn = @DependsOn(key = "toastsEnabled"), defaultValue = "true", order = @Order(value = 5))
        public boolean tutorialToastsEnabled;

        @Order(value = 10)
        public NamedEntry settingsTitle = new NamedEntry("feather.commonterm.settings");

        @Setting(key = "playAnimation", name = "feather.modules.toastcontrol.playAnimation", defaultValue = "true", order = @Order(value = 11))
        public boolean playAnimation;

        /**
         * Read by isSoundMuted.
         */
        @Setting(key = "playSound", name = "feather.modules.toastcontrol.playSound", defaultValue = "true", order = @Order(value = 12))
        public boolean playSound;

        @Range(min=0.1, max=6, step=0.1)
        @Setting(key = "animationDuration", name = "feather.modules.toastcontrol.animationDuration", defaultValue = "3", order = @Order(value = 13))
        public double animationDuration;

        @Range(min=0.1, max=10)
        @Setting(key = "cycleSpeed", name = "feather.modules.toastcontrol.cycleSpeed", defaultValue = "1", order = @Order(value = 14))
        public double cycleSpeed;

        /**
         * Bounds the row indices renderToasts assigns, and the minimum of 1 keeps at least row 0
         * available.
         */
        @IntRange(min=1, max=12)
        @Setting(key = "maxEntries", name = "feather.modules.toastcontrol.maxEntries", defaultValue = "5", order = @Order(value = 15))
        public int maxEntries;

        @Setting(key = "fromTop", name = "feather.modules.toastcontrol.fromTop", defaultValue = "false", order = @Order(value = 16))
        public boolean fromTop;

        @Setting(key = "anchorLeft", name = "feather.modules.toastcontrol.anchorLeft", defaultValue = "false", order = @Order(value = 17))
        public boolean anchorLeft;

        @Setting(key = "renderBackground", name = "feather.modules.toastcontrol.renderBackground", defaultValue = "true", order = @Order(value = 18))
        public boolean renderBackground;

        @Range(min=0.05, max=2)
        @Setting(key = "scale", name = "feather.commonterm.scale", defaultValue = "1", order = @Order(value = 19))
        public double scale;

        @IntRange(min=-300, max=300)
        @Setting(key = "xOffset", name = "feather.commonterm.xOffset", defaultValue = "0", order = @Order(value = 20))
        public int xOffset;

        @IntRange(min=-300, max=300)
        @Setting(key = "yOffset", name = "feather.commonterm.yOffset", defaultValue = "0", order = @Order(value = 21))
        public int yOffset;

    }
}
