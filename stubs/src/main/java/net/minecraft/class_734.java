// Stand-in for the game class net.minecraft.class_734 (intermediary name), the totem's particle: a plain stand-in written
// from the client's uses of it. Made where it is, moving as given: three quarters the size, a lifetime of 60 ticks and
// up to 11 more, green; no game logic beyond that.
package net.minecraft;

public class class_734 extends class_708 {
    public class_734(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, class_4002 sprites) {
        super(world, x, y, z, sprites, 1.25F);
        method_3087(0.75F);
        method_3077(60 + field_3840.method_43048(12));
        method_74305(0.1F, 0.4F + field_3840.method_43057() * 0.3F, 0.0F);
    }
}
