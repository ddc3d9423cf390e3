/*
 * Applies a sampler description to the texture used in one texture slot. A nonzero samplerId means
 * a sampler object exists, and bind attaches it with glBindSampler; samplerId 0 is the default
 * case, in which bind writes the filter, wrap, LOD, anisotropy and compare parameters onto the
 * texture itself through the device. saveState and restoreState bracket a use: the first records
 * the texture binding plus either the texture filters or the sampler binding, and the second
 * resets that same pair, so both need the same slot and sampler. bind and getId throw once the
 * reference reports inactive.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_NONE;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL14.GL_TEXTURE_LOD_BIAS;
import static org.lwjgl.opengl.GL46.GL_TEXTURE_MAX_ANISOTROPY;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.ARBSamplerObjects;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;

@ApiStatus.Internal
public final class GlSampler extends GpuSampler {
    /**
     * Zero marks the default sampler, which has no sampler object; see isDefault.
     */
    private final int samplerId;

    public GlSampler(final String name, final SamplerDesc descriptor, final Switchable reference, final int samplerId) {
        super(name, descriptor, reference);
        this.samplerId = samplerId;
    }

    public void saveState(final GlStateSnapshot glStateManager, final TextureView4 textureView, final int slot) {
        // Passes the unit constant GL_TEXTURE0 + slot (slot 2 gives GL_TEXTURE2) before anything
        // is saved.
        RhiGlStateManager.instance.setFrontFace(GL_TEXTURE0 + slot);
        final int glTarget = GlEnums.textureTypeToGl(textureView.getDescriptor().getTextureType());
        glStateManager.saveTextureBinding(glTarget);
        // A default sampler changes texture parameters, so those are saved; a sampler object
        // changes only the sampler binding.
        if (this.isDefault()) {
            glStateManager.saveTextureFilters(glTarget);
        } else {
            glStateManager.saveSamplerBinding();
        }
    }

    public void restoreState(final GlStateSnapshot glStateManager, final int slot) {
        RhiGlStateManager.instance.setFrontFace(GL_TEXTURE0 + slot);
        glStateManager.resetTextureBinding();
        // Mirrors the branch in saveState, so the state that was saved is the state that is reset.
        if (this.isDefault()) {
            glStateManager.resetTextureFilters();
        } else {
            glStateManager.resetSamplerBinding();
        }
    }

    public void bind(final GlDevice device, final TextureView4 textureView, final int slot) {
        // Checked before any GL call, so a destroyed sampler changes no state.
        if (this.reference.isInactive())
            throw new IllegalStateException("Trying to bind a destroyed sampler " + this);

        final int target = textureView.getTarget();
        final int id = textureView.getGlId();
        RhiGlStateManager.instance.setFrontFace(GL_TEXTURE0 + slot);
        RhiGlStateManager.instance.setReadDrawFramebuffer(target, id);

        if (!this.isDefault()) {
            ARBSamplerObjects.glBindSampler(slot, this.samplerId);
        } else {
            // Without a sampler object, filtering and addressing are set on the texture itself
            final int minFilter = GlEnums.minFilterToGl(this.samplerDescriptor.getMinFilter(), this.samplerDescriptor.getMipmapMode());
            final int magFilter = GlEnums.magFilterToGl(this.samplerDescriptor.getMagFilter());
            final int addAmodeU = GlEnums.addressModeToGl(this.samplerDescriptor.getAddressModeU());
            final int addAmodeV = GlEnums.addressModeToGl(this.samplerDescriptor.getAddressModeV());
            final int addAmodeW = GlEnums.addressModeToGl(this.samplerDescriptor.getAddressModeW());
            device.setViewport(target, id, GL_TEXTURE_MIN_FILTER, minFilter);
            device.setViewport(target, id, GL_TEXTURE_MAG_FILTER, magFilter);
            // Address modes U, V and W map to GL's S, T and R wrap axes in that order.
            device.setViewport(target, id, GL_TEXTURE_WRAP_S, addAmodeU);
            device.setViewport(target, id, GL_TEXTURE_WRAP_T, addAmodeV);
            device.setViewport(target, id, GL12.GL_TEXTURE_WRAP_R, addAmodeW);
            device.setParameterFloat(target, id, GL_TEXTURE_LOD_BIAS, this.samplerDescriptor.getMipLodBias());
            final float anisotropy = this.samplerDescriptor.getMaxAnisotropy();
            // Written only above 1.0; at 1.0 or below, the texture keeps whatever anisotropy it
            // already had.
            if (anisotropy > 1.0F) {
                device.setParameterFloat(target, id, GL_TEXTURE_MAX_ANISOTROPY, anisotropy);
            }
            final DepthFunction compareOp = this.samplerDescriptor.getCompareOp();
            // A non-null compare op turns on reference comparison with the mapped function; null
            // turns comparison off so that earlier settings do not linger.
            if (compareOp != null) {
                device.setViewport(target, id, GL14.GL_TEXTURE_COMPARE_MODE, GL14.GL_COMPARE_R_TO_TEXTURE);
                device.setViewport(target, id, GL14.GL_TEXTURE_COMPARE_FUNC, GlEnums.compareOpToGl(compareOp));
            } else {
                device.setViewport(target, id, GL14.GL_TEXTURE_COMPARE_MODE, GL_NONE);
            }

            device.setParameterFloat(target, id, GL12.GL_TEXTURE_MIN_LOD, this.samplerDescriptor.getMinLod());
            device.setParameterFloat(target, id, GL12.GL_TEXTURE_MAX_LOD, this.samplerDescriptor.getMaxLod());
        }
    }

    public int getId() {
        // Same guard as bind: a destroyed sampler's id is never handed out.
        if (this.reference.isInactive())
            throw new IllegalStateException("Trying to access a destroyed sampler: " + this);

        return this.samplerId;
    }

    public boolean isDefault() {
        return this.samplerId == 0;
    }
}
