package net.selvotro.feather;

import net.minecraft.class_2791;
import net.minecraft.class_2806;

/**
 * Answers chunk requests from a shadow world with an empty chunk instead of
 * loading or generating one, and reports the request.
 */
public final class ShadowChunkLoader {

    private static final FeatherAssert LOG = Assertions.forName("ShadowChunkGuard");

    private ShadowChunkLoader() {
    }

    /** @param status          the status that was asked for, only reported */
    public static class_2791 emptyChunk(final ShadowPlayerContext context, final int chunkX, final int chunkZ,
            final class_2806 status) {
        // Logged as a failure on every call. The context's chunk is then returned whatever the
        // coordinates or status.
        LOG.fail("Shadow world asked to load or generate chunk [{}, {}] at status {}; answering with an empty chunk",
                chunkX, chunkZ, status);
        // The cast goes through Object because getChunk()'s static type is unrelated to
        // class_2791.
        return (class_2791) (Object) context.getChunk();
    }
}
