package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

/**
 * Render layer for cloaks with cloth physics simulation
 *
 * @see AnimatableLayer
 * @see RealisticCloakRenderer
 * @see ClothPiece
 */
public class CloakRenderLayer extends AnimatableLayer {
    // Configuration provider for cosmetic settings
    private static final ValueHolder<CosmeticModule> cloakConfig =
            ModuleRegistry2.lazy(CosmeticModule.class);

    // Cloak dimensions and rendering parameters
    public static final int TEXTURE_SIZE = 16;
    public static final float CLOAK_SCALE = 1.0F;
    public static final int CLOAK_SEGMENTS = 4;
    public static final float CLOAK_SEGMENT_DEPTH = 0.625F;
    public static final float PIXEL_SIZE = 0.0625F; // 1/16

    // Animation and physics constants
    public static final float CROUCH_SWAY_ANGLE = 31.0F;
    public static final float DEPTH_OFFSET = 0.01F;    // Z offset applied before rendering
    public static final float CROUCH_OFFSET = 0.17F;   // Height adjustment when crouching
    public static final float BACK_OFFSET = -0.02F;

    // Physics simulation timing (fixed 60 steps per second)
    public static final float FRAME_TIME = 1F / 60F;

    /**
     * Derived at class initialization in declaration order, so each offset depends on the ones
     * above it. With the values shown: FRONT 0, BACK 64, LEFT 128, RIGHT 160, TOP 192, BOTTOM 200,
     * END 208. Changing TEXTURE_SIZE or CLOAK_SEGMENTS shifts all of them.
     */
    public static int UV_OFFSET_FRONT = 0;
    public static int UV_OFFSET_BACK = CLOAK_SEGMENTS * TEXTURE_SIZE;
    public static int UV_OFFSET_LEFT = UV_OFFSET_BACK + CLOAK_SEGMENTS * TEXTURE_SIZE;
    public static int UV_OFFSET_RIGHT = UV_OFFSET_LEFT + 2 * TEXTURE_SIZE;
    public static int UV_OFFSET_TOP = UV_OFFSET_RIGHT + 2 * TEXTURE_SIZE;
    public static int UV_OFFSET_BOTTOM = UV_OFFSET_TOP + 2 * CLOAK_SEGMENTS;
    public static int UV_OFFSET_END = UV_OFFSET_BOTTOM + 2 * CLOAK_SEGMENTS;

    public static int ATLAS_WIDTH = 756;

    // Lazily created renderer shared by all players
    private static RealisticCloakRenderer cloakRenderer;

    /**
     * Renders a player's cloak with physics simulation
     *
     * <p>This method performs the cloak rendering pipeline:
     * <ul>
     *   <li>Validates cloak visibility and settings</li>
     *   <li>Looks up the cloak texture for the player</li>
     *   <li>Applies position transformations</li>
     *   <li>Updates cloth physics simulation</li>
     *   <li>Renders the cloak model</li>
     * </ul>
     * </p>
     *
     * @param player The player entity wrapper
     * @param matrices The matrix stack for transformations
     * @param vertexConsumers The vertex consumer for rendering
     * @param light The lighting value for the cloak
     * @param tickDelta The interpolation factor for smooth animation
     */
    @Override
    public void render(PlayerExtension player, @NotNull class_4587 matrices, @NotNull class_4597 vertexConsumers, int light, float tickDelta) {
        if (!cloakConfig.getValue().getConfig().enabled) {
            return;
        }

        if (player.feather$isInvisible()) {
            return;
        }

        // Load cloak texture for this player
        CosmeticsTextureManager textureManager = CosmeticsTextureManager.getInstance();
        Atlas atlas = textureManager.getTexture(player, CosmeticItem.CosmeticType.CLOAKS);

        if (atlas == null) {
            return;
        }

        // Skip rendering when player is wearing elytra
        if (player.feather$hasElytraOn()) {
            return;
        }

        // Initialize renderer on first use (lazy initialization)
        if (cloakRenderer == null) {
            cloakRenderer = new RealisticCloakRenderer();
        }

        // Every early return comes before this push, so each push is matched by the pop at the
        // end.
        matrices.method_22903();
        matrices.method_46416(0, 0, DEPTH_OFFSET);

        AnimatedFrames animatedFrames = player.feather$getRealisticCloakData();

        // Get cloth piece segments for physics and animation arrays
        ClothPiece[] frames = animatedFrames.getFrames();
        ClothPiece[] animFrames = animatedFrames.getPingPongFrames();

        // Apply crouching state adjustments to physics parameters
        if (player.feather$isCrouching()) {
            matrices.method_46416(0, CROUCH_OFFSET, 0);

            // The enabled flag tracks the crouch state, so segment lengths are rewritten only when
            // the state changes, not every frame.
            if (!animatedFrames.isEnabled()) {
                animatedFrames.setEnabled(true);
                // Adjust segments for crouching pose
                for (ClothPiece frame : frames) {
                    frame.setDesiredAngle(CROUCH_SWAY_ANGLE);
                }
            }
        } else if (animatedFrames.isEnabled()) {
            animatedFrames.setEnabled(false);
            // Reset to normal segment lengths
            for (ClothPiece frame : frames) {
                // 10F is the standing length restored when the player stops crouching.
                frame.setDesiredAngle(10F);
            }
        }

        // Update physics simulation only when game is not paused and not in preview mode
        if (!class_310.method_1551().method_1493() && !player.feather$isPreview()) {
            // Paused time is not skipped. The start time stays at the last update, so the next
            // call counts the pause in delta and runs catch-up steps.
            updateClothPhysics(player, frames);
        }

        cloakRenderer.render(matrices, frames, animFrames, atlas, light, player.feather$isPreview());

        matrices.method_22909();
    }

    /**
     * Updates cloth physics simulation with fixed timestep
     *
     * <p>Elapsed time is accumulated and the simulation is stepped with a fixed
     * timestep to handle variable frame rates.</p>
     *
     * @param player The player entity wrapper
     * @param segments The cloak segments to simulate
     */
    private void updateClothPhysics(PlayerExtension player, ClothPiece[] segments) {
        AnimatedFrames animatedFrames = player.feather$getRealisticCloakData();
        long now = DesktopHelper.getTimeMillis();

        long startTime = animatedFrames.getStartTime();

        // Initialize start time on first use
        if (startTime == 0) {
            startTime = now;
            animatedFrames.setStartTime(now);
        }

        // Calculate elapsed time since last frame and update
        long delta = now - startTime;

        animatedFrames.setStartTime(now);
        animatedFrames.setLastUpdate(delta + animatedFrames.getLastUpdate());

        long fixedTimeStep = (long) (1F / 60F * 1000L);  // 16 ms removed per physics step

        // Run physics simulation at fixed timestep intervals
        while (animatedFrames.getLastUpdate() >= 16.666668F) {
            // Each pass advances every segment by FRAME_TIME; for example, 40 ms accumulated runs
            // 2 steps and leaves 8 ms.
            for (ClothPiece segment : segments) {
                segment.updateFromPlayer(player.feather$getMinecraftPlayer());
                segment.step(FRAME_TIME);
            }
            animatedFrames.setLastUpdate(animatedFrames.getLastUpdate() - fixedTimeStep);
        }
    }
}
