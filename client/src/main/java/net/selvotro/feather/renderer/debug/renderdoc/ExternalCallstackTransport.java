/*
 * Platform IPC used by the provider: shared mapping, request and response semaphores, native
 * thread ids and teardown; waitRequest returns one of the three WAIT codes.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Pointer;

public interface ExternalCallstackTransport {
    int WAIT_SIGNALED = 0;
    int WAIT_TIMEOUT = 1;
    int WAIT_FAILED = 2;

    Pointer createSharedMemory(int size);

    boolean createSemaphores();

    int waitRequest(int timeoutMs);

    boolean postResponse();

    void postRequest();

    long currentNativeThreadId();

    void cleanup();
}
