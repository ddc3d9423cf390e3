/*
 * Tracks which players are speaking and draws a voice icon beside their nametags.
 * startProximityScan runs a repeating task that sends the channel a UuidSetPacket of tracked users
 * not yet asked about and holds them in pending, while addSpeaking fills the speaking set that
 * onRenderNametag consults. Both sets are cleared on start, on stop and on the ready event, and an
 * entity passed to EntityEvents.playerListeners drops that player's uuid from both. Rendering,
 * scanning and the listener resets are skipped while the VoiceChannel is inactive.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@Singleton
public class VoiceIndicatorManager {

    public static final int TRANSPARENT_ALPHA = 0x64 << 24;
    public static final class_2960 VOICE_ICON = Identifiers.wishId("textures/gui/voice_icon.png");
    public static final int TEXTURE_WIDTH = 512;
    public static final int TEXTURE_HEIGHT = 512;
    private static final int MAX_LEVEL = 3;
    private final class_310 client;
    private final RecordingController settings;
    private final AudioSink mutes;
    private final Set<UUID> speaking;
    private final Set<UUID> pending;
    private final TaskScheduler scheduler;
    private final OnlinePlayerTracker proximity;
    private final LazyInstance<VoiceChannel> settingsHolder = LazyInstance.of(VoiceChannel.class);
    private RepeatingTask task;

    @Inject
    VoiceIndicatorManager(class_310 client, RecordingController settings, AudioSink mutes, OnlinePlayerTracker proximity,
                          TaskScheduler scheduler) {
        this.client = client;
        this.settings = settings;
        this.mutes = mutes;
        this.scheduler = scheduler;
        this.proximity = proximity;
        this.speaking = new HashSet<>();
        this.pending = new HashSet<>();
    }

    /**
     * Draws only for a visible nametag with no replacement and no suppression, and only for a
     * speaking player or for the local player while recording; the local player is skipped when
     * not recording even if speaking.
     */
    public void onRenderNametag(NametagModule event,
                                @NotNull NametagModule.NametagState state,
                                float dy,
                                TextRenderHelper.TextDisplayMode mode) {
        if (!this.isEnabled()) {
            return;
        }
        if (state.entity == null || state.hidden) {
            return;
        }

        if (class_310.method_1551().field_1724 == null) {
            return;
        }

        if (state.replacement != null || state.suppressed) {
            return;
        }

        UUID uuid = state.entity.method_5667();
        boolean speaking = this.isSpeaking(uuid);
        boolean recording = this.isSelfVisible();
        boolean isSelf = uuid.equals(class_310.method_1551().field_1724.method_5667());

        if (!isSelf && !speaking) {
            return;
        }

        if (isSelf) {
            if (!recording) {
                return;
            }
        }

        class_287 buffer = event.getRenderer().getBuilder("nametag_voice",
                VOICE_ICON,
                mode);

        // Speaking players that are not muted get a translucent icon
        int color = this.isMuted(uuid) || !speaking
                ? state.textColor
                : 0x64 << 24 | state.textColor & 0x00FFFFFF;

        // With the colour chosen above, a speaking, unmuted player with text colour 0xFFFFFFFF
        // gets 0x64FFFFFF, the alpha swapped while RGB is kept; a muted player, or the local
        // player shown only because of recording, keeps the full text colour before
        // applyTransparency adjusts it.
        color = event.applyTransparency(color, state);

        float s = 10;
        float mark = 1.0F;

        // The 10 by 10 quad sits 3 units right of half the text width and is centred on dy; for
        // textWidth 40 and dy 0 it starts at x 23, y -5, at depth -0.1.
        GuiDraw.GuiShapeDrawer.drawQuadRect(buffer, state.textWidth / 2f + 3f, dy - (s * mark) / 2F, -0.1F, s, s * mark,
                TEXTURE_WIDTH, TEXTURE_HEIGHT, color);

    }

    public void startProximityScan() {
        this.speaking.clear();
        this.pending.clear();
        // Each run does nothing without field_1724 or an active channel, and sends only uuids in
        // neither set. Adding them to pending before sending means later runs skip them until a
        // clear or an entity event removes them.
        this.task = scheduler.scheduleRepeatingInline(() -> {
            if (this.client.field_1724 == null || !this.settingsHolder.get().isActive()) {
                return;
            }
            Set<UUID> filtered = this.proximity.getFeatherUsers().stream()
                    .filter(it -> !this.pending.contains(it) && !this.speaking.contains(it))
                    .collect(Collectors.toSet());

            if (filtered.size() == 0) {
                return;
            }

            this.pending.addAll(filtered);
            UuidSetPacket packet = new UuidSetPacket(filtered);
            this.settingsHolder.get().sendPacket(packet);
        }, 0L, 60L);
    }

    /**
     * Must follow startProximityScan, because task is cancelled and then set to null; a second
     * stop without a new start would dereference null.
     */
    public void stopProximityScan() {
        this.speaking.clear();
        this.pending.clear();
        this.task.cancel();
        this.task = null;
    }

    public boolean isEnabled() {
        return this.settingsHolder.get().isActive();
    }

    public boolean isSpeaking(UUID uuid) {
        return this.speaking.contains(uuid);
    }

    public boolean isSelfVisible() {
        return this.settings.isRecording();
    }

    public boolean isMuted(UUID uuid) {
        return this.mutes.isMuted(uuid);
    }

    public void registerListeners() {
        // Emptying both sets lets the next scan ask about every tracked user again.
        PlayerHandlerListener.readyEvent.register((first, second) -> {
            if (!this.settingsHolder.get().isActive()) {
                return;
            }
            this.pending.clear();
            this.speaking.clear();
        });
        // Dropping the uuid from pending lets a later scan include that player again once
        // getFeatherUsers returns them.
        EntityEvents.playerListeners.register((entity) -> {
            if (!this.settingsHolder.get().isActive()) {
                return;
            }
            if (!(entity instanceof class_1657)) {
                return;
            }
            UUID uuid = entity.method_5667();
            this.speaking.remove(uuid);
            this.pending.remove(uuid);
        });
    }
    /**
     * Speaking uuids stay in pending as well, but the scan filter skips a uuid found in either
     * set, so it is not sent again.
     */
    public void addSpeaking(Set<UUID> uuids) {
        this.speaking.addAll(uuids);
    }
}
