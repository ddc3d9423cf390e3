/*
 * Draws a player's cloak cosmetic, skipping invisible players, players without a cloak texture,
 * players wearing an elytra, and the case where the cosmetic module hides cloaks. The swing comes
 * from the interpolated gap between the cloak's trailing position and the player's position, plus
 * walking bob and a crouch offset. The result is rendered with a lazily created shared model
 * inside pushed matrix state.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public class CloakRenderLayer2 extends AnimatableLayer {

    private static final ValueHolder<CosmeticModule> config = ModuleRegistry2.lazy(CosmeticModule.class);
    /**
     * Static, so one model serves every instance; it is created on the first render that gets past
     * the checks.
     */
    private static ItemLightRenderer cloakModel;

    @Override
    public void render(PlayerExtension player, @NotNull class_4587 matrixStack, @NotNull class_4597 vertexConsumers, int light, float tickDelta) {
        if (player.feather$isInvisible()) {
            return;
        }

        Atlas atlas = CosmeticsTextureManager.getInstance().getTexture(player, CosmeticItem.CosmeticType.CLOAKS);
        if (atlas == null) {
            return;
        }

        if (config.getValue().getConfig().hideCloak) {
            // Cloak is disabled in the cosmetic module configuration
            return;
        }

        if (player.feather$hasElytraOn()) {
            // Do not render the cloak part if the player is wearing an elytra.
            return;
        }

        if (cloakModel == null) {
            cloakModel = new ItemLightRenderer();
        }

        // These pushes are balanced by the pops at the end in reverse order; no return lies
        // between them.
        RenderMatrices.pushPose(matrixStack);
        RenderMatrices.pushStack();

        RenderMatrices.translate(0, 0, 0.125f);

        // d, e and f are the cloak-minus-player offsets on x, y and z at tickDelta, each side
        // interpolated from its previous to its current value.
        double d = MathUtils.lerpDouble(tickDelta, player.feather$xCloakO(), player.feather$xCloak()) - MathUtils.lerpDouble(tickDelta, player.feather$xo(), player.feather$getX());
        double e = MathUtils.lerpDouble(tickDelta, player.feather$yCloakO(), player.feather$yCloak()) - MathUtils.lerpDouble(tickDelta, player.feather$yo(), player.feather$getY());
        double f = MathUtils.lerpDouble(tickDelta, player.feather$zCloakO(), player.feather$zCloak()) - MathUtils.lerpDouble(tickDelta, player.feather$zo(), player.feather$getZ());
        float g = MathUtils.lerpAngle(tickDelta, player.feather$yBodyRotO(), player.feather$yBodyRot());
        // 0.017453292 is pi/180, turning the body yaw into radians; h and m project the horizontal
        // offset onto the facing direction.
        double h = Math.sin(g * 0.017453292f);
        double m = -Math.cos(g * 0.017453292f);
        // n lifts from the vertical gap, clamped to [-6, 32]; p is the forward swing and o the
        // sideways swing. Example: d=0.5, f=0, h=1, m=0 gives p=50 and o=0.
        float n = MathUtils.clampFloat((float) e * 10.0f, -6.0f, 32.0f);
        float p = MathUtils.clampFloat((float) (d * h + f * m) * 100.0f, 0.0f, 150.0f);
        float o = MathUtils.clampFloat((float) (d * m - f * h) * 100.0f, -20.0f, 20.0f);
        if (p < 0.0f) {
            p = 0.0f;
        }

        float q = MathUtils.lerp(tickDelta, player.feather$oBob(), player.feather$bob());
        // Walking adds a sine sway whose amplitude is 32 times the interpolated bob.
        n = (float) (n + Math.sin(MathUtils.lerp(tickDelta, player.feather$walkDistO(), player.feather$walkDist()) * 6.0f) * 32.0 * q);

        // Crouching adds 25 degrees of swing and shifts the cloak 0.15 along y.
        if (player.feather$isCrouching()) {
            n += 25.0f;
            RenderMatrices.translate(0.0F, 0.15f, 0.0F);
        }

        // Swings by 6 degrees plus half of p plus n, then uses o/2 for the sideways tilt and
        // twist.
        RenderMatrices.rotate(class_7833.field_40714.rotationDegrees(6.0f + p / 2.0f + n));
        RenderMatrices.rotate(class_7833.field_40718.rotationDegrees(o / 2.0f));
        RenderMatrices.rotate(class_7833.field_40716.rotationDegrees(180.0f - o / 2.0f));

        cloakModel.render(matrixStack, atlas, light, player.feather$isPreview());

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }
}
