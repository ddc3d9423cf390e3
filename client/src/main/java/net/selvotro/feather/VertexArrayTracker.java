/*
 * Implements the vertex array backend with pre-DSA OpenGL calls by keeping, per VAO id, a record
 * of buffer bindings, attribute formats, attribute-to-binding assignments and per-binding
 * divisors. Each setter updates that record and then emits glVertexAttribPointer or
 * glVertexAttribIPointer plus glVertexAttribDivisor only for attributes whose format, binding
 * assignment and buffer binding are all known. The setters can therefore be called in any order,
 * and the call that completes an attribute issues it. Every GL call is bracketed by the listener's
 * enable and disable callbacks in a finally block.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Tracks buffer bindings, attribute formats, attribute-to-binding assignments
 * and binding divisors for each VAO.
 * <p>
 * Whenever a part of that state changes, the affected attributes are
 * re-applied through {@code glVertexAttribPointer} /
 * {@code glVertexAttribIPointer} and {@code glVertexAttribDivisor}.
 * </p>
 */
public class VertexArrayTracker implements VertexArrayBackend {
    /**
     * Keyed by VAO id; setters create an empty entry for an unknown id, so state can also exist
     * for VAOs not made by createVertexArray.
     */
    private final Int2ObjectMap<VertexArrayState> vaoStates = new Int2ObjectOpenHashMap<>();

    @Override
    public int createVertexArray() {
        int vao = GL30.glGenVertexArrays();
        // glGenVertexArrays only reserves a name; binding it once creates the object, and binding
        // 0 afterwards leaves no VAO bound.
        GL30.glBindVertexArray(vao);
        GL30.glBindVertexArray(0);
        vaoStates.put(vao, new VertexArrayState());
        return vao;
    }

    @Override
    public void bindVertexArray(int vao) {
        // Deletes the GL object and drops the tracked record, so a later setter on this id starts
        // from an empty state.
        GL30.glDeleteVertexArrays(vao);
        vaoStates.remove(vao);
    }

    @Override
    public void deleteVertexArray(int vao) {
        GL30.glBindVertexArray(vao);
    }

    @Override
    public void setAttribPointer(RenderStateListener listener, int vao, int index, int buffer, long offset, int stride) {
        VertexArrayState state = vaoStates.get(vao);
        if (state == null) {
            state = new VertexArrayState();
            vaoStates.put(vao, state);
        }
        // Replaces any earlier buffer, offset and stride for this binding index, then re-emits
        // every attribute currently assigned to it.
        state.setBuffer(index, buffer, offset, stride);

        // Re-bind all formats that reference this buffer binding index
        bindBindingAttribs(listener, vao, state, index);
    }

    @Override
    public void enableAttribArray(RenderStateListener listener, int vao, int buffer) {
        listener.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            // With the VAO bound, the GL_ELEMENT_ARRAY_BUFFER binding is stored in that VAO's GL
            // state; vaoStates does not record it.
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, buffer);
        } finally {
            listener.onDisableViewport();
        }
    }

    @Override
    public void setAttribFormat(RenderStateListener listener, int vao, int index, int size, int type, boolean normalized, int relativeOffset) {
        VertexArrayState state = vaoStates.get(vao);
        if (state == null) {
            state = new VertexArrayState();
            vaoStates.put(vao, state);
        }
        // Non-integer format, applied through glVertexAttribPointer, where normalized decides how
        // integer source types convert to float.
        state.setFormat(index, size, type, normalized, relativeOffset, false);
        bindAttrib(listener, vao, state, index);
    }

    @Override
    public void setVertexBuffer(RenderStateListener listener, int vao, int index, int size, int type, int relativeOffset) {
        // Integer-format path — same tracking logic, integer=true
        VertexArrayState state = vaoStates.get(vao);
        if (state == null) {
            state = new VertexArrayState();
            vaoStates.put(vao, state);
        }
        // normalized is forced to false because glVertexAttribIPointer takes no such argument.
        state.setFormat(index, size, type, false, relativeOffset, true);
        bindAttrib(listener, vao, state, index);
    }

    @Override
    public void setElementBuffer(RenderStateListener listener, int vao, int attribIndex, int bindingIndex) {
        // Assigns the attribute to a buffer binding index
        VertexArrayState state = vaoStates.get(vao);
        if (state == null) {
            state = new VertexArrayState();
            vaoStates.put(vao, state);
        }
        // An attribute has one binding index; a new call replaces the previous assignment.
        state.attribBindings.put(attribIndex, Integer.valueOf(bindingIndex));
        bindAttrib(listener, vao, state, attribIndex);
    }

    @Override
    public void disableAttribArray(RenderStateListener listener, int vao, int index) {
        listener.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL20.glEnableVertexAttribArray(index);
        } finally {
            listener.onDisableViewport();
        }
    }

    @Override
    public void setAttribDivisor(RenderStateListener listener, int vao, int index) {
        listener.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            GL20.glDisableVertexAttribArray(index);
        } finally {
            listener.onDisableViewport();
        }
    }

    @Override
    public void setAttribBinding(RenderStateListener listener, int vao, int bindingIndex, int divisor) {
        VertexArrayState state = vaoStates.get(vao);
        if (state == null) {
            state = new VertexArrayState();
            vaoStates.put(vao, state);
        }
        // The divisor is stored per binding and sent at once to the attributes already assigned to
        // it; applyAttrib resends it whenever one of them is re-emitted later.
        state.attribDivisors.put(bindingIndex, Integer.valueOf(divisor));
        applyDivisor(listener, vao, state, bindingIndex, divisor);
    }

    /**
     * Returns silently while any of the three pieces is missing. For example, calling
     * setAttribFormat, then setElementBuffer, then setAttribPointer emits the attribute only on
     * the last call, through bindBindingAttribs.
     */
    private void bindAttrib(RenderStateListener listener, int vao, VertexArrayState state, int attribIndex) {
        AttribFormat fmt = state.attribFormats.get(attribIndex);
        if (fmt == null)
            return;

        Integer bufferBinding = state.attribBindings.get(attribIndex);
        if (bufferBinding == null)
            return;

        BufferBinding binding = state.bufferBindings.get(bufferBinding);
        if (binding == null)
            return;

        applyAttrib(listener, vao, state, attribIndex, fmt, binding, bufferBinding);
    }

    private void bindBindingAttribs(RenderStateListener listener, int vao, VertexArrayState state, int bindingIndex) {
        BufferBinding binding = state.bufferBindings.get(bindingIndex);
        if (binding == null)
            return;

        for (Int2ObjectMap.Entry<Integer> entry : state.attribBindings.int2ObjectEntrySet()) {
            // Unboxing makes this a numeric comparison, not an Integer identity check.
            if (entry.getValue() == bindingIndex) {
                int attribIndex = entry.getIntKey();
                AttribFormat fmt = state.attribFormats.get(attribIndex);
                if (fmt != null) {
                    applyAttrib(listener, vao, state, attribIndex, fmt, binding, bindingIndex);
                }
            }
        }
    }

    private void applyAttrib(RenderStateListener listener, int vao, VertexArrayState state,
            int attribIndex, AttribFormat fmt, BufferBinding binding, int bindingIndex) {
        listener.onEnableViewport();
        listener.onEnableLogicOp();
        try {
            GL30.glBindVertexArray(vao);
            // glVertexAttribPointer captures whichever buffer is bound to GL_ARRAY_BUFFER, so the
            // binding's buffer must be bound first; it and the VAO remain bound afterwards.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, binding.bufferId);

            // For example, a binding offset of 64 and a relative offset of 12 give a pointer
            // offset of 76 bytes.
            long actualOffset = binding.offset + fmt.relativeOffset;
            if (fmt.integer) {
                GL30.glVertexAttribIPointer(attribIndex, fmt.size, fmt.type, binding.stride, actualOffset);
            } else {
                GL20.glVertexAttribPointer(attribIndex, fmt.size, fmt.type, fmt.normalized, binding.stride, actualOffset);
            }

            // Re-apply the binding's divisor. An unset or zero divisor is sent as 0, so an
            // attribute moved off an instanced binding steps per vertex again.
            Integer div = state.attribDivisors.get(bindingIndex);
            GL33.glVertexAttribDivisor(attribIndex, div != null && div > 0 ? div : 0);
        } finally {
            // The callbacks are undone in reverse order, and they run even if a GL call throws.
            listener.onDisableLogicOp();
            listener.onDisableViewport();
        }
    }

    private void applyDivisor(RenderStateListener listener, int vao, VertexArrayState state, int bindingIndex, int divisor) {
        listener.onEnableViewport();
        try {
            GL30.glBindVertexArray(vao);
            // Sends the divisor to every attribute assigned to this binding, whether or not its
            // format or buffer is known yet, with the VAO bound so the setting lands in that VAO.
            for (Int2ObjectMap.Entry<Integer> entry : state.attribBindings.int2ObjectEntrySet()) {
                if (entry.getValue() == bindingIndex) {
                    GL33.glVertexAttribDivisor(entry.getIntKey(), divisor);
                }
            }
        } finally {
            listener.onDisableViewport();
        }
    }

    /**
     * bufferBindings and attribDivisors are keyed by binding index; attribFormats and
     * attribBindings are keyed by attribute index.
     */
    static class VertexArrayState {
        final Int2ObjectMap<BufferBinding> bufferBindings = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<AttribFormat> attribFormats = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<Integer> attribBindings = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<Integer> attribDivisors = new Int2ObjectOpenHashMap<>();

        void setBuffer(int index, int buffer, long offset, int stride) {
            bufferBindings.put(index, new BufferBinding(buffer, offset, stride));
        }

        void setFormat(int index, int size, int type, boolean normalized, int relativeOffset, boolean integer) {
            attribFormats.put(index, new AttribFormat(size, type, normalized, relativeOffset, integer));
        }
    }

    /**
     * Immutable; setBuffer replaces the whole object rather than changing it.
     */
    static class BufferBinding {
        final int bufferId;
        final long offset;
        final int stride;

        BufferBinding(int bufferId, long offset, int stride) {
            this.bufferId = bufferId;
            this.offset = offset;
            this.stride = stride;
        }
    }

    /**
     * Immutable; integer selects the glVertexAttribIPointer path in applyAttrib.
     */
    static class AttribFormat {
        final int size;
        final int type;
        final boolean normalized;
        final int relativeOffset;
        final boolean integer;

        AttribFormat(int size, int type, boolean normalized, int relativeOffset, boolean integer) {
            this.size = size;
            this.type = type;
            this.normalized = normalized;
            this.relativeOffset = relativeOffset;
            this.integer = integer;
        }
    }
}
