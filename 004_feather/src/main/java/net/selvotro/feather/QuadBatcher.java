package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class QuadBatcher {

    private final ShaderLayoutManager resourceManager;
    private final LinearBufferPool bufferStorage = new LinearBufferPool(524288);
    /**
     * Uniforms are created once per material and then reused by every command with that material.
     */
    private final Map<RenderPipeline3, ProgramUniforms> pipelineCache = new HashMap<>();

    @Inject
    public QuadBatcher(ShaderLayoutManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Resets the shared pool. Buffers handed out by earlier render calls must no longer be in use.
     */
    public void clear() {
        this.bufferStorage.reset();
    }

    public void render(QuadGeometry command, DrawCommandEncoder encoder) {
        ProgramUniforms uniforms = this.pipelineCache.computeIfAbsent(
                command.material,
                pipeline -> ProgramUniforms.create(this.resourceManager, pipeline)
        );

        // The optional setup hook writes into the cached uniforms before the vertices are built.
        // Those uniforms are shared with every other command using the same material.
        if (command.setup != null) {
            command.setup.setup(uniforms, command);
        }

        // Six vertices form two triangles without an index buffer.
        LinearBufferBuilder buffer = this
                .bufferStorage
                .allocate("QuadBatcher", command.material, 6);
        VertexBuilder builder = VertexEmitter.getBuilder();
        // two triangles sharing the diagonal between the first and third corner
        builder
                .position(command.x, command.y, command.z0)
                .texture(command.width, command.height)
                .finish(buffer);
        builder
                .position(command.vx0, command.vy0, command.vz0)
                .texture(command.u0, command.v0)
                .finish(buffer);
        builder
                .position(command.vx1, command.vy1, command.vz1)
                .texture(command.uScale, command.vScale)
                .finish(buffer);

        // This repeats the third corner to start the second triangle.
        builder
                .position(command.vx1, command.vy1, command.vz1)
                .texture(command.uScale, command.vScale)
                .finish(buffer);
        builder
                .position(command.vx2, command.vy2, command.vz2)
                .texture(command.uOffset, command.vOffset)
                .finish(buffer);
        // This repeats the first corner, which closes the second triangle.
        builder
                .position(command.x, command.y, command.z0)
                .texture(command.width, command.height)
                .finish(buffer);

        // Debug labels are only emitted in development mode, so their string concatenation costs
        // nothing otherwise.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            encoder.pushDebugGroup("QuadBatcher: " + command.name);
        }

        // The pipeline and uniforms must be bound before the buffer is drawn.
        encoder.setPipeline(command.material);
        encoder.setProgramData(uniforms);
        encoder.drawBuffer(buffer);

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            encoder.insertDebugMarker("QuadBatcher: " + command.name);
        }
    }
}
