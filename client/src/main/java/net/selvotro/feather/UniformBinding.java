/*
 * Ties a uniform block descriptor to one of three data sources: a slice bound by the caller, an
 * external slice, or staging bytes written field by field through the setters. The first setter
 * call on an unbound binding switches it to staging and allocates a heap buffer of the block's
 * aligned std140 size; binding a slice later drops those bytes. toSlice either returns the bound
 * slice or copies the staged bytes into a fresh UBO-aligned span. Field offsets come from the
 * descriptor's std140 layout.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.jetbrains.annotations.VisibleForTesting;
import org.joml.Matrix3fc;
import org.joml.Matrix4fc;

public class UniformBinding implements Cloneable {
    private static final RhiAssert assertions = RhiAssert.forName("FUniformBlockBinding");

    private final String blockName;
    private final FUniformBlockDesc descriptor;
    @Nullable
    private BufferView slice = null;
    @Nullable
    private ByteBuffer stagingBuffer = null;
    @Nullable
    private BindingType bindingType;

    /** @deprecated Use {@link #UniformBinding(FUniformBlockDesc)}. */
    @Deprecated
    public UniformBinding(String blockName) {
        this(new FUniformBlockDesc(blockName));
    }

    public UniformBinding(@UnknownNullability FUniformBlockDesc desc) {
        if (desc == null) {
            assertions.throwIllegalArgument("descriptor cannot be null");
        }

        this.blockName = desc.name;
        this.descriptor = desc;

        this.bindingType = null;
    }

    public UniformBinding copy() {
        UniformBinding binding = new UniformBinding(descriptor);
        // The copy shares the slice, but staged bytes get their own array, so later setters on
        // either binding stay independent.
        binding.slice = slice;
        if (stagingBuffer != null) {
            binding.stagingBuffer =
                    ByteBuffer.wrap(stagingBuffer.array().clone()).order(ByteOrder.nativeOrder());
        }
        binding.bindingType = bindingType;
        return binding;
    }

    @Deprecated
    public void bindBuffer(int bufferId, long offset, long size) {
        // The range must cover the padded block size; a nonzero id is wrapped as a buffer sized to
        // end at offset + size, and id 0 clears the binding.
        int layoutSize = descriptor.getStd140Layout().getAlignedSizeBytes();
        if (size < layoutSize) {
            assertions.throwIllegalArgument(String.format(
                    "Buffer range must cover the padded block size. Expected at least %d bytes, got %d",
                    layoutSize,
                    size
            ));
        }
        if (bufferId != 0) {
            GpuBuffer2 buffer = DebugFlags.getInstance().wrapGlBuffer("Foreign/" + bufferId,
                    bufferId,
                    BufferDesc.builder()
                            .size(offset + size)
                            .build());
            slice = buffer != null ? buffer.slice(offset, size) : null;
        } else {
            slice = null;
        }

        bindingType = slice != null ? BindingType.USER_BOUND : null;
    }

    public void bindSlice(@Nullable BufferView bufferSlice) {
        slice = bufferSlice;

        // A slice that is too small throws, and one that is no longer alive leaves the binding
        // unbound; staged bytes are discarded either way.
        if (bufferSlice != null) {
            int layoutSize = descriptor.getStd140Layout().getAlignedSizeBytes();
            if (bufferSlice.getSize() < layoutSize) {
                assertions.throwIllegalArgument(String.format(
                        "Buffer slice must cover the padded block size. Expected at least %d bytes, got %d",
                        layoutSize,
                        bufferSlice.getSize()
                ));
            }

            bindingType =
                    bufferSlice.isAlive() ? BindingType.USER_BOUND :
                            null;
        } else {
            bindingType = null;
        }

        stagingBuffer = null;
    }

    public void bindExternalSlice(@UnknownNullability BufferView bufferSlice) {
        if (bufferSlice == null) {
            assertions.throwIllegalArgument("unowned slice cannot be null");
        }

        // External slices are checked against the members' data size, not the padded size, so they
        // may be shorter than a user-bound slice.
        int layoutSize = descriptor.getStd140Layout().getDataSizeBytes();
        if (bufferSlice.getSize() < layoutSize) {
            assertions.throwIllegalArgument(String.format(
                    "Buffer slice must cover the block's members. Expected at least %d bytes, got %d",
                    layoutSize,
                    bufferSlice.getSize()
            ));
        }

        slice = bufferSlice;
        bindingType = BindingType.EXTERNAL;
        stagingBuffer = null;
    }

    public int getFieldOffset(String fieldName) {
        return descriptor == null ? -1 : descriptor.getStd140Layout().getOffset(fieldName);
    }

    public void setFloat(String fieldName, float value) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putFloat(off, value);
    }

    public void setInt(String fieldName, int value) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putInt(off, value);
    }

    public void setVec2(String fieldName, float x, float y) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putFloat(off, x);
        buf.putFloat(off + 4, y);
    }

    public void setIVec2(String fieldName, int x, int y) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putInt(off, x);
        buf.putInt(off + 4, y);
    }

    public void setVec3(String fieldName, float x, float y, float z) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putFloat(off, x);
        buf.putFloat(off + 4, y);
        buf.putFloat(off + 8, z);
    }

    public void setVec4(String fieldName, float x, float y, float z, float w) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        buf.putFloat(off, x);
        buf.putFloat(off + 4, y);
        buf.putFloat(off + 8, z);
        buf.putFloat(off + 12, w);
    }

    public void setMat3(String fieldName, float[] colMajor9) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        for (int i = 0; i < 9; i++) {
            // std140 pads each mat3 column to 16 bytes: element i goes to column i / 3 and row i %
            // 3, so i = 5 lands at off + 16 + 8 = off + 24.
            buf.putFloat(off + (i / 3) * 16 + (i % 3) * 4, colMajor9[i]);
        }
    }

    public void setMat3(String fieldName, Matrix3fc matrix) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        // JOML's get3x4 writes the same three columns, each padded to four floats.
        matrix.get3x4(off, buf);
    }

    public void setMat4(String fieldName, float[] colMajor16) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        for (int i = 0; i < 16; i++) {
            // A mat4 needs no padding, so the 16 column-major floats are written back to back.
            buf.putFloat(off + i * 4, colMajor16[i]);
        }
    }

    public void setMat4(String fieldName, Matrix4fc matrix) {
        ByteBuffer buf = getStagingBuffer();
        int off = getFieldOffsetOrFail(fieldName);
        matrix.get(off, buf);
    }

    @Nullable
    public BufferView toSlice() {
        // Without staged bytes this returns the bound slice, which is null when the binding is
        // unbound.
        if (stagingBuffer == null) {
            return slice;
        }

        int sizeBytes = descriptor.getStd140Layout().getAlignedSizeBytes();

        long uboAlignment = DebugFlags.getInstance().getCaps().getUniformBufferAlignment();

        // The span has the aligned block size and the device's uniform buffer alignment; the whole
        // staging array is copied in, and the span is closed as the method returns.
        try (StagingAllocation mapped = DebugFlags.getInstance().getDebugInfo().allocateSpan(sizeBytes, uboAlignment)) {
            // Copy the staged bytes into a freshly allocated buffer range.
            mapped.getMappedBuffer().put(stagingBuffer.array());
            return mapped.getBuffer();
        }
    }

    @VisibleForTesting
    public ByteBuffer getStagingBuffer() {
        // The first setter on an unbound binding claims it for staging, and a binding already tied
        // to a slice makes setters fail.
        if (bindingType == null) {
            bindingType = BindingType.TEMP_STAGING;
        }

        if (bindingType != BindingType.TEMP_STAGING) {
            assertions.throwIllegalState("setField on binding {} requires a TEMP_STAGING binding", blockName);
        }

        if (stagingBuffer == null) {
            stagingBuffer =
                    ByteBuffer.allocate(descriptor.getStd140Layout().getAlignedSizeBytes()).order(ByteOrder.nativeOrder());
        }

        return stagingBuffer;
    }

    private int getFieldOffsetOrFail(String fieldName) {
        // Uses the same lookup as getFieldOffset; a negative offset means the layout has no such
        // field.
        int off = descriptor == null ? -1 : descriptor.getStd140Layout().getOffset(fieldName);
        if (off < 0) {
            assertions.fail("Field '{}' not found in UBO '{}'", fieldName, blockName);
            return 0;
        }
        return off;
    }

    public boolean isBound() {
        return bindingType != null;
    }

    public boolean isUserBound() {
        return bindingType == BindingType.USER_BOUND;
    }

    /**
     * True when unbound or bound to an external slice.
     */
    public boolean isExternal() {
        // An unbound binding also counts as external, so this method alone cannot tell the two
        // apart.
        return bindingType == null || bindingType == BindingType.EXTERNAL;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        UniformBinding other = (UniformBinding) obj;

        // If either side holds staged bytes the result is false, since those bytes are not
        // compared.
        if (stagingBuffer != null || other.stagingBuffer != null) {
            return false;
        }

        // Don't compare data
        return blockName.equals(other.blockName) &&
                bindingType == other.bindingType &&
                Objects.equals(slice, other.slice);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal bindings share a hash.
        int result = blockName.hashCode();
        result = 31 * result + Objects.hashCode(bindingType);
        result = 31 * result + Objects.hashCode(slice);
        return result;
    }

    public String getBlockName() {
        return blockName;
    }

    public FUniformBlockDesc getDescriptor() {
        return descriptor;
    }

    @Nullable
    public BufferView getSlice() {
        return slice;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy(), so the clone shares the slice but not the staged bytes.
        return copy();
    }

    /**
     * EXTERNAL comes from bindExternalSlice, USER_BOUND from bindSlice or bindBuffer, and
     * TEMP_STAGING from the first setter.
     */
    public enum BindingType {
        EXTERNAL,
        USER_BOUND,
        TEMP_STAGING
    }
}
