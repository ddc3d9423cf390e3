/*
 * Shows a toast when an option of class_7172 is set through method_41748 while UiScalingModule is
 * loaded, at most once per minute for each option instance. The check runs after the update, needs
 * a live client with options, and returns without notifying when the notification manager is
 * missing.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.NotificationManager;
import net.selvotro.feather.ServiceLocator;
import net.selvotro.feather.Toast;
import net.selvotro.feather.UiScalingModule;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7172.class)
public class UiScalingNotifyMixin {

    @Unique
    private static final Provider<UiScalingModule> uiScalingSettings = GuiceServices.getProvider(UiScalingModule.class);

    @Unique
    private static final long NOTIFY_COOLDOWN_MS = 60_000L;

    /**
     * Starts at 0, so the first qualifying change always notifies; a change 30,000 ms after a
     * toast is skipped, and one 60,000 ms after it shows.
     */
    @Unique
    private long lastNotifyTime = 0L;

    @Inject(method = "method_41748", at = @At("TAIL"))
    private void notifyUiScalingSkipped(Object newValue, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return;
        }

        class_315 options = client.field_1690;
        // Only react when this option is the GUI scale option
        if (equals(options.method_42474())) {
            UiScalingModule settings = uiScalingSettings.get();
            if (settings != null && settings.isLoaded()) {
                // Checked before the cooldown so a missing manager does not use up the minute.
                NotificationManager notificationsHandler = ServiceLocator.getInstance(NotificationManager.class);
                if (notificationsHandler == null) {
                    return;
                }

                long now = System.currentTimeMillis();
                if (now - this.lastNotifyTime < NOTIFY_COOLDOWN_MS) {
                    return;
                }
                this.lastNotifyTime = now;

                notificationsHandler.enqueue(
                        new Toast(
                                "feather.notification.uiScalingSkipped.title",
                                "feather.notification.uiScalingSkipped.message"
                        ).setLifespan(4000L)
                );
            }
        }
    }
}
