/*
 * Decides whether entity nametags are shown and what text they carry. onShouldRender can override
 * the visibility decision through a mixin callback. buildNametag puts blank space padding before a
 * class_1657's name, records that padding's measured width, and appends a ping suffix coloured by
 * two thresholds. applyHurtColor and applyBatchAlpha adjust colours on request. The constructor
 * hooks renderNametags onto the after-entities render event, and that path builds the
 * AbstractNametagRenderer lazily through getRenderer, so rendering can start before initialize
 * runs. The two StringBuilders and nametagWidth are reused across calls, so getNametagWidth
 * reports the result of the most recent buildNametag.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_6025;
import net.minecraft.class_8113;
import net.minecraft.class_8828;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Singleton scope keeps one instance, so the render-event registration in the constructor is made
 * once per injector.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.NAMETAGS,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.nametags",
                iconUrl = "https://assets.client.example/assets/game/mods/nametags.svg",
                description = "wish.moduledescription.nametags",
                dependencies = {}
        )
)
public class NametagsModule extends ModBase<NametagsModule.NametagsSettings> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Nametags");
    public static final int DEFAULT_TEXT_SIZE = 9;
    // Starting and reset value of NametagRenderData.batchAlpha, the factor that applyBatchAlpha
    // multiplies into a colour's alpha.
    public static final float DEFAULT_ALPHA = 0.1254902F;

    // Static and mutable, so a change applies to every appendPing call. Both comparisons there are
    // strict: 90 ms stays in the lowest band, 91 ms moves to the middle one, and 146 ms reaches
    // the top one.
    public static int pingYellowThreshold = 90;
    public static int pingRedThreshold = 145;
    private final KeyBindHandler keyBindRegistry;
    private final ServerDetector serverInfoHandler;
    private final LevelHeadModule hypixelApi;
    private final VoiceNametagRenderer voiceIndicator;
    private final CoreModule featherCore;
    private final PerformanceModule performanceOptions;
    private final NotificationManager notificationsHandler;
    private final PlayerPingTracker pingProvider;
    private final NickHider nickHider;
    private final TierTagger tierTagger;
    private final FrameExecutor frameExecutor;
    private final ChatSenderFinder chatParser;
    private final PriorityBufferSource chatBubbleBatch;
    private final PriorityBufferSource nametagBatch;
    // Reused by each buildNametag call, and pingBuilder by each appendPing call, instead of
    // allocating. Both are cleared with setLength(0) before use, so overlapping calls would
    // overwrite each other's text.
    private final StringBuilder nametagBuilder = new StringBuilder();
    private final StringBuilder pingBuilder = new StringBuilder();
    // The lambda reads class_310.method_1551() each time it runs rather than capturing the client
    // at construction; the cache is handed out through getTextWidthCache.
    private final TextWidthCache textWidthCache = new TextWidthCache(6, text -> class_310
            .method_1551()
            .field_1772
            .method_27527()
            .method_27488(text));
    // Runtime toggle flipped by the key bound in initialize. It is separate from the module's own
    // enable state, which is checked through isEnabled3.
    private boolean enabled = true;
    private BubbleRenderer chatBubbles;
    private AbstractNametagRenderer renderer;
    // Pixel width of the padding written by the last buildNametag; it is reset to 0 at the start
    // of every call.
    private int nametagWidth;
    private boolean optimizedRendererEnabled = true;

    @Inject
    NametagsModule(
            KeyBindHandler keyBindRegistry,
            ServerDetector serverInfoHandler,
            HypixelModule hypixel,
            VoiceNametagRenderer voiceIndicator,
            CoreModule core,
            PerformanceModule performanceOptions,
            NotificationManager notificationsHandler,
            PlayerPingTracker ping,
            NickHider nickHider,
            FrameExecutor frameExecutor,
            ChatSenderFinder chatParser,
            TierTagger tierTagger
    ) {
        this.keyBindRegistry = keyBindRegistry;
        this.serverInfoHandler = serverInfoHandler;
        // Holds the LevelHeadModule submodule found on the injected HypixelModule, not the
        // HypixelModule itself; getHypixelApi returns it.
        this.hypixelApi = hypixel.findTypedSubmodule();
        this.voiceIndicator = voiceIndicator;
        this.featherCore = core;
        this.performanceOptions = performanceOptions;
        this.notificationsHandler = notificationsHandler;
        this.pingProvider = ping;
        this.nickHider = nickHider;
        this.frameExecutor = frameExecutor;
        this.chatParser = chatParser;
        this.tierTagger = tierTagger;
        // Created here so that the same chatBubbleBatch goes both to every renderer built in
        // setRenderer and to the BubbleRenderer built in initialize.
        this.chatBubbleBatch = new PriorityBufferSource();
        this.nametagBatch = new PriorityBufferSource();

        // Registered in the constructor, so renderNametags can fire before initialize; getRenderer
        // builds the renderer on first use to cover that.
        RenderEvents.afterEntitiesEvent.register(ctx -> renderNametags());
    }

    // Rebuilds the renderer from the performance config's current bufferStateFlag; getRenderer
    // also calls this when no renderer exists yet.
    public void reloadRenderer() {
        this.setRenderer(performanceOptions.getConfig().bufferStateFlag);
    }

    public void setRenderer(boolean optimizedRenderer) {
        // The old renderer is unregistered from the frame pass registry before it is closed, so no
        // pass is left pointing at a closed renderer.
        if (this.renderer != null) {
            if (this.renderer instanceof RenderFeature) {
                this.frameExecutor.getPassRegistry().unregister((RenderFeature) this.renderer);
            }
            this.renderer.close();
        }
        if (optimizedRenderer) {
            // If construction throws, the error is logged with its stack trace, construction is
            // tried once more and optimizedRendererEnabled is cleared. A second throw propagates
            // to the caller.
            try {
                this.renderer = new FallbackNametagRenderer(this, this.frameExecutor, this.chatBubbleBatch, this.nametagBatch);
            } catch (Throwable exception) {
                LOGGER.error("Unable to load optimization");
                exception.printStackTrace();
                this.renderer = new FallbackNametagRenderer(this, this.frameExecutor, this.chatBubbleBatch, this.nametagBatch);
                this.optimizedRendererEnabled = false;
            }
        } else {
            this.renderer = new FallbackNametagRenderer(this, this.frameExecutor, this.chatBubbleBatch, this.nametagBatch);
        }
    }

    @Override
    public void initialize() {
        // Both lambdas are suppliers, so the key combo is read from the current config each time
        // rather than fixed at registration.
        this.keyBindRegistry.register(
                () -> this.getConfig().keyToggleNametags,
                () -> this.enabled = !this.enabled
        );
        // Shares chatBubbleBatch with the renderer, which was created in the constructor.
        this.chatBubbles = new BubbleRenderer(this, this.chatBubbleBatch, this.chatParser);
    }

    // Leaves the colour unchanged unless the batch sets hasBatchColor; otherwise the colour's
    // alpha is scaled by batchAlpha.
    public int applyBatchAlpha(int color, NametagRenderData batchData) {
        if (!batchData.hasBatchColor) return color;
        return ColorUtil.multiplyAlpha(color, batchData.batchAlpha);
    }

    /**
     * Passes the name through the nick hider when it is enabled.
     */
    public class_2561 processName(class_1297 entity, class_2561 name) {
        // replaceComponentNames edits the component in place, so both branches return the same
        // instance, and any holder of the original reference sees the change.
        if (this.nickHider != null && this.nickHider.isEnabled3()) {
            this.nickHider.replaceComponentNames(name);
            return name;
        }
        return name;
    }

    public class_2561 buildNametag(TextRenderParams batchData, class_2561 originalNametag) {
        // Both are cleared before the early return, so a class_1657 check that fails leaves
        // getNametagWidth at 0.
        this.nametagBuilder.setLength(0);
        this.nametagWidth = 0;

        class_1297 entity = batchData.entity;
        if (!(entity instanceof class_1657)) {
            return originalNametag;
        }

        UUID playerUuid = entity.method_5667();
        boolean isntDiscrete = !entity.method_21751();

        // Scoreboard lines skip the rank colour lookup. A null colour means no logo padding, and
        // method_21751 returning true suppresses it as well.
        Integer featherIconColor = !batchData.isScoreboard ? this.featherCore.getLogoRenderer().getRankColour(playerUuid) : null;
        boolean renderLogo = featherIconColor != null && isntDiscrete;
        if (renderLogo) {
            this.nametagBuilder.append("  ");
        }

        // Padding is two spaces for the logo, three for the tier, and one more when both
        // showType.text and showType.mainIcon are set. For example, logo plus tier with both flags
        // gives six spaces, whose width Fonts.stringWidth then measures.
        if (this.tierTagger.isEnabled3() && this.tierTagger.getConfig().renderInNametag && this.tierTagger.getPair(entity.method_5667()) != null) {
            this.nametagBuilder.append("   ");

            if (this.tierTagger.getConfig().showType.text && this.tierTagger.getConfig().showType.mainIcon) {
                this.nametagBuilder.append(" ");
            }
        }

        this.nametagWidth = Fonts.stringWidth(this.nametagBuilder.toString());
        // With no padding and ping off, the original component comes back untouched. When ping is
        // on, a wrapper is built even with no padding, although appendPing may still add nothing.
        if (this.nametagBuilder.length() == 0 && !this.shouldShowPing()) {
            return originalNametag;
        } else {
            // The wrapper has empty literal content, then the padding string, then the original
            // name as a sibling, so the padding sits before the name.
            class_5250 result = class_5250.method_43477(class_8828.field_46625)
                    .method_27693(this.nametagBuilder.toString())
                    .method_10852(originalNametag);

            this.appendPing(batchData, result);
            return result;
        }
    }

    public int getNametagWidth() {
        return this.nametagWidth;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void onShouldRender(class_1297 entity, CallbackInfoReturnable<Boolean> ci) {
        // While the module itself is disabled the callback is left alone, and the vanilla decision
        // stands.
        if (!this.isEnabled3()) return;

        // The key toggle hides every nametag that reaches here, including the local one and those
        // of mobs.
        if (!this.enabled) {
            ci.setReturnValue(false);
        } else if (this.getConfig().alwaysNametag && class_310.method_1551().field_1724 == entity) {
            if (entity.method_5767())
                return;
            if (entity.method_5703(p -> p instanceof class_8113.class_8123))
                return;

            ci.setReturnValue(true);
        } else if (entity instanceof class_1308) {
            if (this.getConfig().nametagMobs) {
                ci.setReturnValue(true);
            } else if (this.getConfig().nametagTamed) {
                if (entity instanceof class_6025) {
                    class_6025 tamed = (class_6025) entity;
                    if (tamed.method_35057() == null)
                        return;
                    UUID ownerId = tamed.method_35057().method_5667();
                    if (ownerId != null) {
                        ci.setReturnValue(true);
                    }
                }
            }
        }
    }

    // Ping is off while the module is disabled or the server is Hypixel, whatever includePing
    // says.
    public boolean shouldShowPing() {
        if (this.isEnabled3() && !this.serverInfoHandler.isHypixel()) {
            return this.getConfig().includePing;
        } else {
            return false;
        }
    }

    // Also switched off on Hypixel, independent of the module's enabled check.
    public boolean shouldApplyHurtColor() {
        return this.getConfig().hurtNametag && !this.serverInfoHandler.isHypixel();
    }

    public int applyHurtColor(int color, float nametagHurtStrength) {
        // strength = hurtColorStrength × (1 − nametagHurtStrength), and each channel is
        // ceil(255·orig·(1−s)) + ceil(hurt·s), capped at 255. For example, white with hurt colour
        // 255/0/0, hurtColorStrength 1 and nametagHurtStrength 0.5 gives s = 0.5: red is 128 + 128
        // = 256, capped to 255, and green and blue are 128 + 0 = 128. At nametagHurtStrength 1, s
        // is 0 and only the original colour remains.
        float strength = (float) (this.getConfig().hurtColorStrength * (1.0F - nametagHurtStrength));
        return ColorUtil.rgb(
                Math.min((int) Math.ceil(255.0F * ColorUtil.redFloat(color) * (1.0F - strength)) + (int) Math.ceil(this.getConfig().hurtColor.getRed() * strength), 255),
                Math.min((int) Math.ceil(255.0F * ColorUtil.greenFloat(color) * (1.0F - strength)) + (int) Math.ceil(this.getConfig().hurtColor.getGreen() * strength), 255),
                Math.min((int) Math.ceil(255.0F * ColorUtil.blueFloat(color) * (1.0F - strength)) + (int) Math.ceil(this.getConfig().hurtColor.getBlue() * strength), 255)
        );
    }

    public AbstractNametagRenderer getRenderer() {
        // Lazy creation, because the render hook can run before anything else has built the
        // renderer. If it is still null after reloadRenderer, the exception stops the render pass.
        if (this.renderer == null) {
            this.reloadRenderer();
        }
        if (this.renderer == null) {
            throw new IllegalStateException("[Client::Nametags] Couldn't initialize the renderer");
        } else {
            return this.renderer;
        }
    }

    public LevelHeadModule getHypixelApi() {
        return this.hypixelApi;
    }

    public VoiceNametagRenderer getVoiceIndicator() {
        return this.voiceIndicator;
    }

    public TierTagger getTierTagger() {
        return this.tierTagger;
    }

    public CoreModule getFeatherCore() {
        return this.featherCore;
    }

    public TextWidthCache getTextWidthCache() {
        return this.textWidthCache;
    }

    private void renderNametags() {
        // Checks only the key toggle; the module's own enable state is not consulted on this path.
        if (!this.enabled) return;
        if (WishFlags.isDebug()) {
            RenderTask.traceLocation("Nametags", "preRenderNametags");
        }
        // Push and pop must stay paired around setPrepared; an early return between them would
        // leave the debug group open.
        GlDebugMarkers.pushGroup("Nametags");
        this.getRenderer().setPrepared(true);
        GlDebugMarkers.popGroup("Nametags");
    }

    private void appendPing(TextRenderParams batchData, class_5250 result) {
        // Both checks are repeated here because appendPing is reached whenever buildNametag builds
        // a wrapper, whatever caused that.
        if (!this.shouldShowPing()) {
            return;
        }
        if (!(batchData.entity instanceof class_1657)) {
            return;
        }
        int pingMs = this.pingProvider.getPing((class_1657) batchData.entity);
        // A ping of 0 adds no suffix at all.
        if (pingMs == 0) return;

        this.pingBuilder.setLength(0);
        // Builds text such as " [120ms]" with a leading space, so it is separated from the name.
        this.pingBuilder.append(' ').append('[').append(pingMs).append("ms").append(']');
        class_5250 pingSuffix = TextUtils.literal(this.pingBuilder.toString());

        // Three bands: up to pingYellowThreshold keeps field_1060, above it field_1054, and above
        // pingRedThreshold field_1061. With the defaults, 120 ms gets field_1054 and 200 ms gets
        // field_1061.
        class_124 style = class_124.field_1060;
        if (pingMs > pingRedThreshold) {
            style = class_124.field_1061;
        } else if (pingMs > pingYellowThreshold) {
            style = class_124.field_1054;
        }

        pingSuffix.method_27692(style);
        result.method_10852(pingSuffix);
    }

    @Deprecated
    public static class NametagRenderData {

        @Nullable
        public class_1297 entity;
        public boolean isScoreboard = false;

        public boolean sneaking = false;
        public Integer tierIconColor = null;
        @Nullable
        public LevelHeadModule.LevelText iconState;
        public int bubbleX;
        public int bubbleY;

        public boolean background;
        public boolean shadow = true;
        /** Set for a scoreboard line: the logo, tier and voice icons beside the name are left out. */
        public boolean hideNametag = false;

        public float scale;
        public int padding;

        public float offsetX;
        public float offsetY;

        public boolean hasBatchColor;
        public float batchAlpha = NametagsModule.DEFAULT_ALPHA;

        /**
         * Restores each field to the value its declaration gives, so a pooled instance can be
         * reused; a new field needs a matching line here or stale data carries over.
         */
        public void reset() {
            this.entity = null;
            this.isScoreboard = false;
            this.sneaking = false;
            this.tierIconColor = null;
            this.iconState = null;

            this.bubbleX = 0;
            this.bubbleY = 0;

            this.background = false;
            this.shadow = true;
            this.hideNametag = false;

            this.scale = 0.0F;
            this.padding = 0;
            this.offsetX = 0.0F;
            this.offsetY = 0.0F;

            this.hasBatchColor = false;
            this.batchAlpha = NametagsModule.DEFAULT_ALPHA;
        }
    }

    // Each SettingInfo key is the stored name of its field's value. Where the key and the field
    // name differ (playersOnly, size), the key is what is saved.
    public static class NametagsSettings extends ModuleConfig {
        @SettingInfo(
                key = "alwaysNametag",
                translationKey = "wish.modules.nametags.alwaysNametag",
                defaultValue = "true",
                order = @Order(value = 1)
        )
        public boolean alwaysNametag;
        @SettingInfo(
                key = "nametagTamed",
                translationKey = "wish.modules.nametags.nametagTamed",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean nametagTamed;
        @SettingInfo(
                key = "nametagMobs",
                translationKey = "wish.modules.nametags.nametagMobs",
                defaultValue = "false",
                order = @Order(value = 3)
        )
        public boolean nametagMobs;
        /**
         * Read through a supplier by the toggle binding in initialize, so a rebind takes effect
         * without re-registering.
         */
        @SettingInfo(
                key = "keyToggleNametags",
                translationKey = "wish.modules.nametags.keyToggleNametags",
                defaultValue = "0",
                order = @Order(value = 5)
        )
        public KeyCombo keyToggleNametags;
        /**
         * Checked by shouldShowPing, which also requires the module to be enabled and the server
         * not to be Hypixel.
         */
        @SettingInfo(
                key = "includePing",
                translationKey = "wish.modules.nametags.includePing",
                defaultValue = "false",
                order = @Order(value = 6)
        )
        public boolean includePing;

        /**
         * Section entry with no SettingInfo; its order value of 10 puts it ahead of the hurt
         * settings numbered 11 to 13.
         */
        @Order(value = 10)
        public ModDescriptor hurtNametagStyle = new ModDescriptor("wish.modules.nametags.hurtNametag");

        @SettingInfo(
                key = "hurtNametag",
                translationKey = "wish.modules.nametags.hurtNametag",
                defaultValue = "false",
                order = @Order(value = 11)
        )
        public boolean hurtNametag;
        @SettingInfo(
                key = "hurtColor",
                translationKey = "wish.modules.nametags.hurtColor",
                defaultValue = "255/0/0",
                dependsOn = @Dependency(key = "hurtNametag"),
                order = @Order(value = 12)
        )
        public Color hurtColor;
        /**
         * The lower bound of 0.05 and upper bound of 1 keep the blend factor in applyHurtColor
         * between 0 and 1, so (1 − strength) never goes negative.
         */
        @SettingInfo(
                key = "hurtColorStrength",
                translationKey = "wish.modules.nametags.hurtColorStrength",
                defaultValue = "1",
                dependsOn = @Dependency(key = "hurtNametag"),
                order = @Order(value = 13)
        )
        @Range(min = 0.05, max = 1.0)
        public double hurtColorStrength;

        @Order(value = 20)
        public ModDescriptor titleStyle = new ModDescriptor("wish.titles.style");

        @SettingInfo(
                key = "background",
                translationKey = "wish.commonterm.background",
                defaultValue = "true",
                order = @Order(value = 21)
        )
        public boolean background;
        @SettingInfo(
                key = "backgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "0/0/0/56",
                dependsOn = @Dependency(key = "background"),
                order = @Order(value = 22)
        )
        public Color backgroundColor;
        @SettingInfo(
                key = "roundedCorners",
                translationKey = "wish.modules.nametags.roundedCorners",
                defaultValue = "false",
                dependsOn = @Dependency(key = "background"),
                order = @Order(value = 23)
        )
        public boolean roundedCorners;
        @SettingInfo(
                key = "border",
                translationKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(value = 24),
                dependsOn = @Dependency(key = "background")
        )
        public boolean border;
        @SettingInfo(
                key = "playersOnly",
                translationKey = "wish.modules.nametags.borderPlayersOnly",
                defaultValue = "true",
                dependsOn = @Dependency(key = "background"),
                order = @Order(value = 26)
        )
        public boolean borderPlayersOnly;
        @SettingInfo(
                key = "borderColor",
                translationKey = "wish.commonterm.bordercolor",
                defaultValue = "false/255/255/255/255",
                dependsOn = @Dependency(key = "background"),
                order = @Order(value = 27)
        )
        public ColorSetting borderColor;
        @SettingInfo(
                key = "textShadow",
                translationKey = "wish.commonterm.textshadow",
                defaultValue = "false",
                order = @Order(value = 28)
        )
        public boolean textShadow;
        @SettingInfo(
                key = "size",
                translationKey = "wish.modules.nametags.extraSize",
                defaultValue = "1",
                dependsOn = @Dependency(key = "background"),
                order = @Order(value = 31)
        )
        @Range(min = 1.0, max = 5.0)
        public double extraSize;

        @Order(value = 50)
        public ModDescriptor chatBubblesSection = new ModDescriptor("wish.modules.nametags.chatBubbles");

        @SettingInfo(
                key = "chatBubbles",
                translationKey = "wish.modules.nametags.chatBubbles",
                defaultValue = "false",
                order = @Order(value = 51)
        )
        public boolean chatBubbles;
        @SettingInfo(
                key = "maxChatBubbleChars",
                translationKey = "wish.modules.nametags.maxChatBubbleChars",
                defaultValue = "48",
                order = @Order(value = 54),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min = 8, max = 72)
        public int maxChatBubbleChars;
        @SettingInfo(
                key = "maxChatBubbles",
                translationKey = "wish.modules.nametags.maxChatBubbles",
                defaultValue = "3",
                order = @Order(value = 55),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min = 1, max = 8)
        public int maxChatBubbles;
        @SettingInfo(
                key = "bubbleFadeIn",
                translationKey = "wish.modules.nametags.bubbleFadeIn",
                defaultValue = "0.2",
                order = @Order(value = 56),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min = 0.05, max = 0.5)
        public double bubbleFadeIn;
        @SettingInfo(
                key = "bubbleFadeOutDelay",
                translationKey = "wish.modules.nametags.bubbleFadeOutDelay",
                defaultValue = "6",
                order = @Order(value = 57),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min = 0.5, max = 24, step = 0.5)
        public double bubbleFadeOutDelay;
        @SettingInfo(
                key = "bubbleFadeOut",
                translationKey = "wish.modules.nametags.bubbleFadeOut",
                defaultValue = "0.2",
                order = @Order(value = 58),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min = 0.05, max = 0.5)
        public double bubbleFadeOut;

        @Order(value = 60)
        public ModDescriptor bubbleStyle = new ModDescriptor("wish.titles.bubbleStyle", "chatBubbles");

        @SettingInfo(
                key = "obscuredBubbleOpacity",
                translationKey = "wish.modules.nametags.obscuredBubbleOpacity",
                defaultValue = "0.25",
                order = @Order(value = 61),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(max = 1.0)
        public double obscuredBubbleOpacity;
        @SettingInfo(
                key = "bubblesTextColor",
                translationKey = "wish.commonterm.textcolor",
                defaultValue = "255/255/255",
                order = @Order(value = 62),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        public Color bubblesTextColor;
        @SettingInfo(
                key = "bubbleBackground",
                translationKey = "wish.commonterm.background",
                defaultValue = "true",
                order = @Order(value = 63),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        public boolean bubbleBackground;
        @SettingInfo(
                key = "bubbleBackgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "0/0/0/125",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(value = 64)
        )
        public Color bubbleBackgroundColor;
        @SettingInfo(
                key = "bubbleBorder",
                translationKey = "wish.commonterm.border",
                defaultValue = "false",
                order = @Order(value = 65),
                dependsOn = @Dependency(key = "bubbleBackground")
        )
        public boolean bubbleBorder;
        @SettingInfo(
                key = "bubbleBorderColor",
                translationKey = "wish.commonterm.bordercolor",
                defaultValue = "255/255/255/125",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(value = 66)
        )
        public Color bubbleBorderColor;
        @SettingInfo(
                key = "bubbleBorderThickness",
                translationKey = "wish.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(value = 67)
        )
        @Range(min = 0.1, max = 2.0)
        public double bubbleBorderThickness;

        public enum DisplayMode {

            @EnumOption(key = "off", translationKey = "wish.commonterm.off")
            OFF,
            @EnumOption(key = "default", translationKey = "wish.commonterm.default")
            DEFAULT
        }
    }
}
