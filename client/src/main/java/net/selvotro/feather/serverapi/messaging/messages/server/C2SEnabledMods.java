package net.selvotro.feather.serverapi.messaging.messages.server;

import java.util.Collection;

import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;
import net.selvotro.feather.serverapi.messaging.domain.FeatherMod;

/**
 * The answer to S2CGetEnabledMods. Fields: request id (var-int), enabled mods (list of mods).
 */
public final class C2SEnabledMods implements Message<Void> {
    private final int id;
    private final Collection<FeatherMod> mods;

    public C2SEnabledMods(int id, Collection<FeatherMod> mods) {
        this.id = id;
        this.mods = mods;
    }

    @Override
    public void write(SimpleMessageBuffer buffer) {
        buffer.writeVarInt(this.id);
        buffer.writeList(this.mods, (out, mod) -> mod.write(out));
    }
}
