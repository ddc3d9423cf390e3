package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.windows.WinBase;

final class CommandLineBuffer {

    private static final int MAX_COMMAND_LINE_LENGTH = 32767;

    private static final long getCommandLineWProc;
    private static final long getCommandLineAProc;
    private static final boolean hasCommandLineProcs;

    private static ByteBuffer commandLineCopy;
    private static long commandLineAddress;
    private static int commandLineLength;

    static {
        long getCommandLineAProcLocal = 0L;
        long getCommandLineWProcLocal = 0L;
        boolean hasCommandLineProcsLocal = false;

        if (DesktopHelper.isWindows()) {
            try {
                long mh = WinBase.GetModuleHandle("kernel32");
                if (mh != 0L) {
                    getCommandLineAProcLocal = WinBase.GetProcAddress(mh, "GetCommandLineA");
                    getCommandLineWProcLocal = WinBase.GetProcAddress(mh, "GetCommandLineW");

                    hasCommandLineProcsLocal = getCommandLineAProcLocal != 0L && getCommandLineWProcLocal != 0L;
                }
            } catch (Throwable ignored) {}
        }

        getCommandLineAProc = getCommandLineAProcLocal;
        getCommandLineWProc = getCommandLineWProcLocal;
        hasCommandLineProcs = hasCommandLineProcsLocal;
    }

    private CommandLineBuffer() {
        throw new UnsupportedOperationException();
    }

    public static boolean isSupported() {
        return hasCommandLineProcs;
    }

    public static boolean isCommandLineCopied() {
        return commandLineCopy != null;
    }

    public static boolean copyCommandLine() {
        if (hasCommandLineProcs && commandLineCopy == null) {
            commandLineAddress = JNI.callP(getCommandLineAProc);
            if (commandLineAddress == 0L) {
                return false;
            } else {
                int i = 0;

                while (i < MAX_COMMAND_LINE_LENGTH && MemoryUtil.memGetByte(commandLineAddress + i) != '\u0000') {
                    i++;
                }

                commandLineLength = i + 1;
                commandLineCopy = MemoryUtil.memAlloc(commandLineLength);
                MemoryUtil.memCopy(commandLineAddress, MemoryUtil.memAddress(commandLineCopy), commandLineLength);
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean blankCommandLine() {
        if (commandLineCopy == null) {
            return false;
        } else {
            MemoryUtil.memPutByte(commandLineAddress, (byte) 0);
            return true;
        }
    }

    public static boolean restoreCommandLine() {
        if (commandLineCopy == null) {
            return false;
        } else {
            MemoryUtil.memCopy(MemoryUtil.memAddress(commandLineCopy), commandLineAddress, commandLineLength);
            MemoryUtil.memFree(commandLineCopy);

            commandLineCopy = null;
            commandLineAddress = 0L;
            commandLineLength = 0;
            return true;
        }
    }
}
