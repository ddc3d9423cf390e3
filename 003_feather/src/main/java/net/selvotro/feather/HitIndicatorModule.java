/*
 * Draws directional damage indicators around the screen center, plus a marker on the crosshair
 * after the local player lands a crit or a kill. Damage taken by the local player adds a HitRecord
 * holding the attacker's position and tick to a static list. Each HUD render drops expired
 * records, then draws one rotated textured quad per remaining record, turned toward where the
 * attacker stood relative to the player's look direction. The attack and death listeners update
 * lastHitTime and lastHitKill, which renderMarkers reads on crosshair render to show the crit or
 * kill color for markerDuration ticks. All ages are tick differences from TaskScheduler.getTicks.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
    type = ModuleType.HIT_INDICATOR,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.hitindicator",
        iconUrl = "https://assets.modcdn.example/game/mods/hitindicator.svg",
        descriptionKey = "feather.moduledescription.hitindicator",
        tags = {}
    )
)
public class HitIndicatorModule extends Module<HitIndicatorModule.HitIndicatorSettings> {

    // The crit check tests this effect on the attacker, and any attack made while it is present is
    // not treated as a crit.
    private static final class_6880<class_1291> weaknessEffect = class_1294.field_5919;

    // Textures
    private static final class_2960 indicatorTexture = Identifiers.feather("textures/gui/icon/indicator.png");
    private static final class_2960 markerTexture = Identifiers.feather("textures/gui/icon/marker.png");
    private static final class_2960 iconsTexture = Identifiers.minecraft("textures/gui/icons.png");

    // Non-Injected Dependencies
    private static final Provider2<CrosshairModule> hudElementType = ComponentRegistry2.lazyProvider(CrosshairModule.class);

    // Marker State
    private boolean lastHitKill = false;
    // Tick of the last crit or kill. renderMarkers measures the marker's age against it, and the
    // attack and death listeners reset it.
    private long lastHitTime = TaskScheduler.getTicks();

    // Indicator Constants
    private static final float TEXTURE_SCALE = 0.25F;
    // Used as the indicator's base width alongside INDICATOR_HEIGHT; both are multiplied by the
    // final size. At size 0.25 the quad is floor(205 * 0.25) = 51 by floor(59 * 0.25) = 14.
    private static final int INDICATOR_ALPHA = 205;
    private static final int INDICATOR_HEIGHT = 59;
    private static final int INDICATOR_OFFSET = 15;
    private static final float MARKER_SCALE = 0.25F;
    private static final int MARKER_WIDTH = 16;
    private static final int MARKER_HEIGHT = 16;

    // Hits
    private static final List<HitRecord> hits = new ArrayList<>();

    // Injected Dependencies
    private final Renderer renderer;

    // State Fields
    private class_1309 lastTarget = null;

    @Inject
    HitIndicatorModule(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void registerHooks() {
        // Indicators are drawn between pushPose and popPose on the HUD stack. Nothing is drawn or
        // pruned while the module is disabled.
        EventManager.hudRender.register(stack -> {
            if (!this.isEnabled())
                return;

            RenderMatrices.pushPose(stack);
            this.renderIndicators();
            RenderMatrices.popPose();
        });

        // The crosshair event passes its bounds, and the marker is centered inside them.
        // markerEnabled gates only this drawing, so the listeners still update marker state while
        // it is off.
        CrosshairRenderListener.crosshairRenderEvent.register((x, y, width, height) -> {
            if (!this.isEnabled() || !this.settings.markerEnabled) {
                return;
            }

            this.renderMarkers(x, y, width, height);
        });

        // Only damage to the local player, the field_1724 of method_1551, is recorded. The stored
        // position is that of method_5529 on the attacker, and a record is made only when that
        // entity is a class_1309.
        DamageListener.hurtEvent.register((victim, attacker, damageTaken) -> {
            if (attacker == null)
                return;

            if (victim != class_310.method_1551().field_1724) {
                return;
            }

            class_1297 realAttacker = attacker.method_5529();

            if (!(realAttacker instanceof class_1309)) {
                return;
            }

            class_1309 livAttacker = (class_1309) realAttacker;
            // The position is copied at hit time, so the indicator keeps pointing where the
            // attacker stood even after the attacker moves.
            hits.add(new HitRecord(new Vector3((float) livAttacker.method_23317(), (float) livAttacker.method_23318(), (float) livAttacker.method_23321()), damageTaken));
        });

        AttackListener.ATTACK_EVENT.register((attacker, target) -> {
            if (!(target instanceof class_1309)) {
                return;
            }

            if (attacker != class_310.method_1551().field_1724) {
                return;
            }

            class_1309 livingAttacker = attacker;

            // Every condition in the chain must hold. Any non-crit attack returns before touching
            // marker state, so plain hits never show a marker.
            boolean crit = attacker.field_6017 > 0.0 && !attacker.method_24828()
                    && !attacker.method_6101() && !attacker.method_5799() &&
                    !livingAttacker.method_6059(weaknessEffect) && attacker.method_5854() == null;

            if (!crit) {
                return;
            }

            // A crit restarts the marker window. lastHitKill stays true only when the crit lands
            // on the entity recorded by the last kill; otherwise the marker falls back to
            // critColor.
            this.lastHitTime = TaskScheduler.getTicks();

            if (this.lastTarget != target) {
                this.lastHitKill = false;
            }
        });

        DeathListener.diedEvent.register((victim, killer) -> {
            if (killer == null)
                return;

            // A kill counts when the killer's method_5529 is the local player. It then shows
            // killColor for the next markerDuration ticks and remembers the victim for the attack
            // listener.
            if (killer.method_5529() != class_310.method_1551().field_1724) {
                return;
            }

            this.lastTarget = victim;
            this.lastHitTime = TaskScheduler.getTicks();
            this.lastHitKill = true;
        });
    }

    // Records one incoming hit. The tick is read in the constructor, so the record's age starts
    // when the hurt event fires.
    static class HitRecord {

        private final Vector3 position;
        private final long time;

        final float damage;

        public HitRecord(Vector3 position, float damage) {
            this.position = position;
            this.time = TaskScheduler.getTicks();
            this.damage = damage;
        }

        public Vector3 getPosition() {
            return this.position;
        }

        /**
         * The stored long is widened to double; callers subtract it from the current tick to get
         * the record's age.
         */
        public double getTime() {
            return this.time;
        }

    }

    // Builds flat vectors from the first and third components and drops height, so direction
    // ignores vertical offset. position.y therefore holds the z coordinate, which drawHitIndicator
    // pairs with hitPos.z. Without a player the method returns before pruning anything.
    public void renderIndicators() {
        class_310 mc = class_310.method_1551();

        if (mc.field_1724 == null) {
            return;
        }

        int centerX = class_310.method_1551().method_22683().method_4486() / 2;
        int centerY = class_310.method_1551().method_22683().method_4502() / 2;

        Vector2 look = new Vector2((float) mc.field_1724.method_5720().field_1352, (float) mc.field_1724.method_5720().field_1350);
        Vector2 position = new Vector2((float) mc.field_1724.method_23317(), (float) mc.field_1724.method_23321());

        // Hits whose fade has already reached 0 are dropped; the rest are drawn each frame.
        hits.removeIf(hit -> TaskScheduler.getTicks() - hit.getTime() >= this.settings.durationTicks);
        // With durationTicks 60, a record made at tick 1000 is removed from tick 1060 onward, so
        // this loop only draws ages 0 to 59.
        for (HitRecord hit : hits) {
            this.drawHitIndicator(hit, centerX, centerY, position, look);
        }
    }

    public void renderMarkers(float x, float y, float width, float height) {
        // The window is inclusive. With markerDuration 10 and lastHitTime 500, markers draw
        // through tick 510 and stop at 511.
        if (TaskScheduler.getTicks() - this.lastHitTime > this.settings.markerDuration) {
            return;
        }

        this.drawMarker(this.lastHitKill, x, y, width, height);
    }

    private void drawHitIndicator(HitRecord hit, int centerX, int centerY, Vector2 playerPos, Vector2 look) {
        Vector3 hitPos = hit.getPosition();
        // The signed angle from the look vector to the attacker's offset becomes the quad's
        // rotation about the screen center.
        double angle = angleBetween(look, new Vector2(hitPos.x - playerPos.x, hitPos.z - playerPos.y));
        float distance = distanceToPlayer(hitPos);
        // fade falls linearly from 1 to 0 across durationTicks: 15 ticks into a 60-tick duration
        // gives 1 - 15/60 = 0.75. The Math.max keeps it from going negative.
        float fade = Math.max(1.0F - (float) (TaskScheduler.getTicks() - hit.getTime()) / this.settings.durationTicks, 0.0F);
        float offset = (float) (INDICATOR_OFFSET * this.settings.cursorOffset);

        if (this.settings.distanceFactor && this.settings.distanceMoveCursor) {
            // Distance pushes the indicator outward, to at most twice the base offset. With
            // cursorOffset 1 (offset 15) and maxHitDistance 32, a hit 16 away gives 15 * 1.5 =
            // 22.5.
            offset *= 1.0F + (float) Math.min(distance / this.settings.maxHitDistance, 1);
        }

        float size = (float) (TEXTURE_SCALE * this.settings.hitSize);
        float s = 1;

        if (this.settings.distanceFactor && this.settings.distanceScale) {
            // Nearer hits draw larger. At 16 of 32 the factor is 0.5; at 32 or beyond it stays at
            // minSizeModifier, which defaults to 0.2.
            s = (float) Math.max(1 - (distance / this.settings.maxHitDistance), this.settings.minSizeModifier);
        }

        float a = 1;

        if (this.settings.fadeWithDuration) {
            a = fade;
        }

        // Worked example: hitSize 1 gives 0.25, times s 0.5 and a = 0.75 gives 0.09375. The width
        // is then floor(205 * 0.09375) = 19 and the height floor(59 * 0.09375) = 5.
        size = size * s * a;

        int width = (int) Math.floor(INDICATOR_ALPHA * size);
        int height = (int) Math.floor(INDICATOR_HEIGHT * size);

        RenderMatrices.pushStack();
        int color = this.settings.indicatorColor.getRGB();
        // Opacity always follows fade; fadeWithDuration only controls the size shrink. With
        // damageAlphaFactor on, 3 damage against the default maxDamageOpacity of 6 halves the
        // opacity.
        float opacity = fade;

        if (this.settings.damageAlphaFactor) {
            opacity *= (float) (hit.damage / this.settings.maxDamageOpacity);
        }

        color = ColorUtil.multiplyAlpha(color, opacity);
        // Translating to the center, rotating, and translating back turns the quad about the
        // screen center. Because the quad sits offset pixels above center, the rotation swings it
        // around the crosshair.
        RenderMatrices.translate(centerX, centerY, 0.0F);
        RenderMatrices.rotate(class_7833.field_40718.rotationDegrees((float) angle));
        RenderMatrices.translate(-centerX, -centerY, 0.0F);

        this.renderer.renderElement(new TexturedQuad(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            centerX - width / 2.0F, centerY - height / 2.0F - offset, 0.0F, width, height,
            ShapeStyle.ShapeStyleBuilder.defaults().setBackground(TextureRegion.of(indicatorTexture, color)).build()
        ));
        // Popping discards this indicator's rotation, so each record in the loop starts from the
        // same matrix.
        RenderMatrices.popStack();
    }

    private void drawMarker(boolean isKill, float x, float y, float width, float height) {
        float size = (float) (TEXTURE_SCALE * this.settings.markerSize);
        // At markerSize 1 the marker is floor(16 * 0.25) = 4 pixels square, centered in the
        // crosshair bounds.
        int markerWidth = (int) Math.floor(MARKER_WIDTH * size);
        int markerHeight = (int) Math.floor(MARKER_HEIGHT * size);

        int color = this.settings.critColor.getRGB();

        if (isKill) {
            color = this.settings.killColor.getRGB();
        }

        this.renderer.renderElement(new TexturedQuad(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x + (width - markerWidth) / 2.0F, y + (height - markerHeight) / 2.0F, 0.0F, markerWidth, markerHeight,
            ShapeStyle.ShapeStyleBuilder.defaults().setBackground(TextureRegion.of(markerTexture, color)).build()
        ));
    }

    // atan2 of the cross and dot products gives a signed angle in -180..180 degrees that does not
    // depend on either vector's length.
    private static double angleBetween(Vector2 from, Vector2 to) {
        double dot = Vector2.dot(from, to);
        return Math.toDegrees(Math.atan2(Vector2.cross(from, to), dot));
    }

    // Measures full 3D distance, including height, unlike the flat direction. With no player it
    // returns 0, which the scaling in drawHitIndicator treats as a hit at zero distance.
    private static float distanceToPlayer(Vector3 hitPos) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return 0.0F;
        }

        Vector3 to = Vector3.subtract(hitPos, new Vector3((float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321()), null);
        return to.length();
    }

    // Indicator settings occupy orders 1 to 12 and marker settings 31 to 35, each group headed by
    // a ModInfo title. durationTicks and markerDuration are compared directly with tick
    // differences from TaskScheduler.getTicks.
    public static class HitIndicatorSettings extends ModuleConfig2 {
        @SettingOrder(0)
        public ModInfo moduleTitle = new ModInfo("feather.modulename.hitindicator");

        @Setting(
            key = "hitIndicatorColor",
            nameKey = "feather.modules.hitindicator.hitIndicatorColor",
            defaultValue = "255/0/0/127",
            order = @SettingOrder(1)
        )
        public Color indicatorColor;

        @Setting(
            key = "hitSize",
            nameKey = "feather.modules.hitindicator.hitSize",
            defaultValue = "1",
            order = @SettingOrder(2)
        )
        @NumberRange(max = 4)
        public double hitSize;

        @Setting(
            key = "hitCursorOffset",
            nameKey = "feather.modules.hitindicator.hitCursorOffset",
            defaultValue = "1",
            order = @SettingOrder(3)
        )
        @NumberRange(max = 4)
        public double cursorOffset;

        @Setting(
            key = "hitMinSizeModifier",
            nameKey = "feather.modules.hitindicator.hitMinSizeModifier",
            defaultValue = "0.2",
            order = @SettingOrder(4)
        )
        @NumberRange(max = 1)
        public double minSizeModifier;

        @Setting(
            key = "hitDurationTick",
            nameKey = "feather.modules.hitindicator.hitDurationTick",
            defaultValue = "60",
            order = @SettingOrder(5)
        )
        @IntRange(max = 120)
        public int durationTicks;

        @Setting(
            key = "hitDurationScale",
            nameKey = "feather.modules.hitindicator.hitDurationAlpha",
            defaultValue = "true",
            order = @SettingOrder(6)
        )
        public boolean fadeWithDuration;

        @Setting(
            key = "hitDistFactor",
            nameKey = "feather.modules.hitindicator.hitDistFactor",
            defaultValue = "true",
            order = @SettingOrder(7)
        )
        public boolean distanceFactor;

        @Setting(
            key = "maxHitDist",
            nameKey = "feather.modules.hitindicator.maxHitDist",
            defaultValue = "32",
            order = @SettingOrder(8),
            dependsOn = @SettingDependency("hitDistFactor")
        )
        @NumberRange(max = 128)
        public double maxHitDistance;

        @Setting(
            key = "hitDistScale",
            nameKey = "feather.modules.hitindicator.hitDistScale",
            defaultValue = "true",
            order = @SettingOrder(9),
            dependsOn = @SettingDependency("hitDistFactor")
        )
        public boolean distanceScale;

        @Setting(
            key = "hitDistMoveCursor",
            nameKey = "feather.modules.hitindicator.hitDistMoveCursor",
            defaultValue = "true",
            order = @SettingOrder(10),
            dependsOn = @SettingDependency("hitDistFactor")
        )
        public boolean distanceMoveCursor;

        @Setting(
            key = "damageAlphaFactor",
            nameKey = "feather.modules.hitindicator.damageAlphaFactor",
            defaultValue = "false",
            order = @SettingOrder(11)
        )
        public boolean damageAlphaFactor;

        @Setting(
            key = "maxOpacityDamage",
            nameKey = "feather.modules.hitindicator.maxOpacityDamage",
            defaultValue = "6",
            order = @SettingOrder(12),
            dependsOn = @SettingDependency("damageAlphaFactor")
        )
        @NumberRange(min = 1, max = 100, step = 1)
        public double maxDamageOpacity;

        @SettingOrder(30)
        public ModInfo markerTitle = new ModInfo("feather.titles.marketIndicatorTitle");

        @Setting(
            key = "markerEnabled",
            nameKey = "feather.commonterm.enabled",
            defaultValue = "true",
            order = @SettingOrder(31)
        )
        public boolean markerEnabled;

        @Setting(
            key = "markerSize",
            nameKey = "feather.modules.hitindicator.markerSize",
            defaultValue = "1",
            order = @SettingOrder(32),
            dependsOn = @SettingDependency("markerEnabled")
        )
        @NumberRange(max = 4)
        public double markerSize;

        @Setting(
            key = "markerDuration",
            nameKey = "feather.modules.hitindicator.markerDuration",
            defaultValue = "10",
            order = @SettingOrder(33),
            dependsOn = @SettingDependency("markerEnabled")
        )
        @NumberRange(max = 40)
        public double markerDuration;

        @Setting(
            key = "critColor",
            nameKey = "feather.modules.hitindicator.critColor",
            defaultValue = "255/255/255/255",
            order = @SettingOrder(34),
            dependsOn = @SettingDependency("markerEnabled")
        )
        public Color critColor;

        @Setting(
            key = "killColor",
            nameKey = "feather.modules.hitindicator.killColor",
            defaultValue = "255/0/0/255",
            order = @SettingOrder(35),
            dependsOn = @SettingDependency("markerEnabled")
        )
        public Color killColor;
    }

}
