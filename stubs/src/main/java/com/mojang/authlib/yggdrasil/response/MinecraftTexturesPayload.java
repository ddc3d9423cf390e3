// Stand-in for Mojang's authlib com.mojang.authlib.yggdrasil.response.MinecraftTexturesPayload: the decoded JSON of a
// profile's "textures" property (the part the code reads).
package com.mojang.authlib.yggdrasil.response;

import java.util.UUID;

public record MinecraftTexturesPayload(UUID profileId, String profileName) {
}
