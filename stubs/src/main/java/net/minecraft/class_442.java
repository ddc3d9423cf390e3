// Stand-in for the game class net.minecraft.class_442 (intermediary name), the game's title screen: a plain stand-in
// written from the client's uses of it. Its init adds the Singleplayer button, which opens the world selection screen
// (class_526), the Multiplayer button, which opens the multiplayer screen (class_500), and the Options button, which opens
// the options screen (class_429); no game logic beyond that.
package net.minecraft;

public class class_442 extends class_3928 {
    // Whether its background fades in (not when the game opens it again).
    private final boolean field_18222;
    public class_442() { this(false, null); }
    public class_442(boolean doBackgroundFade, class_8020 logoDrawer) { this.field_18222 = doBackgroundFade; }
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), button -> field_22787.method_1507(new class_526(this)))
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 48, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"), button -> field_22787.method_1507(new class_500(this)))
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 48 + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), button -> field_22787.method_1507(new class_429(this, field_22787.field_1690)))
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 48 + 72 + 12, 98, 20).method_46431());
    }
}
