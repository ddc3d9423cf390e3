/*
 * Serves Java call stacks to an external native process over shared memory and a pair of
 * semaphores. initialize creates the platform transport, writes a header with magic, version,
 * commit and channel metadata, and starts a daemon listener; threads then register their native
 * ids so requests can name them. The listener waits on the request semaphore, reads the requested
 * native thread id, writes that thread's frames as NUL-terminated strings, sets the ready flag and
 * posts the response semaphore. shutdown wakes and joins the listener, then releases the transport
 * and clears the thread map.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Pointer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.BuildInfo;
import net.selvotro.feather.Platform2;
import net.selvotro.feather.LaunchEnvironment;
import net.selvotro.feather.Assertions;
import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

public class ExternalCallstackProvider {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ExternalCallstackProvider");

    private static final int MAGIC = 0xFEA7CAFF;
    private static final int VERSION = 1;
    private static final int SHM_SIZE = 65536;

    /**
     * Header layout: magic and version ints at 0 and 4, an 8-byte requested thread id at 8, ready
     * flag at 16, frame count at 20, commit hash and channel byte at 24 and 28, and frame strings
     * from 32 up to SHM_SIZE.
     */
    private static final int OFFSET_MAGIC           = 0;
    private static final int OFFSET_VERSION         = 4;
    private static final int OFFSET_REQUEST_THREAD_ID = 8;
    private static final int OFFSET_RESPONSE_READY  = 16;
    private static final int OFFSET_CALLSTACK_LEN   = 20;
    @SuppressWarnings("unused")
    private static final int OFFSET_RESERVED        = 24;
    private static final int OFFSET_CALLSTACK_DATA  = 32;

    private static final String GIT_REF = "babb219e";

    /**
     * Both are set to null by cleanup; the listener and request handler copy them into locals and
     * stop when they read null.
     */
    private volatile ExternalCallstackTransport transport;
    private volatile Pointer shmPointer;

    private volatile Thread listenerThread;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Maps the transport's native thread id to its Java thread, filled only by
     * registerCurrentThread on that thread; a dead thread is removed when requested or by the
     * periodic prune.
     */
    private final Map<Long, Thread> nativeThreadMap = new ConcurrentHashMap<>();
    /**
     * Counted in listener timeouts: 200 waits of 50 ms each is about 10 s of idle time between
     * prunes.
     */
    private static final int DEAD_THREAD_CLEANUP_INTERVAL = 200;

    private static final byte CHANNEL_UNKNOWN  = 0x00;
    private static final byte CHANNEL_STABLE   = 0x01;
    private static final byte CHANNEL_BETA     = 0x02;
    private static final byte CHANNEL_INTERNAL = 0x03;

    private static final int MAX_FRAMES = 32;
    private static final long SHUTDOWN_TIMEOUT_MS = 3000;

    /**
     * Lazy holder: the singleton is built on the first getInstance call, and class initialization
     * makes its publication thread-safe.
     */
    static final class Holder {
        private Holder() {
        }

        static final ExternalCallstackProvider INSTANCE = new ExternalCallstackProvider();
    }

    public static ExternalCallstackProvider getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    ExternalCallstackProvider() {
    }

    /**
     * Returns null on platforms other than Windows and Linux, which initialize reports as
     * unsupported.
     */
    private static ExternalCallstackTransport createTransport() {
        if (Platform2.isWindows()) {
            return new Win32ExternalCallstackTransport();
        }
        if (Platform2.isLinux()) {
            return new PosixExternalCallstackTransport();
        }
        return null;
    }

    public boolean initialize() {
        // Fast path; the compareAndSet below lets exactly one caller run setup, while concurrent
        // callers get running, which stays false until setup finishes.
        if (initialized.get()) {
            return running.get();
        }

        if (!initialized.compareAndSet(false, true)) {
            return running.get();
        }

        // Any failure leaves initialized true with running false, so later calls return false
        // without retrying, and shutdown skips its reset while running is false.
        try {
            ExternalCallstackTransport tp = createTransport();
            if (tp == null) {
                LOGGER.info("External callstacks unsupported on this platform - skipping");
                return false;
            }
            this.transport = tp;

            Pointer shm = tp.createSharedMemory(SHM_SIZE);
            if (shm == null) {
                Assertions.fail("Failed to create shared memory for RenderDoc IPC");
                cleanup();
                return false;
            }
            this.shmPointer = shm;

            // Request id, ready flag and frame count start at zero; a request id of 0 is answered
            // with an empty response.
            shm.setInt(OFFSET_MAGIC, MAGIC);
            shm.setInt(OFFSET_VERSION, VERSION);
            shm.setLong(OFFSET_REQUEST_THREAD_ID, 0);
            shm.setInt(OFFSET_RESPONSE_READY, 0);
            shm.setInt(OFFSET_CALLSTACK_LEN, 0);

            writeVersionMetadata(shm);

            if (!tp.createSemaphores()) {
                Assertions.fail("Failed to create semaphores for RenderDoc IPC");
                cleanup();
                return false;
            }

            running.set(true);

            // Daemon, so the listener never blocks JVM exit when shutdown is not called.
            listenerThread = new Thread(this::listenerLoop, "Wish-RenderDocCallstack");
            listenerThread.setDaemon(true);
            listenerThread.setPriority(Thread.MAX_PRIORITY);
            listenerThread.start();

            LOGGER.info("ExternalCallstackProvider initialized; register the render thread next");
            return true;

        } catch (Exception e) {
            LOGGER.error("Failed to initialize ExternalCallstackProvider", e);
            Assertions.fail("Exception during ExternalCallstackProvider initialization: " + e.getMessage());
            cleanup();
            return false;
        }
    }

    /**
     * Must run on the thread to be exposed, since the id comes from the calling thread;
     * registering again overwrites the same key.
     */
    public void registerCurrentThread() {
        if (!running.get()) {
            LOGGER.warn("Cannot register thread - provider not running");
            return;
        }

        Thread currentThread = Thread.currentThread();
        long nativeId = getNativeThreadId();

        if (nativeId == 0) {
            LOGGER.warn("Failed to get native thread ID for thread '{}'", currentThread.getName());
            Assertions.fail("Failed to get native thread ID");
            return;
        }

        nativeThreadMap.put(nativeId, currentThread);

        LOGGER.info("Registered thread '{}' with native ID 0x{}",
            currentThread.getName(), Long.toHexString(nativeId));
    }

    public void unregisterCurrentThread() {
        long nativeId = getNativeThreadId();
        if (nativeId == 0) {
            return;
        }

        Thread removed = nativeThreadMap.remove(nativeId);
        if (removed != null) {
            LOGGER.info("Unregistered thread '{}' with native ID 0x{}",
                removed.getName(), Long.toHexString(nativeId));
        }
    }

    /**
     * Returns 0 when no transport exists or the lookup throws; callers treat 0 as no id.
     */
    private long getNativeThreadId() {
        ExternalCallstackTransport tp = this.transport;
        if (tp == null) return 0;

        try {
            return tp.currentNativeThreadId();
        } catch (Exception e) {
            LOGGER.warn("Failed to get native thread ID", e);
            return 0;
        }
    }

    private void listenerLoop() {
        LOGGER.info("Callstack listener started, waiting for RenderDoc requests...");

        int iterationCount = 0;

        listen:
        while (running.get()) {
            ExternalCallstackTransport tp = this.transport;
            if (tp == null) break;

            // Blocks at most 50 ms so running is re-checked at least that often; shutdown also
            // posts this semaphore to end the wait early.
            int result = tp.waitRequest(50);

            switch (result) {
                case ExternalCallstackTransport.WAIT_SIGNALED:
                    handleCallstackRequest();
                    break;

                case ExternalCallstackTransport.WAIT_TIMEOUT:
                    iterationCount++;
                    if (iterationCount >= DEAD_THREAD_CLEANUP_INTERVAL) {
                        iterationCount = 0;
                        cleanupDeadThreads();
                    }
                    break;

                // WAIT_FAILED or any unknown code: sleep 100 ms so a lasting failure does not
                // spin, and exit the loop if interrupted.
                default:
                    LOGGER.warn("Request wait failed");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break listen;
                    }
                    break;
            }
        }

        LOGGER.info("Callstack listener stopped");
    }

    private void cleanupDeadThreads() {
        // removeIf on a ConcurrentHashMap view is allowed while other threads register or
        // unregister.
        nativeThreadMap.entrySet().removeIf(entry -> {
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
     * Runs on the listener thread. Once the mapping is present, every path tries to end by setting
     * the ready flag and posting the response semaphore; unknown, unregistered or dead threads and
     * exceptions all get zero frames.
     */
    private void handleCallstackRequest() {
        Pointer shm = this.shmPointer;
        if (shm == null) return;

        try {
            // Cleared first so the ready flag of a previous answer is not read as this one while
            // frames are being written.
            shm.setInt(OFFSET_RESPONSE_READY, 0);

            long requestedThreadId = shm.getLong(OFFSET_REQUEST_THREAD_ID);

            if (requestedThreadId == 0) {
                writeEmptyResponse(shm);
                return;
            }

            Thread targetThread = nativeThreadMap.get(requestedThreadId);
            if (targetThread == null) {
                writeEmptyResponse(shm);
                return;
            }

            if (!targetThread.isAlive()) {
                nativeThreadMap.remove(requestedThreadId);
                writeEmptyResponse(shm);
                return;
            }

            // Stack of another live thread; the JDK may return an empty array, which yields a
            // frame count of zero.
            StackTraceElement[] stack = targetThread.getStackTrace();

            writeCallstackToShm(shm, stack);

            shm.setInt(OFFSET_RESPONSE_READY, 1);
            signalResponse();

        } catch (Exception e) {
            LOGGER.error("Error handling callstack request", e);
            try {
                writeEmptyResponse(shm);
            } catch (Exception ex) {
                LOGGER.error("Failed to write error response", ex);
            }
        }
    }

    private void signalResponse() {
        ExternalCallstackTransport tp = this.transport;
        if (tp == null) return;

        if (!tp.postResponse()) {
            LOGGER.error("postResponse failed, RenderDoc will timeout");
        }
    }

    private void writeEmptyResponse(Pointer shm) {
        if (shm == null) return;
        shm.setInt(OFFSET_CALLSTACK_LEN, 0);
        shm.setInt(OFFSET_RESPONSE_READY, 1);
        signalResponse();
    }

    /**
     * Fills the reserved header area: commit hash at 24 and channel byte at 28. Failures are only
     * logged, so initialize continues with whatever was written.
     */
    private void writeVersionMetadata(Pointer shm) {
        try {
            int commitHash = 0;
            if (GIT_REF != null && !GIT_REF.equals("00000000")) {
                try {
                    // Parsed as hex into a long and narrowed to int, keeping the low 32 bits; for
                    // example "ffffffff" gives 4294967295 and then -1. "00000000" or unparsable
                    // text leaves 0.
                    commitHash = (int) Long.parseLong(GIT_REF, 16);
                } catch (NumberFormatException e) {
                    LOGGER.warn("Failed to parse git ref '{}': {}", GIT_REF, e.getMessage());
                }
            }

            // Launch types other than release, beta and development stay CHANNEL_UNKNOWN (0).
            byte channelId = CHANNEL_UNKNOWN;
            LaunchEnvironment.LaunchType channel = BuildInfo.launchType;
            if (channel == LaunchEnvironment.LaunchType.RELEASE) {
                channelId = CHANNEL_STABLE;
            } else if (channel == LaunchEnvironment.LaunchType.BETA) {
                channelId = CHANNEL_BETA;
            } else if (channel == LaunchEnvironment.LaunchType.DEVELOPMENT) {
                channelId = CHANNEL_INTERNAL;
            }

            shm.setInt(24, commitHash);

            shm.setByte(28, channelId);

            if (commitHash != 0) {
                LOGGER.info("Version metadata written: channel={} ({}), commitHash={}",
                    channel, channelId, GIT_REF);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to write version metadata to shared memory", e);
        }
    }

    /**
     * Writes each kept frame as "class.method:line" in UTF-8 followed by a NUL byte, packed from
     * offset 32, and stores the number of frames, not bytes, at offset 20.
     */
    private void writeCallstackToShm(Pointer shm, StackTraceElement[] stack) {
        int frameCount = 0;
        int offset = OFFSET_CALLSTACK_DATA;

        // Stops after MAX_FRAMES kept frames; skipped frames do not count. JDK, sun and com.sun
        // frames and lambda classes are dropped.
        for (int i = 0; i < stack.length && frameCount < MAX_FRAMES; i++) {
            StackTraceElement frame = stack[i];
            String className = frame.getClassName();

            if (className.startsWith("java.") || className.startsWith("sun.") ||
                className.startsWith("jdk.") || className.contains("$$Lambda") ||
                className.startsWith("com.sun.")) {
                continue;
            }

            // getLineNumber can be negative when the line is unknown or the method is native, and
            // that number is written as is.
            String frameStr = className + "." + frame.getMethodName() + ":" + frame.getLineNumber();
            byte[] bytes = frameStr.getBytes(StandardCharsets.UTF_8);

            // Keeps the string and its NUL inside the mapping; for example a 10-byte frame at
            // offset 32 fills 32 to 41 with the NUL at 42, and the next frame starts at 43. A
            // frame that does not fit ends the list.
            if (offset + bytes.length + 1 > SHM_SIZE) {
                break;
            }

            shm.write(offset, bytes, 0, bytes.length);
            offset += bytes.length;

            shm.setByte(offset, (byte) 0);
            offset++;

            frameCount++;
        }

        shm.setInt(OFFSET_CALLSTACK_LEN, frameCount);
    }

    /**
     * Only the first call after a successful initialize does the work; later calls, and calls
     * while not running, return at once.
     */
    public void shutdown() {
        if (!running.compareAndSet(true, false)) {
            return;
        }

        Thread listener = listenerThread;
        if (listener != null) {
            try {
                // Post the request semaphore to wake the listener so it observes running==false and exits.
                ExternalCallstackTransport tp = this.transport;
                if (tp != null) {
                    tp.postRequest();
                }
                // Waits at most SHUTDOWN_TIMEOUT_MS; cleanup runs even if the listener is still
                // alive after that.
                listener.join(SHUTDOWN_TIMEOUT_MS);
                if (listener.isAlive()) {
                    LOGGER.warn("Listener thread did not terminate within {}ms - proceeding with cleanup", SHUTDOWN_TIMEOUT_MS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listenerThread = null;
        }

        cleanup();
        // Reset last so initialize can run again after a completed shutdown.
        initialized.set(false);

        LOGGER.info("ExternalCallstackProvider shut down");
    }

    /**
     * Fields are nulled before the transport is released, so the listener's next check reads null
     * and exits; the thread map is cleared so old ids are not served after a restart.
     */
    private void cleanup() {
        ExternalCallstackTransport tp = this.transport;
        this.transport = null;
        this.shmPointer = null;

        if (tp != null) {
            try {
                tp.cleanup();
            } catch (Exception e) {
                LOGGER.warn("Failed to clean up callstack transport", e);
            }
        }

        nativeThreadMap.clear();
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isInitialized() {
        return initialized.get();
    }
}
