/*
 * Shows a browser view as a screen and relays key, character, mouse button, wheel and motion
 * events to the BrowserRenderHandler, translating key codes, modifier bits and buttons into the
 * values its send methods take. scaleCoordinates stores each converted pointer position in mouseX
 * and mouseY for the send call that follows. Opening shows and focuses the backend; closing drops
 * focus and hides it only if this screen showed it. Rendering draws the backend at the screen
 * size, checking the canvas size first after an open or a method_25410 call.
 */
package net.selvotro.feather;

import java.awt.Rectangle;

import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;

public class InputScreen extends FlaggedScreen {

    /**
     * Wheel amounts are multiplied by 120 and truncated: amountY 1.5 sends 180 and -0.5 sends -60.
     */
    private static final int WHEEL_DELTA = 120;

    @NotNull
    protected final BrowserLifeSpanHandler delegate;

    @NotNull
    protected final BrowserRenderHandler backend;
    /**
     * Set when onOpen finds the backend hidden, so onClose hides it again and clears the flag;
     * setRestoreInput overrides it.
     */
    private boolean restoreInput;
    private int scrollOffset = 0;
    private final ModifierState modifiers = new ModifierState();
    private final ClickTracker scrollState = new ClickTracker();
    /**
     * True only while method_25410 runs its super call, so a method_25426 call made during it
     * skips onOpen.
     */
    private boolean mouseEventActive = false;
    /**
     * Makes the next updateFrame run refreshScale and makes refreshScale resize whatever the
     * viewport size; method_25410 sets it again.
     */
    private boolean firstFrame = true;
    private boolean scaled;
    /**
     * Converted pointer position, written by scaleCoordinates and read right after by the mouse
     * send calls.
     */
    private int mouseY, mouseX;

    public InputScreen(@NotNull BrowserLifeSpanHandler delegate, @NotNull BrowserRenderHandler backend) {
        super(TextUtil2.emptyText());
        this.delegate = delegate;
        this.backend = backend;
    }

    public void tickAll() {
        backend.close();
        this.delegate.dispose();
    }

    public boolean hasFocus() {
        return !this.backend.isVisible();
    }

    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            this.backend.hide();
        } else {
            this.backend.show();
        }
    }

    public void setRestoreInput(boolean restoreInput) {
        this.restoreInput = restoreInput;
    }

    public boolean isVisible() {
        return this.backend.isReady();
    }

    public void showMessage(String message) {
        backend.executeJavaScript(message, "internal", 0);
    }

    public void postText(String text) {
        backend.postMessage(text);
    }

    @Override
    protected void method_25426() {
        if (!mouseEventActive)
            onOpen();
    }

    @Override
    public void method_25432() {
        onClose();
    }

    @Override
    public void method_25410(int mouseX, int mouseY) {
        mouseEventActive = true;
        super.method_25410(mouseX, mouseY);
        mouseEventActive = false;
        firstFrame = true;
    }

    /**
     * The restore flag is decided before show, since after show the backend is visible. Button
     * flags are cleared, and a final move at half of field_22789 and field_22790 gives the view a
     * starting pointer position.
     */
    protected void onOpen() {
        refreshScale();
        if (!this.backend.isVisible()) {
            this.restoreInput = true;
        }

        this.backend.show();
        this.backend.setFocus(true);
        this.modifiers.reset();
        prepareOpen();
        method_16014(field_22789 / 2d, field_22790 / 2d);
    }

    /**
     * Focus is dropped first; the view is hidden only if onOpen found it hidden, so a view that
     * was visible before opening stays visible.
     */
    protected void onClose() {
        this.backend.setFocus(false);
        if (this.restoreInput) {
            this.backend.hide();
            this.restoreInput = false;
        }
        finishClose();
    }

    private void prepareOpen() {
    }

    private void finishClose() {
    }

    @Override
    public void method_25394(@NotNull class_332 context, int mouseX, int mouseY, float delta) {
        updateFrame(0);
    }

    /**
     * refreshScale runs once per open or method_25410 call, not every frame; the backend is then
     * drawn at field_22789 by field_22790.
     */
    public void updateFrame(int frame) {
        if (firstFrame) {
            refreshScale();
            firstFrame = false;
        }

        backend.render(this.field_22789, this.field_22790);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        return this.handleKeyPress(event.comp_4795(), event.comp_4796(), event.comp_4797(), true);
    }

    protected boolean handleKeyPress(int code, int scanCode, int modifiers, boolean escape) {
        // A key code of -1 is swallowed without reaching the backend.
        if (code == NO_KEY_CODE) {
            return true;
        }
        int cefModifiers = convertModifiers(modifiers);

        // Only Windows and macOS fill these; elsewhere the event goes out with zeros.
        int windowsKeyCode = 0;
        int nativeKeyCode = 0;
        char typedChar = 0;

        if (Platform2.isWindows()) {
            windowsKeyCode = KeyCodeTranslator.translateKeyCode(code);
            // Packs scanCode into bits 16 and up and sets bit 0 and the top two bits; scanCode
            // 0x1E gives 0xC01E0001.
            nativeKeyCode = (scanCode << 16) | 1 | (0xC0000000);
        } else if (Platform2.isMacOS()) {
            nativeKeyCode = scanCode;
            typedChar = KeyCodeMap.lookupChar(code);
        }
        // Type 1 marks a press; method_16803 sends 2 and method_25400 sends 3, with the same field
        // layout.
        this.backend.sendKeyEvent(1, cefModifiers, windowsKeyCode, nativeKeyCode, false, typedChar, typedChar);
        // escape
        if (code == 256 && escape) {
            // The escape key has already been sent to the backend before the screen closes, and
            // closing happens only when the escape argument is true.
            method_25419();

            return true;
        }

        // editing shortcuts with the command key
        if (Platform2.isMacOS() && (modifiers & 8) != 0) {
            // These calls run in addition to the key event already sent; codes not listed do
            // nothing more.
            switch (code) {
                case 65: // A
                    this.backend.selectAll();
                    break;
                case 67: // C
                    this.backend.copy();
                    break;
                case 86: // V
                    backend.paste();
                    break;
                case 88: // X
                    this.backend.cut();
                    break;
                case 90: // Z, with shift for redo
                    if ((modifiers & 1) != 0) {
                        this.backend.redo();
                    } else {
                        this.backend.undo();
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean method_16803(class_11908 event) {
        // Release path with the same translation as handleKeyPress, but no escape or shortcut
        // handling.
        int code = event.comp_4795();
        int scanCode = event.comp_4796();
        int modifiers = event.comp_4797();
        if (code == -1) {
            return true;
        }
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
        this.backend.sendKeyEvent(2, cefModifiers, windowsKeyCode, nativeKeyCode, false, typedChar, typedChar);
        return true;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // On Windows the code point goes out as the key code itself; on macOS it is mapped back to
        // a key code, and an unmapped character sends key code 0 and no character, while key code
        // 36 sends a carriage return as the character.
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
        this.backend.sendKeyEvent(3, cefModifiers, windowsKeyCode, nativeKeyCode, false, typedChar, typedChar);
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean bl) {
        double mouseX = event.comp_4798(), mouseY = event.comp_4799();
        // Buttons other than 0 to 2 map to -1 and are ignored.
        int button = toMouseButton(event.method_74245());
        if (button == -1) {
            return true;
        }
        scaleCoordinates(mouseX, mouseY);
        // The button's flag is set before the flags are read, so a press event already lists its
        // own button; recordClick then updates the click count it carries.
        this.modifiers.press(button);
        int modifiers = scrollOffset + this.modifiers.getFlags();
        this.scrollState.recordClick(this.mouseX, this.mouseY, button);
        int clickCount = this.scrollState.getClickCount();
        this.backend.sendMouseClickEvent(this.mouseX, this.mouseY, modifiers, button, false, clickCount);
        return true;
    }


    @Override
    public boolean method_25406(class_11909 event) {
        double mouseX =  event.comp_4798(), mouseY =  event.comp_4799();
        int button = toMouseButton(event.method_74245());
        if (button == -1) {
            return true;
        }
        scaleCoordinates(mouseX, mouseY);
        // The flag is cleared before sending, and the count from the last press is reused without
        // recording a new click.
        this.modifiers.release(button);
        int modifiers = scrollOffset + this.modifiers.getFlags();

        int clickCount = this.scrollState.getClickCount();
        this.backend.sendMouseClickEvent(this.mouseX, this.mouseY, modifiers, button, true, clickCount);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) {
        scaleCoordinates(mouseX, mouseY);
        int modifiers = scrollOffset + this.modifiers.getFlags();
        this.backend.sendMouseWheelEvent(this.mouseX, this.mouseY, modifiers, (int)(amountX * WHEEL_DELTA), (int)(amountY * WHEEL_DELTA));
        return true;
    }

    private void scaleCoordinates(double mouseX, double mouseY) {
        // Multiplies by the window's method_4495 value, then by getScaleFactor when scaled, and
        // truncates: value 2 and x 10.7 give 21.4, sent as 21.
        double scale = field_22787.method_22683().method_4495();
        mouseX *= scale;
        mouseY *= scale;
        if (scaled) {
            float factor = getScaleFactor();
            this.mouseX = (int)(mouseX * factor);
            this.mouseY = (int)(mouseY * factor);
        } else {
            this.mouseX = (int)mouseX;
            this.mouseY = (int)mouseY;
        }
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        scaleCoordinates(mouseX, mouseY);
        int modifiers = scrollOffset + this.modifiers.getFlags();
        // The click tracker is given the new position before the move event goes out.
        this.scrollState.resetIfStale(this.mouseX, this.mouseY);
        this.backend.sendMouseMoveEvent(this.mouseX, this.mouseY, modifiers, false);
    }

    public void refreshScale() {
        class_1041 window = field_22787.method_22683();
        // The target size is the window's method_4489 by method_4506, times the factor when it is
        // not 1; the canvas is resized only on the first frame or when the backend's viewport
        // differs.
        float factor = getScaleFactor();
        scaled = factor != 1;
        int width = scaled ? (int)(window.method_4489() * factor) : window.method_4489();
        int height = scaled ? (int)(window.method_4506() * factor) : window.method_4506();

        Rectangle dimensions = this.backend.getViewport(backend);

        if (firstFrame || dimensions.width != width || dimensions.height != height) {
            resizeCanvas(width, height);
        }
    }

    /**
     * Returns 1, so nothing is scaled unless a subclass overrides this; any other value makes
     * refreshScale and scaleCoordinates multiply by it.
     */
    protected float getScaleFactor() {
        return 1;
    }

    protected void resizeCanvas(int width, int height) {
        backend.setSize(width, height);
        backend.resize();
    }

    private static int toMouseButton(int button) {
        // Swaps 1 and 2: input 1 becomes 2, input 2 becomes 1, and 0 stays 0.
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
        // Bits map as 1 to 2, 2 to 4, 4 to 8, 8 to 0x80, 0x10 to 1 and 0x20 to 0x100, and other
        // bits are dropped; for example 3 becomes 6.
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
     * Held mouse buttons as OR-ed flag bits; press and release index BITS by the translated
     * button, so only 0 to 2 are valid, and onOpen calls reset to clear them.
     */
    static class ModifierState {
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

    private static final int NO_KEY_CODE = -1;
}
