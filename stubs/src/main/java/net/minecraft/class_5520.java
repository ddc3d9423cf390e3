// Stand-in for the game class net.minecraft.class_5520 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_5520 {
    public class_5520() {}
    public class_5520(class_310 a0, UserApiService a1) {}
}
