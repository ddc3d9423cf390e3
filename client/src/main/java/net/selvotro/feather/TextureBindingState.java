/*
 * Keeps a fixed stack of 16 texture snapshots that CustomStateStack uses as its TEXTURE_BINDING
 * handler. Each capture records the active unit, one texture binding with its filter and wrap
 * parameters, and the sampler when available; apply restores them and leaves the captured unit
 * active. Saves and restores pair last-in, first-out.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL33;

public class TextureBindingState implements CustomState {
    private static final int MAX_NESTING = 16;

    public static class UnitSnapshot {
        int unit;
        int target;
        int textureId;
        int minFilter, magFilter, wrapS, wrapT;
        int samplerId;

        void capture() {
            unit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE) - GL13.GL_TEXTURE0;
            // Picks 2D if a 2D texture is bound on the active unit, otherwise cube map; with no 2D
            // binding and cube map 7 it records cube map 7, and with neither bound it records cube
            // map 0.
            target = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D) != 0 ? GL11.GL_TEXTURE_2D : GL13.GL_TEXTURE_CUBE_MAP;
            textureId = GL11.glGetInteger(target == GL11.GL_TEXTURE_2D ? GL11.GL_TEXTURE_BINDING_2D : GL13.GL_TEXTURE_BINDING_CUBE_MAP);
            minFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER);
            magFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER);
            wrapS = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_S);
            wrapT = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_T);
            // Without a sampler backend the slot keeps whatever sampler id an earlier capture left
            // there.
            if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
                samplerId = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
        }

        void apply() {
            // Switches to the captured unit first so the bind and parameters land on that unit.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(target, textureId);
            GL11.glTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
            GL11.glTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
            GL11.glTexParameteri(target, GL11.GL_TEXTURE_WRAP_S, wrapS);
            GL11.glTexParameteri(target, GL11.GL_TEXTURE_WRAP_T, wrapT);
            if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
                GlCompatBridge.getInstance().getSamplerBackend().bindSampler(unit, samplerId);
            }
        }
    }

    private final UnitSnapshot[] snapshots = new UnitSnapshot[MAX_NESTING];
    private int depth;

    public TextureBindingState() {
        for (int i = 0; i < MAX_NESTING; i++) {
            snapshots[i] = new UnitSnapshot();
        }
    }

    @Override
    public void saveState() {
        snapshots[depth++].capture();
    }

    @Override
    public void restoreState() {
        snapshots[--depth].apply();
    }
}
