/*
 * Keeps one set of player UUIDs known to have voice and another set of UUIDs already asked about.
 * These sets decide whether a voice icon is drawn beside the nametags of sneaking players. start
 * clears both sets and schedules a repeating task that sends any cached UUIDs not yet in either
 * set as one request, marking them pending; results are merged through addVisiblePlayers. The
 * listeners clear both sets on the ready event and drop a player's UUID on the entity event.
 * Rendering, the task and the listeners all do nothing while the voice client is disconnected.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders voice chat icons on player nametags
 */
@Singleton
public class VoiceNametagRenderer {

    /**
     * Alpha byte 0x64, or 100 of 255, the same value renderNametag uses to dim an icon.
     */
    public static final int TRANSLUCENT_MASK = 0x64000000;
    public static final class_2960 VOICE_ICON = Identifiers.wishId("textures/gui/voice_icon.png");
    public static final int TEXTURE_WIDTH = 512;
    public static final int TEXTURE_HEIGHT = 512;
    private static final int MAX_RETRIES = 3;

    private final class_310 minecraft;
    private final RecordingController recordingHandler;
    private final PlaybackManager playbackHandler;
    private final Set<UUID> visibleVoicePlayers;
    private final Set<UUID> pendingSearchPlayers;
    private final TaskScheduler featherScheduler;
    private final PlayerUuidTracker trackingHandler;
    private final LazyInjected<VoiceClientHandler> featherUser = LazyInjected.of(VoiceClientHandler.class);
    /**
     * Handle to the task scheduled by start; null before start and after stop.
     */
    @Nullable private RepeatingTask searchTask;

    @Inject
    VoiceNametagRenderer(
            class_310 minecraft,
            RecordingController recordingHandler,
            PlaybackManager playbackHandler,
            PlayerUuidTracker trackingHandler,
            TaskScheduler featherScheduler
    ) {
        this.minecraft = minecraft;
        this.recordingHandler = recordingHandler;
        this.playbackHandler = playbackHandler;
        this.featherScheduler = featherScheduler;
        this.trackingHandler = trackingHandler;
        this.visibleVoicePlayers = new HashSet<>();
        this.pendingSearchPlayers = new HashSet<>();
    }

    public void renderNametag(IWorldMatrixStack matrixStack, NametagsModule nametags, @NotNull NametagsModule.NametagRenderData batchData, float additionalY, Fonts.TextRenderMode displayMode) {
        if (!isEnabled()) {
            return;
        }

        if (batchData.entity == null) {
            return;
        }

        if (!batchData.sneaking) {
            return;
        }

        if (class_310.method_1551().field_1724 == null) {
            return;
        }

        // Only nametags with no other icon state that are not hidden get the voice icon.
        if (batchData.iconState == null && !batchData.hideNametag) {
            UUID uuid = batchData.entity.method_5667();

            boolean inVisibleVoiceMap = this.isVoiceVisible(uuid);
            boolean isRecording = this.isRecording();
            boolean isMe = uuid.equals(class_310.method_1551().field_1724.method_5667());

            // The local player gets the icon only while recording; any other player gets it only
            // once listed as voice-visible.
            if (isMe || inVisibleVoiceMap) {
                if (!isMe || isRecording) {
                    var builder = nametags.getRenderer().getVertexConsumer("nametag_voice", VOICE_ICON, displayMode);

                    var isOtherTalking = this.isTalking(uuid);
                    // Full tier colour when the player is talking or is the local player outside
                    // the visible set; otherwise the RGB is kept and alpha becomes 0x64, e.g.
                    // 0xFFAABBCC becomes 0x64AABBCC.
                    var color = ((isOtherTalking || !inVisibleVoiceMap) ? batchData.tierIconColor.intValue() : batchData.tierIconColor.intValue() & 0x00FFFFFF | 0x64000000);
                    color = nametags.applyBatchAlpha(color, batchData);
                    float size = 10f;
                    float aspect = 1.0f;
                    // A 10 by 10 icon centred vertically on additionalY, so its top is additionalY
                    // minus 5, placed 3 units past half the bubble width at depth -0.1.
                    ShapeRenderer2.RectDrawer.drawTiledTexture(builder, Transform.of3D(matrixStack.last()), batchData.bubbleX / 2f + 3, additionalY - ((size * aspect) / 2f), -0.1f, size, size * aspect, TEXTURE_WIDTH, TEXTURE_HEIGHT, color);
                }
            }
        } else {
            return;
        }
    }

    public void start() {
        this.visibleVoicePlayers.clear();
        this.pendingSearchPlayers.clear();
        // Runs with delay 0 and period 60 in the scheduler's units.
        this.searchTask = featherScheduler.scheduleRepeatingInline(() -> {
            if (this.minecraft.field_1724 == null) {
                return;
            }
            if (!this.featherUser.get().isConnected()) {
                return;
            }
            // Filtering out pending and visible UUIDs means each player is requested once, until a
            // listener or stop removes it.
            Set<UUID> newFeatherSearch = this.trackingHandler.getCachedPlayerUuids().stream()
                    .filter(x -> !this.pendingSearchPlayers.contains(x) && !this.visibleVoicePlayers.contains(x))
                    .collect(Collectors.toSet());
            if (newFeatherSearch.size() == 0) {
                return;
            }
            // UUIDs are marked pending before sending, so the next run does not request them again
            // while a result is awaited.
            this.pendingSearchPlayers.addAll(newFeatherSearch);
            PlayerIdSetPacket request = new PlayerIdSetPacket(newFeatherSearch);
            this.featherUser.get().sendRequest(request);
        }, 0L, 60L);
    }

    public void stop() {
        this.visibleVoicePlayers.clear();
        this.pendingSearchPlayers.clear();
        if (this.searchTask != null) {
            this.searchTask.cancel();
        }
        // Set to null so a second stop skips the cancel call.
        this.searchTask = null;
    }

    public boolean isEnabled() {
        return this.featherUser.get().isConnected();
    }

    public boolean isVoiceVisible(UUID uuid) {
        return this.visibleVoicePlayers.contains(uuid);
    }

    public boolean isRecording() {
        return this.recordingHandler.isRecording();
    }

    public boolean isTalking(UUID uuid) {
        return this.playbackHandler.hasSpeaker(uuid);
    }

    public void registerListeners() {
        PlayerHandlerListener.readyEvent.subscribe((player, level) -> {
            if (!this.featherUser.get().isConnected()) {
                return;
            }
            this.pendingSearchPlayers.clear();
            this.visibleVoicePlayers.clear();
        });
        EntityEvents.playerListeners.subscribe(target -> {
            if (!this.featherUser.get().isConnected()) {
                return;
            }
            if (!(target instanceof class_1657)) {
                return;
            }
            UUID uuid = target.method_5667();
            // Removing the UUID from both sets makes the next search run request this player
            // again.
            this.visibleVoicePlayers.remove(uuid);
            this.pendingSearchPlayers.remove(uuid);
        });
    }

    /**
     * This only adds entries; UUIDs also stay in the pending set, so the search filter skips them
     * either way.
     */
    public void addVisiblePlayers(Set<UUID> mapS2CSearchResult) {
        this.visibleVoicePlayers.addAll(mapS2CSearchResult);
    }
}
