/*
 * Wraps one GL fence sync object. createFence inserts a fence and waitFor blocks the client until
 * it resolves or the timeout runs out. A zero handle means no fence is held.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL32;

public class GpuFence {

    private static final NamedPreconditions log = Assertions.assertThat("FGpuFence");
    private static final Logger logger = DevLog.getLogger("FGpuFence");
    private long fenceHandle;

    public GpuFence createFence() {
        this.fenceHandle = GL32.glFenceSync(GL32.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        return this;
    }

    public boolean hasFence() {
        return this.fenceHandle != 0L;
    }

    public void clearFence() {
        this.fenceHandle = 0L;
    }

    /**
     * i is passed as glClientWaitSync's timeout. Result 37148 or 37146 deletes the sync and clears
     * the handle, returning true. Result 37147 returns false and keeps the fence for a later
     * retry. Any other result is logged and returns true with the handle left in place. With no
     * fence, it returns false.
     */
    public boolean waitFor(final int i) {
        if (!this.hasFence()) {
            logger.error("The fence handle is 0");
            return false;
        }
        final int glClientWaitSync = GL32.glClientWaitSync(this.fenceHandle, 0, i);
        if (glClientWaitSync == 37148 || glClientWaitSync == 37146) {
            GL32.glDeleteSync(this.fenceHandle);
            this.clearFence();
            return true;
        }
        if (glClientWaitSync == 37147) {
            return false;
        }
        log.log("Something went wrong");
        return true;
    }
}
