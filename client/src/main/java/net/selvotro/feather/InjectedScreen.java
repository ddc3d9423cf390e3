/*
 * A screen that layers an injected OverlayPanel over an injected WebUiScreen delegate. Init, close
 * and render go to both, panel first. Clicks reach the delegate only when the panel does not
 * consume them. Release, scroll and cursor movement reach it only while the panel is closed, and
 * drags go to the panel alone. Every input handler reports the event as handled.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;

public class InjectedScreen extends FlaggedScreen {
    private final OverlayPanel panel;
    private final WebUiScreen delegate;
    /**
     * True only while the super call inside method_25410 runs.
     */
    private boolean resizing;

    @Inject
    InjectedScreen(OverlayPanel panel, WebUiScreen delegate) {
        super(TextUtil.emptyText());
        this.panel = panel;
        this.delegate = delegate;
    }

    /**
     * Gets an instance from the injector and passes it to method_1507 on the client.
     */
    public static void open() {
        InjectedScreen instance = GuiceServices.ServiceInjectors.getInjector().getInstance(InjectedScreen.class);
        class_310.method_1551().method_1507(instance);
    }

    /**
     * The panel is laid out first. If this runs inside method_25410, the delegate gets its
     * method_25410 with the client; otherwise it gets method_25423 with the size.
     */
    @Override
    protected void method_25426() {
        panel.layout(this.field_22789, this.field_22790);
        if (resizing) {
            delegate.method_25410(this.field_22787, this.field_22789, this.field_22790);
        } else {
            delegate.method_25423(this.field_22789, this.field_22790);
        }
    }

    @Override
    public void method_25432() {
        panel.onClose();
        delegate.method_25432();
    }

    @Override
    public void method_25410(@NotNull class_310 client, int width, int height) {
        // The flag brackets the super call, so method_25426 can tell a resize apart from the first
        // init.
        resizing = true;
        super.method_25410(client, width, height);
        resizing = false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTicks) {
        RenderMatrices.pushPose(context);
        panel.render(mouseX, mouseY);
        delegate.method_25394(context, mouseX, mouseY, partialTicks);
        RenderMatrices.popPose();
    }

    /**
     * The delegate gets the click only when the panel's mouseClicked returns false.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        if (!panel.mouseClicked(mouseX, mouseY, button)) {
            delegate.method_25402(event, doubleClick);
        }
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // The panel state is read before the panel handles the release, so a release that opens or
        // closes the panel is still routed by the state it started in.
        boolean hidden = isPanelHidden();
        panel.mouseReleased(mouseX, mouseY, button);
        if (hidden) {
            delegate.method_25406(event);
        }
        return true;
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // Coordinates are truncated to int for the panel; drags are never passed to the delegate.
        panel.mouseDragged((int) mouseX, (int) mouseY, button);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the vertical amount reaches the panel, while the delegate gets both amounts.
        panel.mouseScrolled(mouseX, mouseY, verticalAmount);
        if (isPanelHidden()) {
            delegate.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return true;
    }

    @Override
    public void method_16014(double cursorDeltaX, double cursorDeltaY) {
        panel.mouseMoved(cursorDeltaX, cursorDeltaY);
        if (isPanelHidden()) {
            delegate.method_16014(cursorDeltaX, cursorDeltaY);
        }
    }

    private boolean isPanelHidden() {
        return !panel.isOpen();
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
