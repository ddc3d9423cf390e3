/*
 * Screen that layers a resize handle over a web-view screen and sends each input event to the
 * handle first. Depending on the handle's return value or capture state, the event then goes on to
 * the delegate. Lifecycle and render calls reach both, handle first. A resizing flag is set only
 * during method_25410, and method_25426 uses it to choose between the delegate's method_25410 and
 * method_25423.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class OverlayScreen extends FlaggedScreen {

    private final ResizeHandle input;
    private final WebViewScreen delegate;

    /**
     * True only while super.method_25410 runs; method_25426 reads it to pick which delegate method
     * receives the new dimensions.
     */
    private boolean resizing;

    @Inject
    OverlayScreen(ResizeHandle input, WebViewScreen delegate) {
        super(TextUtil2.emptyText());
        this.input = input;
        this.delegate = delegate;
    }

    /**
     * Opens the Overlay screen.
     */
    public static void show() {
        OverlayScreen instance = ServiceLocator.getInstance(OverlayScreen.class);
        class_310.method_1551().method_1507(instance);
    }

    @Override
    protected void method_25426() {
        input.init(field_22789, field_22790);

        if (resizing) {
            delegate.method_25410(field_22789, field_22790);
        } else {
            delegate.method_25423(field_22789, field_22790);
        }
    }

    @Override
    public void method_25432() {
        input.onRemoved();
        delegate.method_25432();
    }


    @Override
    public void method_25410(int i, int j) {
        resizing = true;
        super.method_25410(i, j);
        resizing = false;
    }


    @Override
    public void method_25394(class_332 context, int i, int j, float f) {
        input.onRender(i, j);
        delegate.method_25394(context, i, j, f);
    }


    @Override
    public boolean method_25402(class_11909 arg, boolean doubleClick) {
        double x = arg.comp_4798();
        double y = arg.comp_4799();
        int mouse = arg.method_74245();

        // A click that the handle consumes never reaches the delegate; either way, the event is
        // reported as handled.
        if (input.mouseClicked(x, y, mouse)) {
            return true;
        }

        delegate.method_25402(arg, doubleClick);
        return true;
    }


    @Override
    public boolean method_25406(class_11909 arg) {
        double x = arg.comp_4798();
        double y = arg.comp_4799();
        int mouse = arg.method_74245();

        // The capture state is read before the handle hears of the release, so forwarding depends
        // on the state the release started in.
        boolean shouldHandleEvent = isInputBlocked();
        input.mouseReleased(x, y, mouse);

        if (shouldHandleEvent) {
            delegate.method_25406(arg);
        }

        return true;
    }


    @Override
    public boolean method_25403(class_11909 arg, double d, double e) {
        double x = arg.comp_4798();
        double y = arg.comp_4799();
        int mouse = arg.method_74245();

        // Drags go only to the handle, with coordinates truncated to int; the delegate never
        // receives them.
        input.mouseDragged((int) x, (int) y, mouse);
        return true;
    }


    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolls and moves always reach the handle, and reach the delegate only while the handle
        // is not capturing.
        input.mouseScrolled(mouseX, mouseY, verticalAmount);
        if (isInputBlocked()) {
            delegate.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return true;
    }

    @Override
    public void method_16014(double d, double e) {
        input.mouseMoved(d, e);
        if (isInputBlocked()) {
            delegate.method_16014(d, e);
        }
    }

    private boolean isInputBlocked() {
        return !input.isCapturing();
    }


    @Override
    public boolean method_25421() {
        return false;
    }
}
