// Stand-in for the game class net.minecraft.class_5520 (intermediary name), the social interactions manager: a plain
// stand-in with only the members the client code uses; no game logic. It keeps which players the player list has online.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.minecraft.UserApiService;

public class class_5520 {
    private final Set<UUID> online = new HashSet<>();
    public class_5520() {}
    public class_5520(class_310 a0, UserApiService a1) {}
    public void method_31337(class_640 a) { online.add(a.method_2966().id()); }
    public void method_31341(UUID a) { online.remove(a); }
}
