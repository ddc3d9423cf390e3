// Stand-in for the game class net.minecraft.class_1702 (intermediary name), a player's hunger: a plain stand-in written from the client's uses of it; its tick, as the game's.
package net.minecraft;

public class class_1702 {
    public float field_7752;
    public int field_7755;
    // A player's hunger starts full: food 20, saturation 5.
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    public class_1702() {}
    public void method_7580(int a) { foodLevel = a; }
    public void method_7581(float a) { saturationLevel = a; }
    public int method_7586() { return foodLevel; }
    // Its tick, as the game's: exhaustion over 4 is spent, a point of saturation, else (but in peace) of food; with natural
    // regeneration (class_1928.field_19395, on unless set off) a hurt player full (20) with saturation heals every 10 ticks
    // by a sixth of its saturation (at most 6), which it spends as exhaustion, with 18 food or more every 80 ticks by 1 (6
    // exhaustion); starving (0), every 80 ticks it takes 1 starvation damage while its health is over 10 (over 1 on normal,
    // any on hard).
    public void method_7588(class_3222 a) {
        class_3218 world = (class_3218) a.method_73183();
        class_1267 difficulty = world.method_8407();
        if (field_7752 > 4.0F) {
            field_7752 -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != class_1267.field_5801) {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean regeneration = !Boolean.FALSE.equals(world.method_64395().method_76185(class_1928.field_19395));
        if (regeneration && saturationLevel > 0.0F && a.method_7317() && foodLevel >= 20) {
            if (++field_7755 >= 10) {
                float spent = Math.min(saturationLevel, 6.0F);
                a.method_6025(spent / 6.0F);
                a.method_7322(spent);
                field_7755 = 0;
            }
        } else if (regeneration && foodLevel >= 18 && a.method_7317()) {
            if (++field_7755 >= 80) {
                a.method_6025(1.0F);
                a.method_7322(6.0F);
                field_7755 = 0;
            }
        } else if (foodLevel <= 0) {
            if (++field_7755 >= 80) {
                if (a.method_6032() > 10.0F || difficulty == class_1267.field_5807 || a.method_6032() > 1.0F && difficulty == class_1267.field_5805) {
                    a.method_64397(world, a.method_48923().method_48825(), 1.0F);
                }
                field_7755 = 0;
            }
        } else {
            field_7755 = 0;
        }
    }
    // Exhaustion added (at most 40), food and saturation eaten (the food at most 20, the saturation at most the food), and
    // whether it is not full, as the game's.
    public void method_7583(float a) { field_7752 = Math.min(field_7752 + a, 40.0F); }
    public void method_7585(int a0, float a1) {
        foodLevel = Math.clamp(a0 + foodLevel, 0, 20);
        saturationLevel = Math.clamp(a1 + saturationLevel, 0.0F, foodLevel);
    }
    public boolean method_7587() { return foodLevel < 20; }
    public float method_7589() { return saturationLevel; }
}
