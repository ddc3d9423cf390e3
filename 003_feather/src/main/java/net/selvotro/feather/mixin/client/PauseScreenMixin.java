/*
 * Adds a reconnect button to this screen when the reconnect module is enabled. The button is
 * placed 4 pixels below the last class_4185 among the screen's children, matching its x and width.
 * A click toggles: while reconnecting it resets the module and restores the label, otherwise it
 * requests a reconnect. Both wrappers are kept per screen instance so that repositionElements can
 * move the new button to follow the anchor. Each init that adds the button also fires
 * DisconnectListener.EVENT.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ConfirmScreens;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.DisconnectListener;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TextUtil;
import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_419.class)
public abstract class PauseScreenMixin extends class_437 {

    @Unique
    private static final ValueHolder<ReconnectModule> reconnectFeature = ModuleRegistry2.lazy(ReconnectModule.class);

    /**
     * Null until onInit adds the button; stays null when the module is off or no anchor is found,
     * which turns repositioning off.
     */
    @Unique
    private ConfirmScreens.ButtonWrapper reconnectButton;

    @Unique
    private ConfirmScreens.ButtonWrapper anchorButton;

    protected PauseScreenMixin(class_2561 component) {
        super(component);
    }

    @Inject(method = "init", at = @At("TAIL"))
    public void onInit(CallbackInfo ci) {
        if (!reconnectFeature.getValue().isEnabled()) {
            return;
        }

        // This local shadows the anchorButton field; the field only receives the wrapped form at
        // the end of the method.
        class_4185 anchorButton = null;

        // the last button on the screen is used as the anchor for the reconnect button
        List<? extends class_364> children = method_25396();
        // The test i-- > 0 checks before decrementing, so indices run from size()-1 down to 0 and
        // an empty list leaves anchorButton null.
        for (int i = children.size(); i-- > 0; ) {
            class_364 child = children.get(i);
            if (child instanceof class_4185) {
                anchorButton = (class_4185) child;
                break;
            }
        }

        if (anchorButton == null) {
            return;
        }

        ConfirmScreens.ButtonWrapper wrappedAnchor =
                ConfirmScreens.ButtonWrapper.wrap(anchorButton);

        int x = wrappedAnchor.getX();
        // Example: an anchor at y 100 with height 20 puts the new button at y 124.
        int y = wrappedAnchor.getY() + wrappedAnchor.getHeight() + 4;
        int width = wrappedAnchor.getWidth();

        ConfirmScreens.ButtonWrapper wrappedButton = ConfirmScreens.ButtonWrapper.builder(
                        -2628,
                        TextUtil.translate("feather.modules.reconnect.reconnectButton"),
                        button -> {
                            ReconnectModule reconnectFeature = PauseScreenMixin.reconnectFeature.getValue();

                            // The module is read again at click time, so the toggle follows the
                            // current reconnect state, not the one seen at init.
                            if (reconnectFeature.isReconnecting()) {
                                reconnectFeature.reset();
                                button.setMessage(TextUtil.translate("feather.modules.reconnect.reconnectButton"));
                            } else {
                                reconnectFeature.requestReconnect();
                            }
                        }
                )
                .bounds(x, y, width, 20)
                .build();

        // The event fires after the button is added, and the stop label is chosen after the event,
        // so the label reflects any state listeners changed.
        method_37063(wrappedButton.getButton());
        DisconnectListener.EVENT.invoker().disconnect();

        if (reconnectFeature.getValue().isReconnecting()) {
            wrappedButton.setMessage(TextUtil.translate("feather.modules.reconnect.stopReconnectButton"));
        }

        this.reconnectButton = wrappedButton;
        this.anchorButton = wrappedAnchor;
    }

    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void onRepositionElements(CallbackInfo ci) {
        // Both are null when onInit returned early, and then nothing is moved.
        if (reconnectButton == null || anchorButton == null) {
            return;
        }

        // Uses the same 4-pixel offset as onInit, so the gap below the anchor survives a relayout.
        reconnectButton.setX(anchorButton.getX());
        reconnectButton.setY(anchorButton.getY() + anchorButton.getHeight() + 4);
        reconnectButton.setWidth(anchorButton.getWidth());
    }

}
