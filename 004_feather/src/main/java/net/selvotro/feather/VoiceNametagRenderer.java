/*
 * Draws a voice icon beside player nametags and tracks which players have already been reported as
 * speaking over the voice connection. A repeating scheduler task sends the UUIDs that newly show
 * up in the tracker, and two sets shared by that task, the listeners and the render path remember
 * who was sent and who is muted. Join events clear both sets, and tracking an entity drops that
 * player's UUID from them. startSpeakingTracker must run before stopSpeakingTracker, which cancels
 * the stored task.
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
public class VoiceNametagRenderer {

    public static final int NAMETAG_BACKGROUND = 1677721600;

    public static final class_2960 VOICE_ICON = IdentifierFactory.create("textures/gui/voice_icon.png");
    public static final int ICON_WIDTH = 512;
    public static final int ICON_HEIGHT = 512;

    private final class_310 client;
    private final VoiceSettings voiceSettings;
    private final ActiveSpeakers spatialState;
    /**
     * Filled only through addMuted; a muted UUID gets an icon and is never included in a speaking
     * packet.
     */
    private final Set<UUID> mutedPlayers;
    /**
     * UUIDs already sent in a packet; each one is sent at most once until the sets are cleared or
     * the player is tracked again.
     */
    private final Set<UUID> speakingPlayers;
    private final TaskScheduler scheduler;

    private final NewsUserTracker voiceTracker;
    private final ServiceFactory<VoiceConnection> voiceChatState = ServiceFactory.lookup(VoiceConnection.class);
    private RepeatingTask speakingTask;

    private static final int ICON_PADDING = 3;

    @Inject
    VoiceNametagRenderer(class_310 client, VoiceSettings voiceSettings, ActiveSpeakers spatialState, NewsUserTracker voiceTracker, TaskScheduler scheduler) {
        this.client = client;
        this.voiceSettings = voiceSettings;
        this.spatialState = spatialState;
        this.scheduler = scheduler;
        this.voiceTracker = voiceTracker;

        this.mutedPlayers = new HashSet<>();
        this.speakingPlayers = new HashSet<>();
    }

    /**
     * Draws nothing when voice is disabled, there is no entity or local player, no render is
     * pending, or a render state already exists or team lookup is skipped. Beyond that, another
     * player gets the icon only when muted, and the local player only while push-to-talk is on.
     */
    public void renderNametag(NametagsModule module, @NotNull NametagsModule.NametagRenderState state, float yOffset, ItemRenderUtil.RenderMode renderMode) {
        if (!this.isEnabled()) {
            return;
        }

        if (state.entity == null) {
            return;
        }

        if (!state.pendingRender) {
            return;
        }

        if (class_310.method_1551().field_1724 == null) {
            return;
        }

        if (state.renderState != null || state.skipTeamLookup) {
            return;
        }

        UUID playerId = state.entity.method_5667();
        boolean isMuted = this.isMuted(playerId);
        boolean isRecording = this.isPushToTalk();
        boolean isSelf = playerId.equals(class_310.method_1551().field_1724.method_5667());

        if (!isSelf && !isMuted) {
            return;
        }

        if (isSelf && !isRecording) {
            return;
        }

        FluidBatchedRenderer renderer = module.getRenderer();
        class_287 buffer = renderer.beginTextured("nametag_voice", VOICE_ICON, renderMode);

        // Draw icon
        int handNoneColor = isSpatial(playerId) || !isMuted ? state.cachedPing : state.cachedPing & 0x00FFFFFF | 0x64000000;
        // When the player is neither spatial nor unmuted, the colour keeps its low 24 bits and its
        // top byte becomes 0x64; otherwise cachedPing is used as it is.
        int textColor = module.applyAlphaIfVisible(handNoneColor, state );

        float iconSize = 10;
        float scale = 1;

        // The icon sits just to the right of the nametag and is centred vertically on yOffset:
        // with distance 40 and yOffset 0, x is 40 / 2 + 3 = 23 and y is 0 - 10 / 2 = -5.
        float xv = state.distance / 2.0F + 3.0F;
        float yv = yOffset - (iconSize * scale) / 2;

        GuiRenderer.RectRenderer.drawRectBuffered(buffer,
                xv, yv, -0.1f, iconSize, iconSize * scale, ICON_WIDTH, ICON_HEIGHT, textColor);
    }

    /**
     * Both sets are cleared first, so the new task starts with no player counted as already sent
     * or muted.
     */
    public void startSpeakingTracker() {
        this.mutedPlayers.clear();
        this.speakingPlayers.clear();
        // The task is repeated by the scheduler with the arguments 0 and 60; each run does nothing
        // without a local player or while voice is disabled.
        this.speakingTask = this.scheduler.scheduleRepeatingSync(() -> {
            if (client.field_1724 == null || !voiceChatState.get().isEnabled()) {
                return;
            }

            // Check for players speaking
            Set<UUID> talking = this.voiceTracker.getPlayersWithNews().stream().filter(uuid ->
                    !this.speakingPlayers.contains(uuid) && !this.mutedPlayers.contains(uuid)
            ).collect(Collectors.toSet());
            // Runs with no new speakers send nothing, so a packet always holds at least one UUID.
            if (talking.size() == 0) {
                return;
            }

            // The packet holds only the new UUIDs from this run, not the whole speakingPlayers
            // set.
            this.speakingPlayers.addAll(talking);
            // Remember the players and send the set over the voice connection
            UuidSetPacket packet = new UuidSetPacket(talking);
            this.voiceChatState.get().send(packet);
        }, 0, 60);
    }

    /**
     * Clearing before cancelling leaves the tracker empty, so a later startSpeakingTracker begins
     * afresh.
     */
    public void stopSpeakingTracker() {
        this.mutedPlayers.clear();
        this.speakingPlayers.clear();
        this.speakingTask.cancel();
        this.speakingTask = null;
    }

    public boolean isEnabled() {
        return this.voiceChatState.get().isEnabled();
    }

    public boolean isMuted(UUID playerId) {
        return this.mutedPlayers.contains(playerId);
    }

    public boolean isPushToTalk() {
        return this.voiceSettings.isPushToTalk();
    }

    public boolean isSpatial(UUID playerId) {
        return this.spatialState.isSpatial(playerId);
    }

    /**
     * Both hooks do nothing while voice is disabled, so the sets are left untouched in that state.
     */
    public void registerListeners() {
        PlayerJoinListener.THIRD_HOOK.addListener((player, handler) -> {
            if (!this.voiceChatState.get().isEnabled()) {
                return;
            }

            this.speakingPlayers.clear();
            this.mutedPlayers.clear();
        });

        // Only player entities are handled; removing the UUID lets that player be sent again and
        // drops any mute for them.
        EntityTrackListener.TRACK_EVENT_SECONDARY.addListener(entity -> {
            if (!this.voiceChatState.get().isEnabled())
                return;

            if (!(entity instanceof class_1657))
                return;

            UUID id = entity.method_5667();
            this.mutedPlayers.remove(id);
            this.speakingPlayers.remove(id);
        });
    }

    /**
     * Muted UUIDs stay until a join clears all, the player is tracked again, or the tracker is
     * started or stopped.
     */
    public void addMuted(Set<UUID> uuids) {
        this.mutedPlayers.addAll(uuids);
    }
}
