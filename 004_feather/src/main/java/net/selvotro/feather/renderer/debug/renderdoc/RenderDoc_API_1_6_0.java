/*
 * Java view of RenderDoc's 1.6.0 in-application API, which is a native table of function pointers.
 * The constructor takes the table's address, reads each slot and wraps it in a JNA callback proxy
 * stored in a final field, so a call such as StartFrameCapture.invoke(...) runs the native
 * function directly. The nested interfaces give each slot's native signature, and the static
 * constants supply the option ids, key codes, overlay bits and version numbers those functions
 * take. The instance holds no other state, so its use depends entirely on the pointer passed in.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public final class RenderDoc_API_1_6_0 {

    /**
     * Writes the library's version into the three out-parameters.
     */
    public interface GetAPIVersionCB extends Callback {
        void invoke(IntByReference major, IntByReference minor, IntByReference patch);
    }

    public final GetAPIVersionCB GetAPIVersion;

    /**
     * Option ids come from the Option_ constants, and the int result is the native status for the
     * set.
     */
    public interface SetCaptureOptionU32CB extends Callback {
        int invoke(int opt, int val);
    }

    public final SetCaptureOptionU32CB SetCaptureOptionU32;

    /**
     * Variant of the option setter for options that take a float value.
     */
    public interface SetCaptureOptionF32CB extends Callback {
        int invoke(int opt, float val);
    }

    public final SetCaptureOptionF32CB SetCaptureOptionF32;

    /**
     * The value arrives as a Java int, so unsigned values above Integer.MAX_VALUE show up as
     * negative numbers.
     */
    public interface GetCaptureOptionU32CB extends Callback {
        int invoke(int opt);
    }

    public final GetCaptureOptionU32CB GetCaptureOptionU32;

    public interface GetCaptureOptionF32CB extends Callback {
        float invoke(int opt);
    }

    public final GetCaptureOptionF32CB GetCaptureOptionF32;

    /**
     * Used by both key setters: keys addresses numKeys native key codes taken from the Key_
     * constants.
     */
    public interface SetKeysCB extends Callback {
        void invoke(Pointer keys, int numKeys);
    }

    public final SetKeysCB SetFocusToggleKeys;

    public final SetKeysCB SetCaptureKeys;

    /**
     * Returns the current overlay flags, a combination of the Overlay_ bits.
     */
    public interface GetOverlayBitsCB extends Callback {
        int invoke();
    }

    public final GetOverlayBitsCB GetOverlayBits;

    /**
     * The native side ANDs the current flags with the first argument and then ORs in the second,
     * so passing ~Overlay_FrameRate and 0 clears just the frame-rate bit.
     */
    public interface MaskOverlayBitsCB extends Callback {
        void invoke(int and, int or);
    }

    public final MaskOverlayBitsCB MaskOverlayBits;

    public interface RemoveHooksCB extends Callback {
        void invoke();
    }

    public final RemoveHooksCB RemoveHooks;

    public interface UnloadCrashHandlerCB extends Callback {
        void invoke();
    }

    public final UnloadCrashHandlerCB UnloadCrashHandler;

    /**
     * JNA converts the Java String to a native C string for the call.
     */
    public interface SetCaptureFilePathTemplateCB extends Callback {
        void invoke(String pathtemplate);
    }

    public final SetCaptureFilePathTemplateCB SetCaptureFilePathTemplate;

    /**
     * Returns a raw Pointer to native memory rather than a String, so the caller must read the
     * text itself.
     */
    public interface GetCaptureFilePathTemplateCB extends Callback {
        Pointer invoke(Pointer returnValue, int callerDefaultAddr);
    }

    public final GetCaptureFilePathTemplateCB GetCaptureFilePathTemplate;

    /**
     * Number of captures made so far; valid idx values for GetCapture run from 0 to one less than
     * this.
     */
    public interface GetNumCapturesCB extends Callback {
        int invoke();
    }

    public final GetNumCapturesCB GetNumCaptures;

    /**
     * filename, pathlength and timestamp are out-parameters filled for capture idx, and the int
     * result reports whether idx was valid.
     */
    public interface GetCaptureCB extends Callback {
        int invoke(int idx, Pointer filename, IntByReference pathlength, LongByReference timestamp);
    }

    public final GetCaptureCB GetCapture;

    /**
     * Asks for the next frame to be captured, without the start and end bracketing below.
     */
    public interface TriggerCaptureCB extends Callback {
        void invoke();
    }

    public final TriggerCaptureCB TriggerCapture;

    public interface IsTargetControlConnectedCB extends Callback {
        int invoke();
    }

    public final IsTargetControlConnectedCB IsTargetControlConnected;

    /**
     * connectTargetControl is a C boolean passed as an int, and cmdline is extra command-line text
     * for the replay UI.
     */
    public interface LaunchReplayUICB extends Callback {
        int invoke(int connectTargetControl, String cmdline);
    }

    public final LaunchReplayUICB LaunchReplayUI;

    /**
     * device and wndHandle are passed through as raw native handles.
     */
    public interface SetActiveWindowCB extends Callback {
        void invoke(Pointer device, Pointer wndHandle);
    }

    public final SetActiveWindowCB SetActiveWindow;

    /**
     * StartFrameCapture and EndFrameCapture bracket a capture and take the same device and window
     * pair.
     */
    public interface StartFrameCaptureCB extends Callback {
        void invoke(Pointer device, Pointer wndHandle);
    }

    public final StartFrameCaptureCB StartFrameCapture;

    /**
     * Returns nonzero while a frame capture is in progress.
     */
    public interface IsFrameCapturingCB extends Callback {
        int invoke();
    }

    public final IsFrameCapturingCB IsFrameCapturing;

    /**
     * The int result reports whether the capture was written.
     */
    public interface EndFrameCaptureCB extends Callback {
        int invoke(Pointer device, Pointer wndHandle);
    }

    public final EndFrameCaptureCB EndFrameCapture;

    /**
     * Like TriggerCapture, but covers numFrames consecutive frames.
     */
    public interface TriggerMultiFrameCaptureCB extends Callback {
        void invoke(int numFrames);
    }

    public final TriggerMultiFrameCaptureCB TriggerMultiFrameCapture;

    /**
     * Attaches comments to the capture file at filePath.
     */
    public interface SetCaptureFileCommentsCB extends Callback {
        void invoke(String filePath, String comments);
    }

    public final SetCaptureFileCommentsCB SetCaptureFileComments;

    /**
     * Ends the capture the way EndFrameCapture does, but without saving it.
     */
    public interface DiscardFrameCaptureCB extends Callback {
        int invoke(Pointer device, Pointer wndHandle);
    }

    public final DiscardFrameCaptureCB DiscardFrameCapture;

    public interface ShowReplayUICB extends Callback {
        int invoke();
    }

    public final ShowReplayUICB ShowReplayUI;

    /**
     * Sets the title of the capture in progress.
     */
    public interface SetCaptureTitleCB extends Callback {
        void invoke(String title);
    }

    public final SetCaptureTitleCB SetCaptureTitle;

    /**
     * Option ids, numbered consecutively from 0, that are passed as opt to the option setters and
     * getters.
     */
    public static final int Option_AllowVSync                          = 0;
    public static final int Option_AllowFullscreen                     = 1;
    public static final int Option_APIValidation                       = 2;
    public static final int Option_CaptureCallstacks                   = 3;
    public static final int Option_CaptureCallstacksOnlyDraws          = 4;
    public static final int Option_DelayForDebugger                    = 5;
    public static final int Option_VerifyBufferAccess                  = 6;
    public static final int Option_HookIntoChildren                    = 7;
    public static final int Option_RefAllResources                     = 8;
    public static final int Option_SaveAllInitials                     = 9;
    public static final int Option_CaptureAllCmdLists                  = 10;
    public static final int Option_DebugOutputMute                     = 11;
    public static final int Option_AllowUnsupportedVendorExtensions    = 12;
    public static final int Option_SoftMemoryLimit                     = 13;
    /**
     * Key codes for digits and letters equal their character codes, so Key_0 is '0' and Key_A is
     * 'A'.
     */
    public static final int Key_0         = 0x30;
    public static final int Key_1         = 0x31;
    public static final int Key_2         = 0x32;
    public static final int Key_3         = 0x33;
    public static final int Key_4         = 0x34;
    public static final int Key_5         = 0x35;
    public static final int Key_6         = 0x36;
    public static final int Key_7         = 0x37;
    public static final int Key_8         = 0x38;
    public static final int Key_9         = 0x39;
    public static final int Key_A         = 0x41;
    public static final int Key_B         = 0x42;
    public static final int Key_C         = 0x43;
    public static final int Key_D         = 0x44;
    public static final int Key_E         = 0x45;
    public static final int Key_F         = 0x46;
    public static final int Key_G         = 0x47;
    public static final int Key_H         = 0x48;
    public static final int Key_I         = 0x49;
    public static final int Key_J         = 0x4A;
    public static final int Key_K         = 0x4B;
    public static final int Key_L         = 0x4C;
    public static final int Key_M         = 0x4D;
    public static final int Key_N         = 0x4E;
    public static final int Key_O         = 0x4F;
    public static final int Key_P         = 0x50;
    public static final int Key_Q         = 0x51;
    public static final int Key_R         = 0x52;
    public static final int Key_S         = 0x53;
    public static final int Key_T         = 0x54;
    public static final int Key_U         = 0x55;
    public static final int Key_V         = 0x56;
    public static final int Key_W         = 0x57;
    public static final int Key_X         = 0x58;
    public static final int Key_Y         = 0x59;
    public static final int Key_Z         = 0x5A;
    /**
     * Keys that are not characters start at 0x100, above every character code above, so the two
     * ranges cannot collide; Key_Max is one past the last key.
     */
    public static final int Key_NonPrintable = 0x100;
    public static final int Key_Divide    = 0x101;
    public static final int Key_Multiply  = 0x102;
    public static final int Key_Subtract  = 0x103;
    public static final int Key_Plus      = 0x104;
    public static final int Key_F1        = 0x105;
    public static final int Key_F2        = 0x106;
    public static final int Key_F3        = 0x107;
    public static final int Key_F4        = 0x108;
    public static final int Key_F5        = 0x109;
    public static final int Key_F6        = 0x10A;
    public static final int Key_F7        = 0x10B;
    public static final int Key_F8        = 0x10C;
    public static final int Key_F9        = 0x10D;
    public static final int Key_F10       = 0x10E;
    public static final int Key_F11       = 0x10F;
    public static final int Key_F12       = 0x110;
    public static final int Key_Home      = 0x111;
    public static final int Key_End       = 0x112;
    public static final int Key_Insert    = 0x113;
    public static final int Key_Delete    = 0x114;
    public static final int Key_PageUp    = 0x115;
    public static final int Key_PageDn    = 0x116;
    public static final int Key_Backspace = 0x117;
    public static final int Key_Tab       = 0x118;
    public static final int Key_PrtScrn   = 0x119;
    public static final int Key_Pause     = 0x11A;
    public static final int Key_Max       = 0x11B;
    /**
     * Overlay flags are single bits that are combined with OR.
     */
    public static final int Overlay_Enabled   = 0x1;
    public static final int Overlay_FrameRate = 0x2;
    public static final int Overlay_FrameNumber = 0x4;
    public static final int Overlay_CaptureList = 0x8;
    /**
     * 0x1 | 0x2 | 0x4 | 0x8 = 0xF, so the default turns on all four flags above.
     */
    public static final int Overlay_Default = 0xF;
    /**
     * As a Java int this literal is -1, with all 32 bits set.
     */
    public static final int Overlay_All     = 0xFFFFFFFF;
    public static final int Overlay_None    = 0x0;
    /**
     * Encoded as major * 10000 + minor * 100 + patch, so version 1.4.2 gives 10000 + 400 + 2 =
     * 10402; these values go in the version argument of RENDERDOC_GetAPI.
     */
    public static final int API_Version_1_0_0 = 10000;
    public static final int API_Version_1_0_1 = 10001;
    public static final int API_Version_1_0_2 = 10002;
    public static final int API_Version_1_1_0 = 10100;
    public static final int API_Version_1_1_1 = 10101;
    public static final int API_Version_1_1_2 = 10102;
    public static final int API_Version_1_2_0 = 10200;
    public static final int API_Version_1_3_0 = 10300;
    public static final int API_Version_1_4_0 = 10400;
    public static final int API_Version_1_4_1 = 10401;
    public static final int API_Version_1_4_2 = 10402;
    public static final int API_Version_1_5_0 = 10500;
    /**
     * The version whose slot layout this class reads.
     */
    public static final int API_Version_1_6_0 = 10600;

    /**
     * Reads the function pointer stored index slots past address and wraps it as a proxy of the
     * given callback type; on a 64-bit JVM POINTER_SIZE is 8, so index 21 reads the pointer at
     * byte offset 168.
     */
    private static <T extends Callback> T loadCallback(Class<T> type, Pointer address, int index) {
        // The long cast makes the offset multiplication use 64-bit arithmetic.
        return (T) CallbackReference.getCallback(type, address.getPointer((long) index * Native.POINTER_SIZE));
    }

    /**
     * pointer must address a 1.6.0 API table; each final field must be assigned exactly once here,
     * with the slot index that matches its place in that table.
     */
    public RenderDoc_API_1_6_0(Pointer pointer) {
        // Each entry of the API table is a function pointer, in declaration order
        GetAPIVersion = loadCallback(GetAPIVersionCB.class, pointer, 0);
        SetCaptureOptionU32 = loadCallback(SetCaptureOptionU32CB.class, pointer, 1);
        SetCaptureOptionF32 = loadCallback(SetCaptureOptionF32CB.class, pointer, 2);
        GetCaptureOptionU32 = loadCallback(GetCaptureOptionU32CB.class, pointer, 3);
        GetCaptureOptionF32 = loadCallback(GetCaptureOptionF32CB.class, pointer, 4);
        // The two key setters share one signature but occupy the distinct slots 5 and 6.
        SetFocusToggleKeys = loadCallback(SetKeysCB.class, pointer, 5);
        SetCaptureKeys = loadCallback(SetKeysCB.class, pointer, 6);
        GetOverlayBits = loadCallback(GetOverlayBitsCB.class, pointer, 7);
        MaskOverlayBits = loadCallback(MaskOverlayBitsCB.class, pointer, 8);
        RemoveHooks = loadCallback(RemoveHooksCB.class, pointer, 9);
        UnloadCrashHandler = loadCallback(UnloadCrashHandlerCB.class, pointer, 10);
        SetCaptureFilePathTemplate = loadCallback(SetCaptureFilePathTemplateCB.class, pointer, 11);
        GetCaptureFilePathTemplate = loadCallback(GetCaptureFilePathTemplateCB.class, pointer, 12);
        GetNumCaptures = loadCallback(GetNumCapturesCB.class, pointer, 13);
        GetCapture = loadCallback(GetCaptureCB.class, pointer, 14);
        TriggerCapture = loadCallback(TriggerCaptureCB.class, pointer, 15);
        IsTargetControlConnected = loadCallback(IsTargetControlConnectedCB.class, pointer, 16);
        LaunchReplayUI = loadCallback(LaunchReplayUICB.class, pointer, 17);
        SetActiveWindow = loadCallback(SetActiveWindowCB.class, pointer, 18);
        StartFrameCapture = loadCallback(StartFrameCaptureCB.class, pointer, 19);
        IsFrameCapturing = loadCallback(IsFrameCapturingCB.class, pointer, 20);
        EndFrameCapture = loadCallback(EndFrameCaptureCB.class, pointer, 21);
        TriggerMultiFrameCapture = loadCallback(TriggerMultiFrameCaptureCB.class, pointer, 22);
        SetCaptureFileComments = loadCallback(SetCaptureFileCommentsCB.class, pointer, 23);
        DiscardFrameCapture = loadCallback(DiscardFrameCaptureCB.class, pointer, 24);
        ShowReplayUI = loadCallback(ShowReplayUICB.class, pointer, 25);
        // Slot 26 is the last entry read, so the table must hold at least 27 pointers.
        SetCaptureTitle = loadCallback(SetCaptureTitleCB.class, pointer, 26);
    }

}
