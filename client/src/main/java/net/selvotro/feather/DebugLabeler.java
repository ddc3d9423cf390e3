/*
 * Internal contract for attaching a text label to GPU resource objects. There is one overload per
 * resource type, so the call is chosen by the static type of the target.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface DebugLabeler {

    void applyLabel(GlRhiBuffer target, CharSequence label);

    void applyLabel(GlRhiTexture target, CharSequence label);

    void applyLabel(TextureView4 target, CharSequence label);

    void applyLabel(GlSampler target, CharSequence label);

    void applyLabel(GlShader target, CharSequence label);

    void applyLabel(ShaderProgram2 target, CharSequence label);

    void applyLabel(GlFramebuffer target, CharSequence label);

    void applyLabel(GlRenderbuffer target, CharSequence label);
}
