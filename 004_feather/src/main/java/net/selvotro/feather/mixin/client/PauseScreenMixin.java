/*
 * Adds a reconnect button below the last button on the target screen and keeps it aligned when the
 * screen repositions its elements. At the tail of init it finds the anchor button, builds the new
 * button with a handler that toggles ReconnectModule between starting and resetting a reconnect,
 * and stores both wrappers. repositionElements then copies the anchor's x, its width and its
 * bottom edge plus 4 onto the new button.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.DisconnectListener3;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.ScreenFactory;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
import net.selvotro.feather.TextUtil2;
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
public abstract class PauseScreenMixin extends class_437 {

    @Unique
    private static final ServiceHandle<ReconnectModule> reconnectFeature =
            ServiceRegistry.lazyOf(ReconnectModule.class);

    /**
     * Wrapper around the anchor button. Both this and reconnectButton are assigned together at the
     * end of init, so both stay null when init returned early.
     */
    @Unique
    private ScreenFactory.ButtonWrapper disconnectButton;

    @Unique
    private ScreenFactory.ButtonWrapper reconnectButton;

    protected PauseScreenMixin(class_2561 arg) {
        super(arg);
    }

    @Inject(method = "init", at = @At("TAIL"))
    public void onInit(CallbackInfo ci) {

        ReconnectModule result = reconnectFeature.get();
        if (!result.isLoaded()) {
            return;
        }

        class_4185 buttonWidget = null;

        // Use the last button on the screen as the anchor
        List<?> children = this.method_25396();
        // Walks the children from last to first, so the first button found is the last one in the
        // list. An empty list, or one with no buttons, leaves the anchor null.
        for (int i = children.size(); i-- > 0; ) {
            Object o = children.get(i);
            if (o instanceof class_4185) {
                buttonWidget = (class_4185) o;
                break;
            }
        }

        if (buttonWidget == null) {
            return;
        }

        ScreenFactory.ButtonWrapper wrapper = ScreenFactory.ButtonWrapper.wrap(buttonWidget);

        int x = wrapper.getX();
        // Places the button 4 units under the anchor, at the anchor's width and a fixed height of
        // 20. An anchor at y 100 with height 20 puts it at y 124.
        int y = wrapper.getY() + wrapper.getHeight() + 4;
        int width = wrapper.getWidth();
        int height = 20;

        ScreenFactory.ButtonWrapper button =
                ScreenFactory.ButtonWrapper.builder(
                                -2628,
                                TextUtil2.translate("feather.modules.reconnect.reconnectButton"),
                                (buttonx) -> {
                                    ReconnectModule module = reconnectFeature.get();

                                    // Pressing during a reconnect resets the module and restores
                                    // the start label; otherwise it starts a reconnect.
                                    if (module.isReconnecting()) {
                                        module.reset();
                                        buttonx.setMessage(
                                                TextUtil2.translate(
                                                        "feather.modules.reconnect.reconnectButton"));
                                    } else {
                                        module.performReconnect();
                                    }
                                })
                        .bounds(x, y, width, height)
                        .build();

        this.method_37063(button.getButton());

        // disconnect is called on the current DisconnectListener3 listener each time init gets
        // this far.
        DisconnectListener3.listeners.getCurrent().disconnect();

        // The first label reflects a reconnect already in progress, so reopening the screen
        // mid-reconnect shows the stop label.
        if (reconnectFeature.get().isReconnecting()) {
            button.setMessage(
                    TextUtil2.translate("feather.modules.reconnect.stopReconnectButton"));
        }

        this.reconnectButton = button;
        this.disconnectButton = wrapper;
    }

    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void onRepositionElements(CallbackInfo ci) {
        // Nothing to move when init returned before creating the buttons.
        if (this.reconnectButton == null || this.disconnectButton == null) {
            return;
        }

        // Only position and width follow the anchor; the height stays at the 20 set in init.
        this.reconnectButton.setX(this.disconnectButton.getX());
        this.reconnectButton.setY(
                this.disconnectButton.getY() + this.disconnectButton.getHeight() + 4);
        this.reconnectButton.setWidth(this.disconnectButton.getWidth());
    }
}
