package net.selvotro.feather.serverapi.messaging.messages.server;

import java.util.Collection;

import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;
import net.selvotro.feather.serverapi.messaging.domain.FeatherMod;
import net.selvotro.feather.serverapi.messaging.domain.Platform;

/**
 * Sent after the server's handshake. Fields: platform (enum), enabled mods (list of mods).
 */
public final class C2SClientHello implements Message<Void> {
    private final Platform platform;
    private final Collection<FeatherMod> enabledMods;

    public C2SClientHello(Platform platform, Collection<FeatherMod> enabledMods) {
        this.platform = platform;
        this.enabledMods = enabledMods;
    }

    @Override
    public void write(SimpleMessageBuffer buffer) {
        buffer.writeEnum(this.platform);
        buffer.writeList(this.enabledMods, (out, mod) -> mod.write(out));
    }
}
