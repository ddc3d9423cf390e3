/*
 * Sets up a handshake over named Windows kernel objects: a shared memory block backed by the
 * paging file, plus two semaphores, one for requests and one for responses. Callers create the
 * memory and the semaphores first. waitRequest, postRequest and postResponse then signal through
 * the semaphores, and cleanup unmaps the view and closes the handles. All native handles live in
 * volatile fields, which cleanup sets to null before releasing them.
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

import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

public class Win32ExternalCallstackTransport implements ExternalCallstackTransport {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Win32ExternalCallstackTransport");

    /**
     * The Local\\ prefix places the object in the per-session namespace, so a process in the same
     * session that opens this exact name gets the same object.
     */
    private static final String SHM_NAME = "Local\\feather_callstack_shm";

    private static final String REQUEST_SEM_NAME = "Local\\feather_rdoc_request";

    private static final String RESPONSE_SEM_NAME = "Local\\feather_rdoc_response";

    /**
     * WaitForSingleObject return codes that waitRequest maps to 0 and 1; any other result becomes
     * 2.
     */
    private static final int WIN_WAIT_OBJECT_0 = 0x00000000;
    private static final int WIN_WAIT_TIMEOUT = 0x00000102;

    private volatile WinNT.HANDLE shmHandle;

    private volatile Pointer shmPointer;

    private volatile WinNT.HANDLE requestSemaphore;
    private volatile WinNT.HANDLE responseSemaphore;

    public interface Kernel32Ex extends StdCallLibrary {
        Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class, W32APIOptions.DEFAULT_OPTIONS);

        WinNT.HANDLE CreateSemaphoreW(WinBase.SECURITY_ATTRIBUTES lpSemaphoreAttributes, int lInitialCount, int lMaximumCount, WString lpName);

        boolean ReleaseSemaphore(WinNT.HANDLE hSemaphore, int lReleaseCount, IntByReference lpPreviousCount);

        int WaitForSingleObject(WinNT.HANDLE hHandle, int dwMilliseconds);

        int GetCurrentThreadId();
    }

    @Override
    public Pointer createSharedMemory(int size) {
        // Passing INVALID_HANDLE_VALUE backs the mapping with the paging file instead of a disk
        // file; the high size word is 0, and size is the low word.
        shmHandle = Kernel32.INSTANCE.CreateFileMapping(
                WinBase.INVALID_HANDLE_VALUE,
                null,
                WinNT.PAGE_READWRITE,
                0,
                size,
                SHM_NAME
        );

        if (shmHandle == null || WinNT.INVALID_HANDLE_VALUE.equals(shmHandle)) {
            LOGGER.error("Failed to create shared memory, error code: {}", Kernel32.INSTANCE.GetLastError());
            return null;
        }

        // Maps the whole block read-write; if this fails, shmHandle stays set and only cleanup
        // releases it.
        shmPointer = Kernel32.INSTANCE.MapViewOfFile(
                shmHandle,
                WinNT.FILE_MAP_READ | WinNT.FILE_MAP_WRITE,
                0,
                0,
                size
        );

        if (shmPointer == null) {
            LOGGER.error("Failed to map shared memory, error code: {}", Kernel32.INSTANCE.GetLastError());
            return null;
        }

        return shmPointer;
    }

    @Override
    public boolean createSemaphores() {
        // Initial count 0 and maximum 1: a wait blocks until the other side releases, and a second
        // release before a wait fails instead of queuing. If the response semaphore then fails,
        // the request semaphore stays open until cleanup.
        requestSemaphore = Kernel32Ex.INSTANCE.CreateSemaphoreW(null, 0, 1, new WString(REQUEST_SEM_NAME));
        if (requestSemaphore == null) {
            LOGGER.error("Failed to create request semaphore, error code: {}", Kernel32.INSTANCE.GetLastError());
            return false;
        }

        responseSemaphore = Kernel32Ex.INSTANCE.CreateSemaphoreW(null, 0, 1, new WString(RESPONSE_SEM_NAME));
        if (responseSemaphore == null) {
            LOGGER.error("Failed to create response semaphore, error code: {}", Kernel32.INSTANCE.GetLastError());
            return false;
        }

        return true;
    }

    @Override
    public int waitRequest(int timeoutMs) {
        // Reads the field once, so the null check and the wait see the same value.
        WinNT.HANDLE reqSem = requestSemaphore;
        // Before createSemaphores succeeds, or after cleanup, this reports error (2) without
        // waiting.
        if (reqSem == null) return 2;
        int result = Kernel32Ex.INSTANCE.WaitForSingleObject(reqSem, timeoutMs);
        // 0 = signaled, 1 = timed out, 2 = error
        if (result == WIN_WAIT_OBJECT_0) {
            return 0;
        } else if (result == WIN_WAIT_TIMEOUT) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public boolean postResponse() {
        WinNT.HANDLE respSem = responseSemaphore;
        if (respSem == null) return false;
        // Returns false when the release fails, for example when the count is already at its
        // maximum of 1 because an earlier response was never consumed.
        return Kernel32Ex.INSTANCE.ReleaseSemaphore(respSem, 1, null);
    }

    @Override
    public void postRequest() {
        WinNT.HANDLE reqSem = requestSemaphore;
        if (reqSem != null) {
            // The release result is ignored, so a request posted while one is still pending merges
            // into it without any report.
            Kernel32Ex.INSTANCE.ReleaseSemaphore(reqSem, 1, null);
        }
    }

    @Override
    public long currentNativeThreadId() {
        // GetCurrentThreadId returns a DWORD, which JNA hands back as a signed int; the mask keeps
        // it unsigned, so -1 becomes 4294967295.
        return Kernel32Ex.INSTANCE.GetCurrentThreadId() & 0xffffffffL;
    }

    @Override
    public void cleanup() {
        // Each resource is read, its field is set to null, and then it is released, so a second
        // cleanup call finds only nulls; the view is unmapped before its mapping handle is closed.
        Pointer shm = shmPointer;
        shmPointer = null;
        if (shm != null) {
            try {
                Kernel32.INSTANCE.UnmapViewOfFile(shm);
            } catch (Exception e) {
                LOGGER.warn("Failed to unmap shared memory", e);
            }
        }
        WinNT.HANDLE shmH = shmHandle;
        shmHandle = null;
        if (shmH != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(shmH);
            } catch (Exception e) {
                LOGGER.warn("Failed to close shared memory handle", e);
            }
        }
        WinNT.HANDLE reqSem = requestSemaphore;
        requestSemaphore = null;
        if (reqSem != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(reqSem);
            } catch (Exception e) {
                LOGGER.warn("Failed to close request semaphore", e);
            }
        }
        WinNT.HANDLE respSem = responseSemaphore;
        responseSemaphore = null;
        if (respSem != null) {
            try {
                Kernel32.INSTANCE.CloseHandle(respSem);
            } catch (Exception e) {
                LOGGER.warn("Failed to close response semaphore", e);
            }
        }
    }
}
