// Stand-in for the game class net.minecraft.class_8636 (intermediary name), the regeneration effect: as the game's, its tick
// applies every 50 ticks of its duration, halved by each level of its amplifier (every tick from the sixth level), and heals
// a hurt living entity by 1.
package net.minecraft;

public class class_8636 extends class_1291 {
    @Override
    public boolean method_5552(int a0, int a1) {
        int interval = 50 >> a1;
        return interval <= 0 || a0 % interval == 0;
    }

    @Override
    public boolean method_5572(class_3218 a0, class_1309 a1, int a2) {
        if (a1.method_6032() < a1.method_6063()) {
            a1.method_6025(1.0F);
        }
        return true;
    }
}
