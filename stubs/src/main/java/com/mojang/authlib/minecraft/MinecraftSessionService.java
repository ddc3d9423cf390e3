// Stand-in for Mojang's authlib com.mojang.authlib.minecraft.MinecraftSessionService: joins servers and fetches
// profiles through the session service, and tells a server whether a player has joined it.
package com.mojang.authlib.minecraft;

import java.net.InetAddress;
import java.util.UUID;

import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.yggdrasil.ProfileResult;

public interface MinecraftSessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException;

    /** The profile that joined the server id under this name, or null when none did. */
    ProfileResult hasJoinedServer(String profileName, String serverId, InetAddress address);

    /** Null when no profile is found. */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
