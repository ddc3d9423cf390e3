/*
 * A Guice singleton screen that shows a browser page for an injected URL. It can draw a panorama
 * preview behind the page and forwards mouse presses to a draggable HUD element. It also supports
 * a pick mode that captures key and mouse-button ids for a callback. setPickCallback arms pick
 * mode; while armed, key and mouse presses are recorded and consumed. The first key or mouse
 * release then hands the collected ids to the callback and disarms it. Key 256 ends picking as
 * soon as it is pressed.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_766;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class WebViewScreen extends InputScreen {
    private final String url;
    private final GuiScaleManager guiScaleManager;

    private boolean showModel = false;
    /**
     * Lazy, so the panorama renderer and its AvifPanoramaRenderer are built only on the first
     * render with showModel set.
     */
    private final Lazy<class_766> previewRenderer = Lazy.create(() -> new class_766(new AvifPanoramaRenderer()));
    private final HudRenderer hudRenderer;
    private final DraggableHudElement draggableElement;

    private KeyBindingRecordHandler.KeyNameCallback pickCallback;
    private Set<Integer> pickedIds;

    @Inject
    WebViewScreen(
            CefErrorPageHandler errorPageHandler,
            @ScreenBindings.Url String url,
            HudRenderer hudRenderer,
            DraggableHudElement draggableElement,
            GuiScaleManager guiScaleManager
    ) {
        // The browser is created here with the URL; ensureUrl loads the URL again only if the
        // backend later reports a null or empty URL.
        super(errorPageHandler, errorPageHandler.createBrowser(url));
        this.url = url;
        this.hudRenderer = hudRenderer;
        this.draggableElement = draggableElement;
        this.guiScaleManager = guiScaleManager;
    }

    @Override
    protected void onOpen() {
        // Runs before super.onOpen.
        ensureUrl();
        super.onOpen();
    }






    @Override
    public void method_25419() {
        // stay open while the model preview is shown
        if (!this.showModel) super.method_25419();
    }

    @Override
    public void method_25394(@NotNull class_332 graphics, int mouseX, int mouseY, float delta) {
        // The preview is drawn before super renders the page, so the page appears over it. The
        // drag overlay is drawn last, on top of both.
        if (this.showModel) {
            this.previewRenderer.get()
                    .method_3317(
                        graphics,
                        this.field_22789,
                        this.field_22790,
                        true
                    );
        }
        super.method_25394(graphics, mouseX, mouseY, delta);

        draggableElement.renderOverlay(mouseX, mouseY);
    }

    @Override
    public void method_25393() {
        // Releases the draggable element on every call, before super runs.
        draggableElement.release();
        super.method_25393();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // While pick mode is armed, every key press is recorded and returns true without reaching
        // super.
        if (this.addPickId(input.comp_4795())) return true;
        return super.method_25404(input);
    }

    @Override
    public boolean method_16803(class_11908 input) {
        // Releasing any key ends picking. Pressing two keys and then releasing either delivers
        // both ids together.
        if (this.finishPicking())
            return true;
        return super.method_16803(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();

        // A click recorded for picking does not start a drag and does not reach super.
        if (addPickEntry(button)) return true;

        draggableElement.setDragStart((int) mouseX, (int) mouseY, button);
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();

        if (this.finishPicking()) return true;

        // When endDrag returns true, super is skipped and false is returned.
        if (!draggableElement.endDrag()) return super.method_25406(click);

        return false;
    }

    @Override
    protected void resizeCanvas(int width, int height) {
        super.resizeCanvas(width, height);
        // Reapplies the GUI scale after each canvas resize.
        refresh();
    }

    @Override
    protected float getScaleFactor() {
        return Display.getScale();
    }

    public void refresh() {
        guiScaleManager.applyGuiScale();
    }

    public boolean isShowModel() {
        return showModel;
    }

    public void setShowModel(boolean showModel) {
        this.showModel = showModel;
    }

    private void ensureUrl() {
        String current = this.backend.getURL();

        if (current == null || current.isEmpty())
            this.backend.loadUrl(this.url);
    }

    /**
     * Each call starts a fresh, empty id set, even when the callback is null. A null callback
     * leaves pick mode disarmed, because every pick check tests pickCallback.
     */
    public void setPickCallback(KeyBindingRecordHandler.@Nullable KeyNameCallback callback) {
        this.pickedIds = new HashSet<>();
        this.pickCallback = callback;
    }

    private boolean finishPicking() {
        if (this.pickCallback == null) return false;
        // Ids are unboxed into an int array in HashSet iteration order, which is unspecified;
        // duplicates were already collapsed by the set.
        this.pickCallback.respond(this.pickedIds.stream().mapToInt(i -> i).toArray());
        this.pickedIds = null;
        this.pickCallback = null;
        return true;
    }

    // mouse buttons are offset so they don't collide with key codes
    private boolean addPickEntry(int id) {
        if (this.pickCallback != null) {
            // For example, button 0 is stored as 100001 and button 1 as 100002.
            pickedIds.add(id + 100001);
            return true;
        }
        return false;
    }

    private boolean addPickId(int id) {
        if (this.pickCallback != null) {
            this.pickedIds.add(id);
            // escape key ends picking
            if (id == 256) {
                // 256 is added to the set before this call, so the delivered ids include it. Its
                // later release finds no callback and goes to super.
                this.finishPicking();
            }
            return true;
        }
        return false;
    }
}
