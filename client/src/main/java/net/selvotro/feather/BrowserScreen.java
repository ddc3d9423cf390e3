package net.selvotro.feather;

import java.awt.Rectangle;

import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;

/**
 * A screen that shows a browser and forwards keyboard, mouse and wheel events to it, converting
 * GLFW modifiers to CEF flags and GUI coordinates to canvas pixels. The life-span handler and the
 * browser can be swapped through setBrowser.
 */
public class BrowserScreen extends FlaggedScreen {

    /**
     * Scroll amounts are multiplied by this and truncated, so 1.0 is sent as 120 and 0.5 as 60.
     */
    private static final int WHEEL_DELTA = 120;

    private static final int NO_KEY_CODE = -1;

    @NotNull
    protected BrowserLifeSpanHandler client;

    @NotNull
    protected FuiBrowser browser;

    private boolean pendingHide;
    private final MouseButtons mouseButtons = new MouseButtons();
    private final ClickTracker clickTracker = new ClickTracker();
    private boolean resizing = false;
    private boolean firstFrame = true;
    private boolean scaled;
    private int mouseY, mouseX;

    public BrowserScreen(@NotNull BrowserLifeSpanHandler client, @NotNull FuiBrowser browser) {
        super(TextUtil2.emptyText());
        this.client = client;
        this.browser = browser;
    }

    protected void setBrowser(@NotNull BrowserLifeSpanHandler client, @NotNull FuiBrowser browser) {
        this.client = client;
        this.browser = browser;
    }

    public void dispose() {
        this.browser.dispose();
        this.client.dispose();
    }

    public boolean isBrowserHidden() {
        return this.browser.isHidden();
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            this.browser.hide();
        } else {
            this.browser.show();
        }
    }

    /**
     * When set, closing the screen hides the browser again.
     */
    public void setPendingHide(boolean pendingHide) {
        this.pendingHide = pendingHide;
    }

    public boolean isClientReady() {
        return this.browser.isReady();
    }

    /**
     * True while the browser shows no presentable frames, failed to load its page or is gone.
     */
    public boolean isModal() {
        return this.browser.isFallbackActive();
    }

    public void focusBrowser() {
        this.browser.setFocus(true);
    }

    public void sendMessage(String message) {
        this.browser.sendMessage(message);
    }

    @Override
    protected void method_25426() {
        // resizing is true only during the super call in method_25410, so any re-initialisation it
        // triggers skips show.
        if (!resizing)
            show();
    }

    @Override
    public void method_25432() {
        hide();
    }

    @Override
    public void method_25410(int width, int height) {
        resizing = true;
        super.method_25410(width, height);
        resizing = false;
        // Makes the next drawn frame call refreshScale, which then always resizes the browser.
        firstFrame = true;
    }

    /**
     * pendingHide is recorded before the browser is shown, so hide() later restores the hidden
     * state the screen found.
     */
    protected void show() {
        refreshScale();
        if (this.browser.isHidden()) {
            // The browser was hidden before this screen opened, so hide() hides it again.
            this.pendingHide = true;
        }

        this.browser.show();
        this.browser.setFocus(true);
        // Clears held-button flags, since releases that arrived while closed were never seen.
        this.mouseButtons.reset();
        // A synthetic move gives the browser a pointer position before any real mouse event,
        // through the same scaling.
        method_16014(field_22789 / 2d, field_22790 / 2d);
    }

    protected void hide() {
        this.browser.setFocus(false);
        if (this.pendingHide) {
            this.browser.hide();
            // Cleared so a later close does not hide the browser again unless requested anew.
            this.pendingHide = false;
        }
    }

    @Override
    public void method_25394(@NotNull class_332 context, int mouseX, int mouseY, float delta) {
        renderFrame(0);
    }

    public void renderFrame(int frame) {
        if (firstFrame) {
            // refreshScale runs while firstFrame is still true, so this first call always resizes
            // the browser.
            refreshScale();
            firstFrame = false;
        }

        browser.render();
    }

    @Override
    public boolean method_25404(class_11908 event) {
        return this.handleKeyPress(event.comp_4795(), event.comp_4796(), event.comp_4797(), true);
    }

    /**
     * Sends a key event of type 1, then handles Escape and the command-key shortcuts; it always
     * returns true.
     */
    protected boolean handleKeyPress(int code, int scanCode, int modifiers, boolean escape) {
        // A missing key code is consumed without reaching the browser.
        if (code == NO_KEY_CODE) {
            return true;
        }
        // Forwarded before the Escape check, so the browser also receives Escape.
        sendKeyEvent(1, code, scanCode, modifiers);
        // escape
        if (code == 256 && escape) {
            method_25419();

            return true;
        }

        // editing shortcuts with the command key
        if (Platform2.isMacOS() && (modifiers & 8) != 0) {
            switch (code) {
                case 65: // A
                    this.browser.selectAll();
                    break;
                case 67: // C
                    this.browser.copy();
                    break;
                case 86: // V
                    this.browser.paste();
                    break;
                case 88: // X
                    this.browser.cut();
                    break;
                case 90: // Z, with shift for redo
                    if ((modifiers & 1) != 0) {
                        this.browser.redo();
                    } else {
                        this.browser.undo();
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean method_16803(class_11908 event) {
        int code = event.comp_4795();
        int scanCode = event.comp_4796();
        int modifiers = event.comp_4797();
        if (code == NO_KEY_CODE) {
            return true;
        }
        sendKeyEvent(2, code, scanCode, modifiers);
        return true;
    }

    /**
     * Sends a key down (1) or up (2) event with the platform's native key code: on Windows the
     * translated key code and the scan code in bits 16 up, on macOS the scan code and the key's
     * character.
     */
    private void sendKeyEvent(int type, int code, int scanCode, int modifiers) {
        int cefModifiers = convertModifiers(modifiers);

        int windowsKeyCode = 0;
        int nativeKeyCode = 0;
        char typedChar = 0;

        if (Platform2.isWindows()) {
            windowsKeyCode = KeyCodeTranslator.translateKeyCode(code);
            nativeKeyCode = (scanCode << 16) | 1 | (0xC0000000);
        } else if (Platform2.isMacOS()) {
            nativeKeyCode = scanCode;
            typedChar = KeyCodeMap.lookupChar(code);
        }
        this.browser.sendKeyEvent(type, cefModifiers, windowsKeyCode, nativeKeyCode, false, typedChar, typedChar);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        int codePoint = event.comp_4793();
        int modifiers = event.comp_4794();
        int cefModifiers = convertModifiers(modifiers);

        char typedChar = 0;
        int windowsKeyCode = 0;
        int nativeKeyCode = 0;

        if (Platform2.isWindows()) {
            windowsKeyCode = codePoint;
        } else if (Platform2.isMacOS()) {
            int keyCode = KeyCodeMap.getKeyCode((char) codePoint);
            // Characters with no Mac key code are sent with native code 0 and typedChar 0.
            if (keyCode == -1)
                keyCode = 0;
            else {
                // return key
                if (keyCode == 36) {
                    typedChar = '\r';
                } else {
                    typedChar = (char) codePoint;
                }
            }
            nativeKeyCode = keyCode;
        }
        this.browser.sendKeyEvent(3, cefModifiers, windowsKeyCode, nativeKeyCode, false, typedChar, typedChar);
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        int button = toMouseButton(event.method_74245());
        // Buttons other than the first three are consumed and not forwarded.
        if (button == -1) {
            return true;
        }
        scaleCoordinates(event.comp_4798(), event.comp_4799());
        // Pressed before the flags are read, so this event includes the button's own down flag.
        this.mouseButtons.press(button);
        int modifiers = this.mouseButtons.getFlags();
        this.clickTracker.recordClick(this.mouseX, this.mouseY, button);
        this.browser.sendMouseClick(this.mouseX, this.mouseY, modifiers, button, false, this.clickTracker.getClickCount());
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        int button = toMouseButton(event.method_74245());
        if (button == -1) {
            return true;
        }
        scaleCoordinates(event.comp_4798(), event.comp_4799());
        // Cleared before the flags are read, so the up event no longer carries this button's flag.
        // The click count is the one recorded at press time.
        this.mouseButtons.release(button);
        int modifiers = this.mouseButtons.getFlags();
        this.browser.sendMouseClick(this.mouseX, this.mouseY, modifiers, button, true, this.clickTracker.getClickCount());
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) {
        scaleCoordinates(mouseX, mouseY);
        int modifiers = this.mouseButtons.getFlags();
        this.browser.sendMouseWheel(this.mouseX, this.mouseY, modifiers, (int) (amountX * WHEEL_DELTA), (int) (amountY * WHEEL_DELTA));
        return true;
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        scaleCoordinates(mouseX, mouseY);
        int modifiers = this.mouseButtons.getFlags();
        this.clickTracker.resetIfStale(this.mouseX, this.mouseY);
        this.browser.sendMouseMove(this.mouseX, this.mouseY, modifiers, false);
    }

    /**
     * The results go into the mouseX and mouseY fields. Example: a window scale of 2 turns 100.7
     * into 201.
     */
    private void scaleCoordinates(double mouseX, double mouseY) {
        double scale = field_22787.method_22683().method_4495();
        mouseX *= scale;
        mouseY *= scale;
        if (scaled) {
            float factor = getBrowserScale();
            this.mouseX = (int) (mouseX * factor);
            this.mouseY = (int) (mouseY * factor);
        } else {
            this.mouseX = (int) mouseX;
            this.mouseY = (int) mouseY;
        }
    }

    /**
     * The target size is the window's framebuffer size times getBrowserScale. Resizing only on the
     * first frame or a size change avoids a resize every frame.
     */
    public void refreshScale() {
        class_1041 window = field_22787.method_22683();
        float factor = getBrowserScale();
        scaled = factor != 1;
        int width = scaled ? (int) (window.method_4489() * factor) : window.method_4489();
        int height = scaled ? (int) (window.method_4506() * factor) : window.method_4506();

        Rectangle dimensions = this.browser.getViewRect(browser);

        if (firstFrame || dimensions.width != width || dimensions.height != height) {
            resizeBrowser(width, height);
        }
    }

    /**
     * Any value other than 1 enables scaling of the browser size and the mouse coordinates.
     */
    protected float getBrowserScale() {
        return 1;
    }

    protected void resizeBrowser(int width, int height) {
        browser.setViewportSize(width, height);
        browser.resizeBrowser();
    }

    /**
     * GLFW numbers right as 1 and middle as 2, and CEF numbers middle as 1 and right as 2, so
     * these two are swapped.
     */
    private static int toMouseButton(int button) {
        switch (button) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
        }
        return -1;
    }

    // Maps GLFW modifier bits to CEF event flags.
    private static int convertModifiers(int modifiers) {
        // GLFW shift 1, control 2, alt 4, super 8, caps lock 0x10 and num lock 0x20 map to 2, 4,
        // 8, 0x80, 1 and 0x100.
        int cefModifiers = 0;
        if ((modifiers & 4) != 0) {
            cefModifiers |= 8;
        }
        if ((modifiers & 2) != 0) {
            cefModifiers |= 4;
        }
        if ((modifiers & 1) != 0) {
            cefModifiers |= 2;
        }
        if ((modifiers & 8) != 0) {
            cefModifiers |= 0x80;
        }
        if ((modifiers & 0x10) != 0) {
            cefModifiers |= 1;
        }
        if ((modifiers & 0x20) != 0) {
            cefModifiers |= 0x100;
        }
        return cefModifiers;
    }

    /**
     * Held mouse buttons, indexed by the converted button 0 to 2.
     */
    static class MouseButtons {
        // left, middle and right mouse button flags
        private static final int[] BITS = new int[] {16, 32, 64};

        private int flags = 0;

        public void reset() {
            flags = 0;
        }

        public void press(int button) {
            flags |= BITS[button];
        }

        public void release(int button) {
            flags &= ~BITS[button];
        }

        public int getFlags() {
            return flags;
        }
    }
}
