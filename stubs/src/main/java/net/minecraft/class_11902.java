// Stand-in for the game class net.minecraft.class_11902 (intermediary name), the client player's state: a plain stand-in
// written from the client's uses of it. It keeps, for the last tick and the one before, where the cape hangs, the bob and
// the distance moved, and answers each between the two at the frame's partial tick; nothing here moves them (the host
// runs no player tick), so they stay where a new player's start; no game logic beyond that.
package net.minecraft;

public class class_11902 {
    private double capeX, capeY, capeZ, lastCapeX, lastCapeY, lastCapeZ;
    private float bob, lastBob, distanceMoved, lastDistanceMoved;
    public double method_74200(float tickDelta) { return lastCapeX + tickDelta * (capeX - lastCapeX); }
    public double method_74201(float tickDelta) { return lastCapeY + tickDelta * (capeY - lastCapeY); }
    public double method_74202(float tickDelta) { return lastCapeZ + tickDelta * (capeZ - lastCapeZ); }
    public float method_74204(float tickDelta) { return class_3532.method_16439(tickDelta, lastBob, bob); }
    public float method_74206(float tickDelta) { return class_3532.method_16439(tickDelta, lastDistanceMoved, distanceMoved); }
}
