// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.JsonOps: the data kind for Gson JSON trees.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
