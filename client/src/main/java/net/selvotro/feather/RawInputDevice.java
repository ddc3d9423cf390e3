/*
 * Registers or removes one raw input device by filling a shared 16-byte native struct and passing
 * it to User322.registerRawInputDevices. The four preset devices differ only in usage and flags.
 * mouse and keyboard pick the flagged variants when Win32Input.defaultMode is NOLEGACY.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryUtil;

public class RawInputDevice {

    public static final RawInputDevice MOUSE = new RawInputDevice((short) 0x02, 0);
    public static final RawInputDevice MOUSE_NO_LEGACY = new RawInputDevice((short) 0x02, 0x00000010 | 0x00000020);

    public static final RawInputDevice KEYBOARD = new RawInputDevice((short) 0x06, 0);
    public static final RawInputDevice KEYBOARD_NO_LEGACY = new RawInputDevice((short) 0x06, 0x00000010 | 0x00000020);

    private static final int BUFFER_SIZE = 16;
    /**
     * One native buffer is shared by every instance, and each call rewrites all 16 bytes before
     * submitting.
     */
    private static final java.nio.ByteBuffer buffer = org.lwjgl.BufferUtils.createByteBuffer(BUFFER_SIZE);

    private final short usage;
    private final int flags;

    private RawInputDevice(short usage, int flags) {
        this.usage = usage;
        this.flags = flags;
    }

    public void register(long hwndTarget) {
        writeDeviceStruct(hwndTarget, this.flags);
        submitDevices();
    }

    public void unregister() {
        // 1 = RIDEV_REMOVE
        writeDeviceStruct(0L, 1);
        submitDevices();
    }

    private void writeDeviceStruct(long hwndTarget, int flagValue) {
        // Layout: two shorts at offsets 0 and 2, the flags as an int at 4 and the target handle as
        // a long at 8, which fills the buffer exactly.
        buffer.putShort(0, (short) 0x01);
        buffer.putShort(2, this.usage);
        buffer.putInt(4, flagValue);
        buffer.putLong(8, hwndTarget);
    }

    private static void submitDevices() {
        // Submits one struct of BUFFER_SIZE bytes and throws if the call reports failure.
        if (!User322.registerRawInputDevices(org.lwjgl.system.MemoryUtil.memAddress(buffer), 1, BUFFER_SIZE)) {
            throw new RuntimeException("Failed to register raw input device");
        }
    }

    public static RawInputDevice mouse() {
        return Win32Input.defaultMode == Win32Input.InputMode.NOLEGACY ? MOUSE_NO_LEGACY : MOUSE;
    }

    public static RawInputDevice keyboard() {
        return Win32Input.defaultMode == Win32Input.InputMode.NOLEGACY ? KEYBOARD_NO_LEGACY : KEYBOARD;
    }
}
