/*
 * Wraps a GL vertex array object and forwards its setup calls to a VertexArrayBackend. Most setup
 * methods range-check their binding or attribute index, take the id from requireId and pass a
 * RenderStateListener through. Each overload without a target argument uses
 * NestedStateManager.instance. The layout methods walk a layout's elements through setAttribute,
 * which splits matrix types across consecutive attribute indices. The element buffer id is cached
 * in a field so ensureElementBuffer can compare it with the live GL binding.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

@TrackedResource(enabled = true)
public class GlVertexArray extends GlResource {
    private static final NamedPreconditions logger = Assertions.assertThat("GlVertexArrayObject");
    /**
     * checkBindingIndex and checkAttributeIndex compare against the literal 16, which equals this
     * value.
     */
    public static final int MAX_BINDING_INDEX = 16;
    public static final int MAX_ATTRIBUTE_INDEX = 16;
    private final VertexArrayBackend backend;
    /**
     * 0 means no element buffer has been recorded, and ensureElementBuffer then does nothing.
     */
    private int elementBufferId = 0;

    public GlVertexArray(CreateInfo createInfo, VertexArrayBackend backend) {
        super(createInfo);
        this.backend = backend;
    }

    /**
     * Creation goes through the device singleton, not this class's constructor.
     */
    public static GlVertexArray create(@NotNull String name) {
        return GlRhiDevice.getInstance2().createVertexArray(name);
    }

    public void bind() {
        logger.checkArgument(this.isValid(), "Cannot bind disposed VAO: {}", this.getName());
        this.backend.deleteVertexArray(this.requireId());
    }

    public void unbind() {
        this.backend.deleteVertexArray(0);
    }

    public boolean isBound() {
        // Reads the live GL binding, so it needs a current context. The short-circuit skips
        // requireId once the object is invalid.
        return this.isValid() && GL30.glGetInteger(34229) == this.requireId();
    }

    public void bindVertexBuffer(@NotNull RenderStateListener target, int bindingIndex, int buffer, long offset, int stride) {
        checkBindingIndex(bindingIndex);
        this.backend.setAttribPointer(target, this.requireId(), bindingIndex, buffer, offset, stride);
    }

    public void setElementBuffer(@NotNull RenderStateListener target, int elementBufferId) {
        this.backend.enableAttribArray(target, this.requireId(), elementBufferId);
        // Stored after the backend call, so a throw leaves the previous id in place.
        this.elementBufferId = elementBufferId;
    }

    public void ensureElementBuffer() {
        // Rebinds the element buffer if the GL binding no longer matches the stored one
        if (Clock.shouldRestoreElementBuffer() && this.elementBufferId != 0 && GL15.glGetInteger(34965) != this.elementBufferId) {
            GL15.glBindBuffer(34963, this.elementBufferId);
        }

    }

    public int getElementBuffer() {
        return this.elementBufferId;
    }

    public void setVertexBuffers(int bindingIndex, @NotNull VertexLayout layout) {
        this.setVertexBuffersIn(NestedStateManager.instance, bindingIndex, layout);
    }

    /**
     * Every element is set with divisor 0. The id is read once before the loop, so a released
     * object throws before any element is written. An empty layout writes nothing, but the index
     * is still checked.
     */
    public void setVertexBuffersIn(@NotNull RenderStateListener target, int bindingIndex, @NotNull VertexLayout layout) {
        checkBindingIndex(bindingIndex);
        int id = this.requireId();

        for (VertexElement element : layout.getElements()) {
            this.setAttribute(target, id, bindingIndex, element, 0);
        }

    }

    public void setVertexBuffer(int bindingIndex, @NotNull InstanceLayout layout) {
        this.setVertexBufferIn(NestedStateManager.instance, bindingIndex, layout);
    }

    public void setVertexBufferIn(@NotNull RenderStateListener target, int bindingIndex, @NotNull InstanceLayout layout) {
        checkBindingIndex(bindingIndex);
        int id = this.requireId();
        // The binding's divisor is set once, before its elements are described.
        this.backend.setAttribBinding(target, id, bindingIndex, layout.getDivisor());

        for (VertexElement element : layout.getElements()) {
            this.setAttribute(target, id, bindingIndex, element, layout.getDivisor());
        }

    }

    /**
     * Matrix types take attributeSlotCount consecutive indices. For example, with 4 slots of 16
     * bytes, attribIndex 3 and offset 8, slots 3 to 6 get offsets 8, 24, 40 and 56. Every slot is
     * tied to the same binding index.
     */
    private void setAttribute(@NotNull RenderStateListener target, int id, int bindingIndex, @NotNull VertexElement element, int divisor) {
        VertexElementType type = element.getType();
        int attribIndex = element.getAttribIndex();
        if (type.isMatrix()) {
            int attributeSlotCount = type.getAttributeSlotCount();
            int componentsPerSlot = type.getComponentsPerSlot();
            int bytesPerSlot = type.getBytesPerSlot();

            for (int slot = 0; slot < attributeSlotCount; ++slot) {
                int slotAttribIndex = attribIndex + slot;
                int slotOffset = element.getOffset() + slot * bytesPerSlot;
                this.backend.setAttribFormat(target, id, slotAttribIndex, componentsPerSlot, GlVertexFormats.toGlType(type), type.isNormalized(), slotOffset);
                this.backend.setElementBuffer(target, id, slotAttribIndex, bindingIndex);
                this.backend.disableAttribArray(target, id, slotAttribIndex);
            }
        } else {
            // Integer types take a separate backend call that has no normalized flag.
            if (type.isInteger()) {
                this.backend.setVertexBuffer(target, id, attribIndex, type.getComponentCount(), GlVertexFormats.toGlType(type), element.getOffset());
            } else {
                this.backend.setAttribFormat(target, id, attribIndex, type.getComponentCount(), GlVertexFormats.toGlType(type), type.isNormalized(), element.getOffset());
            }

            this.backend.setElementBuffer(target, id, attribIndex, bindingIndex);
            this.backend.disableAttribArray(target, id, attribIndex);
        }

    }

    public void setAttributeFormat(int attribIndex, @NotNull VertexElementType type, int offset) {
        this.setAttributeFormatIn(NestedStateManager.instance, attribIndex, type, offset);
    }

    /**
     * Same integer-versus-float choice as setAttribute for non-matrix types, but no binding is
     * assigned here.
     */
    public void setAttributeFormatIn(@NotNull RenderStateListener target, int attribIndex, @NotNull VertexElementType type, int offset) {
        checkAttributeIndex(attribIndex);
        if (type.isInteger()) {
            this.backend.setVertexBuffer(target, this.requireId(), attribIndex, type.getComponentCount(), GlVertexFormats.toGlType(type), offset);
        } else {
            this.backend.setAttribFormat(target, this.requireId(), attribIndex, type.getComponentCount(), GlVertexFormats.toGlType(type), type.isNormalized(), offset);
        }

    }

    public void setAttributeBinding(int attribIndex, int bindingIndex) {
        this.setAttributeBindingIn(NestedStateManager.instance, attribIndex, bindingIndex);
    }

    public void setAttributeBindingIn(@NotNull RenderStateListener target, int attribIndex, int bindingIndex) {
        // Both indices are checked before the id is read.
        checkAttributeIndex(attribIndex);
        checkBindingIndex(bindingIndex);
        this.backend.setElementBuffer(target, this.requireId(), attribIndex, bindingIndex);
    }

    public void enableAttribute(int attribIndex) {
        this.enableAttributeIn(NestedStateManager.instance, attribIndex);
    }

    public void enableAttributeIn(@NotNull RenderStateListener target, int attribIndex) {
        checkAttributeIndex(attribIndex);
        this.backend.disableAttribArray(target, this.requireId(), attribIndex);
    }

    public void disableAttribute(int attribIndex) {
        this.disableAttributeIn(NestedStateManager.instance, attribIndex);
    }

    public void disableAttributeIn(@NotNull RenderStateListener target, int attribIndex) {
        checkAttributeIndex(attribIndex);
        this.backend.setAttribDivisor(target, this.requireId(), attribIndex);
    }

    public void setBindingDivisor(int bindingIndex, int divisor) {
        this.setBindingDivisorIn(NestedStateManager.instance, bindingIndex, divisor);
    }

    public void setBindingDivisorIn(@NotNull RenderStateListener target, int bindingIndex, int divisor) {
        checkBindingIndex(bindingIndex);
        this.backend.setAttribBinding(target, this.requireId(), bindingIndex, divisor);
    }

    private static void checkBindingIndex(int index) {
        // Accepts 0 to 15 inclusive; -1 or 16 throws IllegalArgumentException.
        if (index >= 0 && index < 16) {
            return;
        }

        throw new IllegalArgumentException("Binding index must be in range [0, 16): " + index);
    }

    private static void checkAttributeIndex(int index) {
        if (index >= 0 && index < 16) {
            return;
        }

        throw new IllegalArgumentException("Attribute index must be in range [0, 16): " + index);
    }

    public int requireId() {
        return super.getResourceId();
    }

    @Override
    public String toString() {
        // Includes the cached element buffer id, which is 0 when none has been set.
        return "FVertexArrayObject{name='" + this.getName() + "', id=" + (this.isValid() ? String.valueOf(this.requireId()) : "released") + ", elementBuffer=" + this.elementBufferId + ", valid=" + this.isValid() + "}";
    }
}
