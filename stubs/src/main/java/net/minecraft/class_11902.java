// Stand-in for the game class net.minecraft.class_11902 (intermediary name), the client player's state: a plain stand-in
// written from the client's uses of it. It keeps, for the last tick and the one before, where the cape hangs, the bob and
// the distance moved, and answers each between the two at the frame's partial tick; its tick moves them (the host
// ticks it with the world's), from where a new player's start; no game logic beyond that.
package net.minecraft;

public class class_11902 {
    private double capeX, capeY, capeZ, lastCapeX, lastCapeY, lastCapeZ;
    private float bob, lastBob, distanceMoved, lastDistanceMoved;
    // Its tick, with the player's position and velocity: the cape hangs where the player is, the bob is the player's
    // horizontal speed (at most 0.1), which the distance moved grows by.
    public void method_74198(class_243 pos, class_243 velocity) {
        lastCapeX = capeX;
        lastCapeY = capeY;
        lastCapeZ = capeZ;
        lastBob = bob;
        lastDistanceMoved = distanceMoved;
        capeX = pos.field_1352;
        capeY = pos.field_1351;
        capeZ = pos.field_1350;
        float speed = (float) Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        bob = Math.min(0.1F, speed);
        distanceMoved += speed;
    }
    public double method_74200(float tickDelta) { return lastCapeX + tickDelta * (capeX - lastCapeX); }
    public double method_74201(float tickDelta) { return lastCapeY + tickDelta * (capeY - lastCapeY); }
    public double method_74202(float tickDelta) { return lastCapeZ + tickDelta * (capeZ - lastCapeZ); }
    public float method_74204(float tickDelta) { return class_3532.method_16439(tickDelta, lastBob, bob); }
    public float method_74206(float tickDelta) { return class_3532.method_16439(tickDelta, lastDistanceMoved, distanceMoved); }
}
