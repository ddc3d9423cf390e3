/*
 * Runs voice chat for the client. It registers push-to-talk and voice-test key binds, starts and
 * stops the voice handler and nametag indicator with the module's load state, and reapplies
 * devices and volume on reload. Each lifecycle step depends on a login, either deferring setup to
 * an AuthListener event or returning early. Received test audio is buffered, replayed through the
 * playback manager on a key press, and dropped when a scheduled expiry task fires. VoiceHudElement
 * draws a fixed two-row sample in layout mode and otherwise a column of heads for the local
 * recorder and the current speakers.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.VOICE,
        secondaryType = @ModuleInfo2(
                sides = {},
                iconUrl = "https://assets.wishclient.net/assets/game/mods/voice.svg",
                translationKey = "wish.modulename.voice",
                description = "wish.moduledescription.voice"
        )
)
@HudModule(
        hudElements = @ModuleInfo3(
                moduleClass = VoiceModule.VoiceHudElement.class
        )
)
public class VoiceModule extends HudModule2<VoiceModule.VoiceConfig> {

    // Translation keys passed to showNotification for the voice-test playback and expiry toasts.
    public static final String VOICE_TEST_PLAYBACK_TITLE_KEY = "wish.modules.voice.notification.voiceTestPlaybackTitle";
    public static final String VOICE_TEST_PLAYBACK_DESC_KEY = "wish.modules.voice.notification.voiceTestPlaybackDesc";
    public static final String VOICE_TEST_EXPIRE_TITLE_KEY = "wish.modules.voice.notification.voiceTestExpireTitle";
    public static final String VOICE_TEST_EXPIRE_DESC_KEY = "wish.modules.voice.notification.voiceTestExpireDesc";
    final class_310 minecraft;
    final PhaseSceneQueue sceneStorage;
    private final KeyBindHandler keyBindRegistry;
    private final VoiceHandler voiceHandler;
    final PlaybackManager playbackHandler;
    final RecordingController recordingHandler;
    private final VoiceNametagRenderer voiceIndicator;
    private final NotificationManager notificationsHandler;
    private final TaskScheduler scheduler;
    private final CoreApi coreApi;
    // Set and cleared by the push-to-talk key callbacks; onUnload, onReload and the leave event
    // also reset them to false.
    private boolean proximityPttPressed;
    private boolean partyPttPressed;
    // Wrapped with Collections.synchronizedList. playTestAudio also holds the list's lock while
    // iterating, as that wrapper requires for iteration.
    private final List<byte[]> audioChunks = Collections.synchronizedList(new ArrayList<>());
    // At most one expiry task is pending; scheduleExpiry cancels this one before scheduling the
    // next.
    private ScheduledTask expiryTask;
    private final BufferSource bufferSource = new BufferSource();
    // Set only inside the synchronized setUpOnce, so handler registration and startVoice happen at
    // most once on the deferred path.
    private volatile boolean initialized = false;

    @Inject
    VoiceModule(
            class_310 minecraft,
            PhaseSceneQueue sceneStorage,
            KeyBindHandler keyBindRegistry,
            @NotNull VoiceHandler voiceHandler,
            NotificationManager notificationsHandler,
            PlaybackManager playbackHandler,
            RecordingController recordingHandler,
            VoiceNametagRenderer voiceIndicator,
            TaskScheduler featherScheduler,
            CoreApi coreAPI
    ) {
        this.minecraft = minecraft;
        this.sceneStorage = sceneStorage;
        this.keyBindRegistry = keyBindRegistry;
        this.voiceHandler = voiceHandler;
        this.playbackHandler = playbackHandler;
        this.recordingHandler = recordingHandler;
        this.voiceIndicator = voiceIndicator;
        this.notificationsHandler = notificationsHandler;
        this.scheduler = featherScheduler;
        this.coreApi = coreAPI;
    }

    @Override
    public void initialize() {
        // Without a login, setup waits for a login event, which also starts voice. Until then,
        // onLoad, onUnload and onReload return early.
        if (!this.coreApi.isLoggedIn()) {
            // Defer setup until the user has logged in, running it only once
            AuthListener.EVENT.register(user -> setUpOnce());
            // A login between the check above and the registration fired before the listener was there.
            if (this.coreApi.isLoggedIn()) {
                setUpOnce();
            }
            return;
        }

        // When already logged in, only the handlers are registered here, and onLoad starts
        // voice.
        registerHandlers();
    }

    // The initialized check and synchronized together mean the login listener and the direct call
    // in initialize register handlers and start voice at most once between them.
    private synchronized void setUpOnce() {
        if (initialized) return;
        registerHandlers();
        startVoice();
        this.initialized = true;
    }

    private void registerHandlers() {
        this.playbackHandler.initSharedThread();
        // The handler is disabled while the bindings are set up; startVoice is what starts it.
        this.voiceHandler.disable();
        // Each binding gets a supplier that reads the config field when called, not a captured
        // KeyCombo, so it sees later config changes.
        this.keyBindRegistry.register(() -> this.config.voiceTestingPlayback, this::playTestAudio);
        // The party flag stays true from the press callback until the release callback.
        this.keyBindRegistry.register(() -> this.config.keyPartyPtt, () -> {
            this.partyPttPressed = true;
        }, () -> {
            this.partyPttPressed = false;
        });
        this.keyBindRegistry.register(() -> this.config.keyProximityPtt, () -> {
            this.proximityPttPressed = true;
        }, () -> {
            this.proximityPttPressed = false;
        });
        // Leaving clears both flags, so a key still held at that moment does not keep either
        // channel active afterward.
        PlayerHandlerListener.leaveEvent.register((p, handler) -> {
            this.partyPttPressed = false;
            this.proximityPttPressed = false;
        });
    }

    private void startVoice() {
        // Devices are chosen by the configured speaker and microphone names, which default to
        // "Default".
        this.voiceHandler.start(this.config.speaker, this.config.microphone);
        this.voiceIndicator.start();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Without a login, voice is not started here; setUpOnce starts it after login instead.
        if (!coreApi.isLoggedIn()) return;
        this.startVoice();
    }

    @Override
    public void onUnload() {
        super.onUnload();
        if (!coreApi.isLoggedIn()) return;
        // The flags are cleared before the handler shuts down, so no push-to-talk state survives
        // the unload.
        this.proximityPttPressed = false;
        this.partyPttPressed = false;
        this.voiceHandler.shutdown();
        this.voiceIndicator.stop();
    }

    @Override
    public void onReload() {
        if (!coreApi.isLoggedIn()) return;
        this.partyPttPressed = false;
        this.proximityPttPressed = false;
        // Reapplies device names and volume from the current config without restarting the
        // handler; maxVolume is narrowed from double to float.
        this.voiceHandler.selectDevices(this.config.speaker, this.config.microphone);
        this.playbackHandler.applyVolume((float)this.config.maxVolume);
    }

    public void onAudioReceived(byte[] audio) {
        // Every new chunk restarts the expiry timer, so the buffer is cleared only after a full
        // 100-unit gap with no new audio.
        this.audioChunks.add(audio);
        this.scheduleExpiry();
    }

    private void scheduleExpiry() {
        if (this.expiryTask != null) {
            this.scheduler.removeTask(this.expiryTask);
        }

        // On expiry the buffer is emptied, and a gray toast with lifespan 2000 reports it.
        this.expiryTask = this.scheduler.scheduleInline(() -> {
            this.clearAudio();
            showNotification(VOICE_TEST_EXPIRE_TITLE_KEY, VOICE_TEST_EXPIRE_DESC_KEY, Color.GRAY, 2000L);
        }, 100L);
    }

    public void clearAudio() {
        this.audioChunks.clear();
    }

    public void playTestAudio() {
        // The shared queue is emptied first so that playback holds only the buffered test chunks,
        // in arrival order.
        this.playbackHandler.clearSharedQueue();
        synchronized (this.audioChunks) {
            for (byte[] audio : this.audioChunks) {
                this.playbackHandler.queueSharedAudio(audio);
            }
        }

        this.showNotification(VOICE_TEST_PLAYBACK_TITLE_KEY, VOICE_TEST_PLAYBACK_DESC_KEY, Color.LIGHT_GRAY, 1000L);
        // Replaying restarts the expiry timer, which keeps the buffer available for another
        // replay.
        this.scheduleExpiry();
    }

    // Both keys go through TextUtils.translate, and tim becomes the toast's lifespan.
    public void showNotification(String title, String desc, Color color, long tim) {
        Toast notification = new Toast(TextUtils.translate(title), TextUtils.translate(desc));
        notification.setColor(color);
        notification.setLifespan(tim);
        this.notificationsHandler.enqueue(notification);
    }

    public boolean isVoiceTestHeld() {
        // True only while the module is enabled and the hold-to-record combo reports isBindable.
        return this.isEnabled() && this.config.voiceTestingHoldToRecord.isBindable();
    }

    // An inner class, so it reads the outer module's config, handlers and client field directly.
    public class VoiceHudElement extends AbstractLayoutElement {

        @Override
        public int getLayoutWidth() {
            return 76;
        }

        @Override
        public int getLayoutHeight() {
            // 30 fits the two rows, 15 units apart, that applyState draws.
            return 30;
        }

        @Override
        public void applyState(GuiContext context) {
            // Two fixed sample rows 15 apart, with row 0 at y 0 and row 1 at y 15. Each row is a
            // ring centered at (6.5, y + 6.5) with radius 6.5, followed by text at x 16 and y + 2.
            for(int i = 0; i < 2; ++i) {
                int y = i * 15;
                context.getSceneCollector().submit(new ArcSceneNode(RenderState.OPAQUE_BLEND, context.createTransform(), 6.5F, y + 6.5F, 0.0F, 6.5F, 0.65F, 0.0F, 360.0F, IconFactory.solidColorIcon(-11141291)));
                TextElement2 slice = new TextElement2(RenderStateKey.NORMAL, context.createTransform(), 16.0F, y + 2, TextSequence.of(i == 0 ? "Alex" : "Sam"), Brushes.fromColorAntialiased(-1));
                context.getSceneCollector().submit(slice);
            }

        }

        @Override
        public boolean shouldRender() {
            return VoiceModule.this.config.hudEnabled;
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
        }

        public boolean hasBlur() {
            return false;
        }

        @Override
        public void renderWidget(OverlayType layer, GuiContext context) {
            // The layout layer always gets the fixed sample. Other layers draw live heads, and
            // only while field_1724 is non-null.
            if (layer == OverlayType.MOD_LAYOUT) {
                this.applyState(context);
            } else if (VoiceModule.this.minecraft.field_1724 != null) {
                List<UserProfile> talking = VoiceModule.this.playbackHandler.getSpeakers();
                int points = 32;
                float radius = 6.5F;
                // Heads go into a collector for the GUI_END phase rather than the context's own
                // collector.
                ISceneCollector sceneCollector = VoiceModule.this.sceneStorage.createCollector(RenderPhase.GUI_END);
                int offset = 0;
                // While recording, the local player's head takes row 0 and moves the speaker list
                // down one row.
                if (VoiceModule.this.recordingHandler.isRecording()) {
                    String username = VoiceModule.this.minecraft.field_1724.method_5477().getString();
                    PlayerHeadRenderer.renderPlayerHead(context.getMatrixStack(), sceneCollector, VoiceModule.this.minecraft.field_1724.method_5667(), username, 0.0F, 0.0F, 32, 6.5F);
                    ++offset;
                }

                for (UserProfile talkingPlayer : talking) {
                    // A row's y is its offset times 15. Example: recording with two speakers puts
                    // heads at y 0, 15 and 30.
                    PlayerHeadRenderer.renderPlayerHead(context.getMatrixStack(), sceneCollector, talkingPlayer.getUuid(), talkingPlayer.getName(), 0.0F, offset++ * 15.0F, 32, 6.5F);
                }
            }

        }

        @Override
        public int getWidth() {
            return 125;
        }

        @Override
        public int getHeight() {
            return 50;
        }

        @Override
        public AnchoredPosition getConfig() {
            return VoiceModule.this.config.hudPosition;
        }
    }

    @Nullable
    public VoiceHandler getVoiceHandler() {
        return voiceHandler;
    }

    public boolean isPartyPttActive() {
        // Both flag getters also require the module to be enabled, so a flag left true reads as
        // inactive while the module is disabled.
        return this.isEnabled() && this.partyPttPressed;
    }

    public boolean isProximityPttActive() {
        return this.isEnabled() && this.proximityPttPressed;
    }

    public static class VoiceConfig extends ModuleConfig {

        /**
         * The default placement is anchored center-left with a y offset of -101.
         */
        @ConfigOption(
                order = @Order(value = 0)
        )
        @HudPosition(
                anchor = Anchor.CENTER_LEFT,
                offsetX = 0.0,
                offsetY = -101.0
        )
        public AnchoredPosition hudPosition;

        @Order(value = 10)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * The defaultValue "everyone" matches the EnumOption key of ReceiveMode.EVERYONE.
         */
        @SettingInfo(key = "receiveMode", translationKey = "wish.modules.voice.receiveMode", defaultValue = "everyone", order = @Order(value = 11))
        public ReceiveMode receiveMode;

        @SettingInfo(
                key = "hud",
                translationKey = "wish.modules.voice.hud",
                defaultValue = "true",
                order = @Order(value = 12)
        )
        public boolean hudEnabled;

        @Order(value = 20)
        public ModDescriptor keySettingsTitle = new ModDescriptor("wish.titles.keysettings");

        @SettingInfo(
                key = "keyProximityPTT",
                translationKey = "wish.modules.voice.keyProximityPTT",
                defaultValue = "86",
                order = @Order(value = 21)
        )
        public KeyCombo keyProximityPtt;

        @SettingInfo(
                key = "keyPartyPTT",
                translationKey = "wish.modules.voice.keyPartyPTT",
                defaultValue = "80",
                order = @Order(value = 22)
        )
        public KeyCombo keyPartyPtt;

        @Order(value = 30)
        public ModDescriptor voiceActivationTitle = new ModDescriptor("wish.titles.voiceactivation");

        /**
         * The defaultValue "off" matches the EnumOption key of VoiceActivationType.OFF.
         */
        @SettingInfo(key = "voiceActivationType", translationKey = "wish.commonterm.type", defaultValue = "off", order = @Order(value = 31))
        public VoiceConfig.VoiceActivationType voiceActivationType;

        /**
         * Shown only while the activation type is proximity or party; the dependsOn values use the
         * EnumOption keys. The default of -30 lies between the annotation's -70 and 0.
         */
        @SettingInfo(key = "voiceActivationThreshold", translationKey = "wish.modules.voice.voiceActivationThreshold", defaultValue = "-30", order = @Order(value = 32), dependsOn = @Dependency(key = "voiceActivationType", values = {"proximity", "party"}))
        @NumberRange(offset = -70.0D, threshold = 0.0D)
        public double voiceActivationThreshold;

        @Order(value = 40)
        public ModDescriptor captureTitle = new ModDescriptor("wish.titles.capture");

        /**
         * "Default" is also the first entry getMicrophoneNames returns, so the default value is
         * always among the options.
         */
        @SettingInfo(key = "microphone", translationKey = "wish.modules.voice.device", defaultValue = "Default", order = @Order(value = 41))
        @FieldMarker2
        @Options(key = "microphones")
        public String microphone;
        @SettingInfo(key = "microphoneAmplification", translationKey = "wish.modules.voice.amplification", defaultValue = "1.0", order = @Order(value = 42))
        @NumberRange
        public double microphoneAmplification;
        @Order(value = 50)
        public ModDescriptor playbackTitle = new ModDescriptor("wish.titles.playback");
        @SettingInfo(key = "speaker", translationKey = "wish.modules.voice.device", defaultValue = "Default", order = @Order(value = 51))
        @FieldMarker2
        @Options(key = "speakers")
        public String speaker;
        @SettingInfo(key = "speakerAmplification", translationKey = "wish.modules.voice.amplification", defaultValue = "1.0", order = @Order(value = 52))
        @NumberRange
        public double speakerAmplification;
        /**
         * The default of 80 lies between the annotation's 10 and 100; onReload passes this value
         * to the playback manager.
         */
        @SettingInfo(key = "maxVolume", translationKey = "wish.modules.voice.maxVolume", defaultValue = "80", order = @Order(value = 53))
        @NumberRange(offset = 10.0D, threshold = 100.0D)
        public double maxVolume;
        @Order(value = 60)
        public ModDescriptor proximityTitle = new ModDescriptor("wish.titles.proximity");
        @SettingInfo(key = "proximityFadeDistance", translationKey = "wish.modules.voice.proximityFadeDistance", defaultValue = "16", order = @Order(value = 61))
        @NumberRange(offset = 2.0D, threshold = 128.0D)
        public double proximityFadeDistance;
        /**
         * Both proximity distances share the annotation bounds of 2 and 128; the defaults are 16
         * for fade and 32 for max.
         */
        @SettingInfo(key = "proximityMaxDistance", translationKey = "wish.modules.voice.proximityMaxDistance", defaultValue = "32", order = @Order(value = 62))
        @NumberRange(offset = 2.0D, threshold = 128.0D)
        public double proximityMaxDistance;
        @Order(value = 70)
        public ModDescriptor voiceTestingTitle = new ModDescriptor("wish.titles.voiceTesting");
        @SettingInfo(key = "voiceTestingHoldToRecord", translationKey = "wish.modules.voice.voiceTestingHoldToRecord", defaultValue = "0", order = @Order(value = 71))
        public KeyCombo voiceTestingHoldToRecord;
        @SettingInfo(key = "voiceTestingPlayback", translationKey = "wish.modules.voice.voiceTestingPlayback", defaultValue = "0", order = @Order(value = 72))
        public KeyCombo voiceTestingPlayback;

        /**
         * Builds a new list on every call, with "Default" first and then the device names from
         * DataLineProvider.
         */
        @Options(key = "microphones")
        public static List<String> getMicrophoneNames() {
            List<String> microphoneNames = new ArrayList<>();
            microphoneNames.add("Default");
            microphoneNames.addAll(DataLineProvider.getMicrophoneNames());
            return microphoneNames;
        }

        /**
         * Same layout as the microphone list, using speaker names instead.
         */
        @Options(key = "speakers")
        public static List<String> getSpeakerNames() {
            List<String> speakerNames = new ArrayList<>();
            speakerNames.add("Default");
            speakerNames.addAll(DataLineProvider.getSpeakerNames());
            return speakerNames;
        }

        public static enum VoiceActivationType {
            @EnumOption(key = "off", translationKey = "wish.commonterm.off")
            OFF,
            @EnumOption(key = "proximity", translationKey = "wish.modules.voice.VoiceActivationType.proximity")
            PROXIMITY,
            @EnumOption(key = "party", translationKey = "wish.modules.voice.VoiceActivationType.party")
            PARTY;
        }

        public static enum ReceiveMode {
            @EnumOption(key = "everyone", translationKey = "wish.modules.voice.ReceiveMode.everyone")
            EVERYONE,
            @EnumOption(key = "partyOnly", translationKey = "wish.modules.voice.ReceiveMode.partyOnly")
            PARTY_ONLY;

            /**
             * Maps each constant to the AudienceScope of the same name; the default branch is
             * reached only if a constant is added without a matching case.
             */
            public VoiceProto.AudienceScope toCapnProto() {
                switch (this) {
                    case EVERYONE:
                        return VoiceProto.AudienceScope.EVERYONE;
                    case PARTY_ONLY:
                        return VoiceProto.AudienceScope.PARTY_ONLY;
                    default:
                        throw new IllegalArgumentException();

                }
            }
        }
    }
}
