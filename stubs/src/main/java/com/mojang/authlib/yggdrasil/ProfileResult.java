// Stand-in for Mojang's authlib com.mojang.authlib.yggdrasil.ProfileResult: a profile fetched from the session
// service.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
