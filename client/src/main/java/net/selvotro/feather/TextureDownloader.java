/*
 * Reads pixels back from render targets through OpenGL pixel pack buffers. createBuffer allocates
 * a buffer and appends its bookkeeping, and that list index is the id the other methods take.
 * download issues glReadPixels into the buffer. A later processBuffer maps it, hands a byte slice
 * and a Completion to the callback, and marks the slot processing. Calling done() schedules the
 * unmap through RenderMatrices.runAsync, which clears processing so the slot can download again.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;

public class TextureDownloader implements AutoCloseable {
    public interface Completion {
        void done();
    }

    /**
     * Indexed by caller-held ids; deleteAll empties it, which invalidates every id handed out
     * before.
     */
    private final List<PendingDownload> pendingDownloads;

    public TextureDownloader() {
        pendingDownloads = new ArrayList<>();
    }

    @Override
    public void close() {
        RenderMatrices.runWithErrorCheck(this::deleteAll, "Deleting TextureDownloader");
    }

    public void deleteAll() {
        for (final var pd : pendingDownloads) {
            GL15.glDeleteBuffers(pd.bufferId);
        }

        pendingDownloads.clear();
    }

    public void createBuffer(final GlRenderTarget target, final int width, final int height, final int headerSize,
            final int rowLength, final int format) {
        final var id = GL15.glGenBuffers();

        final var bytesPerPixel = FeatherTexture.bytesPerPixel(format, GL11.GL_UNSIGNED_BYTE);
        // Example: rowLength 10 at 4 bytes per pixel gives padding 4 - 2 = 2 and rowSize 12;
        // rowLength 8 still gets padding 4, so rowSize is also 12.
        final var padding = bytesPerPixel - rowLength % bytesPerPixel;
        final var rowSize = rowLength + padding;
        // With headerSize 8 and the numbers above, totalSize is 8 + 12 * height bytes.
        final var totalSize = headerSize + rowSize * height;

        pendingDownloads.add(new PendingDownload(target, width, height, id, totalSize, rowSize, padding, format));

        // Unbinding afterwards matters because any glReadPixels while a pack buffer is bound
        // writes into that buffer.
        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, id);
        GL15.glBufferData(GL21.GL_PIXEL_PACK_BUFFER, totalSize, GL15.GL_STREAM_READ);
        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);
    }

    public boolean isProcessing(final int bufferId) {
        // bufferId is a list index, not the GL buffer name; an out-of-range index throws
        // IndexOutOfBoundsException.
        return pendingDownloads.get(bufferId).processing;
    }

    public boolean isDownloading(final int bufferId) {
        return pendingDownloads.get(bufferId).downloading;
    }

    public void download(final int bufferId, final int x, final int y, final int width, final int height,
            final BiConsumer<ByteBuffer, Completion> c) {
        // The buffer stays mapped until done() triggers the unmap, so a new read into it is
        // refused until then.
        if (isProcessing(bufferId)) {
            throw new RuntimeException("[Feather::TextureDownloader] Callback is still processing the data.");
        }

        final var pd = pendingDownloads.get(bufferId);
        pd.downloading = true;
        pd.callback = c;

        RenderPassState.startPass(pd.target, null);

        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, pd.bufferId);
        // With a pack buffer bound, the last argument is a byte offset into it, here rowSize, not
        // a client memory pointer.
        GL11.glReadPixels(x, y, width, height, pd.format, GL11.GL_UNSIGNED_BYTE, pd.rowSize);
        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);

        RenderPassState.clearPass();
    }

    /**
     * Returns without doing anything while the callback still holds the previous mapping, or when
     * no download was issued since the last hand-off.
     */
    public void processBuffer(final int bufferId) {
        if (isProcessing(bufferId)) {
            return;
        }

        final var pd = pendingDownloads.get(bufferId);
        if (!pd.downloading) {
            return;
        }

        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, pd.bufferId);

        pd.mappedBuffer = GL15.glMapBuffer(GL21.GL_PIXEL_PACK_BUFFER, GL15.GL_READ_ONLY, pd.totalSize,
                pd.mappedBuffer);

        // On a failed map, downloading stays true, so the next processBuffer call tries the
        // mapping again.
        if (pd.mappedBuffer == null) {
            FeatherLog.FeatherLogger.error("TextureDownloader", "Unable to map a pixel pack buffer!");
            GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);
            return;
        }

        // Skips the first padding bytes; with padding 4 and totalSize 8 + 12 * height, the slice
        // starts at byte 4.
        final var pixels = BufferUtil.sliceBytes(pd.mappedBuffer, pd.padding, pd.totalSize - pd.padding);

        // The unmap waits for done(), so the callback may keep using pixels after accept returns,
        // but not after done().
        final Completion completion = () -> RenderMatrices.runAsync(() -> {
            GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, pd.bufferId);
            GL15.glUnmapBuffer(GL21.GL_PIXEL_PACK_BUFFER);
            GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);
            pd.processing = false;
            pd.mappedBuffer = null;
        }, "[TextureDownloader] Unmapping buffer");

        // Stays true until the scheduled unmap runs, blocking download and processBuffer on this
        // slot meanwhile.
        pd.processing = true;
        pd.callback.accept(pixels, completion);

        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, 0);
        // Cleared only after a successful hand-off, so the slot needs a fresh download before it
        // is processed again.
        pd.downloading = false;
    }

    public int size() {
        return pendingDownloads.size();
    }

    /**
     * Per-buffer state shared by download, processBuffer and the completion lambda; the two flags
     * drive the download, process and done cycle.
     */
    static class PendingDownload {
        public GlRenderTarget target;
        public int width;
        public int height;
        public ByteBuffer mappedBuffer;
        public int bufferId;

        public int totalSize;
        public int rowSize;
        public int padding;

        public int format;

        public boolean downloading;
        public boolean processing;

        BiConsumer<ByteBuffer, Completion> callback;

        public PendingDownload(final GlRenderTarget target, final int width, final int height, final int bufferId,
                final int totalSize, final int rowSize, final int padding, final int format) {
            this.target = target;
            this.width = width;
            this.height = height;
            this.bufferId = bufferId;
            this.totalSize = totalSize;
            this.rowSize = rowSize;
            this.padding = padding;
            this.format = format;
        }
    }
}
