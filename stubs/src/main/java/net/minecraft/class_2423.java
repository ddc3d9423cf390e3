// Stand-in for the game class net.minecraft.class_2423 (intermediary name), the nether portal block: a plain stand-in written
// from the client's uses of it; its display tick plays its ambient sound as the game's; no game logic beyond that.
package net.minecraft;

public class class_2423 extends class_2248 {
    private static final class_3414 AMBIENT = class_3414.method_47908(class_2960.method_60656("block.portal.ambient"));
    // As the game's: 1 in 100 display ticks its ambient sound at its middle, in the blocks' category, at half volume and a pitch
    // of 0.8 to 1.2 (its particles are not made here).
    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        if (random.method_43048(100) == 0) {
            world.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, AMBIENT, class_3419.field_15245, 0.5F,
                    random.method_43057() * 0.4F + 0.8F, false);
        }
    }
}
