/*
 * Adds a time-left tooltip to one item type and computes motion-driven tilt for player rendering.
 * initialize registers a tooltip listener that uses getTimeLeft and the config. The render methods
 * derive motion from an entity's previous and current positions, and hasCosmetic checks whether a
 * cloak texture exists for an entity.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11901;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_742;

/**
 * ModuleLoader2.loadModules reads this ThemeBinding, passes it to setMaterial and registers the
 * module under ModuleType.ELYTRAS; without it, loading throws MissingAnnotationException.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.ELYTRAS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.elytras", iconUrl = "https://cdn.example/assets/game/mods/elytras.svg", description = "wish.moduledescription.elytras", sides = Module.Category.PVP))
public class ElytraModule extends ModBase<ElytraModule.ElytraConfig> {
    private static final String timeLeftFormat = "Time left: %s";
    private final CosmeticModule cosmeticOptions;
    private final TextureManager textureManager;
    private final Provider<CosmeticLayerRenderer2> cosmeticProvider = GuiceServices.getProvider(CosmeticLayerRenderer2.class);

    @Inject
    ElytraModule(CosmeticModule cosmeticOptions, TextureManager textureManager) {
        this.cosmeticOptions = cosmeticOptions;
        this.textureManager = textureManager;
    }

    @Override
    public void initialize() {
        // Runs on every tooltip build and returns early unless the module is enabled,
        // estimateTimeTooltip is on and the stack holds the one item compared below.
        TooltipListener.EVENT.register((stack, tooltips) -> {
            if (!this.isEnabled3() || !this.config.estimateTimeTooltip) {
                return;
            }
            if (stack.method_7909() != class_1802.field_8833)
                return;
            long timeLeft = getTimeLeft(stack);
            // Long division truncates: 1599 gives 26 minutes and 39 seconds, shown as "26m 39s". A
            // zero part is left out, so 60 gives "1m " and 0 gives an empty string.
            long minutes = (long) Math.floor(timeLeft / 60);
            long seconds = timeLeft % 60;
            String result = "";
            if (minutes > 0)
                result += minutes + "m ";
            if (seconds != 0)
                result += seconds + "s";
            // Colour follows the remaining fraction: above 0.5 is green, above 0.25 is yellow,
            // otherwise red. Exactly 0.5 is yellow and exactly 0.25 is red.
            double durPercent = ItemUtil.getRemainingDurability(stack) / (double) stack.method_7936();
            if (durPercent > 0.5)
                result = ChatColor.GREEN.toString + result;
            else if (durPercent > 0.25)
                result = ChatColor.YELLOW.toString + result;
            else
                result = ChatColor.RED.toString + result;
            tooltips.add(TextUtils.translatableArgs(timeLeftFormat, result));
        });
    }

    /**
     * Computes (method_7936 - method_7919) times one more than the enchantment level, minus one;
     * with 432, 32 and level 3 that is 400 * 4 - 1 = 1599.
     */
    public static int getTimeLeft(class_1799 elytra) {
        int level = ItemUtil.getEnchantmentLevel(elytra, class_1893.field_9119);
        return (elytra.method_7936() - elytra.method_7919()) * (level + 1) - 1;
    }

    /**
     * Mutates the caller's stack with one translation and three rotations, without pushing or
     * popping. Nothing is applied for non-class_742 entities or when method_18276 or method_6128
     * returns true.
     */
    public void renderElytraFlight(IWorldMatrixStack matrixStack, class_1309 livingEntity, float partialTicks) {
        if (!(livingEntity instanceof class_742 player)) {
            return;
        }

        if (livingEntity.method_18276()) {
            return;
        }

        if (livingEntity.method_6128()) {
            return;
        }

        double playerX = player.method_23317();
        double playerY = player.method_23318();
        double playerZ = player.method_23321();

        // Each offset is the method_74192 value at this partial tick minus the position
        // interpolated from field_6014, field_6036 and field_5969 toward the current coordinates.
        double offsetX = ((class_11901) player).method_74192().method_74200(partialTicks) - MathUtils.lerpDouble(partialTicks, player.field_6014, playerX);
        double offsetY = ((class_11901) player).method_74192().method_74201(partialTicks) - MathUtils.lerpDouble(partialTicks, player.field_6036, playerY);
        double offsetZ = ((class_11901) player).method_74192().method_74202(partialTicks) - MathUtils.lerpDouble(partialTicks, player.field_5969, playerZ);

        float yaw = MathUtils.lerpAngle(partialTicks, player.field_6220, player.field_6283);
        double sinYaw = Math.sin(yaw * 0.017453292F);
        double negCosYaw = -Math.cos(yaw * 0.017453292F);

        // Pitch is the vertical offset times 10, clamped to [-6, 32]. forwardTilt is the offset
        // along the yaw vector times 100, clamped to [0, 150], so 0.5 gives 50. sideTilt is the
        // perpendicular part, clamped to [-20, 20].
        float pitch = (float) offsetY * 10.0F;
        pitch = MathUtils.clampFloat(pitch, -6.0F, 32.0F);

        float forwardTilt = (float) (offsetX * sinYaw + offsetZ * negCosYaw) * 100.0F;
        forwardTilt = MathUtils.clampFloat(forwardTilt, 0.0F, 150.0F);

        float sideTilt = (float) (offsetX * negCosYaw - offsetZ * sinYaw) * 100.0F;
        sideTilt = MathUtils.clampFloat(sideTilt, -20.0F, 20.0F);

        if (forwardTilt < 0.0F) forwardTilt = 0.0F;
        float flapFactor = ((class_11901) player).method_74192().method_74204(partialTicks);
        // The sine term adds up to ±32 * flapFactor after the clamp, so the final pitch can leave
        // [-6, 32].
        pitch = (float) (pitch + Math.sin(((class_11901) player).method_74192().method_74206(partialTicks) * 6.0F) * 32.0 * flapFactor);

        final float declineFactor = 0.2F;
        matrixStack.translate(0.0F, declineFactor * (forwardTilt / 150.0F), 0.0F);

        // At forwardTilt 150 and pitch 0, the shift above is 0.2 and this rotation is 6 + 75 = 81
        // degrees. Rotations do not commute, so reordering these calls changes the pose.
        matrixStack.rotate(Rotation.ROTATION_X.rotateDegrees(6.0F + forwardTilt / 2.0F + pitch));

        matrixStack.rotate(Rotation.ROTATION_Y.rotateDegrees(sideTilt / 2.0F));
        matrixStack.rotate(Rotation.ROTATION_Z.rotateDegrees(sideTilt / 2.0F));
    }

    public float adjustAnimationValue(float originalValue, class_1309 entity) {
        if (!(entity instanceof class_742)) {
            return originalValue;
        }

        if (entity.method_6128()) {
            return originalValue;
        }

        double deltaX = Math.abs(entity.field_6014 - entity.method_23317());
        double deltaY = Math.abs(entity.field_6036 - entity.method_23318());
        double deltaZ = Math.abs(entity.field_5969 - entity.method_23321());

        // Speeds under 0.08 count as still; the rest is divided by 3 and capped at 0.5, the cap
        // being reached at 1.5. Deltas (0.3, 0, 0.4) give 0.5, so the result is originalValue
        // minus about 0.167.
        float speed = (float) magnitude(deltaX, deltaY, deltaZ);
        if (speed < 0.08) {
            speed = 0;
        }
        speed /= 3;

        speed = MathUtils.clampFloat(speed, 0.0F, 0.5F);
        return originalValue - speed;
    }

    /**
     * Each check short-circuits to false: PlayerAccessor, the elytraCloak setting, a cloak from
     * the renderer, then a texture atlas for its placement.
     */
    public boolean hasCosmetic(class_1297 entity) {
        if (!(entity instanceof PlayerAccessor)) {
            return false;
        }

        if (!cosmeticOptions.getConfig().elytraCloak) {
            return false;
        }

        Cosmetic cosmetic = cosmeticProvider.get().getCloak(entity);
        if (cosmetic == null) {
            return false;
        }

        AnimationAtlas atlas = textureManager.getTexture(new CosmeticPlacement(cosmetic));
        return atlas != null;
    }

    private static double magnitude(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static class ElytraConfig extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "estimateTimeTooltip", translationKey = "wish.modules.elytras.estimateTimeTooltip", defaultValue = "true", order = @Order(value = 1))
        public boolean estimateTimeTooltip;

        @Order(value = 10)
        public ModDescriptor appearanceTitle = new ModDescriptor("wish.titles.appearance");

        @SettingInfo(key = "elytraPhysics", translationKey = "wish.modules.elytras.elytraPhysics", defaultValue = "true", order = @Order(value = 11))
        public boolean elytraPhysics;
    }
}
