/*
 * Decides whether the crosshair and its dot should be drawn, from the crosshair settings and the
 * current client state. It keeps only references, so each call reads state afresh.
 * shouldDrawCrosshair passes only if the screen, target-filter and interactability checks all
 * pass, in that order. shouldDrawDot requires the dot setting and that the dot is not disabled by
 * isDisabledByTool's checks on the held item and target.
 */
package net.selvotro.feather;

import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_6880;

public class CrosshairVisibility {

    private static final class_6880<class_1291> restrictingEffect = class_1294.field_5919;
    private final class_310 client;
    private final CrosshairModule.CrosshairSettings settings;

    public CrosshairVisibility(class_310 client, CrosshairModule.CrosshairSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    public boolean shouldDrawDot() {
        return this.settings.dot && !this.isDisabledByTool();
    }

    public boolean shouldDrawCrosshair() {
        if (!this.isScreenCompatible()) return false;
        if (!this.passesTargetFilter()) return false;
        return this.isTargetInteractable();
    }

    /**
     * With no screen open the crosshair may show. Otherwise the screen's own method_73150 decides.
     */
    public boolean isScreenCompatible() {
        class_437 screen = this.client.field_1755;
        if (screen == null) return true;
        return screen.method_73150();
    }

    private boolean passesTargetFilter() {
        if (!this.settings.disableWhenWithoutTarget) return true;
        // While overrideDisableWithTool is set, holding a weapon keeps the crosshair even when
        // looking at nothing.
        if (this.settings.overrideDisableWithTool && this.isHoldingWeapon()) return true;
        return !this.isLookingAtAir();
    }

    private boolean isDisabledByTool() {
        // While field_1724's method_6115 is true, the dot is never disabled.
        if (this.client.field_1724 != null && this.client.field_1724.method_6115())
            return false;

        // Held items of type field_8947 or field_8953 never disable the dot. Every other type,
        // including field_8952 for an empty hand, goes on to the checks below.
        switch (this.getHeldToolType()) {
            case field_8947:
            case field_8953:
                return false;
        }

        if (this.isHoldingWeapon()) {
            if (this.settings.disableDotWhenNoCritMob || this.settings.disableDotWhenUnsuitableTool) {
                // With either dot filter set, looking at nothing hides the dot.
                if (this.isLookingAtAir()) return true;
            }

            if (this.settings.disableDotWhenUnsuitableTool && !this.isLookingAtSuitableBlock()) {
                return true;
            }

            // The crit filter hides the dot while a target exists and the player is not airborne.
            if (this.settings.disableDotWhenNoCritMob && this.client.field_1692 != null && !this.isPlayerAirborne()) {
                return true;
            }
        }

        return false;
    }

    private boolean isLookingAtAir() {
        class_239 hitResult = this.client.field_1765;
        // A null hit result counts as looking at nothing, the same as a field_1333 hit.
        return hitResult == null || hitResult.method_17783() == class_239.class_240.field_1333;
    }

    private class_1839 getHeldToolType() {
        if (this.client.field_1724 == null || this.client.field_1724.method_6047().method_7960())
            return class_1839.field_8952;
        return this.client.field_1724.method_6047().method_7976();
    }

    /**
     * Only a block hit can fail. A null or non-block hit returns true, and a block passes when
     * method_7924 on its state exceeds 1, so a result of exactly 1.0 fails.
     */
    private boolean isLookingAtSuitableBlock() {
        if (this.client.field_1724 == null) return false;
        class_1799 mainHandStack = this.client.field_1724.method_6047();
        class_239 hitResult = this.client.field_1765;

        if (hitResult == null) return true;

        class_1937 world = this.client.field_1687;
        if (world == null) return false;

        if (hitResult.method_17783() != class_239.class_240.field_1332) return true;

        class_3965 blockHit = (class_3965) hitResult;
        return mainHandStack.method_7924(world.method_8320(blockHit.method_17777())) > 1f;
    }

    /**
     * Every listed condition must hold: a positive field_6017, and method_24828, method_6101,
     * method_5799 and method_6059 of the restricting effect all false, and method_5854 null.
     */
    private boolean isPlayerAirborne() {
        class_1657 player = this.client.field_1724;
        return player != null
                && player.field_6017 > 0.0
                && !player.method_24828()
                && !player.method_6101()
                && !player.method_5799()
                && !player.method_6059(restrictingEffect)
                && player.method_5854() == null;
    }

    private boolean isHoldingWeapon() {
        if (this.client.field_1724 == null) return false;
        class_1799 mainHandStack = this.client.field_1724.method_6047();
        if (mainHandStack.method_7960()) return false;
        // For an item of type field_8952 where method_7838 is false, it counts as a weapon only if
        // method_7936 is positive. Any other non-empty item counts as a weapon.
        if (this.getHeldToolType() == class_1839.field_8952 && !mainHandStack.method_7909().method_7838(mainHandStack)) {
            return mainHandStack.method_7936() > 0;
        }
        return true;
    }

    private boolean isTargetInteractable() {
        class_239 hitResult = this.client.field_1765;

        // Passes at once when disableWhenRestricted is off, or when field_1761 exists and its
        // method_2920 is not field_9219. Otherwise only the hit result decides.
        if (!this.settings.disableWhenRestricted || (this.client.field_1761 != null && this.client.field_1761.method_2920() != class_1934.field_9219))
            return true;

        if (hitResult == null) return false;

        switch (hitResult.method_17783()) {
            // An entity hit passes only if the entity is a class_3908.
            case field_1331:
                class_3966 entityHit = (class_3966) hitResult;
                return entityHit.method_17782() instanceof class_3908;
            case field_1332:
                class_1937 world = this.client.field_1687;
                if (world == null) return false;

                class_2338 blockPos = ((class_3965) hitResult).method_17777();
                // A block hit passes when the block state's method_26196 returns non-null for that
                // position. With no world loaded, it fails.
                return world.method_8320(blockPos).method_26196(world, blockPos) != null;
            case field_1333:
                return false;
        }

        return false;
    }
}
