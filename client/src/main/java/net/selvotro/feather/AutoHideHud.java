/*
 * Slides three groups of HUD elements (left stats, right stats and the bottom bar) downward once
 * their tracked values have stayed unchanged for a configured delay, and slides them back when a
 * value changes. A tick listener runs at the end of each tick. It samples health, armor, food,
 * experience, the selected slot, the held stack and the hotbar, and stamps a change time for each
 * group plus a global lastUpdateTime. The cancellable render handler pushes the matrix stack,
 * measures the time since the relevant change and eases a downward translation. It stores that
 * offset in leftShift, rightShift or bottomShift. The paired renderEvent handler then pops the
 * matrix.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.AUTOHIDE_HUD,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.autohidehud",
                iconUrl = "https://cdn.example/assets/game/mods/autohidehud.svg",
                description = "wish.moduledescription.autohidehud",
                sides = Module.Category.HUD))
public class AutoHideHud extends ModBase<AutoHideHud.Settings> {

    /**
     * Last sampled values start at -1 so the first tick always records a change and stamps the
     * change times.
     */
    float lastHealth = -1;
    float lastFood = -1;
    float lastArmor = -1;
    float lastExp = -1;
    int lastSelectedSlot = -1;
    class_1799 lastItemStack = null;
    List<class_1799> hotbarSnapshot = new ArrayList<>();
    /**
     * Change timestamps, in Platform2.millis() units, that the render handler subtracts from the
     * current time.
     */
    long healthChangeTime = 0;
    long foodChangeTime = 0;
    long armorChangeTime = 0;
    long hotbarChangeTime = 0;
    long expChangeTime = 0;
    long lastUpdateTime = 0;

    /**
     * Current downward offset of each group. It is zeroed as soon as one of the group's values
     * changes, so the element snaps back into view.
     */
    public float leftShift = 0;
    public float rightShift = 0;
    public float bottomShift = 0;

    @Override
    public void initialize() {
        // Track hotbar changes
        for (int idx = 0; idx < 9; idx++) {
            // Seeds one entry per hotbar slot so the tick loop's get(i) and set(i) for i in 0..8
            // stay in range.
            hotbarSnapshot.add(class_1799.field_8037);
        }

        PickupListener.EVENT.register(itemStack -> {
            if (!this.isEnabled3()) return;
        });

        HudRenderEvents.cancellableRenderEvent.register((stack, type) -> {
            if (!this.isEnabled()) return TestResult.PASS;
            if (!this.isSupportedType(type)) return TestResult.PASS;

            // The push happens before the hiding checks, so every return below leaves a pushed
            // matrix for the renderEvent handler to pop.
            stack.pushMatrix();

            if (!this.isHidingEnabled(type)) return TestResult.PASS;

            // Check delay
            final long updated;
            // With hideSeparately, each group waits on its own latest change; otherwise any
            // tracked change restarts the timer for all three groups.
            if (this.config.hideSeparately) {
                updated = this.getLastChangeTime(type);
            } else updated = lastUpdateTime;

            long diff = Platform2.millis() - updated;
            // The delay setting is multiplied by 50 to get milliseconds: the default 40 gives 2000
            // ms, and the range 1–300 gives 50 ms to 15 s.
            final long delay = this.config.hideDelay * 50L;

            // Until the delay has passed, the element is drawn in place with a zero shift.
            if (diff < delay) {
                this.setShift(type, 0);
                return TestResult.PASS;
            }

            float alpha;
            if (this.config.hideAnim) {
                long anim = this.config.hideAnimDuration * 50L;
                // Clamping to anim caps the fraction at 1, after which the element stays fully
                // shifted. With the default duration of 10 (500 ms), 250 ms past the delay feeds
                // 0.5 into the easing.
                long prog = Math.min(diff - delay, anim);
                alpha = EasingFunction.IN_OUT_QUADRATIC.calculate((float) prog / anim);
            } else alpha = 1.0f;

            // Base travel is 50, plus 9 for each extra row of health. A total of 30 gives
            // ceil(1.5) - 1 = 1 extra row, so 59. A total of 20 or less adds nothing because of
            // the lastHealth check.
            int distToTravel = 50;
            class_1657 player = class_310.method_1551().field_1724;
            if (player != null) {
                if (lastHealth > 20) {
                    int healthRows = (int) Math.ceil(this.getTotalHealth() / 20) - 1;
                    distToTravel += healthRows * 9;
                }
            }

            float distFinal = distToTravel * alpha;
            this.setShift(type, distFinal);

            stack.translate(0, distFinal);
            return TestResult.PASS;
        });

        HudRenderEvents.renderEvent.register((stack, type) -> {
            if (!this.isEnabled3()) return;
            if (!this.isSupportedType(type)) return;

            stack.popMatrix();
        });

        // Only the END phase is handled, so each tick is sampled exactly once.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END) return;
            if (!this.isEnabled()) return;

            class_1657 player = class_310.method_1551().field_1724;

            if (player == null) return;

            float health = this.getTotalHealth();
            float armor = player.method_6096();
            float food = player.method_7344().method_7586();
            float exp = player.field_7495;
            int selected = InventoryUtil.getSelectedSlot(player.method_31548());
            class_1799 itemStack = player.method_6047();

            boolean updated = false;
            // The float comparisons are exact, so any difference counts. Health and armor both
            // zero leftShift because both are drawn in LEFT_STATS.
            if (health != lastHealth) {
                healthChangeTime = Platform2.millis();
                lastHealth = health;
                updated = true;
                this.leftShift = 0.0f;
            }
            if (armor != lastArmor) {
                armorChangeTime = Platform2.millis();
                lastArmor = armor;
                updated = true;
                this.leftShift = 0.0f;
            }
            if (food != lastFood) {
                foodChangeTime = Platform2.millis();
                lastFood = food;
                updated = true;
                this.rightShift = 0.0f;
            }
            if (exp != lastExp) {
                expChangeTime = Platform2.millis();
                lastExp = exp;
                updated = true;
                this.bottomShift = 0.0f;
            }


            boolean hotbarChanged = false;
            // Slots are compared by reference, so a new stack object in a slot counts as a change
            // even if its contents are equal.
            for (int i = 0; i < 9; i++) {
                class_1799 stack = (class_1799) InventorySlots.getStackAt(i);
                if (stack != hotbarSnapshot.get(i)){
                    hotbarChanged = true;
                    hotbarSnapshot.set(i, stack);
                }
            }

            // A hotbar, held-stack or selected-slot change stamps hotbarChangeTime. BOTTOM then
            // waits on the later of this and expChangeTime.
            if (hotbarChanged || itemStack != lastItemStack || selected != lastSelectedSlot ) {
                hotbarChangeTime = Platform2.millis();
                lastItemStack = itemStack;
                lastSelectedSlot = selected;
                updated = true;
                this.bottomShift = 0.0f;
            }

            // lastUpdateTime moves whenever any group changed this tick; it drives the shared
            // timer when hideSeparately is off.
            if (updated) lastUpdateTime = Platform2.millis();
        });
    }

    /**
     * Clears all offsets so no stale shift remains after the module is unloaded.
     */
    @Override
    public void onUnload() {
        super.onUnload();
        this.leftShift = 0;
        this.rightShift = 0;
        this.bottomShift = 0;
    }

    /**
     * Sum of player.method_6032() and player.method_6067(), or 0 when there is no player.
     */
    private float getTotalHealth() {
        final class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return 0.0f;
        return player.method_6032() + player.method_6067();
    }

    /**
     * Only these three element types are translated; every other type passes through untouched.
     */
    private boolean isSupportedType(HudRenderEvents.HudElement type) {
        return switch (type) {
            case LEFT_STATS, BOTTOM, RIGHT_STATS -> true;
            default -> false;
        };
    }

    /**
     * When a group's hiding setting is off, its shift is reset to 0 here so a previously hidden
     * element does not keep an old offset.
     */
    private boolean isHidingEnabled(HudRenderEvents.HudElement type) {
        if (type == HudRenderEvents.HudElement.LEFT_STATS) {
            if (!this.config.hideHealthArmor) {
                this.leftShift = 0.0f;
                return false;
            }
            return true;
        } else if (type == HudRenderEvents.HudElement.RIGHT_STATS) {
            if (!this.config.hideFoodAir) {
                this.rightShift = 0.0f;
                return false;
            }
            return true;
        } else if (type == HudRenderEvents.HudElement.BOTTOM) {
            if (!this.config.hideHotbarExp) {
                this.bottomShift = 0.0f;
                return false;
            }
            return true;
        }
        return false;
    }

    private void setShift(HudRenderEvents.HudElement type, float dist) {
        if (type == HudRenderEvents.HudElement.LEFT_STATS) {
            this.leftShift = dist;
        } else if (type == HudRenderEvents.HudElement.RIGHT_STATS) {
            this.rightShift = dist;
        } else if (type == HudRenderEvents.HudElement.BOTTOM) {
            this.bottomShift = dist;
        }
    }

    /**
     * LEFT_STATS and BOTTOM take the later of their two timestamps. RIGHT_STATS returns the
     * current time while player.method_5669() is below player.method_5748(), which keeps the delay
     * from ever elapsing; otherwise it uses foodChangeTime.
     */
    private long getLastChangeTime(HudRenderEvents.HudElement type) {
        final class_1657 player = class_310.method_1551().field_1724;
        return switch (type) {
            case LEFT_STATS -> healthChangeTime > armorChangeTime ? healthChangeTime : armorChangeTime;
            case BOTTOM -> hotbarChangeTime > expChangeTime ? hotbarChangeTime : expChangeTime;
            case RIGHT_STATS ->  player.method_5669() < player.method_5748() ? Platform2.millis() : foodChangeTime;
            default -> -1;
        };
    }

    public static class Settings extends ModuleConfig {


        @Order(value = 0)
        public ModDescriptor generalHeader = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "hideDelay",
                translationKey = "wish.modules.autohidehud.hideDelay",
                defaultValue = "40",
                order = @Order(value = 1))
        @Range(min = 1, max = 300)
        public int hideDelay;

        @SettingInfo(
                key = "hideAnim",
                translationKey = "wish.modules.autohidehud.hideAnim",
                defaultValue = "true",
                order = @Order(value = 2))
        public boolean hideAnim;

        @SettingInfo(
                key = "hideAnimDuration",
                translationKey = "wish.modules.autohidehud.hideAnimDuration",
                defaultValue = "10",
                order = @Order(value = 3))
        @Range(min = 1, max = 40)
        public int hideAnimDuration;

        @SettingInfo(
                key = "hideSeparately",
                translationKey = "wish.modules.autohidehud.hideSeparately",
                defaultValue = "false",
                order = @Order(value = 4))
        public boolean hideSeparately;

        @Order(value = 10)
        public ModDescriptor elementsHeader = new ModDescriptor("wish.titles.autohudehud.elements");

        @SettingInfo(
                key = "hideHealthArmor",
                translationKey = "wish.modules.autohidehud.hideHealthArmor",
                defaultValue = "true",
                order = @Order(value = 11))
        public boolean hideHealthArmor;

        @SettingInfo(
                key = "hideFoodAir",
                translationKey = "wish.modules.autohidehud.hideFoodAir",
                defaultValue = "true",
                order = @Order(value = 12))
        public boolean hideFoodAir;

        @SettingInfo(
                key = "hideHotbarExp",
                translationKey = "wish.modules.autohidehud.hideHotbarExp",
                defaultValue = "true",
                order = @Order(value = 13))
        public boolean hideHotbarExp;
    }
}
