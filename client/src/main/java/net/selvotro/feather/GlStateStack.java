/*
 * Keeps a stack of up to MAX_DEPTH nested custom-state frames over four GL state slots. Inside a
 * frame, each setter first captures its slot through that slot's Lifecycle2.onStart, then makes
 * the GL call. On endCustomState, a frame opened with restoreNestedState calls onStop on every
 * slot it captured. beginCustomState must come before any setter, and each begin needs a matching
 * endCustomState.
 */
package net.selvotro.feather;

import java.util.EnumMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class GlStateStack {

  /**
   * Bounds the valid depth index to 0..15, which is the size of the per-frame arrays.
   */
  public static final int MAX_DEPTH = 16;

  public enum StateSlot {
    PROGRAM,
    VIEWPORT,
    STENCIL,
    TEXTURE_BINDING,
    COUNT
  }

  private final EnumMap<StateSlot, Lifecycle2> slots;
  /**
   * One bitmask per open frame. The long has room for 64 slots, far more than StateSlot holds.
   */
  private final long[] dirtyMasks = new long[MAX_DEPTH]; // bit i => slot i captured
  private final boolean[] restoreFlags = new boolean[MAX_DEPTH];

  /**
   * -1 means no frame is open. A setter called at this depth would index dirtyMasks with -1 and
   * throw.
   */
  private int depth = -1;

  public GlStateStack() {
    slots = new EnumMap<>(StateSlot.class);
    slots.put(StateSlot.PROGRAM, new GlProgramSnapshot());
    slots.put(StateSlot.VIEWPORT, new IntScratchBuffer());
    slots.put(StateSlot.STENCIL, new StencilStateManager());
    slots.put(StateSlot.TEXTURE_BINDING, new TextureStateStack());
  }

  public void beginCustomState(final boolean restoreNestedState) {
    // The depth is incremented before the check, so the 17th nested begin throws.
    if (++depth >= MAX_DEPTH) {
      throw new IllegalStateException("Too many nested states");
    }
    dirtyMasks[depth] = 0L;
    restoreFlags[depth] = restoreNestedState;
  }

  public void endCustomState() {
    if (depth < 0) {
      throw new IllegalStateException("No matching beginCustomState");
    }

    // A frame opened with restoreNestedState false discards its captures without calling onStop.
    if (restoreFlags[depth]) {
      long mask = dirtyMasks[depth];
      // Example: mask 0b1010 visits bit 1 (VIEWPORT) and then bit 3 (TEXTURE_BINDING), each
      // cleared in turn until the mask is 0.
      while (mask != 0) {
        final int bit = Long.numberOfTrailingZeros(mask);
        mask &= ~(1L << bit); // clear lowest set bit

        final StateSlot slot =
            StateSlot.values()[bit]; // fast: ordinal == bit position
        slots.get(slot).onStop();
      }
    }

    dirtyMasks[depth] = 0L;
    depth--;
  }

  private void captureSlot(final StateSlot slot) {
    final long bit = 1L << slot.ordinal();
    // Only the first change to a slot within a frame calls onStart. Later changes in the same
    // frame leave the first capture in place, so onStop restores the state from before the frame.
    if ((dirtyMasks[depth] & bit) == 0) { // not yet captured in this frame
      slots.get(slot).onStart();
      dirtyMasks[depth] |= bit; // remember we must restore it later
    }
  }

  public void useProgram(final int program) {
    captureSlot(StateSlot.PROGRAM);
    GL20.glUseProgram(program);
  }

  public void setViewport(final int x, final int y, final int w, final int h) {
    captureSlot(StateSlot.VIEWPORT);
    GlState.setViewportInternal(x, y, w, h);
  }

  public void captureStencil() {
    captureSlot(StateSlot.STENCIL);
  }

  public void bindTexture(final int tex) {
    captureSlot(StateSlot.TEXTURE_BINDING);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
  }
}
