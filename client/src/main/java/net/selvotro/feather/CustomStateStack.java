/*
 * Tracks nested scopes of GL state changes so each scope can undo only what it touched.
 * beginCustomState opens a scope, each setter first calls applyStateOnce so the matching handler
 * saves its state once per scope, and endCustomState restores the dirty handlers if the scope
 * asked for it. Every begin needs one end, and setters need an open scope.
 */
package net.selvotro.feather;

import java.util.EnumMap;

import org.lwjgl.opengl.GL11;

public class CustomStateStack {
    public enum StateType {
        PROGRAM,
        VIEWPORT,
        STENCIL,
        TEXTURE_BINDING,
        COUNT
    }

    private final EnumMap<StateType, CustomState> stateHandlers = new EnumMap<>(StateType.class);
    public static final int MAX_DEPTH = 16;
    private final long[] dirtyMasks = new long[MAX_DEPTH];
    private final boolean[] restoreOnPop = new boolean[MAX_DEPTH];
    /**
     * Index of the innermost open scope; -1 means none is open, so a setter called then indexes
     * dirtyMasks at -1 and throws.
     */
    private int depth = -1;

    public CustomStateStack() {
        // Register handlers
        stateHandlers.put(StateType.PROGRAM, new ProgramState());
        stateHandlers.put(StateType.VIEWPORT, new PhaseStub());
        stateHandlers.put(StateType.STENCIL, new StencilState2());
        stateHandlers.put(StateType.TEXTURE_BINDING, new TextureBindingState());
    }

    public void beginCustomState(boolean restore) {
        if (++depth >= MAX_DEPTH) throw new IllegalStateException("Too many nested states");
        dirtyMasks[depth] = 0; // Reset for new scope
        restoreOnPop[depth] = restore;
    }

    public void endCustomState() {
        if (depth < 0) throw new IllegalStateException("No matching beginCustomState");

        if (restoreOnPop[depth]) {
            long dirtyMask = dirtyMasks[depth];
            while (dirtyMask != 0) {
                // Handlers restore in ascending ordinal order: a mask of 5 (PROGRAM and STENCIL)
                // restores PROGRAM first, then STENCIL.
                int i = Long.numberOfTrailingZeros(dirtyMask);
                dirtyMask &= ~(1L << i);
                StateType type = StateType.values()[i];
                stateHandlers.get(type).restoreState();  // Only dirty ones restore
            }
        }

        dirtyMasks[depth] = 0;
        depth--;
    }

    // Saves the state once per scope before it is first changed
    private void applyStateOnce(StateType type) {
        // One bit per state type, so STENCIL with ordinal 2 gives mask 4.
        long mask = 1L << type.ordinal();
        if ((dirtyMasks[depth] & mask) == 0) {
            stateHandlers.get(type).saveState();
            dirtyMasks[depth] |= mask;
        }
    }

    public void useProgram(int programId) {
        applyStateOnce(StateType.PROGRAM);
    }

    public void setViewport(int x, int y, int w, int h) {
        applyStateOnce(StateType.VIEWPORT);
        GL11.glViewport(x, y, w, h);
    }

    public void useStencil() {
        applyStateOnce(StateType.STENCIL);
    }

    public void bindTexture(int texId) {
        applyStateOnce(StateType.TEXTURE_BINDING);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
    }
}
