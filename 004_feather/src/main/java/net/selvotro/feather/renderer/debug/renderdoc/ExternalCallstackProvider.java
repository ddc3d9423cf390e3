/*
 * Serves Java call stacks of registered threads to an outside process through a named Windows
 * shared-memory block and two named semaphores. initialize creates the 64 KiB mapping, writes the
 * header and version metadata, creates both semaphores, then starts a daemon listener thread. The
 * outside process puts a native thread ID at offset 8 and releases the request semaphore. The
 * listener finds that ID in the map filled by registerCurrentThread, writes the filtered frames
 * from offset 32, sets the ready flag and releases the response semaphore. shutdown stops the
 * listener, and cleanup closes all four native resources and clears the map.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.BuildChannel;
import net.selvotro.feather.BuildInfo;
import net.selvotro.feather.DevLog;

import org.apache.logging.log4j.Logger;

public class ExternalCallstackProvider {

    private static final Logger LOGGER = DevLog.getLogger("ExternalCallstackProvider");

    /**
     * Written at offset 0 so the reader can recognise the block; VERSION at offset 4 tells it
     * which layout follows.
     */
    private static final int MAGIC = 0xFEA7CAFF;
    private static final int VERSION = 1;
    /**
     * 64 KiB, that is 65536 bytes. This is both the mapping size and the limit that
     * writeCallstackToShm keeps frame text under.
     */
    private static final int SHM_SIZE = 64 * 1024;

    /**
     * Header layout in bytes: magic int 0–3, version int 4–7, requested native thread ID as a long
     * 8–15, ready flag int 16–19, frame count int 20–23, version metadata from 24, then
     * NUL-terminated frame strings from 32 up to SHM_SIZE.
     */
    private static final int OFFSET_MAGIC = 0;
    private static final int OFFSET_VERSION = 4;
    private static final int OFFSET_REQUEST_THREAD_ID = 8;
    private static final int OFFSET_RESPONSE_READY = 16;
    private static final int OFFSET_CALLSTACK_LEN = 20;
    /**
     * writeVersionMetadata also puts the channel byte at offset 28, just after the hash.
     */
    private static final int OFFSET_RESERVED = 24;  // git_ref_hash: 4 bytes
    private static final int OFFSET_CALLSTACK_DATA = 32;

    /**
     * The Local\\ prefix puts these kernel objects in the current session's namespace. The outside
     * process must open them under the same three names, which the getters below expose.
     */
    public static final String SHM_NAME = "Local\\feather_callstack_shm";
    public static final String REQUEST_SEM_NAME = "Local\\feather_rdoc_request";
    public static final String RESPONSE_SEM_NAME = "Local\\feather_rdoc_response";

    /**
     * These are the WaitForSingleObject results that listenerLoop tells apart; any other result
     * matches none of its branches, and the loop simply waits again.
     */
    private static final int WAIT_OBJECT_0 = 0;
    private static final int WAIT_TIMEOUT = 258;
    private static final int WAIT_FAILED = 0xFFFFFFFF;

    /**
     * Extra kernel32 bindings used for the semaphores and the thread ID; CreateSemaphoreW takes
     * its name as a WString, a UTF-16 string.
     */
    public interface Kernel32Ex extends StdCallLibrary {
        Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class, W32APIOptions.DEFAULT_OPTIONS);

        WinNT.HANDLE CreateSemaphoreW(WinBase.SECURITY_ATTRIBUTES lpSemaphoreAttributes,
                                      int lInitialCount,
                                      int lMaximumCount,
                                      WString lpName);

        boolean ReleaseSemaphore(WinNT.HANDLE hSemaphore,
                                 int lReleaseCount,
                                 IntByReference lpPreviousCount);

        int WaitForSingleObject(WinNT.HANDLE hHandle, int dwMilliseconds);

        /**
         * Returns the native ID as a signed int; getNativeThreadId widens it to an unsigned long.
         */
        int GetCurrentThreadId();
    }

    /**
     * Volatile because the listener thread reads these while shutdown or cleanup on another thread
     * sets them to null. Readers copy a field to a local once and test that copy.
     */
    private volatile WinNT.HANDLE shmHandle;
    private volatile Pointer shmPointer;
    private volatile WinNT.HANDLE requestSemaphore;
    private volatile WinNT.HANDLE responseSemaphore;
    private volatile Thread listenerThread;
    /**
     * running gates the listener loop and thread registration; initialized lets only the first
     * initialize call do the setup.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Keys are unsigned native thread IDs, matching the long the outside process writes at offset
     * 8; values are the Java threads whose stacks are sampled.
     */
    private final Map<Long, Thread> nativeThreadMap = new ConcurrentHashMap<>();

    /**
     * Counted in timed-out listener waits: 200 waits of 50 ms each add up to about 10 seconds of
     * idle time between sweeps.
     */
    private static final int DEAD_THREAD_CLEANUP_INTERVAL = 200;

    /**
     * Channel codes, written as one byte at offset 28.
     */
    private static final byte CHANNEL_UNKNOWN = 0;
    private static final byte CHANNEL_RELEASE = 1;
    private static final byte CHANNEL_BETA = 2;
    private static final byte CHANNEL_DEV = 3;

    private static final int MAX_FRAMES = 32;

    /**
     * How long shutdown waits for the listener to exit before it closes the handles anyway.
     */
    private static final long SHUTDOWN_TIMEOUT_MS = 3000;

    /**
     * Holder idiom: INSTANCE is created once, when Holder is first used, which getInstance does.
     */
    static final class Holder {
        private Holder() {
        }

        static final ExternalCallstackProvider INSTANCE = new ExternalCallstackProvider();
    }

    public static ExternalCallstackProvider getInstance() {
        return Holder.INSTANCE;
    }

    ExternalCallstackProvider() {
    }

    /**
     * Returns whether the provider is running. Concurrent or later callers get running, which is
     * still false while setup is under way. A failed setup leaves initialized true and running
     * false, so later calls return false without retrying.
     */
    public boolean initialize() {
        if (this.initialized.get()) {
            return this.running.get();
        }
        // The get above is only a fast path; compareAndSet decides which of two racing callers
        // performs the setup.
        if (!this.initialized.compareAndSet(false, true)) {
            return this.running.get();
        }

        try {
            // Passing INVALID_HANDLE_VALUE as the file handle gives a mapping backed by the paging
            // file; the size is high word 0 and low word SHM_SIZE. If a mapping with this name
            // already exists, Windows opens that one instead.
            this.shmHandle = Kernel32.INSTANCE.CreateFileMapping(
                WinBase.INVALID_HANDLE_VALUE,
                null,
                WinNT.PAGE_READWRITE,
                0,
                SHM_SIZE,
                SHM_NAME
            );

            // On this and each later failure, cleanup releases whatever was already created before
            // returning false.
            if (this.shmHandle == null || WinNT.INVALID_HANDLE_VALUE.equals(this.shmHandle)) {
                int error = Kernel32.INSTANCE.GetLastError();
                LOGGER.error("Failed to create shared memory, error code: {}", error);
                Assertions.fail("Failed to create shared memory for RenderDoc IPC");
                this.cleanup();
                return false;
            }

            this.shmPointer = Kernel32.INSTANCE.MapViewOfFile(
                this.shmHandle,
                WinNT.FILE_MAP_READ | WinNT.FILE_MAP_WRITE,
                0, 0,
                SHM_SIZE
            );

            if (this.shmPointer == null) {
                int error = Kernel32.INSTANCE.GetLastError();
                LOGGER.error("Failed to map shared memory, error code: {}", error);
                Assertions.fail("Failed to map shared memory for RenderDoc IPC");
                this.cleanup();
                return false;
            }

            // The header is filled before the semaphores exist and before the listener starts. The
            // thread ID, ready flag and frame count start at zero.
            this.shmPointer.setInt(OFFSET_MAGIC, MAGIC);
            this.shmPointer.setInt(OFFSET_VERSION, VERSION);
            this.shmPointer.setLong(OFFSET_REQUEST_THREAD_ID, 0);
            this.shmPointer.setInt(OFFSET_RESPONSE_READY, 0);
            this.shmPointer.setInt(OFFSET_CALLSTACK_LEN, 0);

            writeVersionMetadata(this.shmPointer);

            // Initial count 0 and maximum 1: a wait blocks until the other side releases, and a
            // release while the count is already 1 fails rather than queueing.
            this.requestSemaphore = Kernel32Ex.INSTANCE.CreateSemaphoreW(
                null, 0, 1, new WString(REQUEST_SEM_NAME)
            );

            if (this.requestSemaphore == null) {
                int error = Kernel32.INSTANCE.GetLastError();
                LOGGER.error("Failed to create request semaphore, error code: {}", error);
                Assertions.fail("Failed to create request semaphore for RenderDoc IPC");
                this.cleanup();
                return false;
            }

            this.responseSemaphore = Kernel32Ex.INSTANCE.CreateSemaphoreW(
                null, 0, 1, new WString(RESPONSE_SEM_NAME)
            );

            if (this.responseSemaphore == null) {
                int error = Kernel32.INSTANCE.GetLastError();
                LOGGER.error("Failed to create response semaphore, error code: {}", error);
                Assertions.fail("Failed to create response semaphore for RenderDoc IPC");
                this.cleanup();
                return false;
            }

            // Set before the thread starts, because listenerLoop exits at once if it reads false.
            this.running.set(true);
            this.listenerThread = new Thread(this::listenerLoop, "Feather-RenderDocCallstack");
            // Daemon, so it never keeps the JVM alive; maximum priority, so it answers a waiting
            // reader promptly.
            this.listenerThread.setDaemon(true);
            this.listenerThread.setPriority(Thread.MAX_PRIORITY);
            this.listenerThread.start();

            LOGGER.info("ExternalCallstackProvider initialized");
            LOGGER.info("  Shared memory: {}", SHM_NAME);
            LOGGER.info("  Request semaphore: {}", REQUEST_SEM_NAME);
            LOGGER.info("  Response semaphore: {}", RESPONSE_SEM_NAME);
            LOGGER.info("  IMPORTANT: Call registerCurrentThread() from the render thread!");

            return true;

        } catch (Exception e) {
            LOGGER.error("Failed to initialize ExternalCallstackProvider", e);
            Assertions.fail("Exception during ExternalCallstackProvider initialization: " + e.getMessage());
            this.cleanup();
            return false;
        }
    }

    /**
     * Must be called on the thread to be sampled, because it stores Thread.currentThread under the
     * caller's native ID. Registering again from the same thread replaces the entry.
     */
    public void registerCurrentThread() {
        if (!this.running.get()) {
            LOGGER.warn("Cannot register thread - provider not running");
            return;
        }

        Thread thread = Thread.currentThread();
        long nativeThreadId = this.getNativeThreadId();
        if (nativeThreadId == 0) {
            LOGGER.warn("Failed to get native thread ID for thread '{}'", thread.getName());
            Assertions.fail("Failed to get native thread ID");
            return;
        }

        this.nativeThreadMap.put(nativeThreadId, thread);
        LOGGER.info("Registered thread '{}' with native ID 0x{}",
            thread.getName(), Long.toHexString(nativeThreadId));
    }

    /**
     * Works whether or not the provider is running, and removes only the calling thread's own
     * entry.
     */
    public void unregisterCurrentThread() {
        long nativeThreadId = this.getNativeThreadId();
        if (nativeThreadId != 0) {
            Thread removed = this.nativeThreadMap.remove(nativeThreadId);
            if (removed != null) {
                LOGGER.info("Unregistered thread '{}' with native ID 0x{}",
                    removed.getName(), Long.toHexString(nativeThreadId));
            }
        }
    }

    private long getNativeThreadId() {
        try {
            // The mask reads the int as unsigned, e.g. -2 becomes 4294967294, so the key matches
            // the 8-byte ID read from offset 8. Callers treat 0 as failure.
            return Kernel32Ex.INSTANCE.GetCurrentThreadId() & 0xFFFFFFFFL;
        } catch (Exception e) {
            LOGGER.warn("Failed to get native thread ID", e);
            return 0;
        }
    }

    /**
     * Waits in 50 ms slices rather than forever, so a cleared running flag or a nulled semaphore
     * ends the loop within one slice.
     */
    private void listenerLoop() {
        LOGGER.info("Callstack listener started, waiting for RenderDoc requests...");
        int cleanupCounter = 0;

        while (this.running.get()) {
            // Copied once per pass; cleanup nulls this field, which ends the loop here.
            WinNT.HANDLE semaphore = this.requestSemaphore;
            if (semaphore == null) {
                break;
            }

            int waitResult = Kernel32Ex.INSTANCE.WaitForSingleObject(
                semaphore, 50
            );

            if (waitResult == WAIT_OBJECT_0) {
                this.handleCallstackRequest();
            } else if (waitResult == WAIT_TIMEOUT) {
                // The counter advances only on timeouts, so a sweep follows every 200 idle waits
                // however many requests came between them.
                cleanupCounter++;
                if (cleanupCounter >= DEAD_THREAD_CLEANUP_INTERVAL) {
                    cleanupCounter = 0;
                    this.cleanupDeadThreads();
                }
            } else if (waitResult == WAIT_FAILED) {
                // The 100 ms sleep keeps a lasting wait failure from spinning. An interrupt during
                // it restores the interrupt flag and ends the loop.
                int error = Kernel32.INSTANCE.GetLastError();
                LOGGER.warn("WaitForSingleObject failed, error code: {}", error);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        LOGGER.info("Callstack listener stopped");
    }

    private void cleanupDeadThreads() {
        // Drops entries whose thread has ended. It runs on the listener while other threads may
        // register, which ConcurrentHashMap permits.
        this.nativeThreadMap.entrySet().removeIf(entry -> {
            Thread thread = entry.getValue();
            if (thread == null || !thread.isAlive()) {
                LOGGER.debug("Removing dead thread from map: native ID 0x{}",
                    Long.toHexString(entry.getKey()));
                return true;
            }
            return false;
        });
    }

    /**
     * Every path releases the response semaphore, after a full stack or through
     * writeEmptyResponse, except when the mapping is already gone or the fallback itself throws.
     */
    private void handleCallstackRequest() {
        Pointer ptr = this.shmPointer;
        if (ptr == null) {
            return;
        }

        try {
            // Clears the flag first, so a 1 left from the previous answer is not taken for this
            // one.
            ptr.setInt(OFFSET_RESPONSE_READY, 0);

            long nativeThreadId = ptr.getLong(OFFSET_REQUEST_THREAD_ID);

            // ID 0, or an ID nobody registered, gets an empty answer with frame count 0.
            if (nativeThreadId == 0) {
                this.writeEmptyResponse(ptr);
                return;
            }

            Thread targetThread = this.nativeThreadMap.get(nativeThreadId);

            if (targetThread == null) {
                this.writeEmptyResponse(ptr);
                return;
            }

            // A thread that has ended is removed at once instead of waiting for the periodic
            // sweep.
            if (!targetThread.isAlive()) {
                this.nativeThreadMap.remove(nativeThreadId);
                this.writeEmptyResponse(ptr);
                return;
            }

            // Samples the other thread's stack without pausing it; an empty array simply writes
            // count 0.
            StackTraceElement[] trace = targetThread.getStackTrace();
            this.writeCallstackToShm(ptr, trace);

            // Set only after the frames and count are written, so a reader that sees 1 finds a
            // finished answer.
            ptr.setInt(OFFSET_RESPONSE_READY, 1);
            this.signalResponseSemaphore();

        } catch (Exception e) {
            LOGGER.error("Error handling callstack request", e);
            try {
                this.writeEmptyResponse(ptr);
            } catch (Exception e2) {
                LOGGER.error("Failed to write error response", e2);
            }
        }
    }

    private void signalResponseSemaphore() {
        WinNT.HANDLE semaphore = this.responseSemaphore;
        if (semaphore == null) {
            return;
        }

        // Release count 1 against a maximum of 1: if the reader never consumed the previous
        // signal, this call fails, and that is logged.
        boolean released = Kernel32Ex.INSTANCE.ReleaseSemaphore(
            semaphore, 1, null
        );

        if (!released) {
            int error = Kernel32.INSTANCE.GetLastError();
            LOGGER.error("ReleaseSemaphore failed (error {}), RenderDoc will timeout", error);
        }
    }

    /**
     * Frame count 0 with ready flag 1 is the empty answer; frame bytes left after offset 32 from
     * an earlier answer are not cleared.
     */
    private void writeEmptyResponse(Pointer ptr) {
        if (ptr == null) {
            return;
        }
        ptr.setInt(OFFSET_CALLSTACK_LEN, 0);
        ptr.setInt(OFFSET_RESPONSE_READY, 1);
        this.signalResponseSemaphore();
    }

    /**
     * Writes a 32-bit commit hash at offset 24 and a channel byte at 28. The hex string is parsed
     * as a long and cast to int, keeping its low 32 bits. An unparsable string leaves the hash at
     * 0, and only a non-zero hash is logged.
     */
    private void writeVersionMetadata(Pointer ptr) {
        try {
            int gitRefHash = 0;
            String commitHash = "b4fee7ed";
            if (commitHash != null && !commitHash.equals("00000000")) {
                try {
                    long hashLong = Long.parseLong(commitHash, 16);
                    gitRefHash = (int) hashLong;
                } catch (NumberFormatException e) {
                    LOGGER.warn("Failed to parse git ref '{}': {}", commitHash, e.getMessage());
                }
            }

            // Any channel other than the three named gives CHANNEL_UNKNOWN (0).
            byte channelByte = CHANNEL_UNKNOWN;
            BuildChannel.Type channel = BuildInfo.channel;
            if (channel == BuildChannel.Type.RELEASE) {
                channelByte = CHANNEL_RELEASE;
            } else if (channel == BuildChannel.Type.BETA) {
                channelByte = CHANNEL_BETA;
            } else if (channel == BuildChannel.Type.DEVELOPMENT) {
                channelByte = CHANNEL_DEV;
            }

            ptr.setInt(OFFSET_RESERVED, gitRefHash);
            ptr.setByte(OFFSET_RESERVED + 4, channelByte);

            if (gitRefHash != 0) {
                LOGGER.info("Version metadata written: channel={} ({}), commitHash={}", channel, channelByte, commitHash);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to write version metadata to shared memory", e);
        }
    }

    /**
     * Each kept frame is written as UTF-8 'class.method:line' plus a NUL byte, packed back to back
     * from offset 32. For example, a 10-byte frame at 32 fills bytes 32–41, its NUL goes at 42,
     * and the next frame starts at 43. Line numbers come from StackTraceElement, which gives -2
     * for native methods and a negative value when the line is unknown.
     */
    private void writeCallstackToShm(Pointer ptr, StackTraceElement[] stack) {
        int offset = OFFSET_CALLSTACK_DATA;
        int frameCount = 0;

        for (int i = 0; i < stack.length && frameCount < MAX_FRAMES; i++) {
            StackTraceElement element = stack[i];
            String className = element.getClassName();

            // Skips JDK classes, generated lambda classes and every com.sun. package, which
            // includes the JNA classes, so the 32 slots go to application frames.
            if (className.startsWith("java.") ||
                className.startsWith("sun.") ||
                className.startsWith("jdk.") ||
                className.contains("$$Lambda") ||
                className.startsWith("com.sun.")) {
                continue;
            }

            String frameStr = className + "." + element.getMethodName() + ":" + element.getLineNumber();
            byte[] frameBytes = frameStr.getBytes(StandardCharsets.UTF_8);

            // The +1 is for the NUL terminator. The first frame that would pass 65536 ends the
            // loop, and smaller frames after it are not tried.
            if (offset + frameBytes.length + 1 > SHM_SIZE) {
                break;
            }

            ptr.write(offset, frameBytes, 0, frameBytes.length);
            offset += frameBytes.length;
            ptr.setByte(offset, (byte) 0);
            offset++;
            frameCount++;
        }

        // Written last, and it counts only the frames actually stored.
        ptr.setInt(OFFSET_CALLSTACK_LEN, frameCount);
    }

    /**
     * Only the caller that switches running from true to false goes on. If the provider never ran,
     * nothing is closed here.
     */
    public void shutdown() {
        if (!this.running.compareAndSet(true, false)) {
            return;
        }

        Thread t = this.listenerThread;
        if (t != null) {
            try {
                WinNT.HANDLE semaphore = this.requestSemaphore;
                if (semaphore != null) {
                    // Releasing the request semaphore wakes a listener that is blocked in its 50
                    // ms wait now rather than after the timeout.
                    Kernel32Ex.INSTANCE.ReleaseSemaphore(semaphore, 1, null);
                }
                // The handles are closed after the join even if the thread is still alive after
                // 3000 ms.
                t.join(SHUTDOWN_TIMEOUT_MS);
                if (t.isAlive()) {
                    LOGGER.warn("Listener thread did not terminate within {}ms - proceeding with cleanup",
                        SHUTDOWN_TIMEOUT_MS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.listenerThread = null;
        }

        this.cleanup();
        // Reset last, so a later initialize performs the whole setup again.
        this.initialized.set(false);
        LOGGER.info("ExternalCallstackProvider shut down");
    }

    /**
     * Each resource is copied to a local and its field nulled before it is closed, so the
     * listener's null checks stop further use. The view is unmapped before its mapping handle is
     * closed. This also runs from initialize's failure paths, where fields not yet created are
     * null and are skipped.
     */
    private void cleanup() {
        Pointer ptr = this.shmPointer;
        this.shmPointer = null;
        if (ptr != null) {
            try {
                Kernel32.INSTANCE.UnmapViewOfFile(ptr);
            } catch (Exception e) {
                LOGGER.warn("Failed to unmap shared memory", e);
            }
        }

        WinNT.HANDLE handle = this.shmHandle;
        this.shmHandle = null;
        if (handle != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(handle);
            } catch (Exception e) {
                LOGGER.warn("Failed to close shared memory handle", e);
            }
        }

        WinNT.HANDLE semaphore = this.requestSemaphore;
        this.requestSemaphore = null;
        if (semaphore != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(semaphore);
            } catch (Exception e) {
                LOGGER.warn("Failed to close request semaphore", e);
            }
        }

        WinNT.HANDLE responseSemaphore = this.responseSemaphore;
        this.responseSemaphore = null;
        if (responseSemaphore != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(responseSemaphore);
            } catch (Exception e) {
                LOGGER.warn("Failed to close response semaphore", e);
            }
        }

        // Registrations do not survive; threads must call registerCurrentThread again after the
        // next initialize.
        this.nativeThreadMap.clear();
    }

    public String getSharedMemoryName() {
        return SHM_NAME;
    }

    public String getRequestSemaphoreName() {
        return REQUEST_SEM_NAME;
    }

    public String getResponseSemaphoreName() {
        return RESPONSE_SEM_NAME;
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public boolean isInitialized() {
        return this.initialized.get();
    }
}
