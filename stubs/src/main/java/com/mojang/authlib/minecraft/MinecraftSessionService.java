// Stand-in for Mojang's authlib com.mojang.authlib.minecraft.MinecraftSessionService: joins servers and fetches
// profiles through the session service.
package com.mojang.authlib.minecraft;

import java.util.UUID;

import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.yggdrasil.ProfileResult;

public interface MinecraftSessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException;

    /** Null when no profile is found. */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
