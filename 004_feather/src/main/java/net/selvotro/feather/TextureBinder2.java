/*
 * Binds every texture uniform of a program to its texture unit and remembers what it touched so
 * that release() can undo it. bindTextures finds a GL texture id for each uniform according to its
 * source kind, records the unit, and then binds and sets sampling state. release() unlocks the
 * shared textures that were locked during binding, visits each recorded unit, and clears both
 * lists. State builds up across bindTextures calls until release() runs.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;

import net.selvotro.fcef.renderer.SharedTexture;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class TextureBinder2 {
    private static final NamedPreconditions logger = Assertions.assertThat("FTextureBinder");

    private final RenderStateListener glState = NestedStateManager.instance;
    /**
     * Units bound since the last release(), in binding order. Duplicates are kept if a unit is
     * bound more than once.
     */
    private final IntArrayList activeUnits = new IntArrayList();
    /**
     * Shared textures that were found locked while binding. release() unlocks them.
     */
    private final ArrayList<SharedTexture> lockedTextures = new ArrayList<>();

    /**
     * A null textureTracker only matters for handle sources. Those then log a message and bind the
     * missing-location texture instead of failing.
     */
    public void bindTextures(ProgramUniforms programUniforms, @Nullable RenderPassTextureTracker textureTracker) {
        for (UniformValue value : programUniforms.getTextures()) {
            TextureUnion source = value.getUnion();
            int glId;

            if (source instanceof TextureUnion.LocationTextureSource) {
                glId = ((TextureUnion.LocationTextureSource) source).getTextureId();
            } else if (source instanceof TextureUnion.RawGlIdTextureSource) {
                glId = ((TextureUnion.RawGlIdTextureSource) source).glId;
            } else if (source instanceof TextureUnion.TextureHandleSource) {
                if (textureTracker == null) {
                    logger.log("Texture handles are not supported outside of the render graph context.");
                    glId = ErrorGuard.getTextureId(TextureUnion.missingLocation);
                } else {
                    glId = ((GlRhiTexture) textureTracker.getTexture(((TextureUnion.TextureHandleSource) source).handle)).getId();
                }
            } else if (source instanceof TextureUnion.SharedTextureSource) {
                TextureUnion.SharedTextureSource sharedTextureSource = (TextureUnion.SharedTextureSource) source;
                SharedTextureWrapper sharedTexture = sharedTextureSource.sharedTexture;
                glId = ((GlRhiTexture) sharedTexture.rhiTexture).getId();

                // Locked shared textures are unlocked again in release()
                if (sharedTexture.locked) {
                    lockedTextures.add(sharedTexture.sharedTexture);
                }
            } else {
                // Any source kind not matched above binds the missing-source texture.
                glId = ((TextureUnion.LocationTextureSource) TextureUnion.missingSource).getTextureId();
            }

            int textureUnit = value.getTextureUnit();
            // The unit is recorded before binding, so release() will visit it even if binding this
            // texture fails.
            activeUnits.add(textureUnit);
            this.bindTexture(value, textureUnit, glId);
        }
    }

    private void bindTexture(UniformValue uniform, int textureUnit, int glId) {
        // Units are offsets from GL_TEXTURE0; for example, unit 3 activates GL_TEXTURE0 + 3.
        final int textureNumber = GL13.GL_TEXTURE0 + textureUnit;
        GlStateUtil.activeTexture(textureNumber);
        glState.onSetDepthFunc(uniform.getTargetId());

        // Target 3553 is bound through GlStateManager; every other target is bound through a raw
        // GL call.
        if (uniform.getTargetId() == 3553) {
            GlStateManager._bindTexture(glId);
        } else {
            GL11.glBindTexture(uniform.getTargetId(), glId);
        }

        applyTextureParams(uniform, textureUnit, glId);
    }

    private void applyTextureParams(UniformValue uniform, int textureUnit, int glId) {
        // When the sampler backend is available, a cached sampler object is bound to the unit.
        // Otherwise the min/mag filters and the S/T wraps are written directly onto the texture
        // through the texture backend.
        if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            glState.onEnableColorMask();
            SamplerCache.getSampler(uniform.getSampler()).bind(textureUnit);
        } else {
            glState.onSetPolygonMode(uniform.getTargetId());
            final TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
            SamplerDescriptor sampler = uniform.getSampler();

            backend.setParameters(NestedStateManager.emptyDelegate, uniform.getTargetId(), glId, 10241, sampler.getMinFilter());
            backend.setParameters(NestedStateManager.emptyDelegate, uniform.getTargetId(), glId, 10240, sampler.getMagFilter());
            backend.setParameters(NestedStateManager.emptyDelegate, uniform.getTargetId(), glId, 10242, sampler.getWrapS());
            backend.setParameters(NestedStateManager.emptyDelegate, uniform.getTargetId(), glId, 10243, sampler.getWrapT());
        }
    }

    /**
     * Each unit gets the listener hook that matches the sampler-backend branch taken in
     * applyTextureParams.
     */
    public void release() {
        if (lockedTextures.size() > 0) {
            for (SharedTexture lockedTexture : lockedTextures) lockedTexture.unlock();
            lockedTextures.clear();
        }

        for (Integer activeUnit : activeUnits) {
            GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + activeUnit);

            if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) glState.onDisableColorMask();
            else glState.onEnablePolygonOffset();

            glState.onDisableCull();
        }

        // After clearing, the next bindTextures call starts with no recorded units.
        activeUnits.clear();
    }
}
