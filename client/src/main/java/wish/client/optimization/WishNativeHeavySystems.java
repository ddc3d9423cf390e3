package wish.client.optimization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Typed DirectByteBuffer wrappers around the heavy systems of
 * {@link WishNativeEngine}: animations, GUI layout, image decode and the
 * scored sort primitive.
 *
 * <p>Animations and GUI layout run a pure-Java fallback when the element count
 * is below a threshold or the native library is not loaded.</p>
 */
public final class WishNativeHeavySystems {

    // Below these counts the Java fallback is used.
    private static final int ANIM_NATIVE_THRESHOLD   = 256;
    /**
     * Batches smaller than these use the Java path even when the native engine is loaded.
     */
    private static final int LAYOUT_NATIVE_THRESHOLD = 128;

    // ── Per-thread reusable direct buffers (no per-frame allocation) ──
    private static final ThreadLocal<ByteBuffer> TL_ANIM_BUF =
            ThreadLocal.withInitial(() -> ByteBuffer.allocateDirect(1 << 13).order(ByteOrder.LITTLE_ENDIAN));
    /**
     * 8192 bytes holds 512 slots or rects at 16 bytes each; the sort buffer holds 4096 pairs at 8
     * bytes each.
     */
    private static final ThreadLocal<ByteBuffer> TL_LAYOUT_IN =
            ThreadLocal.withInitial(() -> ByteBuffer.allocateDirect(1 << 13).order(ByteOrder.LITTLE_ENDIAN));
    private static final ThreadLocal<ByteBuffer> TL_LAYOUT_OUT =
            ThreadLocal.withInitial(() -> ByteBuffer.allocateDirect(1 << 13).order(ByteOrder.LITTLE_ENDIAN));
    private static final ThreadLocal<ByteBuffer> TL_SORT_BUF =
            ThreadLocal.withInitial(() -> ByteBuffer.allocateDirect(1 << 15).order(ByteOrder.LITTLE_ENDIAN));
    private static final ThreadLocal<ByteBuffer> TL_IMAGE_IN =
            ThreadLocal.withInitial(() -> ByteBuffer.allocateDirect(1 << 16).order(ByteOrder.LITTLE_ENDIAN));

    // ─── 1. Animations ────────────────────────────────────────────────────────

    /**
     * Advance animation slots in place.
     * Layout per slot (4 floats): {current, target, speed, mode(0 = eased, 1 = constant rate)}.
     */
    public static void stepAnimations(float[] state, int count, float delta) {
        // Zero or negative delta is a no-op. state must hold at least count * 4 floats.
        if (state == null || count <= 0 || state.length < count * 4 || delta <= 0f) return;
        if (count >= ANIM_NATIVE_THRESHOLD && WishNativeEngine.isLoaded()) {
            ByteBuffer buf = TL_ANIM_BUF.get();
            // A buffer that is too small is replaced for this thread and never shrinks.
            if (buf.capacity() < count * 16) {
                buf = ByteBuffer.allocateDirect(count * 16).order(ByteOrder.LITTLE_ENDIAN);
                TL_ANIM_BUF.set(buf);
            }
            // The float view starts at byte 0 and keeps little-endian order. Putting through it
            // does not move buf's position.
            buf.clear();
            FloatBuffer fb = buf.asFloatBuffer();
            fb.put(state, 0, count * 4);
            buf.position(0).limit(count * 16);
            WishNativeEngine.stepAnimations(buf, count, delta);
            // The native engine updates the buffer in place, so results are read back through the
            // same view.
            fb.rewind();
            fb.get(state, 0, count * 4);
            return;
        }
        // Java fallback
        float ease = 1f - 1f / (1f + delta + 0.48f * delta * delta);
        for (int i = 0, b = 0; i < count; i++, b += 4) {
            float cur = state[b], tgt = state[b + 1];
            float diff = tgt - cur;
            // Differences under 0.0001 snap straight to the target.
            if (diff > -0.0001f && diff < 0.0001f) { state[b] = tgt; continue; }
            float speed = state[b + 2];
            // Speed is floored at 0.01, so a zero or negative speed still makes progress.
            if (speed < 0.01f) speed = 0.01f;
            if (state[b + 3] < 0.5f) { // eased
                float k = delta * speed;
                // Moves a fraction of the gap: k = 1 gives 1 - 1/2.48 ≈ 0.597. When k >= 10 it
                // lands on the target.
                state[b] = cur + diff * (k >= 10f ? 1f : 1f - 1f / (1f + k + 0.48f * k * k));
            } else {                    // constant rate
                float step = speed * delta * (ease > 1f ? ease : 1f);
                // When the remaining gap is smaller than one step, it lands exactly on the target
                // instead of overshooting.
                if (diff > -step && diff < step) state[b] = tgt;
                else state[b] = cur + (diff > 0 ? step : -step);
            }
        }
    }

    // ─── 2. GUI layout ────────────────────────────────────────────────────────

    /**
     * Flex layout pass. Per rect: in(w, h, marginBefore, marginAfter),
     * out(x, y, w, h). Returns the running coordinate after laying out all rects.
     */
    public static float computeGuiLayout(float[] in, float[] out, int count,
                                         float startX, float startY, float spacing, boolean vertical) {
        if (in == null || out == null || count <= 0)
            return vertical ? startY : startX;
        if (count >= LAYOUT_NATIVE_THRESHOLD && WishNativeEngine.isLoaded()) {
            // 16 bytes per rect for input, and the output uses the same size.
            int inBytes = count * 16;
            ByteBuffer inBuf = TL_LAYOUT_IN.get();
            ByteBuffer outBuf = TL_LAYOUT_OUT.get();
            // Both buffers are replaced together and start with equal capacity, so out always fits
            // when in does.
            if (inBuf.capacity() < inBytes) {
                inBuf = ByteBuffer.allocateDirect(inBytes).order(ByteOrder.LITTLE_ENDIAN);
                outBuf = ByteBuffer.allocateDirect(inBytes).order(ByteOrder.LITTLE_ENDIAN);
                TL_LAYOUT_IN.set(inBuf); TL_LAYOUT_OUT.set(outBuf);
            }
            inBuf.clear();
            inBuf.asFloatBuffer().put(in, 0, count * 4);
            inBuf.position(0).limit(inBytes);
            outBuf.clear();
            float end = WishNativeEngine.computeGuiLayout(inBuf, outBuf, count,
                    startX, startY, spacing, vertical);
            outBuf.asFloatBuffer().get(out, 0, count * 4);
            return end;
        }
        // Horizontal example: startX 10, spacing 2, rect w 20, margins 1 and 3. It is placed at x
        // = 11 and the cursor becomes 36. The returned value includes the trailing spacing.
        float cursor = vertical ? startY : startX;
        for (int i = 0, b = 0; i < count; i++, b += 4) {
            float w = in[b], h = in[b + 1];
            float pos = cursor + in[b + 2];
            if (vertical) {
                out[b] = startX; out[b + 1] = pos; out[b + 2] = w; out[b + 3] = h;
                cursor = pos + (h + in[b + 3] + spacing);
            } else {
                out[b] = pos; out[b + 1] = startY; out[b + 2] = w; out[b + 3] = h;
                cursor = pos + (w + in[b + 3] + spacing);
            }
        }
        return cursor;
    }

    // ─── 3. Image decode ──────────────────────────────────────────────────────

    /**
     * Decode encoded image bytes to RGBA into {@code dst}, which must be a
     * DirectByteBuffer.
     * @return the native engine's result, or 0 if the arguments are invalid.
     */
    public static long decodeImageRgba(byte[] encoded, ByteBuffer dst) {
        // Invalid input returns 0 without calling the native engine.
        if (encoded == null || encoded.length == 0 || dst == null || !dst.isDirect()) return 0L;
        // Copy encoded bytes into a reusable direct input buffer, then decode straight
        // into dst (both direct) so native code reads/writes without an intermediate copy.
        ByteBuffer inBuf = TL_IMAGE_IN.get();
        if (inBuf.capacity() < encoded.length) {
            inBuf = ByteBuffer.allocateDirect(encoded.length).order(ByteOrder.LITTLE_ENDIAN);
            // Buffers up to 4 MiB (1 << 22) are kept for reuse; larger ones are used once.
            if (encoded.length <= (1 << 22)) TL_IMAGE_IN.set(inBuf);
        }
        inBuf.clear();
        inBuf.put(encoded);
        // flip sets position 0 and limit to encoded.length.
        inBuf.flip();
        return WishNativeEngine.decodeImageRgba(inBuf, encoded.length, dst);
    }

    // ─── 4. Scored sort ───────────────────────────────────────────────────────

    /**
     * Sort (score, payloadId) pairs in place via the native engine.
     */
    public static void parallelSortScored(float[] scores, int[] ids, int count, boolean ascending) {
        // Fewer than two pairs needs no sorting. Both arrays must hold count entries.
        if (scores == null || ids == null || count <= 1) return;
        ByteBuffer buf = TL_SORT_BUF.get();
        // Each pair is a float score followed by an int id, 8 bytes little-endian.
        int bytes = count * 8;
        if (buf.capacity() < bytes) {
            buf = ByteBuffer.allocateDirect(bytes).order(ByteOrder.LITTLE_ENDIAN);
            TL_SORT_BUF.set(buf);
        }
        buf.clear();
        for (int i = 0; i < count; i++) {
            buf.putFloat(scores[i]);
            buf.putInt(ids[i]);
        }
        WishNativeEngine.parallelSortScored(buf, count, ascending);
        // Reads back from the same buffer, which the native sort reorders in place.
        buf.rewind();
        for (int i = 0; i < count; i++) {
            scores[i] = buf.getFloat();
            ids[i]    = buf.getInt();
        }
    }
}
