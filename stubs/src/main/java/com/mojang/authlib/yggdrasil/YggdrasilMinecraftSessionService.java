// Stand-in for Mojang's authlib com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService: the session service
// knows only the game's own signed-in player (the profile and access token of the game's session) and accepts that
// player's joins; a server asking whether a player joined its server id is answered from the joins it took.
package com.mojang.authlib.yggdrasil;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.MinecraftSessionService;

public class YggdrasilMinecraftSessionService implements MinecraftSessionService {
    private final Supplier<GameProfile> signedIn;
    private final Supplier<String> accessToken;
    /** Server id to the profile that joined it. */
    private final Map<String, GameProfile> joins = new ConcurrentHashMap<>();

    public YggdrasilMinecraftSessionService(Supplier<GameProfile> signedIn, Supplier<String> accessToken) {
        this.signedIn = signedIn;
        this.accessToken = accessToken;
    }

    @Override
    public void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException {
        GameProfile profile = this.signedIn.get();
        String token = this.accessToken.get();
        if (profile == null || !profile.id().equals(profileId) || token == null || token.isEmpty() || !token.equals(authenticationToken)) {
            throw new AuthenticationException("Invalid session (try restarting your game)");
        }
        this.joins.put(serverId, profile);
    }

    @Override
    public ProfileResult hasJoinedServer(String profileName, String serverId, InetAddress address) {
        GameProfile profile = this.joins.get(serverId);
        return profile != null && profile.name().equalsIgnoreCase(profileName) ? new ProfileResult(profile) : null;
    }

    @Override
    public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) {
        GameProfile profile = this.signedIn.get();
        return profile != null && profile.id().equals(profileId) ? new ProfileResult(profile) : null;
    }
}
