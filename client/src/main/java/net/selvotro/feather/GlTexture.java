/*
 * Base for GL texture wrappers. It holds the texture target and keeps the last applied
 * SamplerDescriptor, so later applySpec calls write only the parameters that changed. Applying a
 * spec records the current binding with DefaultStateManager, binds this texture, writes parameters
 * through the bridge's texture backend, then restores the recorded binding. Both constructors
 * apply the initial spec, so building a texture binds it once.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL32;

public abstract class GlTexture extends GlResource implements GlIdentifiable {

    private final TextureTarget2 target;
    /**
     * null until the first applySpec. After that it holds the whole last spec, including values
     * that were not written because their flag was off.
     */
    private SamplerDescriptor appliedSpec = null;

    protected GlTexture(SamplerDescriptor spec, TextureTarget2 target, int id) {
        super(id, GL11::glDeleteTextures);
        this.target = target;
        this.applySpec(spec);
    }

    /**
     * With owned false the deleter does nothing, so a texture owned elsewhere survives this
     * wrapper's release.
     */
    protected GlTexture(SamplerDescriptor spec, TextureTarget2 target, int id, boolean owned) {
        super(id, owned ? GL11::glDeleteTextures : NO_OP_DELETER);
        this.target = target;
        this.applySpec(spec);
    }

    public TextureTarget2 getTarget() {
        return this.target;
    }

    /**
     * spec must be non-null; a null spec throws NullPointerException when it is first used.
     */
    public void applySpec(SamplerDescriptor spec) {
        // A spec equal to the cached one is skipped entirely, with no bind and no
        // parameter writes.
        if (this.appliedSpec != null && spec.equals(this.appliedSpec)) return; // no need to re-apply

        final TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();

        // Record intended texture binding and perform an immediate bind for parameter setup.
        DefaultStateManager.DEFAULT_INSTANCE.recordTextureBinding(target.getTarget());
        // Recording happens before the bind, so restoreTextureBinding puts back whatever was bound
        // before this call.
        GlStateUtil.bindTexture(target.getTarget(), this.getId());

        // Parameters are set through the no-op state manager.
        RenderStateListener noOp = NestedStateManager.emptyDelegate;

        // Filters
        if (spec.getFlags().contains(SamplerDescriptor.SamplerFlag.FILTERS_ENABLED)) {
            // Filters are compared only while the flag is set; with the flag off neither filter is
            // written, whatever their values. Example: the first apply with the flag writes both
            // filters, and a later spec that changes only the mag filter writes only MAG_FILTER.
            if (this.appliedSpec == null || this.appliedSpec.getMinFilter() != spec.getMinFilter()) {
                backend.setParameters(noOp, target.getTarget(), this.getId(), GL11.GL_TEXTURE_MIN_FILTER, spec.getMinFilter());
            }
            if (this.appliedSpec == null || this.appliedSpec.getMagFilter() != spec.getMagFilter()) {
                backend.setParameters(noOp, target.getTarget(), this.getId(), GL11.GL_TEXTURE_MAG_FILTER, spec.getMagFilter());
            }
        }

        // Wraps
        if (this.appliedSpec == null || this.appliedSpec.getWrapS() != spec.getWrapS()) {
            // The S and T wraps have no flag. They are written on the first apply and whenever
            // they differ from the cached spec.
            backend.setParameters(noOp, target.getTarget(), this.getId(), GL11.GL_TEXTURE_WRAP_S, spec.getWrapS());
        }
        if (this.appliedSpec == null || this.appliedSpec.getWrapT() != spec.getWrapT()) {
            backend.setParameters(noOp, target.getTarget(), this.getId(), GL11.GL_TEXTURE_WRAP_T, spec.getWrapT());
        }
        // WRAP_R only when enabled
        if ((this.appliedSpec == null || this.appliedSpec.getWrapR() != spec.getWrapR())
                && spec.getFlags().contains(SamplerDescriptor.SamplerFlag.WRAP_R_ENABLED)) {
            // Written only when the value changed and the new spec enables R wrapping. Turning the
            // flag off leaves the last written R wrap in place.
            backend.setParameters(noOp, target.getTarget(), this.getId(), GL12.GL_TEXTURE_WRAP_R, spec.getWrapR());
        }

        // Seamless cubemaps when requested
        if (this.appliedSpec == null
                ? spec.getFlags().contains(SamplerDescriptor.SamplerFlag.CUBEMAP_SEAMLESS_ENABLED)
                : this.appliedSpec.hasFlag(SamplerDescriptor.SamplerFlag.CUBEMAP_SEAMLESS_ENABLED) != spec.hasFlag(SamplerDescriptor.SamplerFlag.CUBEMAP_SEAMLESS_ENABLED)) {
            // On the first apply this is written only when the flag is set; afterwards, only when
            // the flag flips. Example: a first spec without the flag writes nothing, a later spec
            // with it writes 1, and a following spec without it writes 0.
            backend.setParameters(noOp, target.getTarget(), this.getId(), GL32.GL_TEXTURE_CUBE_MAP_SEAMLESS, spec.hasFlag(SamplerDescriptor.SamplerFlag.CUBEMAP_SEAMLESS_ENABLED) ? 1 : 0);
        }

        // Cached before the binding is restored, so the next call compares against this spec even
        // for parameters that were skipped.
        this.appliedSpec = spec;

        // Restore any changes to bound texture state.
        DefaultStateManager.DEFAULT_INSTANCE.restoreTextureBinding();
    }

    @Override
    public int getId() {
        return super.getHandle();
    }

    public static class TextureIds {
        @Deprecated(since = "If something is using this, most probably it should go inside the GlTexture or GlCompatBridge class")
        public static int idOf(GlTexture texture) {
            return texture.getId();
        }
    }
}
