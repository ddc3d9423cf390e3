/*
 * Implements the transport on Linux through libc calls looked up at runtime with JNA rather than a
 * declared library interface. A named shared memory object and two named semaphores, each unlinked
 * and recreated on setup, carry the exchange; the provider waits on the request semaphore and
 * posts the response one. Thread ids come from the raw gettid system call, whose number depends on
 * the CPU architecture. If a required symbol or the syscall number is missing, setup fails and
 * thread ids read 0.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

public class PosixExternalCallstackTransport implements ExternalCallstackTransport {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("PosixExternalCallstackTransport");

    private static final String SHM_NAME = "/feather_callstack_shm";
    private static final String REQUEST_SEM_NAME = "/feather_rdoc_request";
    private static final String RESPONSE_SEM_NAME = "/feather_rdoc_response";

    /**
     * Linux values of the open flags, with MODE_0600 an octal literal for owner read and write;
     * mmap and sem_open signal failure with the address -1.
     */
    private static final int O_RDWR = 0x2;
    private static final int O_CREAT = 0x40;
    private static final int MODE_0600 = 0600;
    private static final int PROT_READ = 0x1;
    private static final int PROT_WRITE = 0x2;
    private static final int MAP_SHARED = 0x1;
    private static final long MAP_FAILED = -1L;
    private static final long SEM_FAILED = -1L;

    private static final int CLOCK_REALTIME = 0;

    /**
     * Linux errno values that sem_timedwait sets on an interrupted wait and on an expired
     * deadline.
     */
    private static final int EINTR = 4;
    private static final int ETIMEDOUT = 110;

    private final Function shmOpen;
    private final Function shmUnlink;
    private final Function ftruncate;
    private final Function mmap;
    private final Function munmap;
    private final Function close;
    private final Function clockGettime;
    private final Function syscall;
    private final Function semOpen;
    private final Function semPost;
    private final Function semTimedwait;
    private final Function semClose;
    private final Function semUnlink;

    /**
     * Native syscall number for gettid, -1 on unknown architectures.
     */
    private final long sysGettid;
    private final boolean available;

    private volatile Pointer shmPointer;
    private volatile long shmSize;
    private volatile Pointer requestSemaphore;
    private volatile Pointer responseSemaphore;

    public PosixExternalCallstackTransport() {
        this.shmOpen = resolve("shm_open", "c", "rt");
        this.shmUnlink = resolve("shm_unlink", "c", "rt");
        this.ftruncate = resolve("ftruncate", "c");
        this.mmap = resolve("mmap", "c");
        this.munmap = resolve("munmap", "c");
        this.close = resolve("close", "c");
        this.clockGettime = resolve("clock_gettime", "c", "rt");
        this.syscall = resolve("syscall", "c");
        this.semOpen = resolve("sem_open", "c", "pthread");
        this.semPost = resolve("sem_post", "c", "pthread");
        this.semTimedwait = resolve("sem_timedwait", "c", "pthread");
        this.semClose = resolve("sem_close", "c", "pthread");
        this.semUnlink = resolve("sem_unlink", "c", "pthread");
        this.sysGettid = gettidSyscallNumber();

        // When false, createSharedMemory, createSemaphores and currentNativeThreadId return null,
        // false or 0 without a native call.
        this.available = shmOpen != null && ftruncate != null && mmap != null && munmap != null
            && close != null && clockGettime != null && syscall != null
            && semOpen != null && semPost != null && semTimedwait != null
            && semClose != null && sysGettid > 0;

        if (!this.available) {
            LOGGER.warn("POSIX IPC primitives unavailable (missing libc symbols or unsupported arch '{}')",
                System.getProperty("os.arch"));
        }
    }

    /**
     * Tries each library in order and returns the first match, so shm_open comes from libc when
     * present and from librt otherwise; null if none has the symbol.
     */
    private static Function resolve(String symbol, String... libs) {
        for (String lib : libs) {
            try {
                return NativeLibrary.getInstance(lib).getFunction(symbol);
            } catch (UnsatisfiedLinkError e) {
                // try the next library
            }
        }
        return null;
    }

    /**
     * Linux gettid numbers: 186 on x86_64, 178 on aarch64, 224 on 32-bit x86 and arm; any other
     * os.arch value gives -1.
     */
    private static long gettidSyscallNumber() {
        String arch = System.getProperty("os.arch", "");
        switch (arch) {
            case "amd64":
            case "x86_64":
                return 186;
            case "aarch64":
            case "arm64":
                return 178;
            case "x86":
            case "i386":
            case "i486":
            case "i586":
            case "i686":
            case "arm":
                return 224;
            default:
                return -1;
        }
    }

    @Override
    public Pointer createSharedMemory(int size) {
        if (!available) {
            return null;
        }

        // Removes any object left under this name first, so ftruncate sizes a new zero-filled
        // object instead of reusing old contents.
        shmUnlink.invokeInt(new Object[] { SHM_NAME });

        int fd = shmOpen.invokeInt(new Object[] { SHM_NAME, O_RDWR | O_CREAT, MODE_0600 });
        if (fd < 0) {
            LOGGER.error("shm_open failed, errno: {}", Native.getLastError());
            return null;
        }

        if (ftruncate.invokeInt(new Object[] { fd, new NativeLong(size) }) != 0) {
            LOGGER.error("ftruncate failed, errno: {}", Native.getLastError());
            close.invokeInt(new Object[] { fd });
            shmUnlink.invokeInt(new Object[] { SHM_NAME });
            return null;
        }

        Pointer addr = mmap.invokePointer(new Object[] {
            null, new NativeLong(size), PROT_READ | PROT_WRITE, MAP_SHARED, fd, new NativeLong(0)
        });

        // The descriptor is not needed once mmap has returned; the mapping stays valid after
        // close.
        close.invokeInt(new Object[] { fd });

        if (addr == null || Pointer.nativeValue(addr) == MAP_FAILED) {
            LOGGER.error("mmap failed, errno: {}", Native.getLastError());
            shmUnlink.invokeInt(new Object[] { SHM_NAME });
            return null;
        }

        // Address and size are kept for munmap in cleanup.
        this.shmPointer = addr;
        this.shmSize = size;
        return addr;
    }

    @Override
    public boolean createSemaphores() {
        if (!available) {
            return false;
        }

        requestSemaphore = openSemaphore(REQUEST_SEM_NAME);
        if (requestSemaphore == null) {
            return false;
        }

        responseSemaphore = openSemaphore(RESPONSE_SEM_NAME);
        return responseSemaphore != null;
    }

    /**
     * Unlinks any leftover semaphore so sem_open with O_CREAT makes a new one with initial value 0
     * (the last argument) and mode 0600; a wait then blocks until the first post.
     */
    private Pointer openSemaphore(String name) {
        semUnlink.invokeInt(new Object[] { name });

        Pointer sem = semOpen.invokePointer(new Object[] {
            name, O_CREAT, MODE_0600, 0
        });

        if (sem == null || Pointer.nativeValue(sem) == SEM_FAILED) {
            LOGGER.error("sem_open '{}' failed, errno: {}", name, Native.getLastError());
            return null;
        }

        return sem;
    }

    @Override
    public int waitRequest(int timeoutMs) {
        Pointer reqSem = requestSemaphore;
        if (reqSem == null) {
            return ExternalCallstackTransport.WAIT_FAILED;
        }

        // sem_timedwait takes an absolute CLOCK_REALTIME deadline, computed once so retries after
        // EINTR do not extend the total wait.
        Memory deadline = absoluteDeadline(timeoutMs);
        if (deadline == null) {
            return ExternalCallstackTransport.WAIT_FAILED;
        }

        int result;
        while ((result = semTimedwait.invokeInt(new Object[] { reqSem, deadline })) != 0
            && Native.getLastError() == EINTR) {
        }

        if (result == 0) {
            return ExternalCallstackTransport.WAIT_SIGNALED;
        }
        // errno is read after the failed call; ETIMEDOUT maps to WAIT_TIMEOUT and any other error
        // to WAIT_FAILED.
        return Native.getLastError() == ETIMEDOUT
            ? ExternalCallstackTransport.WAIT_TIMEOUT
            : ExternalCallstackTransport.WAIT_FAILED;
    }

    /**
     * Builds a timespec of two native longs from clock_gettime plus the timeout, or null if the
     * clock read fails.
     */
    private Memory absoluteDeadline(int timeoutMs) {
        long longSize = Native.LONG_SIZE; // 8 on Linux x86_64, 4 on linux-x86
        Memory ts = new Memory(2L * longSize);
        if (clockGettime.invokeInt(new Object[] { CLOCK_REALTIME, ts }) != 0) {
            return null;
        }

        long sec = ts.getNativeLong(0).longValue();
        long nsec = ts.getNativeLong(longSize).longValue();

        // Carries whole seconds out of the nanosecond field: with nsec 980000000 and 50 ms, nsec
        // becomes 1030000000, sec rises by 1 and nsec ends at 30000000.
        nsec += (long) timeoutMs * 1_000_000L;
        sec += nsec / 1_000_000_000L;
        nsec %= 1_000_000_000L;

        ts.setNativeLong(0, new NativeLong(sec));
        ts.setNativeLong(longSize, new NativeLong(nsec));
        return ts;
    }

    /**
     * True only when the response semaphore exists and sem_post returns 0.
     */
    @Override
    public boolean postResponse() {
        Pointer respSem = responseSemaphore;
        return respSem != null && semPost.invokeInt(new Object[] { respSem }) == 0;
    }

    /**
     * Used by shutdown to wake a waiting listener; the sem_post result is ignored.
     */
    @Override
    public void postRequest() {
        Pointer reqSem = requestSemaphore;
        if (reqSem != null) {
            semPost.invokeInt(new Object[] { reqSem });
        }
    }

    /**
     * syscall(gettid) returns the kernel thread id of the caller; 0 when primitives are
     * unavailable, which the provider treats as failure.
     */
    @Override
    public long currentNativeThreadId() {
        if (!available) {
            return 0L;
        }
        return syscall.invokeLong(new Object[] { new NativeLong(sysGettid) });
    }

    /**
     * Each field is read and nulled before its resource is released, so repeated calls skip close
     * and munmap; the names are unlinked on every call so a later setup starts fresh.
     */
    @Override
    public void cleanup() {
        Pointer respSem = responseSemaphore;
        responseSemaphore = null;
        if (respSem != null) {
            semClose.invokeInt(new Object[] { respSem });
        }

        Pointer reqSem = requestSemaphore;
        requestSemaphore = null;
        if (reqSem != null) {
            semClose.invokeInt(new Object[] { reqSem });
        }

        Pointer shm = shmPointer;
        long size = shmSize;
        shmPointer = null;
        shmSize = 0;
        if (shm != null && size > 0) {
            munmap.invokeInt(new Object[] { shm, new NativeLong(size) });
        }

        if (semUnlink != null) {
            semUnlink.invokeInt(new Object[] { REQUEST_SEM_NAME });
            semUnlink.invokeInt(new Object[] { RESPONSE_SEM_NAME });
        }

        if (shmUnlink != null) {
            shmUnlink.invokeInt(new Object[] { SHM_NAME });
        }
    }
}
