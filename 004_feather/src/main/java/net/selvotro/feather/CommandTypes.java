/*
 * Defines the immutable command objects that implement RenderCommand. Each one mostly wraps one
 * reference or a few values captured when it is built. MeshCommand, IndexedCommand and
 * ScissorCommand do work or checks in their constructors, and those run when the command is
 * created, not when it is used.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_287;
import net.minecraft.class_4597;
import net.minecraft.class_9801;

public final class CommandTypes {

    /**
     * Named precondition helper used by the constructors below to report invalid input.
     */
    static final NamedPreconditions LOG = Assertions.assertThat("Commands");

    public static final class MeshCommand implements RenderCommand {
        public final class_9801 meshData;
        public MeshCommand(class_287 builder) {
            // Mesh data is taken from the builder when the command is constructed, so later use of
            // the builder does not change what this command holds.
            this.meshData = builder.method_60794();
            if (meshData == null) {
                // A null result from method_60794 is reported through LOG.throwIllegalState.
                LOG.throwIllegalState("Buffer builder produced null mesh data");
            }
        }
    }

    public static final class TargetCommand implements RenderCommand {
        public final RenderPipeline3 target;
        public TargetCommand(RenderPipeline3 target) { this.target = target; }
    }

    public static final class ReferenceCommand implements RenderCommand {
        /**
         * Package-private, unlike most fields here, so it is read only from this package.
         */
        final TextureBlit reference;
        public ReferenceCommand(TextureBlit reference) { this.reference = reference; }
    }

    public static final class AsyncReadCommand implements RenderCommand {
        final PassPayload owner;
        /**
         * Future that carries the ByteBuffer result, stored next to the PassPayload it belongs to.
         */
        final CompletableFuture<ByteBuffer> result;
        public AsyncReadCommand(PassPayload owner, CompletableFuture<ByteBuffer> result) {
            this.owner = owner;
            this.result = result;
        }
    }

    public static final class ObjectCommand implements RenderCommand {
        public final ObjectRef object;
        public ObjectCommand(ObjectRef object) {
            this.object = object;
        }
    }

    public static final class BufferSourceCommand implements RenderCommand {
        public final class_4597 bufferSource;
        /**
         * Callback that takes the same buffer-source type as the stored bufferSource field.
         */
        public final java.util.function.Consumer<class_4597> callback;
        public BufferSourceCommand(class_4597 src, java.util.function.Consumer<class_4597> cb) {
            this.bufferSource = src;
            this.callback = cb;
        }
    }

    public static final class AllocatedMeshCommand implements RenderCommand {
        public final AllocatedMesh mesh;
        public AllocatedMeshCommand(AllocatedMesh mesh) {
            this.mesh = mesh;
        }
    }

    public static final class IndexedCommand implements RenderCommand {
        public final InstancedMesh handle;
        public final int index;
        public IndexedCommand(InstancedMesh h) {
            this.handle = h;
            // Records the instance count at construction time; for example, a handle holding 3
            // instances gives index 3, and later growth does not change it.
            this.index = h.getInstanceCount();
        }
        public IndexedCommand(InstancedMesh h, int index) {
            this.handle = h;
            this.index = index;
        }
    }

    public static final class SourceCommand implements RenderCommand {
        public final ProgramUniforms source;
        public SourceCommand(ProgramUniforms source) { this.source = source; }
    }

    public static final class LabelCommand implements RenderCommand {
        public final String label;
        public LabelCommand(String label) { this.label = label; }
    }

    public static final class NameCommand implements RenderCommand {
        public final String name;
        public NameCommand(String name) { this.name = name; }
    }

    public static final class RunnableCommand implements RenderCommand {
        public final Runnable action;
        public RunnableCommand(Runnable runnable) {
            this.action = runnable;
        }
    }

    public static final class StateCommand implements RenderCommand {
        public final NonIndexedMesh state;
        public StateCommand(NonIndexedMesh state) {
            this.state = state;
        }
    }

    /**
     * Scissor command for setting scissor rect without submitting a mesh.
     */
    public static final class ScissorCommand implements RenderCommand {
        /**
         * Set only by the rectangle constructor and zero when built from the boolean constructor.
         */
        public final int x, y, width, height;
        public final boolean enabled;

        public ScissorCommand(int x, int y, int width, int height) {
            // Zero width or height is allowed; only negative values are rejected, and x and y are
            // not checked.
            if (width < 0) {
                LOG.throwIllegalArgument("Scissor width must be non-negative: {}", width);
            }
            if (height < 0) {
                LOG.throwIllegalArgument("Scissor height must be non-negative: {}", height);
            }
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.enabled = true;
        }

        /**
         * Leaves the rectangle at 0,0 with size 0; passing true therefore gives an enabled scissor
         * with an empty area.
         */
        public ScissorCommand(boolean enabled) {
            this.x = 0;
            this.y = 0;
            this.width = 0;
            this.height = 0;
            this.enabled = enabled;
        }
    }

    /**
     * Viewport command for setting viewport rect without submitting a mesh.
     */
    public static final class ViewportCommand implements RenderCommand {
        public final float x, y, width, height;
        /**
         * Unlike ScissorCommand, this constructor performs no range checks on its values.
         */
        public ViewportCommand(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
