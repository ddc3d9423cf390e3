// Stand-in for the game class net.minecraft.class_7853 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;
import java.nio.file.Path;

public class class_7853 {
    public static class_7853 method_46532(UserApiService a0, class_320 a1, Path a2) { return null; }
}
