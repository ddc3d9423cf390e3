/*
 * Turns Windows raw input for one GLFW window into GLFW-style key, cursor and scroll callbacks,
 * and runs its own message pump in place of a plain glfwPollEvents. update() first drains the raw
 * input buffer when started, then pumps the thread's queue through peekMessage, which drains again
 * whenever a message with id 255 for this window is at the front, and finally recenters the cursor
 * while the window is focused. Key and motion data go straight to the GlfwCallbacks entries, while
 * mouse button flags are turned into window messages and sent synchronously through
 * DispatchMessage. The native structs are allocated once and freed in close(), after which
 * update() returns at once.
 */
package net.selvotro.feather;

import static org.lwjgl.glfw.GLFW.GLFW_FOCUSED;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_END;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_HOME;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_INSERT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_0;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_2;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_3;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_4;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_5;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_6;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_7;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_8;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_9;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_DECIMAL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_NUM_LOCK;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_UP;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_ALT;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_CAPS_LOCK;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_NUM_LOCK;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_SUPER;
import static org.lwjgl.glfw.GLFW.GLFW_PRESS;
import static org.lwjgl.glfw.GLFW.GLFW_RAW_MOUSE_MOTION;
import static org.lwjgl.glfw.GLFW.GLFW_RELEASE;
import static org.lwjgl.glfw.GLFW.GLFW_TRUE;

import java.nio.IntBuffer;

import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.glfw.GLFWWindowFocusCallbackI;
import org.lwjgl.system.windows.MSG;
import org.lwjgl.system.windows.POINT;
import org.lwjgl.system.windows.RECT;
import org.lwjgl.system.windows.User32;
import org.lwjgl.system.windows.WinBase;

public class RawInputHandler implements InputHandler {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger(
          "RawInputHandlerWin32");

    /**
     * Caps nested drains for one message: each recursive peekMessage raises messagesProcessed, so
     * with 15 the 16th look at the same 255 message removes and dispatches it instead of draining
     * again.
     */
    private static final int maxPumpMessages = 15;
    /**
     * In THROTTLED mode while started, peekCount is raised before this check, so only the first
     * four peek attempts of a pass reach PeekMessage, recursive ones included.
     */
    private static final int throttleThreshold = 5;

    /**
     * Fixed at construction; decides throttling and whether legacy key and mouse messages are
     * filtered.
     */
    private final Win32Input.InputMode cursorMode;

    private final long glfwWindow;
    private final long hwnd;
    // These are allocated once, and then re-used for every event
    private final POINT centerPoint = POINT.calloc();
    private final RECT clipRect = RECT.calloc();
    private final MSG pendingMsg = MSG.calloc();
    /**
     * One-int in/out size argument for the buffer read; rewritten before every call so each call
     * is offered the full capacity.
     */
    private final IntBuffer rawBuffer;
    /**
     * Native array of bufferSize records; replaced only by resizeBuffer, which frees the old one
     * first.
     */
    private UnionStruct.Buffer2 rawInputBuffer;
    /**
     * True between start() and stop(); gates the drain in update(), throttling, legacy message
     * filtering and focus-loss tracking.
     */
    private boolean started;
    /**
     * Set when focus is lost while started; the next dispatchMessage clears it and calls setFocus.
     */
    private boolean focusLost;

    /**
     * Record capacity, starting at 32 and never grown past 1024.
     */
    private int bufferSize;
    /**
     * Client coordinates where the OS cursor is believed to be; absolute moves are diffed against
     * these and recenterCursor resets them.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Last position sent to cursorPosCallback; deltas keep adding onto it and recentering never
     * resets it.
     */
    private int mouseX;

    private int mouseY;
    /**
     * WM_QUIT seen during the pump is recorded here and reposted once the loop ends.
     */
    private boolean quitPending;
    private boolean rawInputDisabled;
    private boolean closed;
    private int quitExitCode;
    /**
     * Set only for the duration of update(), so a re-entrant call returns without pumping.
     */
    private boolean inPoll;

    // Number of nested peeks for the current message.
    private int messagesProcessed;

    // Number of peek attempts so far in the current event loop pass.
    private int peekCount;

    /**
     * GLFW modifier bits, seeded from key states at construction and afterwards changed only by
     * raw key events.
     */
    private int modifiers;

    /**
     * Zero until WindowStateCache or the framebuffer size callback supplies a size; while either
     * dimension is zero, recenterCursor does nothing.
     */
    private int windowWidth;

    private int windowHeight;

    public RawInputHandler(long glfwWindow) {
        this.glfwWindow = glfwWindow;
        // A zero handle means no native window exists, so construction fails rather than
        // registering devices against it.
        this.hwnd = GLFWNativeWin32.glfwGetWin32Window(glfwWindow);
        if (hwnd == 0L) {
            throw new IllegalArgumentException(
                  "Invalid HWND %d for window %d".formatted(hwnd,
                        glfwWindow));
        }
        cursorMode = Win32Input.defaultMode;
        bufferSize = 32;
        rawBuffer = BufferUtils.createIntBuffer(1);
        // rawInputBuffer is still null here, so this allocates even though the size matches
        // bufferSize.
        resizeBuffer(bufferSize);
        WindowFocusCallback.get(glfwWindow).addCallback((GLFWWindowFocusCallbackI) this::onWindowFocus);
        // Raw events only report changes, so modifiers held or locks toggled before construction
        // are read from the current key state.
        modifiers = currentModifiers();
        WindowStateCache.WindowState initCache = WindowStateCache.get(glfwWindow);
        if (initCache != null) {
            WindowStateCache.SizeView sz = initCache.toSizeView();
            windowWidth = sz.getWidth();
            windowHeight = sz.getHeight();
        }
        // Keeps the size used for recentering in step with framebuffer resizes.
        FramebufferSizeCallbackHandler
                .create(glfwWindow)
                .addCallback((GLFWFramebufferSizeCallbackI) (win, w, h) -> {
                    windowWidth = w;
                    windowHeight = h;
                });
    }

    /**
     * Ignores other windows and the disabled feature; gains of focus are not recorded, only losses
     * while started.
     */
    private void onWindowFocus(long glfwWindow, boolean focused) {
        if (this.glfwWindow != glfwWindow || !Win32Input.getInstance().isEnabled()) {
            return;
        }

        // Remember the lost focus so it is restored after the next dispatched mouse message.
        if (started && !focused) {
            focusLost = true;
        }
    }

    private boolean keyboardLegacyEnabled() {
        return true;
    }

    private boolean mouseLegacyEnabled() {
        return false;
    }

    /**
     * Returns early when a buffer of the requested size exists; otherwise frees the old buffer and
     * allocates a zeroed one.
     */
    private void resizeBuffer(int size) {
        if (rawInputBuffer != null && size == bufferSize) {
            return;
        }

        if (rawInputBuffer != null) {
            rawInputBuffer.free();
        }

        bufferSize = size;
        rawInputBuffer = UnionStruct.callocBuffer(size);
        logger.debug("Created raw input buffer of size {} {}", size,
              size * RawInputHeader.SIZE);
    }

    /**
     * Doubles capacity up to 1024, e.g. 32, 64, ... 512, 1024; at 1024 nothing changes.
     */
    private void growBuffer() {
        int newSize = Math.min(bufferSize * 2, 1024);
        if (bufferSize < newSize) {
            resizeBuffer(newSize);
        }
    }

    /**
     * Idempotent; if the second registration throws, the first is undone and started stays false,
     * so a later start() retries both.
     */
    @Override
    public void start() {
        if (started) {
            return;
        }

        if (keyboardLegacyEnabled()) {
            RawInputDevice.mouse().register(hwnd);
        }

        if (mouseLegacyEnabled()) {
            try {
                RawInputDevice.keyboard().register(hwnd);
            } catch (RuntimeException e) {
                if (keyboardLegacyEnabled()) {
                    RawInputDevice.mouse().unregister();
                }
                throw e;
            }
        }
        started = true;
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }

        if (keyboardLegacyEnabled()) {
            RawInputDevice.mouse().unregister();
        }

        if (mouseLegacyEnabled()) {
            RawInputDevice.keyboard().unregister();
        }

        // Records queued before unregistering are still processed by the drain below.
        started = false;

        // Process all buffered events
        drainRawInput();
    }

    /**
     * Order: buffered raw records, then the message queue, then recentering, so the cursor is
     * moved only after all motion has been applied.
     */
    @Override
    public void update() {
        if (inPoll || closed) {
            return;
        }
        inPoll = true;
        try {
            if (started) {
                drainRawInput();
            }
            pollEvents();
            if (shouldRecenter()) {
                recenterCursor();
            }
        } finally {
            inPoll = false;
        }
    }

    @Override
    public boolean isRawInputEnabled() {
        return !rawInputDisabled;
    }

    /**
     * Idempotent; stop() runs first so its final drain still has a buffer to read into.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }

        stop();

        closed = true;
        rawInputDisabled = true;

        rawInputBuffer.free();
        centerPoint.free();
        clipRect.free();
        pendingMsg.free();
    }

    /**
     * Reads batches until a read returns zero records. On -1 the buffer grows for the next drain
     * without retrying now, and at 1024 raw input is disabled. Example: capacity 32 with batches
     * of 32, 32 and 10 gives totalCount 74, so the next drain uses a buffer of 74.
     */
    private void drainRawInput() {
        int totalCount = 0;
        while (true) {
            rawBuffer.put(0, bufferSize * UnionStruct.SIZEOF);
            int count = User322.getRawInputBufferRecords(
                  rawInputBuffer.get(0), rawBuffer,
                  RawInputHeader.SIZE);
            if (count == -1) {
                if (bufferSize < 1024) {
                    // Grow the buffer for the next attempt
                    growBuffer();
                } else {
                    disableRawInput();
                }
                return;
            } else if (count == 0) {
                if (totalCount > bufferSize) {
                    resizeBuffer(Math.min(totalCount, 1024));
                }
                return;
            }

            totalCount += count;
            processRawInput(rawInputBuffer, count);
        }
    }

    /**
     * Runs once; the flag is set before stop() so the drain inside stop() cannot re-enter here,
     * and GLFW's own raw mouse motion mode is switched on instead.
     */
    private void disableRawInput() {
        if (!rawInputDisabled) {
            rawInputDisabled = true;
            logger.error("Failed to get raw input buffer! Buffered raw input will be disabled.",
                  new Win32Exception(WinBase.GetLastError()));
            stop();
            GLFW.glfwSetInputMode(glfwWindow, GLFW_RAW_MOUSE_MOTION, GLFW_TRUE);
        }
    }

    /**
     * Walks count variable-length records from the buffer's base, advancing before dispatch; types
     * other than 0 and 1 are skipped.
     */
    private void processRawInput(UnionStruct.Buffer2 buffer, int count) {
        long address = buffer.address();
        for (int i = 0; i < count; i++) {
            UnionStruct data = UnionStruct.wrap(address);
            // Records are aligned to 8 bytes
            address += (data.getFirst().getSize() + 7L) & ~7L;

            int dwType = data.getFirst().getType();
            if (dwType == 0) { // RIM_TYPEMOUSE
                handleMouse(data.getSecond());
            } else if (dwType == 1) { // RIM_TYPEKEYBOARD
                handleKeyboard(data.getThird());
            }
        }
    }

    private void handleKeyboard(RawInputStruct keyboard) {
        short flags = keyboard.getFlags();
        short makeCode = keyboard.getMakeCode();
        short vKey = keyboard.getVKey();

        if (makeCode == 255 || vKey >= 255) {
            // Skip events without a usable scan code or virtual key.
            return;
        }

        // Generic shift is replaced by the side-specific key, so updateModifiers only ever sees
        // codes 160 and 161 for shift.
        switch (vKey) {
            // VK_SHIFT: MAPVK_VSC_TO_VK_EX
            case 16 -> vKey = (short) User322.mapVirtualKey(makeCode, 3);
            // VK_NUMLOCK: MAPVK_VK_TO_VSC
            case 144 -> makeCode = (short) (0x100 | User322.mapVirtualKey(vKey, 0));
        }

        boolean isE0 = (flags & 2) != 0; // RI_KEY_E0
        boolean isE1 = (flags & 4) != 0; // RI_KEY_E1

        // Sets bit 0x100 so extended keys use a separate slot in the table, e.g. make code 0x1D
        // becomes 0x11D.
        if (isE0) {
            makeCode |= 0x100;
        }

        if (isE1) {
            if (vKey == 19) { // VK_PAUSE
                makeCode = 0x45; // NUM LOCK
            } else {
                makeCode = (short) User322.mapVirtualKey(vKey, 0);
            }
        }

        // Keys sharing a virtual key code are told apart by the E0 flag.
        int glfwKey = switch (vKey) {
            case 12 -> isE0 ? GLFW_KEY_NUM_LOCK : GLFW_KEY_KP_5; // VK_CLEAR
            case 13 -> isE0 ? GLFW_KEY_KP_ENTER : GLFW_KEY_ENTER; // VK_RETURN
            case 17 -> isE0 ? GLFW_KEY_RIGHT_CONTROL : GLFW_KEY_LEFT_CONTROL; // VK_CONTROL
            case 18 -> isE0 ? GLFW_KEY_RIGHT_ALT : GLFW_KEY_LEFT_ALT; // VK_MENU
            case 45 -> isE0 ? GLFW_KEY_INSERT : GLFW_KEY_KP_0; // VK_INSERT
            case 46 -> isE0 ? GLFW_KEY_DELETE : GLFW_KEY_KP_DECIMAL; // VK_DELETE
            case 36 -> isE0 ? GLFW_KEY_HOME : GLFW_KEY_KP_7; // VK_HOME
            case 35 -> isE0 ? GLFW_KEY_END : GLFW_KEY_KP_1; // VK_END
            case 33 -> isE0 ? GLFW_KEY_PAGE_UP : GLFW_KEY_KP_9; // VK_PRIOR
            case 34 -> isE0 ? GLFW_KEY_PAGE_DOWN : GLFW_KEY_KP_3; // VK_NEXT
            case 37 -> isE0 ? GLFW_KEY_LEFT : GLFW_KEY_KP_4; // VK_LEFT
            case 39 -> isE0 ? GLFW_KEY_RIGHT : GLFW_KEY_KP_6; // VK_RIGHT
            case 38 -> isE0 ? GLFW_KEY_UP : GLFW_KEY_KP_8; // VK_UP
            case 40 -> isE0 ? GLFW_KEY_DOWN : GLFW_KEY_KP_2; // VK_DOWN
            // Any other key is looked up by make code, including the 0x100 bit added above.
            default -> KeyCodeTable.scancodeToKey[makeCode];
        };

        boolean release = (flags & 1) != 0; // RI_KEY_BREAK

        // Modifiers change before dispatch, so a control press carries GLFW_MOD_CONTROL and its
        // release no longer does.
        updateModifiers(vKey, release);
        dispatchKey(glfwKey, makeCode, release ? GLFW_RELEASE : GLFW_PRESS,
              modifiers);
    }

    // Moves the cursor to the center of the window
    private void recenterCursor() {
        int w = windowWidth;
        int h = windowHeight;
        if (w == 0 || h == 0) {
            return;
        }

        // Example: a 1280x720 size gives a centre of 640,360, converted to screen coordinates
        // before SetCursorPos.
        int cx = w / 2;
        int cy = h / 2;

        if (cursorX != cx || cursorY != cy) {
            cursorX = cx;
            cursorY = cy;

            centerPoint.set(cx, cy);
            User322.clientToScreen(hwnd, centerPoint);
            User32.SetCursorPos(centerPoint.x(), centerPoint.y());
        }
    }

    /**
     * Motion is applied before buttons and wheel, so a click in the same record follows its
     * movement.
     */
    private void handleMouse(ReportStruct mouse) {
        short usFlags = mouse.getFirstShort();
        int lLastX = mouse.getThirdInt();
        int lLastY = mouse.getFourthInt();

        handleMouseMove(usFlags, lLastX, lLastY);

        short buttonFlags = mouse.getSecondShort();
        short buttonData = mouse.getThirdShort();

        handleButtons(buttonFlags);
        handleWheel(buttonFlags, buttonData);
    }

    /**
     * Absolute input is normalized to 0..65535 and scaled to the screen or virtual desktop, e.g.
     * 32767 on a 1920-wide screen gives 959. The point is converted to client coordinates and
     * diffed against cursorX/cursorY; relative input uses the raw deltas.
     */
    private void handleMouseMove(short usFlags, int lLastX, int lLastY) {
        int dx = 0;
        int dy = 0;

        if ((usFlags & 1) != 0) { // MOUSE_MOVE_ABSOLUTE
            int x = 0, y = 0;
            int width, height;
            if ((usFlags & 2) != 0) { // MOUSE_VIRTUAL_DESKTOP
                x += User32.GetSystemMetrics(76); // SM_XVIRTUALSCREEN
                y += User32.GetSystemMetrics(77); // SM_YVIRTUALSCREEN
                width = User32.GetSystemMetrics(78); // SM_CXVIRTUALSCREEN
                height = User32.GetSystemMetrics(79); // SM_CYVIRTUALSCREEN
            } else {
                width = User32.GetSystemMetrics(0); // SM_CXSCREEN
                height = User32.GetSystemMetrics(1); // SM_CYSCREEN
            }
            x += (int) (lLastX / 65535.0f * width);
            y += (int) (lLastY / 65535.0f * height);
            // centerPoint is shared scratch space; recenterCursor overwrites it later.
            centerPoint.set(x, y);
            User322.screenToClient(hwnd, centerPoint);
            dx = centerPoint.x() - cursorX;
            dy = centerPoint.y() - cursorY;
        } else if (lLastX != 0 || lLastY != 0) {
            // Relative motion
            dx = lLastX;
            dy = lLastY;
        }

        // Only send the cursor move event if the cursor moved.
        if (dx != 0 || dy != 0) {
            dispatchCursorPos(mouseX + dx, mouseY + dy);
            cursorX += dx;
            cursorY += dy;
        }
    }

    /**
     * Each flag is tested on its own, so one record can post several messages, downs before ups
     * for each button.
     */
    private void handleButtons(short buttonFlags) {
        // RI_MOUSE_BUTTON_* flags, posted as WM_*BUTTON* messages
        if ((buttonFlags & 0x1) != 0) {
            postMouseMessage(513, 0); // WM_LBUTTONDOWN
        }
        if ((buttonFlags & 0x2) != 0) {
            postMouseMessage(514, 0); // WM_LBUTTONUP
        }
        if ((buttonFlags & 0x4) != 0) {
            postMouseMessage(516, 0); // WM_RBUTTONDOWN
        }
        if ((buttonFlags & 0x8) != 0) {
            postMouseMessage(517, 0); // WM_RBUTTONUP
        }
        if ((buttonFlags & 0x10) != 0) {
            postMouseMessage(519, 0); // WM_MBUTTONDOWN
        }
        if ((buttonFlags & 0x20) != 0) {
            postMouseMessage(520, 0); // WM_MBUTTONUP
        }
        if ((buttonFlags & 0x40) != 0) {
            postMouseMessage(523, 65536); // WM_XBUTTONDOWN, XBUTTON1 << 16
        }
        if ((buttonFlags & 0x80) != 0) {
            postMouseMessage(524, 65536); // WM_XBUTTONUP, XBUTTON1 << 16
        }
        if ((buttonFlags & 0x100) != 0) {
            postMouseMessage(523, 131072); // WM_XBUTTONDOWN, XBUTTON2 << 16
        }
        if ((buttonFlags & 0x200) != 0) {
            postMouseMessage(524, 131072); // WM_XBUTTONUP, XBUTTON2 << 16
        }
    }

    /**
     * buttonData is signed, so 120 gives 1.0 and -240 gives -2.0; horizontal scroll is negated.
     */
    private void handleWheel(short buttonFlags, short buttonData) {
        // One wheel notch is WHEEL_DELTA (120)
        if ((buttonFlags & 0x400) != 0) { // RI_MOUSE_WHEEL
            dispatchScroll(0.0, buttonData / 120.0);
        }
        if ((buttonFlags & 0x800) != 0) { // RI_MOUSE_HWHEEL
            dispatchScroll(-buttonData / 120.0, 0.0);
        }
    }

    /**
     * Stores the position before invoking the callback.
     */
    private void dispatchCursorPos(int x, int y) {
        if (mouseX == x && mouseY == y) {
            return;
        }

        mouseX = x;
        mouseY = y;

        GlfwCallbacks.cursorPosCallback.invoke(glfwWindow, x, y);
    }

    private void dispatchKey(int key, int scancode, int action, int mods) {
        GlfwCallbacks.keyCallback.invoke(glfwWindow, key, scancode, action, mods);
    }

    /**
     * Only left and right messages pass through swapButtons; middle and X buttons go out
     * unchanged.
     */
    private void postMouseMessage(int message, int wParam) {
        if (message == 513 || message == 514
              || message == 516 || message == 517) {
            message = swapButtons(message);
        }
        dispatchMessage(message, wParam);
    }

    /**
     * The shared MSG is refilled for each message, and a pending focus restore runs only after the
     * message has been handled.
     */
    private void dispatchMessage(int message, int wParam) {
        pendingMsg.hwnd(hwnd).message(message).wParam(wParam).lParam(0);
        User32.DispatchMessage(pendingMsg);
        updateButtonState(message);
        if (focusLost) {
            focusLost = false;
            User322.setFocus(hwnd);
        }
    }

    /**
     * X button messages have no case here, so they are not tracked.
     */
    private void updateButtonState(int message) {
        // Keep the tracked button state in sync with the dispatched message.
        switch (message) {
            case 513 -> MouseButtons.press(1); // WM_LBUTTONDOWN
            case 514 -> MouseButtons.release(1); // WM_LBUTTONUP
            case 516 -> MouseButtons.press(2); // WM_RBUTTONDOWN
            case 517 -> MouseButtons.release(2); // WM_RBUTTONUP
            case 519 -> MouseButtons.press(4); // WM_MBUTTONDOWN
            case 520 -> MouseButtons.release(4); // WM_MBUTTONUP
        }
    }

    private void dispatchScroll(double xoffset, double yoffset) {
        GlfwCallbacks.scrollCallback.invoke(glfwWindow, xoffset, yoffset);
    }

    /**
     * Reads the system metric on every call, so a setting change applies to the next click; when
     * set, left and right message ids are exchanged.
     */
    private static int swapButtons(int message) {
        boolean swap = User32.GetSystemMetrics(23) != 0; // SM_SWAPBUTTON
        if (swap) {
            if (message == 513) {
                message = 516;
            } else if (message == 514) {
                message = 517;
            } else if (message == 516) {
                message = 513;
            } else if (message == 517) {
                message = 514;
            }
        }
        return message;
    }

    /**
     * Held modifiers follow press and release; caps lock and num lock flip on each press and
     * ignore releases.
     */
    private void updateModifiers(int vKey, boolean release) {
        switch (vKey) {
            case 160, 161 -> { // VK_LSHIFT, VK_RSHIFT
                if (release) {
                    modifiers &= ~GLFW_MOD_SHIFT;
                } else {
                    modifiers |= GLFW_MOD_SHIFT;
                }
            }
            case 17 -> { // VK_CONTROL
                if (release) {
                    modifiers &= ~GLFW_MOD_CONTROL;
                } else {
                    modifiers |= GLFW_MOD_CONTROL;
                }
            }
            case 18 -> { // VK_MENU
                if (release) {
                    modifiers &= ~GLFW_MOD_ALT;
                } else {
                    modifiers |= GLFW_MOD_ALT;
                }
            }
            case 91, 92 -> { // VK_LWIN, VK_RWIN
                if (release) {
                    modifiers &= ~GLFW_MOD_SUPER;
                } else {
                    modifiers |= GLFW_MOD_SUPER;
                }
            }
            case 20 -> { // VK_CAPITAL
                if (!release) {
                    modifiers ^= GLFW_MOD_CAPS_LOCK;
                }
            }
            case 144 -> { // VK_NUMLOCK
                if (!release) {
                    modifiers ^= GLFW_MOD_NUM_LOCK;
                }
            }
        }
    }

    /**
     * Treats the 0x8000 bit of each key state as held and the low bit as toggled.
     */
    private static int currentModifiers() {
        int mods = 0;
        if ((User322.getKeyState(16) & 0x8000) != 0) { // VK_SHIFT
            mods |= GLFW_MOD_SHIFT;
        }
        if ((User322.getKeyState(17) & 0x8000) != 0) { // VK_CONTROL
            mods |= GLFW_MOD_CONTROL;
        }
        if ((User322.getKeyState(18) & 0x8000) != 0) { // VK_MENU
            mods |= GLFW_MOD_ALT;
        }
        if (((User322.getKeyState(91) | User322.getKeyState(92)) & 0x8000) != 0) { // VK_LWIN, VK_RWIN
            mods |= GLFW_MOD_SUPER;
        }
        if ((User322.getKeyState(20) & 1) != 0) { // VK_CAPITAL
            mods |= GLFW_MOD_CAPS_LOCK;
        }
        if ((User322.getKeyState(144) & 1) != 0) { // VK_NUMLOCK
            mods |= GLFW_MOD_NUM_LOCK;
        }
        return mods;
    }

    /**
     * Prefers the cached GLFW focus flag; without a cache entry it compares the active window with
     * hwnd.
     */
    private boolean isWindowFocused() {
        WindowStateCache.WindowState cache = WindowStateCache.get(glfwWindow);
        if (cache != null) {
            return cache.toStateView().getState(GLFW_FOCUSED) == GLFW_TRUE;
        }
        return User322.getActiveWindow() == hwnd;
    }

    private boolean shouldRecenter() {
        return started && isWindowFocused();
    }

    /**
     * Resets the nested count so each new top-level message gets its full drain allowance.
     */
    private boolean peekNextMessage(MSG msg) {
        messagesProcessed = 0;
        return peekMessage(msg);
    }

    /**
     * Looks at the front message without removing it; a 255 message for this window, while raw
     * input is on and under the cap, triggers a drain and another look. Otherwise the front
     * message is removed, and that second PeekMessage decides the result.
     */
    private boolean peekMessage(MSG msg) {
        peekCount++;

        if (isThrottled()) {
            return false;
        }

        messagesProcessed++;

        if (User32.PeekMessage(msg, 0L, 0, 0, 0)) { // PM_NOREMOVE
            if (msg.message() == 255 && msg.hwnd() == hwnd // WM_INPUT
                  && !rawInputDisabled && messagesProcessed <= RawInputHandler.maxPumpMessages) {
                drainRawInput();
                return peekMessage(msg);
            } else {
                return User32.PeekMessage(msg, 0L, 0, 0, 1); // PM_REMOVE
            }
        }

        return false;
    }

    private boolean isThrottled() {
        return cursorMode == Win32Input.InputMode.THROTTLED && started
              && peekCount >= RawInputHandler.throttleThreshold;
    }

    /**
     * peekCount is reset per pass, so throttling limits each update() rather than the whole
     * session.
     */
    private void pollEvents() {
        peekCount = 0;
        while (peekNextMessage(pendingMsg)) {
            handleMessage(pendingMsg);
        }

        if (quitPending) {
            // Repost the held back WM_QUIT with its exit code and let GLFW process it.
            quitPending = false;
            User322.postMessage(0L, 18, quitExitCode, 0L); // WM_QUIT
            GLFW.glfwPollEvents();
        }
    }

    /**
     * WM_QUIT only records its exit code here and still falls through to translation and dispatch
     * like any other message.
     */
    private void handleMessage(MSG msg) {
        switch (msg.message()) {
            case 18 -> { // WM_QUIT
                quitPending = true;
                quitExitCode = (int) msg.wParam();
            }
            case 256, 257 -> { // WM_KEYDOWN, WM_KEYUP
                // Skip legacy key messages while raw keyboard input is registered.
                if (cursorMode != Win32Input.InputMode.NOLEGACY && mouseLegacyEnabled() && started) {
                    return;
                }
            }
            // WM_MOUSEMOVE, button, WM_MOUSEWHEEL and WM_MOUSEHWHEEL messages
            case 512, 513, 514, 516, 517, 519, 520, 522, 523, 524, 526 -> {
                // Skip legacy mouse messages while raw mouse input is registered.
                if (cursorMode != Win32Input.InputMode.NOLEGACY && keyboardLegacyEnabled() && started) {
                    return;
                }
            }
        }

        User32.TranslateMessage(msg);
        User32.DispatchMessage(msg);
    }
}
