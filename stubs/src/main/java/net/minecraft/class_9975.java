// Stand-in for the game class net.minecraft.class_9975 (intermediary name), the sky's render: a plain stand-in written
// from the client's uses of it. Its render of the sun, moon and stars (method_62307) keeps the angles and brightness it
// was given; it draws nothing; no game logic beyond that.
package net.minecraft;

public class class_9975 {
    // What the last frame drew the sun, moon and stars with.
    public float sunAngle, moonAngle, starAngle, rainBrightness, starBrightness;
    public void method_62307(class_4587 matrices, float sunAngle, float moonAngle, float starAngle, class_12131 moonPhase, float rainBrightness, float starBrightness) {
        this.sunAngle = sunAngle;
        this.moonAngle = moonAngle;
        this.starAngle = starAngle;
        this.rainBrightness = rainBrightness;
        this.starBrightness = starBrightness;
    }
}
