// Stand-in for the game class net.minecraft.class_7574 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_7574 {
    public static class_7574 method_44599(Object a0, UserApiService a1) { return null; }
}
