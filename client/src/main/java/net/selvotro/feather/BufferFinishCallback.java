package net.selvotro.feather;

import java.nio.ByteBuffer;

/// Receives buffer data together with a callback to run once the caller is done with it.
@FunctionalInterface
public interface BufferFinishCallback {

    /**
     * finishCallback should run only once data is no longer read.
     */
    void finish(ByteBuffer data, Runnable finishCallback);
}
