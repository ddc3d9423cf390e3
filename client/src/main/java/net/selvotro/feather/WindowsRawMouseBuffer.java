/*
 * Reads mouse input from the Windows raw input API by calling user32 functions directly over JNI.
 * Motion becomes deltas for a MouseMoveListener; button and wheel changes become window messages
 * dispatched to the game window. Polling goes through readEvents, which drains GetRawInputBuffer
 * in batches, while a message-only window receives single WM_INPUT packets in handleWindowMessage.
 * Both paths share parseRecords, the accumulated deltas and the native scratch memory.
 * classifyPacket reports which of the two registrations is active, and close releases the window,
 * class, callback and native buffers.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Pointer;
import org.lwjgl.system.SharedLibrary;
import org.lwjgl.system.windows.MSG;
import org.lwjgl.system.windows.User32;
import org.lwjgl.system.windows.WNDCLASSEX;
import org.lwjgl.system.windows.WindowProc;
import org.lwjgl.system.windows.WindowsLibrary;

/** Reads buffered Windows raw mouse input. */
public final class WindowsRawMouseBuffer implements AutoCloseable {
  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WindowsRawMouseBuffer");

  public static final int MODE_OFF = 0;
  public static final int MODE_RELATIVE = 1;
  public static final int MODE_ABSOLUTE = 2;

  private static final int TYPE_MOUSE = 0;
  private static final int RID_INPUT = 0x10000003;
  private static final int REGISTER_FLAGS = 0x30;
  private static final long HWND_MESSAGE = -3L;
  private static final int MOVE_ABSOLUTE = 0x01;
  private static final int MOVE_VIRTUAL_DESKTOP = 0x02;
  private static final int LEFT_BUTTON_DOWN = 0x0001;
  private static final int LEFT_BUTTON_UP = 0x0002;
  private static final int RIGHT_BUTTON_DOWN = 0x0004;
  private static final int RIGHT_BUTTON_UP = 0x0008;
  private static final int MIDDLE_BUTTON_DOWN = 0x0010;
  private static final int MIDDLE_BUTTON_UP = 0x0020;
  private static final int BUTTON_4_DOWN = 0x0040;
  private static final int BUTTON_4_UP = 0x0080;
  private static final int BUTTON_5_DOWN = 0x0100;
  private static final int BUTTON_5_UP = 0x0200;
  private static final int WHEEL = 0x0400;
  private static final int HORIZONTAL_WHEEL = 0x0800;
  private static final int PAGE_GENERIC_DESKTOP = 0x01;
  private static final int USAGE_MOUSE = 0x02;
  private static final int DEVICE_REMOVE = 0x00000001;
  private static final int DEVICE_EXCLUDE = 0x00000002;
  private static final int SWAP_BUTTON_METRIC = 23;
  private static final String WINDOW_CLASS_NAME = "WishRawMouse";

  /**
   * The layout assumes 8-byte pointers, which create checks: the header is 8 bytes plus two
   * pointers, 24 in all, and a record is 48 bytes; the offsets below count from the record start.
   */
  private static final int HEADER_SIZE = 8 + 2 * Pointer.POINTER_SIZE;
  private static final int FLAGS_OFFSET = HEADER_SIZE;
  private static final int BUTTON_FLAGS_OFFSET = HEADER_SIZE + 4;
  private static final int BUTTON_DATA_OFFSET = HEADER_SIZE + 6;
  private static final int LAST_X_OFFSET = HEADER_SIZE + 12;
  private static final int LAST_Y_OFFSET = HEADER_SIZE + 16;
  private static final int RECORD_SIZE = HEADER_SIZE + 24;
  private static final int QUERY_SIZE = 8 + Pointer.POINTER_SIZE;
  /**
   * Scratch regions: offset 0 holds a size or count passed to native calls, 0x10 a rectangle, 0x20
   * and 0x24 the client center, 0x28 a point, and 0x30 a 16-byte device registration, all inside
   * 0x40 bytes.
   */
  private static final int SCRATCH_SIZE = 0x40;
  /**
   * Cap on how far the batch buffer grows: 4096 records of 48 bytes, 196608 bytes.
   */
  private static final int MAX_RECORDS = 4096;
  private static final int QUERY_ENTRY_COUNT = 16;

  private final long GET_RAW_INPUT_BUFFER;
  private final long GET_RAW_INPUT_DATA;
  private final long GET_REGISTERED_DEVICES;
  private final long REGISTER_DEVICES;
  private final long GET_CLIENT_RECT;
  private final long CLIENT_TO_SCREEN;
  private final long SCREEN_TO_CLIENT;
  private long bufferAddress;
  private int bufferCapacity;
  private final long packetBuffer;
  private final long scratch;
  private final long queryBuffer;
  private final MSG msg;
  @Nullable private WindowProc windowProc;
  @Nullable private ByteBuffer className;
  private long windowHandle;
  private long gameWindow;
  @Nullable private MouseMoveListener listener;
  private boolean swapButtons;
  /**
   * Motion summed across records and handed to the listener as one move call by flushMovement.
   */
  private int accumulatedDx;
  private int accumulatedDy;
  /**
   * Last absolute pointer position in game-window client coordinates; absolute deltas are measured
   * from it.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Cleared at the start of each batch and each WM_INPUT packet, so the first absolute record
   * re-anchors at the client center.
   */
  private boolean centerValid;

  private WindowsRawMouseBuffer(SharedLibrary user32) {
    this.GET_RAW_INPUT_BUFFER = resolveFunction(user32, "GetRawInputBuffer");
    this.GET_RAW_INPUT_DATA = resolveFunction(user32, "GetRawInputData");
    this.GET_REGISTERED_DEVICES = resolveFunction(user32, "GetRegisteredRawInputDevices");
    this.REGISTER_DEVICES = resolveFunction(user32, "RegisterRawInputDevices");
    this.GET_CLIENT_RECT = resolveFunction(user32, "GetClientRect");
    this.CLIENT_TO_SCREEN = resolveFunction(user32, "ClientToScreen");
    this.SCREEN_TO_CLIENT = resolveFunction(user32, "ScreenToClient");
    this.scratch = MemoryUtil.nmemCalloc(1, SCRATCH_SIZE);
    this.queryBuffer = MemoryUtil.nmemCalloc(QUERY_ENTRY_COUNT, QUERY_SIZE);
    this.packetBuffer = MemoryUtil.nmemAlignedAlloc(8, 2 * RECORD_SIZE);
    this.msg = MSG.calloc();
    // Starts with room for 64 records, 3072 bytes; readEvents grows it when a drain needs more.
    this.resizeBuffer(SCRATCH_SIZE * RECORD_SIZE);
  }

  @Nullable
  public static WindowsRawMouseBuffer create() {
    // Returns null off Windows or with 32-bit pointers, since every record offset assumes 8-byte
    // pointers.
    if (Pointer.POINTER_SIZE != 8 || !System.getProperty("os.name", "").startsWith("Windows")) {
      return null;
    }

    WindowsRawMouseBuffer reader = null;
    try {
      reader = new WindowsRawMouseBuffer(User32.getLibrary());
      reader.createWindow();
      return reader;
    } catch (Throwable throwable) {
      LOGGER.warn("Buffered raw mouse input unavailable", throwable);
      if (reader != null) {
        reader.close();
      }
      return null;
    }
  }

  private static long resolveFunction(SharedLibrary library, String name) {
    long address = library.getFunctionAddress(name);
    if (address == MemoryUtil.NULL) {
      throw new IllegalStateException(library.getName() + "!" + name + " not found");
    }
    return address;
  }

  private void createWindow() {
    this.windowProc = WindowProc.create(this::handleWindowMessage);
    this.className = MemoryUtil.memUTF16(WINDOW_CLASS_NAME);
    try (var windowClass = WNDCLASSEX.calloc()) {
      windowClass
              .cbSize(WNDCLASSEX.SIZEOF)
              .lpfnWndProc(this.windowProc)
              .hInstance(WindowsLibrary.HINSTANCE)
              .lpszClassName(this.className);
      User32.RegisterClassEx(windowClass);
    }
    // A message-only window, parented to HWND_MESSAGE with no size or style, exists to receive
    // WM_INPUT through windowProc.
    this.windowHandle =
            User32.nCreateWindowEx(
                    0,
                    MemoryUtil.memAddress(this.className),
                    MemoryUtil.NULL,
                    0,
                    0,
                    0,
                    0,
                    0,
                    HWND_MESSAGE,
                    MemoryUtil.NULL,
                    WindowsLibrary.HINSTANCE,
                    MemoryUtil.NULL);
    if (this.windowHandle == MemoryUtil.NULL) {
      throw new IllegalStateException("CreateWindowEx failed");
    }
  }

  /**
   * The old contents are discarded, not copied; resizing happens only before GetRawInputBuffer
   * refills the buffer.
   */
  private void resizeBuffer(int bytes) {
    if (this.bufferAddress != MemoryUtil.NULL) {
      MemoryUtil.nmemAlignedFree(this.bufferAddress);
    }
    this.bufferAddress = MemoryUtil.nmemAlignedAlloc(8, bytes);
    this.bufferCapacity = bytes;
  }

  public int classifyPacket(long gameWindow) {
    // GetRegisteredRawInputDevices takes the entry capacity through scratch and returns how many
    // registrations it wrote; anything other than exactly one, including -1 on error, counts as
    // off.
    MemoryUtil.memPutInt(this.scratch, QUERY_ENTRY_COUNT);
    int count =
            JNI.callPPI(this.queryBuffer, this.scratch, QUERY_SIZE, this.GET_REGISTERED_DEVICES);
    if (count != 1) {
      return MODE_OFF;
    }

    int page = MemoryUtil.memGetShort(this.queryBuffer) & 0xFFFF;
    int usage = MemoryUtil.memGetShort(this.queryBuffer + 2) & 0xFFFF;
    int flags = MemoryUtil.memGetInt(this.queryBuffer + 4);
    long target = MemoryUtil.memGetAddress(this.queryBuffer + 8);
    if (page != PAGE_GENERIC_DESKTOP || usage != USAGE_MOUSE) {
      return MODE_OFF;
    }
    // Relative mode is a registration on the game window with neither bit of REGISTER_FLAGS;
    // absolute mode is a registration on this reader's window with both bits. Any other mix is
    // off.
    if (target == gameWindow && (flags & REGISTER_FLAGS) == 0) {
      return MODE_RELATIVE;
    }
    if (target == this.windowHandle && (flags & REGISTER_FLAGS) == REGISTER_FLAGS) {
      return MODE_ABSOLUTE;
    }
    return MODE_OFF;
  }

  public boolean registerOwnWindow() {
    // The button swap setting is sampled once per registration; dispatchButtons uses it to map
    // physical left and right to messages.
    this.swapButtons = User32.GetSystemMetrics(SWAP_BUTTON_METRIC) != 0;
    return this.registerDevice(this.windowHandle, REGISTER_FLAGS);
  }

  public boolean registerGameWindow(long gameWindow) {
    return this.registerDevice(gameWindow, 0);
  }

  private boolean registerDevice(long target, int flags) {
    // Builds one 16-byte registration at scratch+0x30 (page, usage, flags, target window) and
    // passes it to RegisterRawInputDevices with count 1; a nonzero result means success.
    long device = this.scratch + 0x30;
    MemoryUtil.memPutShort(device, (short) PAGE_GENERIC_DESKTOP);
    MemoryUtil.memPutShort(device + 2, (short) USAGE_MOUSE);
    MemoryUtil.memPutInt(device + 4, flags);
    MemoryUtil.memPutAddress(device + 8, target);
    return JNI.callPI(device, 1, QUERY_SIZE, this.REGISTER_DEVICES) != 0;
  }

  public int readEvents(long gameWindow, MouseMoveListener sink) {
    this.gameWindow = gameWindow;
    this.listener = sink;
    // The window and listener are stored for handleWindowMessage and dispatchMessage to use later;
    // centerValid is cleared so absolute motion in this batch starts from the client center.
    this.centerValid = false;

    int total = 0;
    while (true) {
      // The native call takes the buffer capacity by pointer through scratch, so it is written
      // before every call.
      MemoryUtil.memPutInt(this.scratch, this.bufferCapacity);
      int count =
              JNI.callPPI(this.bufferAddress, this.scratch, HEADER_SIZE, this.GET_RAW_INPUT_BUFFER);
      // -1 is treated as a buffer too small: the buffer doubles and the read retries, until at the
      // cap pending motion is flushed and -1 returned.
      if (count == -1) {
        if (this.bufferCapacity >= MAX_RECORDS * RECORD_SIZE) {
          this.flushMovement();
          return -1;
        }
        this.resizeBuffer(this.bufferCapacity * 2);
        continue;
      }

      if (count == 0) {
        this.flushMovement();
        // Once drained, the buffer is enlarged for the next call if this one needed more than one
        // fill. Example: 100 records against 3072 bytes gives highestOneBit(100) << 1 = 128
        // records, 6144 bytes, never above 4096 records.
        if (total * RECORD_SIZE > this.bufferCapacity
                && this.bufferCapacity < MAX_RECORDS * RECORD_SIZE) {
          this.resizeBuffer(Math.min(MAX_RECORDS, Integer.highestOneBit(total) << 1) * RECORD_SIZE);
        }
        return total;
      }
      total += count;
      // Motion keeps accumulating across batches and merges into one move call, unless a button
      // record flushes it in between.
      this.parseRecords(this.bufferAddress, count);
    }
  }

  private long handleWindowMessage(long hwnd, int msg, long wParam, long lParam) {
    // 0xFF is WM_INPUT
    if (msg == 0xFF && this.listener != null) {
      try {
        // packetBuffer holds two records; GetRawInputData reads that capacity from scratch and
        // copies the packet for the WM_INPUT handle in lParam.
        MemoryUtil.memPutInt(this.scratch, 2 * RECORD_SIZE);
        int size =
                JNI.callPPPI(
                        lParam,
                        RID_INPUT,
                        this.packetBuffer,
                        this.scratch,
                        HEADER_SIZE,
                        this.GET_RAW_INPUT_DATA);
        if (size > 0 && size != -1) {
          this.centerValid = false;
          this.parseRecords(this.packetBuffer, 1);
          // Each packet is flushed at once, so every WM_INPUT yields its own move call.
          this.flushMovement();
        }
      } catch (Throwable throwable) {
        LOGGER.warn("Raw mouse packet dropped", throwable);
      }
    }
    // Every message, WM_INPUT included, still goes to DefWindowProc.
    return User32.DefWindowProc(hwnd, msg, wParam, lParam);
  }

  private void flushMovement() {
    // The totals are cleared before the listener is called; with no listener they are kept until
    // one is set.
    if ((this.accumulatedDx != 0 || this.accumulatedDy != 0) && this.listener != null) {
      int dx = this.accumulatedDx;
      int dy = this.accumulatedDy;
      this.accumulatedDx = 0;
      this.accumulatedDy = 0;
      this.listener.move(dx, dy);
    }
  }

  private void parseRecords(long records, int count) {
    long record = records;
    for (int i = 0; i < count; ++i) {
      int type = MemoryUtil.memGetInt(record);
      // The size from the record header, rounded up to 8 below, steps to the next record, so
      // non-mouse records are skipped whole.
      int size = MemoryUtil.memGetInt(record + 4);
      if (type == TYPE_MOUSE) {
        int flags = MemoryUtil.memGetShort(record + FLAGS_OFFSET) & 0xFFFF;
        int lastX = MemoryUtil.memGetInt(record + LAST_X_OFFSET);
        int lastY = MemoryUtil.memGetInt(record + LAST_Y_OFFSET);
        // Absolute records become deltas through updateAbsolute; relative records carry deltas in
        // lastX and lastY directly.
        if ((flags & MOVE_ABSOLUTE) != 0) {
          this.updateAbsolute(flags, lastX, lastY);
        } else {
          this.accumulatedDx += lastX;
          this.accumulatedDy += lastY;
        }

        int buttons = MemoryUtil.memGetShort(record + BUTTON_FLAGS_OFFSET) & 0xFFFF;
        // Pending motion is flushed before buttons are dispatched, so the game sees the move
        // before the click.
        if (buttons != 0) {
          this.flushMovement();
          this.dispatchButtons(buttons, MemoryUtil.memGetShort(record + BUTTON_DATA_OFFSET));
        }
      }
      // Precedence makes this (size + 7) & ~7, rounding up to a multiple of 8: a 46-byte record
      // advances 48.
      record += size + 7 & ~7L;
    }
  }

  private void dispatchButtons(int flags, short data) {
    // 0x201 is WM_LBUTTONDOWN and 0x204 is WM_RBUTTONDOWN; each up message follows its down message.
    int left = this.swapButtons ? 0x204 : 0x201;
    int right = this.swapButtons ? 0x201 : 0x204;

    if ((flags & LEFT_BUTTON_DOWN) != 0) {
      this.dispatchMessage(left, 0);
    }
    if ((flags & LEFT_BUTTON_UP) != 0) {
      this.dispatchMessage(left + 1, 0);
    }
    if ((flags & RIGHT_BUTTON_DOWN) != 0) {
      this.dispatchMessage(right, 0);
    }
    if ((flags & RIGHT_BUTTON_UP) != 0) {
      this.dispatchMessage(right + 1, 0);
    }
    // WM_MBUTTONDOWN / WM_MBUTTONUP
    if ((flags & MIDDLE_BUTTON_DOWN) != 0) {
      this.dispatchMessage(0x207, 0);
    }
    if ((flags & MIDDLE_BUTTON_UP) != 0) {
      this.dispatchMessage(0x208, 0);
    }
    // WM_XBUTTONDOWN / WM_XBUTTONUP with the extra button number in the high word
    if ((flags & BUTTON_4_DOWN) != 0) {
      this.dispatchMessage(0x20B, 0x10000L);
    }
    if ((flags & BUTTON_4_UP) != 0) {
      this.dispatchMessage(0x20C, 0x10000L);
    }
    if ((flags & BUTTON_5_DOWN) != 0) {
      this.dispatchMessage(0x20B, 0x20000L);
    }
    if ((flags & BUTTON_5_UP) != 0) {
      this.dispatchMessage(0x20C, 0x20000L);
    }
    // WM_MOUSEWHEEL / WM_MOUSEHWHEEL with the wheel delta in the high word
    if ((flags & WHEEL) != 0) {
      // data is masked to 16 bits before the shift, so a wheel delta of -120 lands as 0xFF88 in
      // the high word with no sign bits above it.
      this.dispatchMessage(0x20A, (long) (data & 0xFFFF) << 16);
    }
    if ((flags & HORIZONTAL_WHEEL) != 0) {
      this.dispatchMessage(0x20E, (long) (data & 0xFFFF) << 16);
    }
  }

  private void dispatchMessage(int msg, long wParam) {
    // lParam is 0, so button messages carry no cursor position; the single MSG instance is reused
    // for every dispatch.
    this.msg.hwnd(this.gameWindow).message(msg).wParam(wParam).lParam(0);
    User32.DispatchMessage(this.msg);
  }

  private void updateAbsolute(int flags, int lastX, int lastY) {
    // The first absolute record of a batch anchors cursorX and cursorY at the client center
    // written by updateWindowCenter.
    if (!this.centerValid) {
      this.updateWindowCenter(this.gameWindow);
      this.cursorX = MemoryUtil.memGetInt(this.scratch + 0x20);
      this.cursorY = MemoryUtil.memGetInt(this.scratch + 0x24);
      this.centerValid = true;
    }

    int x = 0;
    int y = 0;
    int width;
    int height;
    if ((flags & MOVE_VIRTUAL_DESKTOP) != 0) {
      x = User32.GetSystemMetrics(76);
      y = User32.GetSystemMetrics(77);
      width = User32.GetSystemMetrics(78);
      height = User32.GetSystemMetrics(79);
    } else {
      width = User32.GetSystemMetrics(0);
      height = User32.GetSystemMetrics(1);
    }

    long point = this.scratch + 0x28;
    // Normalized 0 to 65535 coordinates scale to pixels: lastX 32767 on a 1920-wide area gives
    // (int) 959.99 = 959, plus the origin.
    MemoryUtil.memPutInt(point, x + (int) (lastX / 65535.0f * width));
    MemoryUtil.memPutInt(point + 4, y + (int) (lastY / 65535.0f * height));
    // ScreenToClient converts the point in place to game-window client coordinates.
    JNI.callPPI(this.gameWindow, point, this.SCREEN_TO_CLIENT);

    // The delta is taken from the previous absolute position, and cursorX and cursorY move with
    // it, so each record adds only its own movement: center 640 and a converted x of 700 give dx
    // 60 and cursorX 700.
    int dx = MemoryUtil.memGetInt(point) - this.cursorX;
    int dy = MemoryUtil.memGetInt(point + 4) - this.cursorY;
    this.accumulatedDx += dx;
    this.accumulatedDy += dy;
    this.cursorX += dx;
    this.cursorY += dy;
  }

  private void updateWindowCenter(long hwnd) {
    long rect = this.scratch + 0x10;
    JNI.callPPI(hwnd, rect, this.GET_CLIENT_RECT);
    // GetClientRect reports a rectangle starting at 0,0, so halving right and bottom gives the
    // center: a 1280x720 client yields 640,360.
    MemoryUtil.memPutInt(this.scratch + 0x20, MemoryUtil.memGetInt(rect + 8) / 2);
    MemoryUtil.memPutInt(this.scratch + 0x24, MemoryUtil.memGetInt(rect + 12) / 2);
  }

  public void recenterCursor(long gameWindow) {
    this.updateWindowCenter(gameWindow);
    long point = this.scratch + 0x28;
    MemoryUtil.memPutInt(point, MemoryUtil.memGetInt(this.scratch + 0x20));
    MemoryUtil.memPutInt(point + 4, MemoryUtil.memGetInt(this.scratch + 0x24));
    // The center is converted to screen coordinates because SetCursorPos works in screen space.
    JNI.callPPI(gameWindow, point, this.CLIENT_TO_SCREEN);
    User32.SetCursorPos(MemoryUtil.memGetInt(point), MemoryUtil.memGetInt(point + 4));
  }

  @Override
  public void close() {
    // The listener is cleared first so WM_INPUT handled during teardown is not parsed.
    this.listener = null;
    if (this.windowHandle != MemoryUtil.NULL) {
      User32.DestroyWindow(this.windowHandle);
      this.windowHandle = MemoryUtil.NULL;
    }
    if (this.className != null) {
      // The class is unregistered only after its window is destroyed, and the callback is freed
      // after both, since the window can call it until it is destroyed.
      User32.nUnregisterClass(MemoryUtil.memAddress(this.className), WindowsLibrary.HINSTANCE);
      MemoryUtil.memFree(this.className);
      this.className = null;
    }
    if (this.windowProc != null) {
      this.windowProc.free();
      this.windowProc = null;
    }
    if (this.bufferAddress != MemoryUtil.NULL) {
      MemoryUtil.nmemAlignedFree(this.bufferAddress);
      this.bufferAddress = MemoryUtil.NULL;
    }
    MemoryUtil.nmemAlignedFree(this.packetBuffer);
    MemoryUtil.nmemFree(this.scratch);
    MemoryUtil.nmemFree(this.queryBuffer);
    this.msg.free();
  }

  /**
   * Receives summed motion: pixels for absolute input, raw device counts for relative input.
   */
  public interface MouseMoveListener {
    void move(int dx, int dy);
  }
}
