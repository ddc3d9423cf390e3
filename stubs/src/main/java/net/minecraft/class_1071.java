// Stand-in for the game class net.minecraft.class_1071 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_1071 {
    // A profile's skin, as the skin server gives its textures: there is none here, so no skin is found.
    public CompletableFuture<Optional<class_8685>> method_52863(GameProfile a) { return CompletableFuture.completedFuture(Optional.empty()); }
    public java.util.function.Supplier<class_8685> method_73544(GameProfile a0, boolean a1) { return null; }
}
