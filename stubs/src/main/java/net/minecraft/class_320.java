// Stand-in for the game class net.minecraft.class_320 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

// The session holds the player's name, id, access token and Xbox user id, as the game is given them at launch.
public class class_320 {
    private String name;
    private UUID id;
    private String accessToken;
    private Optional<String> xuid = Optional.empty();
    public class_320() {}
    public class_320(String a0, UUID a1, String a2, Optional<?> a3, Optional<?> a4) {
        this.name = a0;
        this.id = a1;
        this.accessToken = a2;
        this.xuid = a3.map(String::valueOf);
    }
    public String method_1674() { return accessToken; }
    public String method_1676() { return name; }
    public Optional<String> method_38740() { return xuid; }
    public UUID method_44717() { return id; }
}
