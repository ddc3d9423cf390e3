/*
 * Draws two HUD effects. When a hurt event hits the entity held in field_1724 of the class_310
 * instance and its source yields a class_1309, the attacker's position and the damage go into the
 * shared hits list. The overlay callback prunes expired records and draws each one as a tinted
 * indicator, rotated around screen centre toward that position and sized and faded by age,
 * distance and damage settings. Attack and death events update lastHitTime, lastTarget and
 * hasCritical, and the crosshair callback draws a marker while lastHitTime is recent enough.
 * initialize registers every handler, so nothing is recorded or drawn before it runs.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.HIT_INDICATOR,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.hitindicator",
                iconUrl = "https://assets.example/assets/game/mods/hitindicator.svg",
                description = "wish.moduledescription.hitindicator",
                keywords = { }
        )
)
public class HitIndicatorModule extends ModBase<HitIndicatorModule.HitIndicatorSettings> {
    // Checked with method_6059 in the attack handler; if the player has it, the attack does not
    // count as critical.
    private static final class_6880<class_1291> EFFECT_HOLDER =
            class_1294.field_5919;

    private static final class_2960 INDICATOR_TEXTURE =
            Identifiers.wishId("textures/gui/icon/indicator.png");

    private static final class_2960 MARKER_TEXTURE =
            Identifiers.wishId("textures/gui/icon/marker.png");

    private static final class_2960 ICONS_TEXTURE =
            Identifiers.minecraftId("textures/gui/icons.png");

    private static final ValueHolder<CrosshairModule> CROSSHAIR_MODULE = ModuleRegistry2.lazy(CrosshairModule.class);

    // At hitSize 1 the scale is 0.25, so the 205 by 59 indicator texture draws at floor(51.25)=51
    // by floor(14.75)=14 pixels before distance and age scaling.
    private static final float HIT_SCALE_FACTOR = 0.25f;
    private static final int HIT_TEXTURE_WIDTH = 205;
    private static final int HIT_TEXTURE_HEIGHT = 59;
    // Pixels the indicator sits above screen centre before rotation, multiplied by
    // hitCursorOffset; at 1 it is 15.
    private static final int CROSSHAIR_OFFSET_BASE = 15;

    // At markerSize 1 the 16 by 16 marker texture draws at 4 by 4 pixels.
    private static final float MARKER_SCALE_FACTOR = 0.25F;
    private static final int MARKER_TEXTURE_WIDTH = 16;
    private static final int MARKER_TEXTURE_HEIGHT = 16;

    // When true, the crosshair marker uses killColor instead of critColor; the death handler sets
    // it, and a critical on a target other than lastTarget clears it.
    private boolean hasCritical = false;
    // Tick of the last critical or counted death; the marker draws while no more than
    // markerDuration ticks have passed since it.
    private long lastHitTime = TaskScheduler.getTickCount();

    // Records are appended as hurt events arrive, so timestamps ascend from the head, which lets
    // renderHits prune by removing from the front alone.
    private static final List<HitRecord> hits = new ArrayList<>();

    private final MinecraftGuiRenderManager renderManager;
    // Last entity whose death the death handler counted; the attack handler compares targets with
    // it by reference.
    private class_1309 lastTarget = null;

    @Inject
    HitIndicatorModule(MinecraftGuiRenderManager minecraftRenderManager) {
        renderManager = minecraftRenderManager;
    }

    @Override
    public void initialize() {
        // Hit indicators draw only while the module is enabled; the hurt handler likewise stops
        // recording while it is disabled.
        HudRenderCallback.OVERLAY.register((matrixStack) -> {
            if (!this.isEnabled()) {
                return;
            }

            this.renderHits(matrixStack);
        });

        CrosshairListener.CROSSHAIR_EVENT.register((matrixStack, x, y, w, h) -> {
            if (!this.isEnabled() || !config.markerEnabled) {
                return;
            }

            renderCrosshairHit(matrixStack, x, y, w, h);
        });

        LivingHurtListener.EVENT.register((living, source, damage) -> {
            if (!this.isEnabled()) {
                return;
            }

            if (source == null) {
                return;
            }

            // Damage is recorded only when the hurt entity is the one held in field_1724 of the
            // class_310 instance.
            if (living != class_310.method_1551().field_1724) {
                return;
            }

            var sourceEntity = source.method_5529();
            if (!(sourceEntity instanceof class_1309)) {
                return;
            }

            // Stores the source entity's coordinates at the moment of the hit, so the indicator
            // keeps pointing at that spot even if the entity moves.
            hits.add(new HitRecord(new Vector3f2(
                    (float) sourceEntity.method_23317(),
                    (float) sourceEntity.method_23318(),
                    (float) sourceEntity.method_23321()
            ), damage));
        });

        // Unlike the hurt handler, this handler and the death handler run whether or not the
        // module is enabled, so marker state stays current and the crosshair callback alone
        // decides whether to draw.
        AttackListener.ATTACK_EVENT.register((player, target) -> {
            if (!(target instanceof class_1309)) {
                return;
            }

            if (player != class_310.method_1551().field_1724) {
                return;
            }

            // Only critical hits refresh the marker
            var critical = player.field_6017 > 0.0
                    && !player.method_24828()
                    && !player.method_6101()
                    && !player.method_5799()
                    && !player.method_6059(EFFECT_HOLDER)
                    && player.method_5854() == null;

            if (!critical) {
                return;
            }

            // A critical restarts the marker timer. On a target other than lastTarget the marker
            // falls back to critColor; a repeat critical on lastTarget leaves hasCritical as it
            // was.
            lastHitTime = TaskScheduler.getTickCount();
            if (lastTarget != target) {
                hasCritical = false;
            }
        });

        DeathListener.DIED_EVENT.register((living, source) -> {
            if (source == null) {
                return;
            }
            
            // Counts a death only when the source's method_5529 is the field_1724 entity; such a
            // death restarts the marker timer and switches it to killColor.
            if (source.method_5529() != class_310.method_1551().field_1724) {
                return;
            }

            lastTarget = living;
            lastHitTime = TaskScheduler.getTickCount();
            hasCritical = true;
        });
    }

    // An attacker position and damage from one hurt event, stamped with the tick count at
    // construction; renderHits uses the stamp for expiry and fading.
    static class HitRecord {
        private final Vector3f2 location;
        private final long timestamp;
        final float damage;

        public HitRecord(Vector3f2 hitLocation, float hitDamage) {
            this.location = hitLocation;
            this.timestamp = TaskScheduler.getTickCount();
            this.damage = hitDamage;
        }

        public Vector3f2 location() {
            return this.location;
        }

        public double timestamp() {
            return this.timestamp;
        }
    }

    public void renderHits(ZLayerMatrixStack matrixStack) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        // Screen centre, taken as half of method_4486 and method_4502, is the point the indicators
        // rotate around.
        int midX = class_310.method_1551().method_22683().method_4486() / 2;
        int midY = class_310.method_1551().method_22683().method_4502() / 2;

        // The look vector and the position keep only their x and z parts, so angles are measured
        // on the horizontal plane; pos stores z in its y slot.
        Vector2f2 look = new Vector2f2(
                (float) mc.field_1724.method_5720().field_1352,
                (float) mc.field_1724.method_5720().field_1350);

        Vector2f2 pos = new Vector2f2(
                (float) mc.field_1724.method_23317(),
                (float) mc.field_1724.method_23321());

        // Delete old hits
        long ticks = TaskScheduler.getTickCount();
        // With hitDurationTick 60, a hit recorded at tick 100 still draws at tick 160 and is
        // removed at tick 161 (age 61 > 60); pruning stops at the first record young enough.
        while (!hits.isEmpty() && (ticks - hits.get(0).timestamp()) > config.hitDurationTick) {
            hits.remove(0);
        }

        for (HitRecord hit : hits) {
            renderHit(matrixStack, hit, midX, midY, pos, look);
        }
    }

    public void renderCrosshairHit(ZLayerMatrixStack matrixStack, float x, float y, float w, float h) {
        if ((TaskScheduler.getTickCount() - this.lastHitTime) > this.config.markerDuration) {
            return;
        }

        this.renderMarker(matrixStack, this.hasCritical, x, y, w, h);
    }

    private void renderHit(ZLayerMatrixStack matrixStack, HitRecord hit, int screenMiddleX, int screenMiddleY, Vector2f2 playerPos, Vector2f2 lookVec) {
        Vector3f2 hitLocation = hit.location();
        // Horizontal offset from the player to the stored hit position; playerPos.y carries the
        // player's z.
        Vector2f2 diff = new Vector2f2(hitLocation.x - playerPos.x, hitLocation.z - playerPos.y);

        double angle = angleBetween(lookVec, diff);
        float dist = distanceToPlayer(hitLocation);
        // Fraction of the lifetime left, clamped at 0: with hitDurationTick 60 and age 15 it is 1
        // - 15/60 = 0.75.
        float deteriorate = Math.max(1f - ((float) (TaskScheduler.getTickCount() - hit.timestamp()) / this.config.hitDurationTick), 0f);
        float crosshairOffset = (float) (CROSSHAIR_OFFSET_BASE * this.config.hitCursorOffset);
        if (this.config.hitDistFactor && this.config.hitDistMoveCursor) {
            // Pushes the indicator outward with distance, to at most double: dist 16 with
            // maxHitDist 32 and hitCursorOffset 1 gives 15 * 1.5 = 22.5 pixels.
            crosshairOffset *= 1 + (float) Math.min(dist / this.config.maxHitDist, 1.0);
        }

        float defaultScale = (float) (HIT_SCALE_FACTOR * this.config.hitSize);

        float distScaling = 1;
        if (this.config.hitDistFactor && this.config.hitDistScale) {
            // Shrinks with distance but not below hitMinSizeModifier: with maxHitDist 32, dist 24
            // gives 0.25, while dist 30 gives 0.0625, which is raised to the default 0.2.
            distScaling = (float) Math.max(1.0 - (dist / this.config.maxHitDist), this.config.hitMinSizeModifier);
        }

        float durationScaling = 1;
        if (this.config.hitDurationScale) {
            durationScaling = deteriorate;
        }

        // Example: hitSize 1, distScaling 0.25 and durationScaling 0.75 give 0.25 * 0.25 * 0.75 =
        // 0.046875, so the texture draws at floor(9.6)=9 by floor(2.77)=2 pixels.
        float combinedScaling = defaultScale * distScaling * durationScaling;

        int scaledTextureWidth = (int) Math.floor(HIT_TEXTURE_WIDTH * combinedScaling);
        int scaledTextureHeight = (int) Math.floor(HIT_TEXTURE_HEIGHT * combinedScaling);

        int rgb = this.config.hitColor.getRGB();

        float alphaMult = deteriorate;
        if (this.config.damageAlphaFactor) {
            // With damageAlphaFactor on, alpha also scales by damage over maxOpacityDamage: 3
            // damage against the default 6 halves it, on top of the age fade.
            alphaMult *= (float) (hit.damage / this.config.maxOpacityDamage);
        }

        rgb = ColorUtil.multiplyAlpha(rgb, alphaMult);

        // Rotates about screen centre by translating there, rotating and translating back; push
        // and pop keep the rotation out of later draws.
        matrixStack.pushMatrix();
        matrixStack.translate(screenMiddleX, screenMiddleY);
        matrixStack.rotate((float) Math.toRadians(angle));
        matrixStack.translate(-screenMiddleX, -screenMiddleY);

        // The rectangle is centred horizontally and raised crosshairOffset above centre, so after
        // rotation it sits on a circle around the crosshair, turned toward the hit.
        this.renderManager.submitRect(new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                (screenMiddleX - (scaledTextureWidth / 2.0F)), screenMiddleY - (scaledTextureHeight / 2.0F) - crosshairOffset,
                0f,
                scaledTextureWidth, scaledTextureHeight,
                BoxStyle.BoxStyleBuilder.obtain()
                        .setBackground(TextureView.fromTextureTinted(INDICATOR_TEXTURE, rgb))
                        .build()));

        matrixStack.popMatrix();
    }

    private void renderMarker(ZLayerMatrixStack matrixStack, boolean crit, float x, float y, float width, float height) {
        float scaling = (float) (MARKER_SCALE_FACTOR * this.config.markerSize);
        int scaledTextureWidth = (int) Math.floor(MARKER_TEXTURE_WIDTH * scaling);
        int scaledTextureHeight = (int) Math.floor(MARKER_TEXTURE_HEIGHT * scaling);

        int rgb = this.config.critColor.getRGB();
        if (crit) {
            rgb = this.config.killColor.getRGB();
        }

        // Centres the marker in the given box: a width of 15 with a 4-pixel texture places it 5.5
        // pixels in from x.
        float posX = x  + (width - scaledTextureWidth) / 2.0F;
        float posY = y  + (height - scaledTextureHeight) / 2.0F;

        this.renderManager.submitRect(new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                posX, posY,
                0f,
                scaledTextureWidth, scaledTextureHeight,
                BoxStyle.BoxStyleBuilder.obtain()
                        .setBackground(TextureView.fromTextureTinted(MARKER_TEXTURE, rgb))
                        .build()));
    }

    // Signed angle in degrees from first to second, in -180..180, from atan2 of the cross and dot
    // products; which direction is positive follows Vector2f2.cross.
    private static double angleBetween(Vector2f2 first, Vector2f2 second) {
        double dot = Vector2f2.dot(first, second);
        double cross = Vector2f2.cross(first, second);
        return Math.toDegrees(Math.atan2(cross, dot));
    }

    private static float distanceToPlayer(Vector3f2 damageLocation) {
        class_1657 player = class_310.method_1551().field_1724;
        // With no field_1724 entity the distance is 0, which counts as nearest for distance
        // scaling and offset.
        if (player == null) {
            return 0;
        }

        return Vector3f2.subtract(damageLocation,
                new Vector3f2((float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321()),
                null).getScaleX();
    }

    // Settings read by the render code; dependsOn ties the distance options to hitDistFactor and
    // the marker options to markerEnabled.
    public static class HitIndicatorSettings extends ModuleConfig {
        @Order(0)
        public ModDescriptor mainGroup = new ModDescriptor("wish.modulename.hitindicator");

        @SettingInfo(key = "hitIndicatorColor", translationKey = "wish.modules.hitindicator.hitIndicatorColor", defaultValue = "255/0/0/127", order = @Order(1))
        public Color hitColor;

        @SettingInfo(key = "hitSize", translationKey = "wish.modules.hitindicator.hitSize", defaultValue = "1", order = @Order(2))
        @Range(max = 4d)
        public double hitSize;

        @SettingInfo(key = "hitCursorOffset", translationKey = "wish.modules.hitindicator.hitCursorOffset", defaultValue = "1", order=@Order(3))
        @Range(max = 4d)
        public double hitCursorOffset;

        /**
         * Lower bound for the distance scaling in renderHit.
         */
        @SettingInfo(key = "hitMinSizeModifier", translationKey = "wish.modules.hitindicator.hitMinSizeModifier", defaultValue = "0.2", order = @Order(4))
        @Range(max = 1d)
        public double hitMinSizeModifier;

        /**
         * Lifetime of each hit in ticks, used both for pruning and for the age fade.
         */
        @SettingInfo(key = "hitDurationTick", translationKey = "wish.modules.hitindicator.hitDurationTick", defaultValue = "60", order = @Order(5))
        @Range(max = 120)
        public int hitDurationTick;

        @SettingInfo(key = "hitDurationScale", translationKey = "wish.modules.hitindicator.hitDurationAlpha", defaultValue = "true", order = @Order(6))
        public boolean hitDurationScale;

        @SettingInfo(key = "hitDistFactor", translationKey = "wish.modules.hitindicator.hitDistFactor", defaultValue = "true", order = @Order(7))
        public boolean hitDistFactor;

        @SettingInfo(key = "maxHitDist", translationKey = "wish.modules.hitindicator.maxHitDist", defaultValue = "32", order = @Order(8),
                dependsOn = @Dependency(key = "hitDistFactor"))
        @Range(max = 128d)
        public double maxHitDist;

        @SettingInfo(key = "hitDistScale", translationKey = "wish.modules.hitindicator.hitDistScale", defaultValue = "true", order = @Order(9),
                dependsOn = @Dependency(key = "hitDistFactor"))
        public boolean hitDistScale;

        @SettingInfo(key = "hitDistMoveCursor", translationKey = "wish.modules.hitindicator.hitDistMoveCursor", defaultValue = "true", order = @Order(10),
                dependsOn = @Dependency(key = "hitDistFactor"))
        public boolean hitDistMoveCursor;

        @SettingInfo(key = "damageAlphaFactor", translationKey = "wish.modules.hitindicator.damageAlphaFactor", defaultValue = "false", order = @Order(11))
        public boolean damageAlphaFactor;

        /**
         * Damage that gives full opacity when damageAlphaFactor is on; its range starts at 1.
         */
        @SettingInfo(key = "maxOpacityDamage", translationKey = "wish.modules.hitindicator.maxOpacityDamage", defaultValue = "6", order = @Order(12),
                dependsOn = @Dependency(key = "damageAlphaFactor"))
        @Range(min = 1d, max = 100d, step = 1d)
        public double maxOpacityDamage;

        @Order(30)
        public ModDescriptor markerGroup = new ModDescriptor("wish.titles.marketIndicatorTitle");

        @SettingInfo(key = "markerEnabled", translationKey = "wish.commonterm.enabled", defaultValue = "true", order = @Order(31))
        public boolean markerEnabled;

        @SettingInfo(key = "markerSize", translationKey = "wish.modules.hitindicator.markerSize", defaultValue = "1", order = @Order(32),
                dependsOn = @Dependency(key = "markerEnabled"))
        @Range(max = 4d)
        public double markerSize;

        /**
         * Compared in renderCrosshairHit with the ticks elapsed since lastHitTime.
         */
        @SettingInfo(key = "markerDuration", translationKey = "wish.modules.hitindicator.markerDuration", defaultValue = "10", order = @Order(33),
                dependsOn = @Dependency(key = "markerEnabled"))
        @Range(max = 40d)
        public double markerDuration;

        @SettingInfo(key = "critColor", translationKey = "wish.modules.hitindicator.critColor", defaultValue = "255/255/255/255", order = @Order(34),
                dependsOn = @Dependency(key = "markerEnabled"))
        public Color critColor;

        @SettingInfo(key = "killColor", translationKey = "wish.modules.hitindicator.killColor", defaultValue = "255/0/0/255", order = @Order(35),
                dependsOn = @Dependency(key = "markerEnabled"))
        public Color killColor;
    }
}
