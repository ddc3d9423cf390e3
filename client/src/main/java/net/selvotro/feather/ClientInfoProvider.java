package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Answers a server's cookie requests that concern this client: a request for a key in this mod's
 * namespace is answered with the brand handshake; any other key gets no answer, and the game
 * handles the request itself.
 */
@Singleton
public class ClientInfoProvider {

    @Nullable
    public byte[] resolve(class_2960 key) {
        return ModIds.NAMESPACE.equals(key.method_12836()) ? BrandHandshake.encodeHandshake() : null;
    }
}
