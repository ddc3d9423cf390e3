/*
 * Hosts a browser page in a screen. The injected URL is loaded on open if the backend has none,
 * and rendering, ticks, clicks and releases are shared with the PreviewWidget, whose drawing is
 * queued on the GUI_END UiFramebufferRenderPass. The screen also has a key-recording mode started
 * by setResponder. While a responder is set, key and mouse presses are collected instead of
 * reaching the page. The next key or mouse release, or Escape, hands all collected codes to the
 * responder and ends the mode.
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
public class BrowserScreen extends InputScreen {
    private final String url;
    private final GuiScaleUpdater scaleUpdater;

    // When set, the panorama is drawn behind the page and the screen cannot be closed.
    private boolean dirty = false;
    private final class_766 background = new class_766(new PanoramaBackground());
    private final HudRenderer tooltipRenderer;
    final PreviewWidget mapController;
    private KeybindRecordHandler.KeyRecordResponder responder;
    /**
     * Codes collected while recording. The set is created by setResponder and set back to null by
     * respondKeys, so the recording methods touch it only while a responder is set.
     */
    private Set<Integer> pressedKeys;

    @Inject
    BrowserScreen(ErrorPageLoadHandler handler, @FeatherModule2.FrontendUrl String url, HudRenderer tooltipRenderer, PreviewWidget mapController, GuiScaleUpdater scaleUpdater) {
        super(handler, handler.createBrowser(url));
        this.url = url;
        this.tooltipRenderer = tooltipRenderer;
        this.mapController = mapController;
        this.scaleUpdater = scaleUpdater;
    }

    @Override
    protected void onOpen() {
        ensureUrl();
        super.onOpen();
    }

    @Override
    public void method_25419() {
        if (!dirty) {
            super.method_25419();
        }
    }

    @Override
    public void method_25394(@NotNull class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (dirty) {
            background.method_3317(graphics, field_22789, field_22790, true);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);

        tooltipRenderer.renderPreview();

        final int x = mouseX;
        final int y = mouseY;
        RenderGraphExecutor graphManager = GuiceServices.getInstance(RenderGraphExecutor.class);
        // The widget's drawing is deferred to the GUI_END UiFramebufferRenderPass instead of
        // running inline, with the mouse position captured for that later call.
        graphManager.getPassIndex()
                .findPass(RenderPhase.GUI_END, UiFramebufferRenderPass.class)
                .submit(new RenderItem() {
                    @Override
                    public long getSortKey() {
                        return 0xFFFFFFFFL;
                    }

                    @Override
                    public double getDepth() {
                        return 0.0;
                    }

                    @Override
                    public void render(PassContext context) {
                        BrowserScreen.this.mapController.render(x, y);
                    }
                });
    }

    @Override
    public void method_25393() {
        // The widget is updated before the base screen's tick.
        mapController.onUpdate();
        super.method_25393();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // While recording, the press is stored and consumed, so the page never sees it.
        if (recordKey(input.comp_4795())) {
            return true;
        }

        return super.method_25404(input);
    }

    @Override
    public boolean method_16803(class_11908 input) {
        // While recording, the first release ends recording and is consumed.
        if (respondKeys()) {
            return true;
        }

        return super.method_16803(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean isDoubleClick) {
        double x = click.comp_4798();
        double y = click.comp_4799();
        int button = click.method_74245();

        // Mouse buttons are recorded as button + 100001, the same offset AutoTextModule adds for
        // mouse presses, so recorded combinations line up with its matching.
        if (recordMouseKey(button)) {
            return true;
        }

        mapController.setMousePosition((int) x, (int) y, button);
        return super.method_25402(click, isDoubleClick);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        double x = click.comp_4798();
        double y = click.comp_4799();
        int button = click.method_74245();

        if (respondKeys()) {
            return true;
        }

        // A release that ends a widget drag returns false without reaching the base screen.
        if (mapController.releaseDrag()) {
            return false;
        }

        return super.method_25406(click);
    }

    @Override
    protected void resizeCanvas(int windowWidth, int windowHeight) {
        super.resizeCanvas(windowWidth, windowHeight);
        // The GUI scale is refreshed after the base class resizes its canvas.
        this.refreshLayout();
    }

    @Override
    protected float getScaleFactor() {
        return WindowHelper.getGuiScale();
    }

    /**
     * Updates the GUI scale.
     */
    public void refreshLayout() {
        // Delegate the layout update to the scale updater
        scaleUpdater.updateScale();
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private void ensureUrl() {
        // Only a null or empty current URL triggers loading, so reopening the screen keeps
        // whatever page is showing.
        final String currentUrl = this.backend.getURL();

        if (currentUrl == null || currentUrl.isEmpty()) {
            this.backend.loadUrl(url);
        }
    }

    /**
     * Starts recording with a fresh empty set. Passing null leaves recording off but still
     * replaces the set.
     */
    public void setResponder(final KeybindRecordHandler.@Nullable KeyRecordResponder responder) {
        this.pressedKeys = new HashSet<>();
        this.responder = responder;
    }

    /**
     * Converts the collected codes to an array in HashSet iteration order, which is unspecified,
     * then clears both fields so input flows normally again. Returns false and does nothing when
     * no responder is set.
     */
    private boolean respondKeys() {
        if (this.responder == null) {
            return false;
        }

        this.responder.respond(this.pressedKeys.stream().mapToInt(integer -> integer).toArray());
        this.pressedKeys = null;
        this.responder = null;
        return true;
    }
    private boolean recordMouseKey(final int button) {
        if (this.responder != null) {
            this.pressedKeys.add(button + 100001);
            return true;
        }

        return false;
    }

    private boolean recordKey(final int key) {
        if (this.responder != null) {
            this.pressedKeys.add(key);

            // Escape
            if (key == 256) {
                // Escape is kept in the set and also ends recording at once.
                this.respondKeys();
            }

            return true;
        }

        return false;
    }
}
