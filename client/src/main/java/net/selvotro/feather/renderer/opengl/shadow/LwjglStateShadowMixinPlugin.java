/*
 * Mixin plugin that enables its mixin only when the OpenGL state shadow flag is set and no Vulkan
 * mod is loaded. Before the mixin is applied, it rewrites each target class's bytecode with a
 * single shared GlStateShadowPatcher.
 */
package net.selvotro.feather.renderer.opengl.shadow;

import gg.telvavio.lwjgl.GlStateShadowPatcher;

import net.selvotro.feather.AbstractMixinPlugin;
import net.selvotro.feather.WishFlags;
import net.selvotro.feather.VulkanModDetector;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class LwjglStateShadowMixinPlugin extends AbstractMixinPlugin {

    /**
     * The patcher receives the internal name of FGlStateShadow and applies it to every target
     * class passed to preApply.
     */
    private static final GlStateShadowPatcher PATCHER = new GlStateShadowPatcher(
            "net/selvotro/feather/renderer/opengl/shadow/FGlStateShadow"
    );

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Both checks run for every target, so a mod that is loaded disables all of the patching.
        return WishFlags.isShadowOpenGlState() && !VulkanModDetector.isVulkanModLoaded();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // 在 Mixin 应用前，直接对目标类的 ClassNode 进行字节码修补
        PATCHER.patch(targetClassName, targetClass);
    }
}
