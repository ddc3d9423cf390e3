/*
 * Adds a second button under the last class_4185 on the class_419 screen while ReconnectModule is
 * enabled, matching that button's x and width and leaving a 4 pixel gap. The anchor and the new
 * button are kept in fields so the method_48640 hook can re-align the new one to the anchor's
 * current bounds.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ConfirmScreens;
import net.selvotro.feather.DisconnectListener;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.TextUtils;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_419.class)
public abstract class DisconnectScreenMixin extends class_437 {

    @Unique
    private static final ValueHolder<ReconnectModule> feather$jqy = ModuleRegistry2.lazy(ReconnectModule.class);

    @Unique
    private ConfirmScreens.ButtonWrapper feather$sgm;

    @Unique
    private ConfirmScreens.ButtonWrapper feather$opm;

    protected DisconnectScreenMixin(class_2561 component) {
        super(component);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    public void feather$nvd(CallbackInfo ci) {
        ReconnectModule reconnect = feather$jqy.getValue();
        if (reconnect == null || !reconnect.isEnabled3()) {
            return;
        }

        class_4185 button = null;
        List<?> children = this.method_25396();

        // Walks the children from the end, so the last class_4185 added becomes the anchor. With
        // none, nothing is added and both fields stay null.
        int iii = children.size();
        while (iii-- > 0) {
            Object element = children.get(iii);
            if (element instanceof class_4185) {
                button = (class_4185) element;
                break;
            }
        }

        if (button == null) {
            return;
        }

        ConfirmScreens.ButtonWrapper backButton = ConfirmScreens.ButtonWrapper.wrap(button);
        int posX = backButton.getX();
        // For an anchor at y = 140 with height 20, the new button goes at 140 + 20 + 4 = 164.
        int posY = backButton.getY() + backButton.getHeight() + 4;

        int width = backButton.getWidth();

        // Clicking while a reconnect is running resets the module and restores the plain label
        // through the handle passed in; otherwise the click requests a reconnect.
        ConfirmScreens.ButtonWrapper reconnectButton = ConfirmScreens.ButtonWrapper.builder(-2628, TextUtils.translate("wish.modules.reconnect.reconnectButton"), handle -> {
            if (reconnect.isReconnecting()) {
                reconnect.reset();
                handle.setMessage(TextUtils.translate("wish.modules.reconnect.reconnectButton"));
            } else {
                reconnect.requestReconnect();
            }
        })  .bounds(posX, posY, width, 20)
                .build();

        this.method_37063(reconnectButton.getButton());

        // Fires the disconnect listener each time method_25426 completes with the module enabled
        // and an anchor found.
        DisconnectListener.EVENT.getListener().disconnect();

        // show the stop label if a reconnect is already in progress
        if (reconnect.isReconnecting()) {
            reconnectButton.setMessage(TextUtils.translate("wish.modules.reconnect.stopReconnectButton"));
        }

        this.feather$opm = reconnectButton;
        this.feather$sgm = backButton;
    }

    @Inject(method = "method_48640", at = @At("TAIL"))
    private void feather$yma(CallbackInfo ci) {
        // Both fields are null until method_25426 has placed the button, so this returns when the
        // module was off or no anchor existed.
        if (this.feather$opm == null || this.feather$sgm == null) return;
        this.feather$opm.setX(this.feather$sgm.getX());
        this.feather$opm.setY(this.feather$sgm.getY() + this.feather$sgm.getHeight() + 4);
        this.feather$opm.setWidth(this.feather$sgm.getWidth());
    }
}
