package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Vertex layout descriptor supporting both per-vertex and instanced data streams.
 *
 * <p>Two usage modes are available:
 * <ul>
 *   <li><b>Single stream:</b> Standard vertex buffer with per-vertex data</li>
 *   <li><b>Dual stream:</b> Vertex stream (0) + instance stream (1) for instanced rendering</li>
 * </ul>
 */
@NotNullByDefault
public final class VertexDeclaration {

    /**
     * Reports the range, null, divisor and duplicate checks in Builder.setStream and the empty
     * check in build.
     */
    private static final RhiAssert asserts = RhiAssert.forName("RhiVertexDeclarationDesc");

    /**
     * Maximum number of vertex streams supported.
     */
    public static final int MAX_STREAMS = 16;

    /** All streams indexed by {@code streamIndex}. {@code null} slots mark unused stream indices. */
    @Nullable
    private final StreamBinding[] streams;

    /**
     * Taken from the builder as is. It counts setStream calls unless Builder.setStreamCount
     * replaced it.
     */
    private final int streamCount;
    /**
     * Derived in the constructor from the stream divisors. The builder's own instanceData flag is
     * not passed in.
     */
    private final boolean instanceData;

    private VertexDeclaration(@Nullable StreamBinding[] streams, int streamCount) {
        this.streams = streams;
        this.streamCount = streamCount;
        // Check if any stream uses instancing
        boolean hasInstance = false;
        // Null slots are skipped. A single stream with divisor > 0 makes the whole declaration
        // instanced.
        for (final StreamBinding streambinding : this.streams) {
            if (streambinding != null && streambinding.isInstanced()) {
                hasInstance = true;
                break;
            }
        }
        this.instanceData = hasInstance;
    }

    /**
     * Returns the stream at the given index, or null if it doesn't exist.
     */
    @VisibleForTesting
    @Nullable
    public StreamBinding getStream(int index) {
        // Any index outside 0 to MAX_STREAMS - 1 returns null instead of throwing, the same as an
        // unused slot.
        return (index >= 0 && index < MAX_STREAMS) ? streams[index] : null;
    }

    public boolean hasInstanceData() {
        return instanceData;
    }

    /**
     * Creates a single-stream vertex declaration.
     *
     * @param vertexLayout Vertex layout for stream 0 (must be non-null)
     * @return New vertex declaration
     */
    public static VertexDeclaration ofVertex(@UnknownNullability VertexLayout vertexLayout) {
        // Stream 0 with divisor 0, so the data advances once per vertex.
        return builder()
                .setStream(0, vertexLayout, 0)
                .build();
    }

    /**
     * Creates a dual-stream vertex declaration with vertex and instance data.
     *
     * @param vertexLayout Vertex layout for stream 0 (must be non-null)
     * @param instanceLayout  Instance layout for stream 1 (must be non-null)
     * @return New vertex declaration
     */
    public static VertexDeclaration ofVertexAndInstance(
            @UnknownNullability VertexLayout vertexLayout,
            @UnknownNullability VertexLayout instanceLayout
    ) {
        // Stream 1 gets divisor 1, so it advances once per instance and hasInstanceData() is true.
        return builder()
                .setStream(0, vertexLayout, 0)
                .setStream(1, instanceLayout, 1)
                .build();
    }

     /**
      * Converts this declaration to a builder for modification.
      *
      * @return Builder initialized with this declaration's values
      */
     public Builder toBuilder() {
         // Each binding is re-added at its original slot with its divisor, so gaps between indices
         // are kept. The new builder counts the streams again through setStream.
         final Builder builder = builder();
         // Copy all existing streams
         for (int i = 0; i < streams.length; i++) {
             final StreamBinding binding = this.streams[i];
             if (binding != null) {
                 builder.setStream(i, binding.layout, binding.divisor);
             }
         }
         return builder;
     }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RhiVertexDeclarationDesc{streams=[");
        for (final StreamBinding stream : this.streams) {
            if (stream != null) {
                sb.append(stream).append(", ");
            }
        }
        // Replaces the trailing ", " after the last stream. With one stream the text ends
        // "[binding]}".
        sb.replace(sb.length() - 2, sb.length(), "]}");
        return sb.toString();
    }

    public static Builder builder() {
        return new VertexDeclaration.Builder();
    }

    @Nullable
    public StreamBinding[] getStreams() {
        return this.streams;
    }

    public int getStreamCount() {
        return this.streamCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof VertexDeclaration)) return false;
        final VertexDeclaration other = (VertexDeclaration) o;
        // Two declarations are equal only if they have the same count, the same instanced flag and
        // the same binding in every slot. The same streams at different indices are not equal.
        if (this.getStreamCount() != other.getStreamCount()) return false;
        if (this.hasInstanceData() != other.hasInstanceData()) return false;
        if (!Arrays.deepEquals(this.getStreams(), other.getStreams())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStreamCount();
        // 79 and 97 are distinct constants for true and false.
        result = result * PRIME + (this.hasInstanceData() ? 79 : 97);
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getStreams());
        return result;
    }

    @NotNullByDefault
    public static final class StreamBinding {

        /**
         * Index of this stream (0, 1, 2, etc.)
         */
        private final int streamIndex;
        private final VertexLayout layout;
        /**
         * Instancing divisor:
         * <ul>
         *   <li>0 = per-vertex (advance every vertex)</li>
         *   <li>1 = per-instance (advance every instance)</li>
         *   <li>N = advance every N instances</li>
         * </ul>
         */
        private final int divisor;

        public boolean isInstanced() {
            // setStream rejects negative divisors, so only 0 means per-vertex.
            return divisor > 0;
        }

        /**
         * Calculates the stride of this stream.
         */
        public int getStride() {
            return layout.getStride();
        }

        public int getStreamIndex() {
            return this.streamIndex;
        }

         public VertexLayout getLayout() {
             return this.layout;
         }

        public int getDivisor() {
            return this.divisor;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof StreamBinding)) return false;
            final StreamBinding other = (StreamBinding)o;
            // The stream index is part of a binding's identity, together with divisor and layout.
            if (this.getStreamIndex() != other.getStreamIndex()) return false;
            if (this.getDivisor() != other.getDivisor()) return false;
            final Object this$layout = this.getLayout();
            final Object other$layout = other.getLayout();
            if (this$layout == null ? other$layout != null : !this$layout.equals(other$layout)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getStreamIndex();
            result = result * PRIME + this.getDivisor();
            final Object $layout = this.getLayout();
            result = result * PRIME + ($layout == null ? 43 : $layout.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "RhiVertexDeclarationDesc.StreamBinding(streamIndex=" + this.getStreamIndex() + ", layout=" + this.getLayout() + ", divisor=" + this.getDivisor() + ")";
        }

        /**
         * Private, so bindings come only from Builder.setStream after its index, layout and
         * divisor checks.
         */
        private StreamBinding(final int streamIndex, final VertexLayout layout, final int divisor) {
            this.streamIndex = streamIndex;
            this.layout = layout;
            this.divisor = divisor;
        }
    }

    public static final class Builder {

        private boolean instanceData;
        @Nullable
        private final StreamBinding[] streams = new StreamBinding[MAX_STREAMS];
        private int streamCount;

        private Builder() {
        }

        private Builder withStreams(final List<VertexDeclaration.StreamBinding> streams) {
             return this;
        }

        /**
         * Adds a vertex stream with the specified layout and divisor.
         *
         * @param index  Stream index (0 to {@value VertexDeclaration#MAX_STREAMS} - 1)
         * @param layout Vertex layout for this stream
         * @param divisor Instancing divisor (0 for per-vertex, 1 for per-instance, etc.)
         * @return This builder for chaining
         */
        public VertexDeclaration.Builder setStream(
                final int index,
                @UnknownNullability final VertexLayout layout,
                final int divisor
        ) {
            // An index outside 0 to MAX_STREAMS - 1 goes to inRange. If that call returns, the
            // stream is dropped and the builder comes back unchanged.
            if (index < 0 || index >= MAX_STREAMS) {
                asserts.inRange(index, 0, MAX_STREAMS, "streamIndex");
                return this;
            }
            // Rules for a stream: non-null layout, divisor >= 0, and each index used at most once.
            if (layout == null) {
                asserts.throwIllegalArgument("layout cannot be null");
            }
            if (divisor < 0) {
                asserts.throwIllegalArgument("divisor cannot be negative: {}", divisor);
            }

            // Check for duplicate stream index
            if (this.streams[index] != null) {
                asserts.throwIllegalArgument("Duplicate stream index: {}", index);
            }

            this.streams[index] = new StreamBinding(index, layout, divisor);
            // Counts each stored binding, so three setStream calls give a streamCount of 3.
            this.streamCount++;
            return this;
        }

         /**
          * Convenience method for adding a vertex stream with divisor 0 (per-vertex).
          *
          * @param index  Stream index (0 to {@value VertexDeclaration#MAX_STREAMS} - 1)
          * @param layout Vertex layout for this stream
          * @return This builder for chaining
          */
         public VertexDeclaration.Builder setVertexStream(final int index, @UnknownNullability final VertexLayout layout) {
             return this.setStream(index, layout, 0);
         }

         /**
          * Convenience method for adding a vertex stream with divisor 1 (per-instance).
          *
          * @param index  Stream index (0 to {@value VertexDeclaration#MAX_STREAMS} - 1)
          * @param layout Vertex layout for this stream
          * @return This builder for chaining
          */
         public VertexDeclaration.Builder setInstanceStream(final int index, @UnknownNullability final VertexLayout layout) {
             return this.setStream(index, layout, 1);
         }

        public VertexDeclaration build() {
            // A declaration needs at least one stream.
            if (this.streamCount == 0) {
                asserts.throwIllegalState("at least one stream is required");
            }

            return new VertexDeclaration(this.streams.clone(), this.streamCount);
        }

        /**
         * Replaces the counted value. build and equals use whatever is set here.
         */
        public VertexDeclaration.Builder setStreamCount(final int streamCount) {
            this.streamCount = streamCount;
            return this;
        }

        public VertexDeclaration.Builder setInstanceData(final boolean instanceData) {
            this.instanceData = instanceData;
            return this;
        }

        @Override
        public String toString() {
            return "RhiVertexDeclarationDesc.RhiVertexDeclarationDescBuilder(streams=" + Arrays.deepToString(this.streams) + ", streamCount=" + this.streamCount + ", instanceData=" + this.instanceData + ")";
        }
    }
}
