/*
 * Attaches KHR_debug object labels to buffers, textures, texture views, samplers, shaders,
 * programs, framebuffers and renderbuffers through glObjectLabel, using each object's GL name.
 * Every label is first cut to the driver's maximum label length. Views built from a texture and
 * default samplers get no label.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.KHRDebug;

@ApiStatus.Internal
public final class GlObjectLabeler implements DebugLabeler {

    /**
     * Queried once, when the object is constructed, so a GL context must be current on the
     * constructing thread.
     */
    private final int maxLabelLength = GL11C.glGetInteger(KHRDebug.GL_MAX_LABEL_LENGTH);

    @Override
    public void applyLabel(GlRhiBuffer buffer, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(KHRDebug.GL_BUFFER, buffer.getId(), label);
    }

    @Override
    public void applyLabel(GlRhiTexture texture, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(GL11C.GL_TEXTURE, texture.getGlId(), label);
    }

    @Override
    public void applyLabel(TextureView4 view, CharSequence label) {
        // Views that come from a texture are skipped and keep whatever label they already have.
        if (view.isFromTexture())
            return;

        label = truncateLabel(label, maxLabelLength);

        KHRDebug.glObjectLabel(GL11C.GL_TEXTURE, view.getGlId(), label);
    }

    @Override
    public void applyLabel(GlSampler sampler, CharSequence label) {
        // Default samplers are never labelled.
        if (sampler.isDefault())
            return;

        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(KHRDebug.GL_SAMPLER, sampler.getId(), label);
    }

    @Override
    public void applyLabel(GlShader shader, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(KHRDebug.GL_SHADER, shader.getResourceId(), label);
    }

    @Override
    public void applyLabel(ShaderProgram2 program, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(KHRDebug.GL_PROGRAM, program.getResourceId(), label);
    }

    @Override
    public void applyLabel(GlFramebuffer framebuffer, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(GL30C.GL_FRAMEBUFFER, framebuffer.getResourceId(), label);
    }

    @Override
    public void applyLabel(GlRenderbuffer renderbuffer, CharSequence label) {
        label = truncateLabel(label, maxLabelLength);
        KHRDebug.glObjectLabel(GL30C.GL_RENDERBUFFER, renderbuffer.getResourceId(), label);
    }

    /**
     * Returns the label unchanged when it fits. Otherwise it keeps the first maxLength - 3
     * characters and appends "...", so the result is exactly maxLength long. For example,
     * maxLength 10 and a 15-character label give 7 characters plus "...". When maxLength is 3 or
     * less there is no room for the ellipsis, so the label is simply cut to maxLength.
     */
    private static CharSequence truncateLabel(CharSequence label, int maxLength) {
        if (label.length() <= maxLength) {
            return label;
        } else if (maxLength > 3) {
            return label.subSequence(0, maxLength - 3) + "...";
        } else {
            return label.subSequence(0, maxLength);
        }
    }

}
