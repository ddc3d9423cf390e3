// Stand-in for Mojang's authlib com.mojang.authlib.properties.Property: one named, optionally signed, profile
// property (such as "textures", whose value is Base64 JSON).
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
