package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayDeque;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11C;

/**
 * Owns the per-frame GL-fence queue for the transient block allocators. Each frame appends a
 * fence and the rotations to retire; a frame retires once its fence has signaled, or after a few
 * frames if it has no fence.
 *
 * <p>The oldest fence is forced once more than {@link #MAX_PENDING_FRAMES} frames are
 * unfinished, so a slow GPU cannot defer retirement without bound. {@link #flush} drains
 * everything pending.
 */
@ProfileClass
@NotNullByDefault
final class FrameFenceQueue implements AutoCloseable {

    /** Force the oldest fence once more than this many frames are unfinished (bounds retirement latency). */
    static final int MAX_PENDING_FRAMES = 8;

    /** A frame without a fence retires after this many frames. */
    private static final int FRAME_RETIRE_DELAY = 3;

    private final Supplier<@Nullable TransferFuture> fenceSupplier;
    private final ArrayDeque<Frame> frames = new ArrayDeque<>();
    private long frameCounter;

    FrameFenceQueue(final Supplier<@Nullable TransferFuture> fenceSupplier) {
        this.fenceSupplier = fenceSupplier;
    }

    /**
     * Records this frame's fence and rotations, then retires any frames that have finished.
     * Frames whose rotations are all empty are not queued.
     */
    @ProfileMethod
    void enqueue(final TransientBlockAllocator<?>.Rotation... rotations) {
        // Pre-incremented, so each frame gets a unique index starting at 1, even frames that are
        // skipped.
        final long retireIndex = ++this.frameCounter;

        // Skip frames with nothing to retire.
        if (!allEmpty(rotations)) {
            // The fence is requested only for queued frames and may be null, in which case the
            // frame retires by delay.
            this.frames.addLast(new Frame(this.fenceSupplier.get(), rotations, retireIndex));
        }

        retireFrames();
    }

    private static boolean allEmpty(final TransientBlockAllocator<?>.Rotation[] rotations) {
        for (final TransientBlockAllocator<?>.Rotation rotation : rotations) {
            if (!rotation.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Retires frames in order while they have finished. Stops at the first unfinished frame,
     * unless more than {@link #MAX_PENDING_FRAMES} frames are queued, in which case it is forced.
     */
    private void retireFrames() {
        while (!this.frames.isEmpty()) {
            final Frame oldest = this.frames.peekFirst();

            // Never retire the frame that was just enqueued.
            if (oldest.retireIndex == this.frameCounter) {
                break;
            }

            // Forcing starts at nine queued frames, when the size exceeds MAX_PENDING_FRAMES.
            if (!isFrameFinished(oldest, this.frames.size() > MAX_PENDING_FRAMES)) {
                break;
            }

            this.frames.pollFirst();
            oldest.retire();
        }
    }

    private boolean isFrameFinished(final Frame frame, final boolean mustFinish) {
        if (frame.fence == null) {
            // E.g. a fenceless frame queued at index 5 retires once the counter reaches 8.
            return this.frameCounter - frame.retireIndex >= FRAME_RETIRE_DELAY;
        }

        // A zero timeout polls the fence without blocking.
        if (frame.fence.waitNanos(0L)) {
            return true;
        }

        if (mustFinish) {
            if (!frame.fence.waitNanos(-1L)) {
                // Waiting on the fence did not succeed: force full completion by synchronizing.
                GL11C.glFinish();
            }
            return true;
        }

        return false;
    }

    /** Pending frames awaiting retirement. */
    int size() {
        return this.frames.size();
    }

    /**
     * Waits for the GPU to finish, retires every pending frame, then retires the given rotations.
     */
    void flush(final TransientBlockAllocator<?>.Rotation... last) {
        // Once glFinish returns, every queued fence has passed, so frames are retired without
        // checking them.
        GL11C.glFinish();

        while (!this.frames.isEmpty()) {
            this.frames.pollFirst().retire();
        }

        // The final rotations are retired directly rather than queued; calling with no arguments
        // retires only the pending frames.
        new Frame(null, last, this.frameCounter).retire();
    }

    @Override
    public void close() {
        // Closing is a flush with no extra rotations.
        flush();
    }

    static final class Frame {

        private final @Nullable TransferFuture fence;
        private final TransientBlockAllocator<?>.Rotation[] rotations;
        private final long retireIndex;

        private Frame(final @Nullable TransferFuture fence, final TransientBlockAllocator<?>.Rotation[] rotations, final long retireIndex) {
            this.fence = fence;
            this.rotations = rotations;
            this.retireIndex = retireIndex;
        }

        private void retire() {
            for (final TransientBlockAllocator<?>.Rotation rotation : this.rotations) {
                rotation.commit();
            }
        }
    }
}
