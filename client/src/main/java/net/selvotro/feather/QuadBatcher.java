/*
 * Draws single textured quads, one draw call each, using uniform data that is created per pipeline
 * on first use and then reused. draw() looks up or creates the ShaderProgramData for the command's
 * pipeline and lets the command's optional setupCallback fill it. It then writes six vertices into
 * space taken from a shared LinearBufferPool and sets shader, render state and buffer on the
 * backend. Space taken from the pool is given back only by clear(), which resets the whole pool at
 * once.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class QuadBatcher {

    private final LayoutManager resourceManager;
    private final LinearBufferPool bufferStorage = new LinearBufferPool(524288);
    /**
     * One ShaderProgramData per pipeline. Because it is shared, values that a setupCallback writes
     * for one quad stay in place for the next quad on that pipeline unless its own callback
     * overwrites them.
     */
    private final Map<RenderPipeline3, ShaderProgramData> pipelineCache = new HashMap<>();

    @Inject
    public QuadBatcher(LayoutManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void clear() {
        this.bufferStorage.reset();
    }

    public void draw(QuadGeometry command, RenderBackend encoder) {
        ShaderProgramData uniforms = this.pipelineCache.computeIfAbsent(
                command.pipeline,
                pipeline -> ShaderProgramData.create(this.resourceManager, pipeline)
        );

        if (command.setupCallback != null) {
            command.setupCallback.setup(uniforms, command);
        }

        VertexBufferWriter buffer = this
                .bufferStorage
                .allocate("QuadBatcher", command.pipeline, 6);
        VertexBuilder builder = VertexEmitter.getBuilder();
        // The quads come in device coordinates (the flow composite's layers and backdrop), so
        // their corners are placed as given, untransformed: no pose stack is pushed there.
        // two triangles sharing the diagonal between the first and third corner
        builder
                .position(false, command.x0, command.y0, command.z0)
                .texture(command.u0, command.v0)
                .finish(buffer);
        builder
                .position(false, command.x1, command.y1, command.z1)
                .texture(command.u1, command.v1)
                .finish(buffer);
        builder
                .position(false, command.x2, command.y2, command.z2)
                .texture(command.u2, command.v2)
                .finish(buffer);

        builder
                .position(false, command.x2, command.y2, command.z2)
                .texture(command.u2, command.v2)
                .finish(buffer);
        builder
                .position(false, command.x3, command.y3, command.z3)
                .texture(command.u3, command.v3)
                .finish(buffer);
        builder
                .position(false, command.x0, command.y0, command.z0)
                .texture(command.u0, command.v0)
                .finish(buffer);

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            // The label includes debugName, and the matching pop below uses the same label under
            // the same flag.
            encoder.pushDebugGroup("QuadBatcher: " + command.debugName);
        }

        encoder.setShader(command.pipeline);
        encoder.bindRenderState(uniforms);
        encoder.drawBuffer(buffer);

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            encoder.popDebugGroup("QuadBatcher: " + command.debugName);
        }
    }
}
