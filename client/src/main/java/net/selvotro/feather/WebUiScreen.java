/*
 * A singleton screen that shows the web frontend in an embedded browser. The browser is created on
 * show, but only once the CEF manager is ready and only on the render thread, and it starts on the
 * frontend URL. releaseBrowser puts placeholders back so the browser can be created again later.
 * Render and tick also drive a cosmetic preview, and main-menu mode draws a background under the
 * modern theme and ignores close requests. While a key-combination callback is set, key and mouse
 * presses are collected and handed to it on the next release event or on key code 256.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ProfileClass
public class WebUiScreen extends BrowserScreen {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishFUIScreen");

    private final CefManager app;
    private final Provider<ErrorPageLoadHandler> clientFactory;
    private final Provider<FrontendChannel> feChannel;
    private final Provider<WishFrontendApiAdapter> frontendApi;
    private final Provider<SkinRouteHandler> skinFrontendService;
    private final String frontendUrl;
    private final Provider<GuiScaleController> scaling;

    /**
     * While true, method_25419 does nothing, and method_25394 may draw a background first.
     * releaseBrowser resets it to false.
     */
    private boolean mainMenu = false;

    private final Lazy<GraphicsRenderer> backgroundRenderer = Lazy.of(GraphicsRenderer::new);
    private final Provider<SceneHudRenderer> hudModuleRenderer;
    private final Provider<CosmeticPreview> cosmeticPreviewRenderer;
    private final Provider<OverlayController> frontendDispatcher;

    private KeyRecorder.KeysCallback keyCombinationCallback;
    /**
     * Set to a new set in setKeyCombinationCallback and set back to null when the callback fires.
     */
    private IntSet pressedKeys;

    private boolean browserCreated = false;

    @Inject
    WebUiScreen(CefManager app,
                Provider<ErrorPageLoadHandler> clientFactory,
                Provider<FrontendChannel> feChannel,
                Provider<WishFrontendApiAdapter> frontendApi,
                Provider<SkinRouteHandler> skinFrontendService,
                @FeatherModule2.FrontendUrl String frontendUrl,
                Provider<SceneHudRenderer> hudModuleRenderer,
                Provider<CosmeticPreview> cosmeticPreviewRenderer,
                Provider<GuiScaleController> scaling,
                Provider<OverlayController> frontendDispatcher
    ) {
        // Starts with a placeholder handler and an empty FuiBrowser. createBrowser swaps in the
        // real client and view.
        super(
                new BrowserLifeSpanHandler(),
                new FuiBrowser(null)
        );

        this.app = app;
        this.clientFactory = clientFactory;
        this.feChannel = feChannel;
        this.frontendApi = frontendApi;
        this.skinFrontendService = skinFrontendService;
        this.frontendUrl = frontendUrl;
        this.hudModuleRenderer = hudModuleRenderer;
        this.cosmeticPreviewRenderer = cosmeticPreviewRenderer;
        this.scaling = scaling;
        this.frontendDispatcher = frontendDispatcher;
    }

    @Override
    public boolean isClientReady() {
        // Before the browser exists, readiness is read from the CEF manager; afterwards it comes
        // from the browser screen itself.
        return this.browserCreated ? super.isClientReady() : this.app.isClientReady();
    }

    public boolean isBrowserCreated() {
        return this.browserCreated;
    }

    @ProfileMethod
    public void createBrowser() {
        // Returns without changes when already created or not yet ready, so a later show tries
        // again.
        if (this.browserCreated || !this.app.isClientReady()) {
            return;
        }

        // Retry on the game's main thread
        if (!RenderMatrices.isOnRenderThread()) {
            // The call reruns itself on the client's executor, where the browserCreated check
            // stops duplicate requests.
            class_310.method_1551().execute(this::createBrowser);
            return;
        }

        long startNanos = System.nanoTime();

        // Both objects are obtained before the view is created; the returned values are not kept.
        this.frontendApi.get();
        this.skinFrontendService.get();

        ErrorPageLoadHandler client = this.clientFactory.get();
        if (!client.isAvailable()) {
            logger.warn("Web UI requested but CEF is unavailable");
            // The frontend channel is still notified, but browserCreated stays false, so a later
            // show retries.
            this.feChannel.get().onBrowserCreated();
            return;
        }

        setBrowser(client, client.createView(this.frontendUrl));
        this.browserCreated = true;
        // Integer division drops the remainder; for example, 2,500,000 ns is logged as 2 ms.
        long tookMs = (System.nanoTime() - startNanos) / 1_000_000L;
        logger.info("Web UI browser created in {} ms", tookMs);
    }

    @ProfileMethod
    boolean releaseBrowser() {
        // Returns false when there is nothing to release; otherwise it disposes the browser,
        // installs placeholders and leaves main-menu mode.
        if (!this.browserCreated) {
            return false;
        }
        dispose();
        setBrowser(new BrowserLifeSpanHandler(), new FuiBrowser(null));
        this.browserCreated = false;
        this.mainMenu = false;
        this.feChannel.get().onBrowserReleased();
        logger.info("Web UI browser released");
        return true;
    }

    @Override
    protected void show() {
        // The browser must exist before ensureUrl reads its URL, and both happen before the
        // parent's show.
        createBrowser();
        ensureUrl();
        super.show();
    }

    @Override
    public void method_25419() {
        if (!this.mainMenu) {
            // Overlay state is saved before the screen closes.
            this.frontendDispatcher.get().save();
            super.method_25419();
        }
    }

    @Override
    public void method_25394(@NotNull class_332 drawContext, int mouseX, int mouseY, float delta) {
        if (this.mainMenu) {
            if (EditionFlags.isModernTheme()) {
                // Drawn before the browser content so the browser appears on top; the preview is
                // drawn last.
                this.backgroundRenderer.get().render(drawContext, this.field_22789, this.field_22790, delta);
            }
        }

        super.method_25394(drawContext, mouseX, mouseY, delta);

        this.cosmeticPreviewRenderer.get().renderPreview(mouseX, mouseY);
    }

    @Override
    public void method_25393() {
        this.cosmeticPreviewRenderer.get().update();

        super.method_25393();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int keyCode = input.comp_4795();
        // A key press is consumed when it is recorded into a combination.
        if (recordKey(keyCode)) {
            return true;
        }

        return super.method_25404(input);
    }

    @Override
    public boolean method_16803(class_11908 input) {
        // While recording, this event fires the callback and is consumed; the event's own key is
        // not added.
        if (fireKeyCombination()) {
            return true;
        }

        return super.method_16803(input);
    }

    @Override
    public boolean method_25402(class_11909 input, boolean doubled) {
        double mouseX = input.comp_4798();
        double mouseY = input.comp_4799();
        int button = input.method_74245();
        // A recorded press reaches neither the preview nor the parent handler.
        if (recordMouseButton(button)) {
            return true;
        }

        this.cosmeticPreviewRenderer.get().onMousePressed((int) mouseX, (int) mouseY, button);

        return super.method_25402(input, doubled);
    }

    @Override
    public boolean method_25406(class_11909 input) {
        double mouseX = input.comp_4798();
        double mouseY = input.comp_4799();
        int button = input.method_74245();

        if (fireKeyCombination()) {
            return true;
        }

        // The parent handler runs only when the preview did not take the release. When the preview
        // takes it, the method returns false.
        if (!this.cosmeticPreviewRenderer.get().onMouseReleased()) {
            return super.method_25406(input);
        }

        return false;
    }

    @Override
    protected void resizeBrowser(int w, int h) {
        super.resizeBrowser(w, h);

        // GUI scaling is reapplied after every browser resize.
        refreshScaling();
    }

    @Override
    protected float getBrowserScale() {
        return WindowInfo.getUiScale();
    }

    public void refreshScaling() {
        this.scaling.get().applyGuiScale();
    }

    public boolean isMainMenu() {
        return this.mainMenu;
    }

    public void setMainMenu(boolean mainMenu) {
        this.mainMenu = mainMenu;
    }

    private void ensureUrl() {
        String current = this.browser.getURL();
        // The URL is loaded only when the browser has none, so showing the screen again does not
        // reload the current page.
        if (current == null || current.isEmpty()) {
            this.browser.loadUrl(this.frontendUrl);
        }
    }

    /*
     * Key Combination Methods
     */
    public void setKeyCombinationCallback(@Nullable KeyRecorder.KeysCallback callback) {
        // Any keys recorded earlier are discarded. With a null callback the set is still created,
        // but nothing is recorded.
        this.pressedKeys = new IntArraySet();
        this.keyCombinationCallback = callback;
    }

    private boolean fireKeyCombination() {
        if (this.keyCombinationCallback == null) {
            return false;
        }

        // The callback gets the collected codes, then both fields are cleared so later input
        // passes through normally.
        this.keyCombinationCallback.respond(this.pressedKeys.toIntArray());
        this.pressedKeys = null;
        this.keyCombinationCallback = null;
        return true;
    }

    private boolean recordMouseButton(int button) {
        if (this.keyCombinationCallback != null) {
            // Mouse buttons are stored offset by 100001; for example, button 1 is stored as
            // 100002.
            this.pressedKeys.add(button + 100001);
            return true;
        }

        return false;
    }

    private boolean recordKey(int keyCode) {
        if (this.keyCombinationCallback != null) {
            this.pressedKeys.add(keyCode);

            // If key is escape,
            // exit and run callback
            if (keyCode == 256) {
                fireKeyCombination();
            }

            return true;
        }

        return false;
    }

}
