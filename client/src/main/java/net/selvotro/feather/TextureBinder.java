/*
 * Binds the textures of a shader program and later restores the state it changed. bind handles
 * fenced shared textures through bindFenced; every other texture gets a view from resolveView,
 * which falls back to the default view when a source is missing or unusable. With a command
 * encoder the view is bound as a named sampler; without one, on OpenGL only, bindView saves the
 * texture unit's state, binds, and records the texture. release unlocks the collected shared
 * textures, restores each recorded unit and empties both lists.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.fcef.renderer.SharedTexture;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

@Deprecated
@ProfileClass
public class TextureBinder {

    private static final FeatherAssert logger = Assertions.forName("FTextureBinder");

    private final GlStateSnapshot textureState = RenderStates.INSTANCE;
    private final List<UniformTexture> boundTextures = new ArrayList<>();
    private final ArrayList<SharedTexture> sharedTextures = new ArrayList<>();

    @Deprecated
    @ProfileMethod
    public void bind(
        ShaderProgramData programData,
        @Nullable RenderGraphTextureTracker resourceContext,
        @Nullable GpuCommandEncoder2 pass
    ) {
        // Read once per call and passed on to bindFenced.
        boolean isGl = DebugFlags.isOpenGl();

        for (UniformTexture texture : programData.textures()) {
            // Fenced textures are handled first and never go through resolveView.
            SharedTextureWrapper fenced = texture.getFence();

            if (fenced != null) {
                bindFenced(texture, fenced, pass, isGl);
                continue;
            }

            TextureSource2 textureUnion = texture.getTextureUnion();

            if (pass != null) {
                TextureView2 view = resolveView(textureUnion, resourceContext);
                if (view != null) {
                    pass.bindSampler(texture.getName(), view, texture.getSampler());
                }
                // Textures bound through the encoder are not recorded, so release has nothing to
                // restore for them.
                continue;
            }

            // Without an encoder, only OpenGL binds directly; other backends skip the texture.
            if (!isGl) {
                continue;
            }

            TextureView2 view = resolveView(textureUnion, resourceContext);

            if (view != null) {
                // Recorded before binding so release restores this unit.
                boundTextures.add(texture);
                bindView(texture, view);
            }
        }
    }

    private void bindFenced(
        UniformTexture texture,
        SharedTextureWrapper fenced,
        @Nullable GpuCommandEncoder2 pass,
        boolean isGl
    ) {
        // Locked shared textures are collected for release even when the backend check below
        // returns without binding.
        if (fenced.locked) {
            sharedTextures.add(fenced.sharedTexture);
        }

        // An invalid backing texture falls back to the default view.
        TextureView2 view = fenced.rhiTexture.isValid() ?
            fenced.rhiTexture.getHandle() :
            DebugFlags.getInstance().getDefaultView();

        // With an encoder, a fenced texture is bound only on OpenGL.
        if (pass != null) {
            if (!isGl) {
                return;
            }

            pass.bindSampler(texture.getName(), view, texture.getSampler());

            return;
        }

        if (!isGl) {
            return;
        }

        boundTextures.add(texture);

        bindView(texture, view);
    }

    @Nullable
    private static TextureView2 resolveView(
        TextureSource2 textureUnion,
        @Nullable RenderGraphTextureTracker resourceContext
    ) {
        // Sources are tried as location, handle, then direct view; an unknown kind also yields the
        // default view.
        if (textureUnion instanceof TextureSource2.LocationTextureSource) {
            class_2960 location = ((TextureSource2.LocationTextureSource) textureUnion).location;

            TextureView2 view = RenderTask.getTextureView(location);

            if (view != null && view.isUsable()) {
                return view;
            }

            return DebugFlags.getInstance().getDefaultView();
        }

        if (textureUnion instanceof TextureSource2.TextureHandleSource) {
            // Handles can only be resolved through the render graph tracker; without one the
            // failure is logged and the default view used.
            if (resourceContext == null) {
                logger.fail("Texture handles are not supported outside of the render graph context.");
                return DebugFlags.getInstance().getDefaultView();
            }

            TextureHandle handle = ((TextureSource2.TextureHandleSource) textureUnion).textureHandle;
            RhiTexture resolved = resourceContext.getTexture(handle);
            if (resolved != null && resolved.isValid()) {
                return resolved.getHandle();
            }

            return DebugFlags.getInstance().getDefaultView();
        }

        if (textureUnion instanceof TextureSource2.ViewSource) {
            TextureView2 view = ((TextureSource2.ViewSource) textureUnion).view;

            if (view != null && view.isUsable()) {
                return view;
            }

            return DebugFlags.getInstance().getDefaultView();
        }

        return DebugFlags.getInstance().getDefaultView();
    }

    private void bindView(UniformTexture texture, TextureView2 view) {
        // Casts to the OpenGL view and sampler types; both callers check isGl before reaching
        // here.
        TextureView4 glView = (TextureView4) view;
        GlSampler sampler = (GlSampler) DebugFlags.getInstance().getCachedSampler(texture.getSampler());

        int textureUnitID = texture.getTextureUnit();

        // The unit's current state is saved before binding so restoreState in release can put it
        // back.
        sampler.saveState(textureState, glView, textureUnitID);
        sampler.bind(((GlRhiDevice) DebugFlags.getInstance().getBackend()).getDsaFactory().getBufferBackend(), glView, textureUnitID);
    }

    @ProfileMethod
    public void release() {
        if (!sharedTextures.isEmpty()) {
            for (SharedTexture sharedTexture : sharedTextures) {
                sharedTexture.unlock();
            }

            sharedTextures.clear();
        }

        for (UniformTexture texture : boundTextures) {
            int textureUnitID = texture.getTextureUnit();

            // The sampler is fetched from the same cache with the same key bindView used.
            GlSampler sampler = (GlSampler) DebugFlags.getInstance().getCachedSampler(texture.getSampler());

            sampler.restoreState(textureState, textureUnitID);
        }

        boundTextures.clear();
    }

}
