package net.selvotro.feather.serverapi.messaging.domain;

import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * A mod of the client, named by its slug. On the wire it is the name as a string.
 */
public final class FeatherMod {
    private final String name;

    public FeatherMod(String name) {
        this.name = name;
    }

    public static FeatherMod read(SimpleMessageBuffer buffer) {
        return new FeatherMod(buffer.readString());
    }

    public void write(SimpleMessageBuffer buffer) {
        buffer.writeString(this.name);
    }

    public String getName() {
        return this.name;
    }
}
