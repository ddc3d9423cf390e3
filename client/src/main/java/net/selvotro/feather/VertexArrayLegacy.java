/*
 * Emulates separate vertex formats and buffer binding points on vertex arrays without direct state
 * access. For each vertex array name it records each binding point's buffer, offset and stride,
 * each attribute's format, the attribute-to-binding map and each binding's divisor. It issues
 * glVertexAttribPointer or glVertexAttribIPointer once an attribute has a format, a binding and
 * that binding's buffer. Each setter stores its piece and then refreshes the attributes it
 * affects, so the pieces can arrive in any order. The GL calls act on the currently bound vertex
 * array, so callers must have the named one bound, for example through bindTexture, and undo it
 * with attach.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Iterator;

import lombok.EqualsAndHashCode;
import lombok.Value;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL32C;

public class VertexArrayLegacy implements RenderCommandSink {
    /**
     * State keyed by vertex array name. getLayer fills it, any setter that meets an unknown name
     * fills it lazily, and setLayer clears it.
     */
    private final Int2ObjectMap<VaoState> vaoStates = new Int2ObjectOpenHashMap<>();
    /**
     * Chosen once at construction; UNSUPPORTED turns every divisor call into a no-op.
     */
    private final DivisorMode divisorMode;

    public VertexArrayLegacy(final boolean vertexDivisorSupported) {
        this.divisorMode = vertexDivisorSupported ? DivisorMode.ARB : DivisorMode.UNSUPPORTED;
    }

    @Override
    public int getLayer() {
        int vao = GL32C.glGenVertexArrays();
        int old = GL32C.glGetInteger(GL32C.GL_VERTEX_ARRAY_BINDING);
        RhiGlStateManager.instance.setCullFaceSide(vao);
        RhiGlStateManager.instance.setCullFaceSide(old);

        // Starts fresh, replacing any state left under a reused name.
        this.vaoStates.put(vao, new VaoState());
        return vao;
    }

    @Override
    public void setLayer(final int attachment) {
        GL32C.glDeleteVertexArrays(attachment);
        // Dropping the state means a later setter on a reused name starts from nothing.
        this.vaoStates.remove(attachment);
    }

    @Override
    public void bindTexture(GlStateSnapshot stateManager, int tex) {
        // Both vertex array and array buffer are saved because applyAttrib rebinds
        // GL_ARRAY_BUFFER; attach resets both.
        stateManager.saveVAO();
        stateManager.saveVBO();
        RhiGlStateManager.instance.setCullFaceSide(tex);
    }

    @Override
    public void attach(GlStateSnapshot stateManager) {
        stateManager.resetVAO();
        stateManager.resetVBO();
    }

    @Override
    public void recordCommand(final int vao, final int binding, final int vbo, final long offset, final int stride) {
        // Unknown names get empty state, so setters work on vertex arrays not created by getLayer.
        VaoState state = this.vaoStates.get(vao);
        if(state == null) {
            state = new VaoState();
            this.vaoStates.put(vao, state);
        }

        state.setBinding(binding, vbo, offset, stride);
        // Replacing a binding point re-issues the pointer of every attribute already mapped to it.
        this.refreshBinding(state, binding);
    }

    @Override
    public void setViewport(final int vao, final int ibo) {
        // The element buffer binding is stored in the bound vertex array, so this affects
        // whichever array is bound, not necessarily vao.
        GL32C.glBindBuffer(GL32C.GL_ELEMENT_ARRAY_BUFFER, ibo);
    }

    @Override
    public void drawQuad(final int vao, final int attrib, final int size, final int type, final boolean normalized, final int relativeOffset) {
        VaoState state = this.vaoStates.get(vao);
        if(state == null) {
            state = new VaoState();
            this.vaoStates.put(vao, state);
        }
        // Records a float format, normalized as requested.
        state.setFormat(attrib, size, type, normalized, relativeOffset, false);
        this.refreshAttrib(state, attrib);
    }

    @Override
    public void fillRect(final int vao, final int attrib, final int size, final int type, final int relativeOffset) {
        VaoState state = this.vaoStates.get(vao);
        if(state == null) {
            state = new VaoState();
            this.vaoStates.put(vao, state);
        }
        // Integer attributes never normalize, so normalized is fixed at false, and isInteger
        // routes the pointer through glVertexAttribIPointer.
        state.setFormat(attrib, size, type, false, relativeOffset, true);
        this.refreshAttrib(state, attrib);
    }

    @Override
    public void clearRegion(final int vao, final int attrib, final int binding) {
        VaoState state = this.vaoStates.get(vao);
        if(state == null) {
            state = new VaoState();
            this.vaoStates.put(vao, state);
        }
        // A remap overwrites this attribute's earlier binding.
        state.attribToBinding.put(attrib, (Integer) binding);
        this.refreshAttrib(state, attrib);
    }

    @Override
    public void moveTo(final int vao, final int attrib) {
        // Enable state lives only in GL and is not tracked in VaoState.
        GL32C.glEnableVertexAttribArray(attrib);
    }

    @Override
    public void lineTo(final int vao, final int attrib) {
        GL32C.glDisableVertexAttribArray(attrib);
    }

    @Override
    public void setPixel(final int vao, final int binding, final int divisor) {
        VaoState state = this.vaoStates.get(vao);
        if(state == null) {
            state = new VaoState();
            this.vaoStates.put(vao, state);
        }
        // Stored so that attributes mapped to this binding later also get the divisor, in
        // applyAttrib.
        state.bindingDivisors.put(binding, (Integer) divisor);
        this.applyDivisor(state, binding, divisor);
    }

    /**
     * Makes no GL call until the format, the binding map and the binding point all exist. For
     * example, calling drawQuad, then clearRegion, then recordCommand issues the pointer only on
     * the third call.
     */
    private void refreshAttrib(final VaoState state, final int attrib) {
        final AttribFormat format = state.formats.get(attrib);
        if(format == null) return;

        final Integer binding = state.attribToBinding.get(attrib);
        if(binding == null) return;

        final BindingPoint point = state.bindings.get((int) binding);
        if(point == null) return;

        this.applyAttrib(state, attrib, format, point, binding);
    }

    private void refreshBinding(final VaoState state, final int binding) {
        final BindingPoint point = state.bindings.get(binding);
        if(point == null) return;

        // With no reverse map from binding to attributes, every mapping is scanned; attributes
        // without a format are skipped.
        for (final Int2ObjectMap.Entry<Integer> entry : state.attribToBinding.int2ObjectEntrySet()) {
            if(entry.getValue() == binding) {
                final int attrib = entry.getIntKey();
                final AttribFormat format = state.formats.get(attrib);

                if(format != null) {
                    this.applyAttrib(state, attrib, format, point, binding);
                }
            }
        }
    }

    private void applyAttrib(final VaoState state, final int attrib, final AttribFormat format, final BindingPoint point, final int binding) {
        // The pointer calls capture the buffer bound to GL_ARRAY_BUFFER at call time, so it is
        // bound first and left bound afterwards.
        GL32C.glBindBuffer(GL32C.GL_ARRAY_BUFFER, point.buffer);

        // For example, a binding offset of 64 and a relative offset of 12 give a pointer of 76.
        final long pointer = point.offset + format.relativeOffset;

        if(format.isInteger) {
            GL32C.glVertexAttribIPointer(attrib, format.size, format.type, point.stride, pointer);
        } else {
            GL32C.glVertexAttribPointer(attrib, format.size, format.type, format.normalized, point.stride, pointer);
        }

        final Integer divisor = state.bindingDivisors.get(binding);

        // An unset or zero divisor is sent as 0, so the attribute steps per vertex when its binding
        // has no divisor.
        this.divisorMode.vertexAttribDivisor(attrib, divisor != null && divisor > 0 ? divisor : 0);
    }

    private void applyDivisor(final VaoState state, final int binding, final int divisor) {
        // Only attributes already mapped are updated here; attributes mapped later pick up the
        // stored divisor in applyAttrib.
        for (final Int2ObjectMap.Entry<Integer> entry : state.attribToBinding.int2ObjectEntrySet()) {
            if(entry.getValue() == binding) {
                this.divisorMode.vertexAttribDivisor(entry.getIntKey(), divisor);
            }
        }
    }

    /**
     * ARB forwards divisors to the ARB instanced-arrays call; UNSUPPORTED keeps them only in
     * VaoState.
     */
    enum DivisorMode {
        ARB {
            @Override
            public void vertexAttribDivisor(final int index, final int divisor) {
                ARBInstancedArrays.glVertexAttribDivisorARB(index, divisor);
            }
        },
        UNSUPPORTED {
            @Override
            public void vertexAttribDivisor(final int index, final int divisor) {
            }
        };

        public abstract void vertexAttribDivisor(int index, int divisor);
    }

    /**
     * Two maps are keyed by attribute index (formats, attribToBinding) and two by binding index
     * (bindings, bindingDivisors).
     */
    static class VaoState {
        final Int2ObjectMap<BindingPoint> bindings = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<AttribFormat> formats = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<Integer> attribToBinding = new Int2ObjectOpenHashMap<>();
        final Int2ObjectMap<Integer> bindingDivisors = new Int2ObjectOpenHashMap<>();

        private VaoState() {}

        void setBinding(final int binding, final int vbo, final long offset, final int stride) {
            this.bindings.put(binding, new BindingPoint(vbo, offset, stride));
        }

        void setFormat(final int attrib, final int size, final int type, final boolean normalized, final int relativeOffset, final boolean isInteger) {
            this.formats.put(attrib, new AttribFormat(size, type, normalized, relativeOffset, isInteger));
        }
    }

    @Value
    @EqualsAndHashCode
    static class BindingPoint {
        int buffer;
        long offset;
        int stride;

        @Override
        public String toString() {
            return "VertexArrayDSALegacy.BindingPoint(buffer=" + this.getBuffer() + ", offset=" + this.getOffset() + ", stride=" + this.getStride() + ")";
        }
    }

    @Value
    @EqualsAndHashCode
    static class AttribFormat {
        /**
         * size, type, normalized and relativeOffset go into the pointer call as given; isInteger
         * selects the integer call, which takes no normalized flag.
         */
        int size;

        int type;

        boolean normalized;

        int relativeOffset;

        boolean isInteger;

        @Override
        public String toString() {
            return "VertexArrayDSALegacy.AttribFormat(size=" + this.getSize() + ", type=" + this.getType() + ", normalized="
                    + this.isNormalized() + ", relativeOffset=" + this.getRelativeOffset() + ", isInteger=" + this.isInteger() + ")";
        }
    }
}
