/*
 * Holds one createBarrier result; closing it restores the RenderSystem values captured in
 * renderSystemState.
 */
package net.selvotro.feather;

import lombok.Value;

@Value
public class GlobalUniformScope implements AutoCloseable {
    GlobalUniformManager manager;
    RenderSystemState renderSystemState;
    ResolvedUniformData resolvedUniformData;

    @Override
    public void close() {
        this.manager.cleanGlobalUniforms(this.renderSystemState);
    }
}
