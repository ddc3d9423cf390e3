package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.system.APIUtil;
import org.lwjgl.system.Checks;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.SharedLibrary;
import org.lwjgl.system.windows.POINT;
import org.lwjgl.system.windows.RECT;

/**
 * Static bindings to user32 functions through LWJGL's JNI call helpers. Every function address is
 * looked up once when the class initializes, so touching any member requires user32 to load and
 * export all of these functions.
 */
public class User322 {

    /**
     * 48 is the character code of '0' and also the Windows virtual-key code of the 0 key.
     */
    public final static int DIGIT_ZERO_KEY = 48;

    public final static int ONE_FLAG = 1;

    public final static int ZERO_FLAG = 0;

    public final static int ONE_MODE = 1;

    public static final short NONE_STATE = 0;

    public static final short ONE_STATE = 1;

    public static final short TWO_STATE = 2;

    public static final short FOUR_STATE = 4;

    public static final short MAX_BYTE = 255;

    public static final short MASK_BYTE = 255;

    public static final short NO_FLAGS = 0;

    public static final short FLAG_ONE = 1;

    public static final short FLAG_TWO = 2;

    public static final short FLAG_FOUR = 4;

    public static final short FLAG_EIGHT = 8;

    /**
     * The *_ALT constants repeat the values of their partners, so a comparison cannot tell them
     * apart.
     */
    public static final short SHORT_ONE = 1;

    public static final short SHORT_ONE_ALT = 1;

    public static final short SHORT_TWO = 2;

    public static final short SHORT_TWO_ALT = 2;

    public static final short SHORT_FOUR = 4;

    public static final short SHORT_FOUR_ALT = 4;

    public static final short SHORT_EIGHT = 8;

    public static final short SHORT_EIGHT_ALT = 8;

    public static final short SHORT_SIXTEEN = 16;

    public static final short SHORT_SIXTEEN_ALT = 16;

    public static final short SHORT_THIRTYTWO = 32;

    public static final short SHORT_THIRTYTWO_ALT = 32;

    public static final short SHORT_SIXTYFOUR = 64;

    public static final short SHORT_128 = 128;

    public static final short SHORT_256 = 256;

    public static final short SHORT_512 = 512;

    public static final short SHORT_1024 = 1024;

    public static final short SHORT_2048 = 2048;

    public static final short SHORT_FLAG_ONE = 1;

    public static final short SHORT_FLAG_TWO = 2;

    /**
     * 6 is binary 110: it covers SHORT_FLAG_TWO and the 4 bit, not SHORT_FLAG_ONE.
     */
    public static final short SHORT_FLAG_MASK = 6;

    public static final int RESULT_ZERO = 0;

    public static final int RESULT_ONE = 1;

    public static final int RESULT_TWO = 2;

    public static final int RESULT_THREE = 3;

    public static final int RESULT_FOUR = 4;

    /**
     * Kept in a static field so the library stays loaded while the addresses below are in use.
     */
    private static final SharedLibrary user32Library = APIUtil.apiCreateLibrary("user32");

    public static final long clientToScreenAddress = APIUtil.apiGetFunctionAddress(user32Library, "ClientToScreen");

    public static final long getActiveWindowAddress = APIUtil.apiGetFunctionAddress(user32Library, "GetActiveWindow");

    public static final long getRawInputBufferAddress = APIUtil.apiGetFunctionAddress(user32Library, "GetRawInputBuffer");

    public static final long registerRawInputDevicesAddress = APIUtil.apiGetFunctionAddress(user32Library, "RegisterRawInputDevices");

    public static final long screenToClientAddress = APIUtil.apiGetFunctionAddress(user32Library, "ScreenToClient");

    public static final long getKeyStateAddress = APIUtil.apiGetFunctionAddress(user32Library, "GetKeyState");

    public static final long getClientRectAddress = APIUtil.apiGetFunctionAddress(user32Library, "GetClientRect");

    /**
     * The W suffix selects the wide-character variants of these functions.
     */
    public static final long mapVirtualKeyAddress = APIUtil.apiGetFunctionAddress(user32Library, "MapVirtualKeyW");

    public static final long setFocusAddress = APIUtil.apiGetFunctionAddress(user32Library, "SetFocus");

    public static final long postMessageAddress = APIUtil.apiGetFunctionAddress(user32Library, "PostMessageW");

    public static final long getKeyboardStateAddress = APIUtil.apiGetFunctionAddress(user32Library, "GetKeyboardState");

    public static final long setKeyboardStateAddress = APIUtil.apiGetFunctionAddress(user32Library, "SetKeyboardState");

    /**
     * Unsafe version of: {@link #clientToScreen ClientToScreen}
     *
     * @param lpPoint must be an address of at least {@value org.lwjgl.system.windows.POINT#SIZEOF} bytes
     */
    public static int clientToScreenPtr(long hWnd, long lpPoint) {
        // Checks.CHECKS is LWJGL's global switch: when it is on, a NULL (0) handle throws here
        // instead of reaching native code.
        if (Checks.CHECKS) {
            Checks.check(hWnd);
        }
        // The native BOOL comes back as an int: nonzero means success.
        return JNI.callPPI(hWnd, lpPoint, clientToScreenAddress);
    }

    /**
     * Maps a point from a client's coordinate to the screen coordinate.
     *
     * @param hWnd     a window handle to the window whose client coordinates are to be converted
     * @param lpPoint  the client coordinates to be converted
     */
    @NativeType("BOOL")
    public static boolean clientToScreen(@NativeType("HWND") long hWnd, @NativeType("LPPOINT") POINT lpPoint) {
        // The POINT is converted in place through its address, so the caller's struct holds the
        // screen coordinates afterwards.
        return clientToScreenPtr(hWnd, lpPoint.address()) != 0;
    }

    @NativeType("HWND")
    public static long getActiveWindow() {
        // Returns 0 (NULL) when the calling thread has no active window.
        return JNI.callP(getActiveWindowAddress);
    }

    /**
     * @param pData        A pointer to a buffer of RAWINPUT structures.
     * @param pcbSize      A pointer to a variable specifying the size, in bytes, of the buffer pointed to by the {@code pData} parameter.
     * @param cbSizeHeader The size, in bytes, of a RAWINPUTHEADER structure.
     */
    public static int getRawInputBuffer(long pData, long pcbSize, int cbSizeHeader) {
        // No checks on either pointer. A NULL pData asks Windows only for the required size in
        // *pcbSize. An error comes back as (UINT)-1, which reads as -1 in Java.
        return JNI.callPPI(pData, pcbSize, cbSizeHeader, getRawInputBufferAddress);
    }

    /**
     * @param pData        A buffer of RAWINPUT structures.
     * @param pcbSize      A variable specifying the size, in bytes, of the buffer pointed to by the {@code pData} parameter.
     * @param cbSizeHeader The size, in bytes, of a RAWINPUTHEADER structure.
     */
    @NativeType("UINT")
    public static int getRawInputBufferRecords(@NativeType("LPRAWINPUT") UnionStruct pData, @NativeType("PUINT") IntBuffer pcbSize, @NativeType("UINT") int cbSizeHeader) {
        // memAddress uses the IntBuffer's current position, so the size is read and written at
        // that slot, not at index 0.
        return getRawInputBuffer(pData.address(), MemoryUtil.memAddress(pcbSize), cbSizeHeader);
    }

    /**
     * @param pRawInputDevices An array of RAWINPUTDEVICE structures that represent the devices that supply the raw input.
     * @param uiNumDevices     The number of RAWINPUTDEVICE structures pointed to by {@code pRawInputDevices}.
     * @param cbSize           The size, in bytes, of a RAWINPUTDEVICE structure.
     */
    @NativeType("BOOL")
    public static boolean registerRawInputDevices(long pRawInputDevices, @NativeType("UINT") int uiNumDevices, @NativeType("UINT") int cbSize) {
        // cbSize must equal the native RAWINPUTDEVICE size, and the pointer must hold uiNumDevices
        // of them. Neither is checked here.
        return JNI.callPI(pRawInputDevices, uiNumDevices, cbSize, registerRawInputDevicesAddress) != 0;
    }

    /**
     * Unsafe version of: {@link #screenToClient ScreenToClient}
     *
     * @param lpPoint must be an address of at least {@value org.lwjgl.system.windows.POINT#SIZEOF} bytes
     */
    public static int screenToClientPtr(long hWnd, long lpPoint) {
        if (Checks.CHECKS) {
            Checks.check(hWnd);
        }
        return JNI.callPPI(hWnd, lpPoint, screenToClientAddress);
    }

    /**
     * Converts the screen coordinate to a client's coordinate.
     *
     * @param hWnd    a window handle to the window that is to be converted
     * @param lpPoint the screen coordinates to be converted
     */
    @NativeType("BOOL")
    public static boolean screenToClient(@NativeType("HWND") long hWnd, @NativeType("LPPOINT") POINT lpPoint) {
        return screenToClientPtr(hWnd, lpPoint.address()) != 0;
    }

    /**
     * @param nVirtKey a virtual key
     */
    @NativeType("SHORT")
    public static short getKeyState(@NativeType("INT") int nVirtKey) {
        // The high bit of the result is set while the key is down, so a pressed key reads as a
        // negative short. The low bit is the toggle state.
        return JNI.callS(nVirtKey, getKeyStateAddress);
    }

    /**
     * Unsafe version of: {@link #getClientRect GetClientRect}
     *
     * @param lpRect must be an address of at least {@value org.lwjgl.system.windows.RECT#SIZEOF} bytes
     */
    public static int getClientRectPtr(long hWnd, long lpRect) {
        long __functionAddress = getClientRectAddress;
        if (Checks.CHECKS) {
            Checks.check(hWnd);
        }
        return JNI.callPPI(hWnd, lpRect, __functionAddress);
    }

    /**
     * Retrieves the coordinates of a window's client area.
     *
     * @param hWnd   a handle to the window whose client coordinates are to be retrieved
     * @param lpRect a pointer to the {@link RECT} structure that receives the client coordinates
     */
    @NativeType("BOOL")
    public static boolean getClientRect(@NativeType("HWND") long hWnd, @NativeType("LPRECT") RECT lpRect) {
        return getClientRectPtr(hWnd, lpRect.address()) != 0;
    }

    /**
     * @param uCode    the virtual-key code or scan code for a key. How this value is interpreted depends on the value of the {@code uMapType} parameter.
     * @param uMapType the translation to be performed
     */
    @NativeType("UINT")
    public static int mapVirtualKey(@NativeType("UINT") int uCode, @NativeType("UINT") int uMapType) {
        // Returns 0 when no translation exists for uCode under uMapType.
        return JNI.callI(uCode, uMapType, mapVirtualKeyAddress);
    }

    /**
     * @param hWnd the window that will receive keyboard input
     */
    @NativeType("HWND")
    public static long setFocus(@NativeType("HWND") long hWnd) {
        if (Checks.CHECKS) {
            Checks.check(hWnd);
        }
        // Returns the handle that had focus before, or 0 on failure.
        return JNI.callPP(hWnd, setFocusAddress);
    }

    /**
     * @param hWnd   the window whose window procedure is to receive the message
     * @param Msg    the message to be posted
     * @param wParam additional message-specific information
     * @param lParam additional message-specific information
     */
    @NativeType("BOOL")
    public static boolean postMessage(@NativeType("HWND") long hWnd, @NativeType("UINT") int Msg, @NativeType("WPARAM") long wParam, @NativeType("LPARAM") long lParam) {
        // The message is queued and this returns without waiting for the window procedure to
        // handle it.
        return JNI.callPPPI(hWnd, Msg, wParam, lParam, postMessageAddress) != 0;
    }

    /**
     * Unsafe version of: {@link #getKeyboardState GetKeyboardState}
     *
     * @param lpKeyState must be an address of at least 256 bytes
     */
    public static int getKeyboardStatePtr(long lpKeyState) {
        return JNI.callPI(lpKeyState, getKeyboardStateAddress);
    }

    /**
     * @param lpKeyState a 256-byte array that receives status data for each virtual key
     */
    @NativeType("BOOL")
    public static boolean getKeyboardState(@NativeType("BYTE *") ByteBuffer lpKeyState) {
        // The buffer must have at least 256 bytes remaining from its position; the length is not
        // checked on this path.
        return getKeyboardStatePtr(MemoryUtil.memAddress(lpKeyState)) != 0;
    }

    /**
     * Unsafe version of: {@link #setKeyboardState SetKeyboardState}
     *
     * @param lpKeyState must be an address of at least 256 bytes
     */
    public static int setKeyboardStatePtr(long lpKeyState) {
        return JNI.callPI(lpKeyState, setKeyboardStateAddress);
    }

    /**
     * @param lpKeyState a 256-byte array of keyboard key states to set
     */
    @NativeType("BOOL")
    public static boolean setKeyboardState(@NativeType("BYTE *") ByteBuffer lpKeyState) {
        // The same 256-byte rule applies. Windows reads the whole array starting at the buffer's
        // position.
        return setKeyboardStatePtr(MemoryUtil.memAddress(lpKeyState)) != 0;
    }

}
