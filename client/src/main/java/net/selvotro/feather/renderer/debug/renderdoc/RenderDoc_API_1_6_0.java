/*
 * Mirrors the RenderDoc 1.6.0 in-application API in Java. The constructor receives the address of
 * the native function table returned by RENDERDOC_GetAPI and turns each slot into a typed JNA
 * Callback field, while the static constants carry the option, key and overlay codes those
 * functions take. fp computes each slot's byte offset from its index and the pointer size, so the
 * constructor's index order has to match the native table layout exactly. RenderDoc calls these
 * fields directly and keeps one instance in its shared volatile reference.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public final class RenderDoc_API_1_6_0 {

    /* ------------------------------------------------------------------
     *  Callback fields – assigned once
     * ------------------------------------------------------------------ */
    public final GetAPIVersionCB GetAPIVersion;
    /**
     * Option setters take a capture-option code from the Option_ constants below; the U32 and F32
     * variants differ only in the type of the value.
     */
    public final SetCaptureOptionU32CB SetCaptureOptionU32;
    public final SetCaptureOptionF32CB SetCaptureOptionF32;
    public final GetCaptureOptionU32CB GetCaptureOptionU32;
    public final GetCaptureOptionF32CB GetCaptureOptionF32;
    /**
     * The focus-toggle keys and the capture keys share one signature, so one callback type serves
     * both slots.
     */
    public final SetKeysCB SetFocusToggleKeys;
    public final SetKeysCB SetCaptureKeys;
    public final GetOverlayBitsCB GetOverlayBits;
    public final MaskOverlayBitsCB MaskOverlayBits;
    /**
     * RenderDoc.removeHooks drops its reference to this object before calling RemoveHooks.
     */
    public final RemoveHooksCB RemoveHooks;
    public final UnloadCrashHandlerCB UnloadCrashHandler;
    public final SetCaptureFilePathTemplateCB SetCaptureFilePathTemplate;
    public final GetCaptureFilePathTemplateCB GetCaptureFilePathTemplate;
    public final GetNumCapturesCB GetNumCaptures;
    public final GetCaptureCB GetCapture;
    public final TriggerCaptureCB TriggerCapture;
    public final IsTargetControlConnectedCB IsTargetControlConnected;
    public final LaunchReplayUICB LaunchReplayUI;
    public final SetActiveWindowCB SetActiveWindow;
    /**
     * StartFrameCapture and EndFrameCapture bracket a manual capture; RenderDoc passes null for
     * both the device and the window argument.
     */
    public final StartFrameCaptureCB StartFrameCapture;
    public final IsFrameCapturingCB IsFrameCapturing;
    public final EndFrameCaptureCB EndFrameCapture;
    public final TriggerMultiFrameCaptureCB TriggerMultiFrameCapture;
    public final SetCaptureFileCommentsCB SetCaptureFileComments;
    public final DiscardFrameCaptureCB DiscardFrameCapture;
    public final ShowReplayUICB ShowReplayUI;
    public final SetCaptureTitleCB SetCaptureTitle;

    /* ------------------------------------------------------------------
     *  Enumerations (1-to-1 with original headers)
     * ------------------------------------------------------------------ */
    public static final int /* RENDERDOC_CaptureOption */
            Option_AllowVSync = 0,
            Option_AllowFullscreen = 1,
            Option_APIValidation = 2,
            Option_CaptureCallstacks = 3,
            Option_CaptureCallstacksOnlyDraws = 4,
            Option_DelayForDebugger = 5,
            Option_VerifyBufferAccess = 6,
            Option_HookIntoChildren = 7,
            Option_RefAllResources = 8,
            Option_SaveAllInitials = 9,
            Option_CaptureAllCmdLists = 10,
            Option_DebugOutputMute = 11,
            Option_AllowUnsupportedVendorExtensions = 12,
            Option_SoftMemoryLimit = 13;

    /**
     * Capture-key codes that RenderDoc.setCaptureKeys writes into its native int array; letters
     * and digits sit below 0x100, and the named keys run from 0x100 upward.
     */
    public static final int
            /* RENDERDOC_InputButton */
            Key_0 = 0x30,
            Key_1 = 0x31,
            Key_2 = 0x32,
            Key_3 = 0x33,
            Key_4 = 0x34,
            Key_5 = 0x35,
            Key_6 = 0x36,
            Key_7 = 0x37,
            Key_8 = 0x38,
            Key_9 = 0x39,
            Key_A = 0x41,
            Key_B = 0x42,
            Key_C = 0x43,
            Key_D = 0x44,
            Key_E = 0x45,
            Key_F = 0x46,
            Key_G = 0x47,
            Key_H = 0x48,
            Key_I = 0x49,
            Key_J = 0x4A,
            Key_K = 0x4B,
            Key_L = 0x4C,
            Key_M = 0x4D,
            Key_N = 0x4E,
            Key_O = 0x4F,
            Key_P = 0x50,
            Key_Q = 0x51,
            Key_R = 0x52,
            Key_S = 0x53,
            Key_T = 0x54,
            Key_U = 0x55,
            Key_V = 0x56,
            Key_W = 0x57,
            Key_X = 0x58,
            Key_Y = 0x59,
            Key_Z = 0x5A,
            Key_NonPrintable = 0x100,
            Key_Divide = 0x101,
            Key_Multiply = 0x102,
            Key_Subtract = 0x103,
            Key_Plus = 0x104,
            Key_F1 = 0x105,
            Key_F2 = 0x106,
            Key_F3 = 0x107,
            Key_F4 = 0x108,
            Key_F5 = 0x109,
            Key_F6 = 0x10A,
            Key_F7 = 0x10B,
            Key_F8 = 0x10C,
            Key_F9 = 0x10D,
            Key_F10 = 0x10E,
            Key_F11 = 0x10F,
            Key_F12 = 0x110,
            Key_Home = 0x111,
            Key_End = 0x112,
            Key_Insert = 0x113,
            Key_Delete = 0x114,
            Key_PageUp = 0x115,
            Key_PageDn = 0x116,
            Key_Backspace = 0x117,
            Key_Tab = 0x118,
            Key_PrtScrn = 0x119,
            Key_Pause = 0x11A,
            Key_Max = 0x11B;

    /**
     * Bit flags are combined with | and applied through MaskOverlayBits. Overlay_Default is
     * 0x1|0x2|0x4|0x8 = 0xF. Overlay_All, 0xFFFFFFFF, is -1 as a Java int, the same value
     * enableOverlayMask uses as its AND mask.
     */
    public static final int /* RENDERDOC_OverlayBits */
            Overlay_Enabled = 0x1, Overlay_FrameRate = 0x2, Overlay_FrameNumber = 0x4,
            Overlay_CaptureList = 0x8, Overlay_Default = (Overlay_Enabled | Overlay_FrameRate | Overlay_FrameNumber | Overlay_CaptureList),
            Overlay_All = 0xFFFFFFFF, Overlay_None  = 0x0;

    /* API versions – kept only for reference; JNA does not care */
    public static final int API_Version_1_0_0 = 10000,
            API_Version_1_0_1 = 10001,
            API_Version_1_0_2 = 10002,
            API_Version_1_1_0 = 10100,
            API_Version_1_1_1 = 10101,
            API_Version_1_1_2 = 10102,
            API_Version_1_2_0 = 10200,
            API_Version_1_3_0 = 10300,
            API_Version_1_4_0 = 10400,
            API_Version_1_4_1 = 10401,
            API_Version_1_4_2 = 10402,
            API_Version_1_5_0 = 10500,
            API_Version_1_6_0 = 10600;

    /* ------------------------------------------------------------------
     *  Construction – read the function table
     * ------------------------------------------------------------------ */
    public RenderDoc_API_1_6_0(final Pointer struct) {
        // Each index is the slot's position in the native table, counted in pointers from its
        // start; reordering these lines or skipping a slot would bind a field to the wrong native
        // function.
        GetAPIVersion = fp(GetAPIVersionCB.class, struct, 0 /* index in field list */);
        SetCaptureOptionU32 = fp(SetCaptureOptionU32CB.class, struct, 1);
        SetCaptureOptionF32 = fp(SetCaptureOptionF32CB.class, struct, 2);
        GetCaptureOptionU32 = fp(GetCaptureOptionU32CB.class, struct, 3);
        GetCaptureOptionF32 = fp(GetCaptureOptionF32CB.class, struct, 4);

        SetFocusToggleKeys = fp(SetKeysCB.class, struct, 5);
        // Slot 6 is the one RenderDoc.setCaptureKeys calls; tryLoad uses it to bind F12.
        SetCaptureKeys = fp(SetKeysCB.class, struct, 6);

        GetOverlayBits = fp(GetOverlayBitsCB.class, struct, 7);
        MaskOverlayBits = fp(MaskOverlayBitsCB.class, struct, 8);

        RemoveHooks = fp(RemoveHooksCB.class, struct, 9);
        UnloadCrashHandler = fp(UnloadCrashHandlerCB.class, struct, 10);

        // Slot 11 receives the WishFlags template during load and the per-scope paths from
        // RenderDocCaptureScope later.
        SetCaptureFilePathTemplate = fp(SetCaptureFilePathTemplateCB.class, struct, 11);
        GetCaptureFilePathTemplate = fp(GetCaptureFilePathTemplateCB.class, struct, 12);

        GetNumCaptures = fp(GetNumCapturesCB.class, struct, 13);
        GetCapture = fp(GetCaptureCB.class, struct, 14);

        TriggerCapture = fp(TriggerCaptureCB.class, struct, 15);

        IsTargetControlConnected = fp(IsTargetControlConnectedCB.class, struct, 16);
        LaunchReplayUI = fp(LaunchReplayUICB.class, struct, 17);

        SetActiveWindow = fp(SetActiveWindowCB.class, struct, 18);

        // Slots 19 to 21 hold, in order, the start, the is-capturing query and the end of a frame
        // capture.
        StartFrameCapture = fp(StartFrameCaptureCB.class, struct, 19);
        IsFrameCapturing = fp(IsFrameCapturingCB.class, struct, 20);
        EndFrameCapture = fp(EndFrameCaptureCB.class, struct, 21);

        TriggerMultiFrameCapture = fp(TriggerMultiFrameCaptureCB.class, struct, 22);

        SetCaptureFileComments = fp(SetCaptureFileCommentsCB.class, struct, 23);

        DiscardFrameCapture = fp(DiscardFrameCaptureCB.class, struct, 24);

        ShowReplayUI = fp(ShowReplayUICB.class, struct, 25);
        // Slots 0 through 26 are read, so the table behind struct must hold at least 27 pointers.
        SetCaptureTitle = fp(SetCaptureTitleCB.class, struct, 26);
    }

    /*  Utility: read a function pointer and wrap it into the given callback class */
    private static <T extends Callback> T fp(
            final Class<T> type, final Pointer base, final int index) {
        // The index is cast to long before multiplying, so the offset is computed in long. With
        // 8-byte pointers, slot 8 (MaskOverlayBits) lies at byte 64; with 4-byte pointers it lies
        // at byte 32.
        final long off = (long) index * Native.POINTER_SIZE;
        // Reads the function address stored in that slot; getCallback wraps it in a proxy of the
        // requested interface whose invoke calls that address.
        final Pointer fn = base.getPointer(off);
        //noinspection unchecked
        return (T) CallbackReference.getCallback(type, fn);
    }

    /* ================================================================== */
    /*                          Callback interfaces                        */
    /* ================================================================== */

    public interface GetAPIVersionCB extends Callback {
        /**
         * The library writes each version part into its own reference; RenderDoc reads them only
         * for logging.
         */
        void invoke(IntByReference major, IntByReference minor, IntByReference patch);
    }

    public interface SetCaptureOptionU32CB extends Callback {
        /**
         * Both the option and the value pass as 32-bit ints; RenderDoc sends booleans as 1 or 0
         * and ignores the returned int.
         */
        int invoke(int option, int value);
    }

    public interface SetCaptureOptionF32CB extends Callback {
        int invoke(int option, float value);
    }

    public interface GetCaptureOptionU32CB extends Callback {
        int invoke(int option);
    }

    public interface GetCaptureOptionF32CB extends Callback {
        float invoke(int option);
    }

    public interface SetKeysCB extends Callback {
        /**
         * keys points to numKeys consecutive 32-bit key codes; RenderDoc passes null with 0 to
         * clear them.
         */
        void invoke(Pointer keys, int numKeys);
    }

    public interface GetOverlayBitsCB extends Callback {
        int invoke();
    }

    public interface MaskOverlayBitsCB extends Callback {
        /**
         * Applied as AND then OR: andMask -1 with orMask 0x6 sets bits 0x2 and 0x4, while andMask
         * ~0x1 with orMask 0 clears bit 0x1.
         */
        void invoke(int andMask, int orMask);
    }

    public interface RemoveHooksCB extends Callback {
        void invoke();
    }

    public interface UnloadCrashHandlerCB extends Callback {
        void invoke();
    }

    public interface SetCaptureFilePathTemplateCB extends Callback {
        /**
         * JNA converts the Java String into a native string for the duration of the call.
         */
        void invoke(String pathTemplate);
    }

    public interface GetCaptureFilePathTemplateCB extends Callback {
        Pointer invoke(Pointer buffer, int maxLen);
    }

    public interface GetNumCapturesCB extends Callback {
        int invoke();
    }

    public interface GetCaptureCB extends Callback {
        int invoke(
                int index, Pointer outFilename, IntByReference filenameLen, LongByReference timestamp);
    }

    public interface TriggerCaptureCB extends Callback {
        void invoke();
    }

    public interface IsTargetControlConnectedCB extends Callback {
        int invoke();
    }

    public interface LaunchReplayUICB extends Callback {
        /**
         * connectTargetControl is passed as an int flag; RenderDoc.showReplay passes 1 together
         * with a null command line.
         */
        int invoke(int connectTargetControl, String cmdLine);
    }

    public interface SetActiveWindowCB extends Callback {
        void invoke(Pointer device, Pointer wndHandle);
    }

    public interface StartFrameCaptureCB extends Callback {
        /**
         * Returns nothing, which is why RenderDoc.startCapture cannot tell whether a capture
         * actually began.
         */
        void invoke(Pointer device, Pointer wndHandle);
    }

    public interface IsFrameCapturingCB extends Callback {
        int invoke();
    }

    public interface EndFrameCaptureCB extends Callback {
        /**
         * Returns an int status; RenderDoc.endCapture treats only 1 as success.
         */
        int invoke(Pointer device, Pointer wndHandle);
    }

    public interface TriggerMultiFrameCaptureCB extends Callback {
        void invoke(int numFrames);
    }

    public interface SetCaptureFileCommentsCB extends Callback {
        void invoke(String filePath, String comments);
    }

    public interface DiscardFrameCaptureCB extends Callback {
        int invoke(Pointer device, Pointer wndHandle);
    }

    public interface ShowReplayUICB extends Callback {
        int invoke();
    }

    public interface SetCaptureTitleCB extends Callback {
        void invoke(String title);
    }
}
