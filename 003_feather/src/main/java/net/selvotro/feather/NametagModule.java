/*
 * Drives nametag display: it answers a render-check callback with whether a nametag should show,
 * builds the displayed text by padding the name and appending a colored ping suffix, and supplies
 * color helpers for transparency and a hurt tint. The renderer is built lazily by getRenderer
 * through refresh and initRenderer, which read the nametag optimization flag from the
 * PerformanceModule and hand the two shared RenderBuffers to each new renderer; initialize later
 * gives the first buffer to the ChatBubbleRenderer as well. A callback registered on
 * Events.afterEntities in the constructor calls setHidden(true) on the renderer while the
 * keybind-toggled enabled flag is set. NametagSettings holds the persisted options read here
 * through config and settings.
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
import net.minecraft.class_8828;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implements the Nametags module.
 *
 * Contains all configuration options available for the module.
 *
 * Keeps track of nametag rendered state and holds contextual information shared with mixins.
 *
 * Generates per player information to be sent to the renderer.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.NAMETAGS,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.nametags",
                iconUrl = "https://assets.modcdn.example/game/mods/nametags.svg",
                description = "feather.moduledescription.nametags",
                keywords = {}
        )
)
public class NametagModule extends ModBase<NametagModule.NametagSettings>
{

    public static final int TEXT_Y_OFFSET = 9;
    // Alpha multiplier used by applyTransparency when a state is marked transparent; being below
    // 1, it fades the color's alpha.
    public static final float BACKGROUND_ALPHA = 0.1254901960784313f;

    // Ping thresholds in milliseconds for appendPing; both comparisons are strict, so with these
    // values 90 keeps the base color, 91 through 145 take the middle color and 146 or more take
    // the top color. They are static and mutable, so changing them affects every instance.
    public static int yellowPingThreshold = 90;
    public static int redPingThreshold = 145;

    // Flipped by the keybind set up in initialize; when false, onShouldRenderNametag forces
    // nametags off and preRenderNametags does nothing.
    private boolean enabled = true;

    // The collaborators are used through their types: moduleConfig is the PerformanceModule,
    // playerCache a ModuleConfig looked up by UUID, chatBubbleManager the NickHiderModule,
    // iconSettings the TierTaggerModule and configStore the VoiceIndicatorManager.
    private final KeybindHandler keybindHandler;
    private final ServerDetector spectatorChecker;
    private final LevelHead renderContext;
    private final VoiceIndicatorManager configStore;
    private final ModuleConfig playerCache;
    private final PerformanceModule moduleConfig;
    private final NotificationHandler entityHelper;
    private final PingModule pingTracker;
    private final NickHiderModule chatBubbleManager;
    private final TierTaggerModule iconSettings;

    private final RenderGraphExecutor textRenderer;
    // Created in initialize, not in the constructor, so it stays null until then.
    private ChatBubbleRenderer chatBubbleRenderer;
    // Null until the first getRenderer or refresh call; each initRenderer run closes the current
    // one and replaces it.
    private NametagRenderer2 renderer;
    // Both buffers are created once and passed to every renderer initRenderer builds, so
    // rebuilding the renderer keeps the same buffers; renderQueueA is also shared with the
    // ChatBubbleRenderer.
    private final RenderBuffers renderQueueA;
    private final RenderBuffers renderQueueB;

    // Reused builders cleared with setLength(0) at the start of each use; because they are
    // instance fields, buildDisplayName and appendPing must not run concurrently on the same
    // module.
    private final StringBuilder nametagPrefixBuilder = new StringBuilder();
    private final StringBuilder pingTextBuilder = new StringBuilder();

    // Cleared when the first construction attempt in the optimize branch of initRenderer throws.
    private boolean optimizationEnabled = true;

    // The renderer is not built here; getRenderer builds it on first use through refresh.
    @Inject
    NametagModule(
            KeybindHandler keybindHandler,
            ServerDetector spectatorChecker,
            HypixelModule hypixel,
            VoiceIndicatorManager configStore,
            ModuleConfig playerCache,
            PerformanceModule moduleConfig,
            NotificationHandler entityHelper,
            PingModule pingTracker,
            NickHiderModule chatBubbleManager,
            RenderGraphExecutor textRenderer,
            TierTaggerModule iconSettings
    )
    {
        this.keybindHandler = keybindHandler;
        this.spectatorChecker = spectatorChecker;
        // Only the LevelHead is kept from the injected hypixel module; getRenderContext exposes
        // it.
        this.renderContext = hypixel.getLevelHead();
        this.configStore = configStore;
        this.playerCache = playerCache;
        this.moduleConfig = moduleConfig;
        this.entityHelper = entityHelper;
        this.pingTracker = pingTracker;
        this.chatBubbleManager = chatBubbleManager;
        this.textRenderer = textRenderer;
        this.iconSettings = iconSettings;
        this.renderQueueA = new RenderBuffers();
        this.renderQueueB = new RenderBuffers();

        // Registered once per module instance; the lambda ignores the event context and keeps a
        // reference to this module.
        Events.afterEntities.register(context -> preRenderNametags());
    }

    // Rebuilds the renderer from the current nametagOptimization flag, so it must run again for a
    // changed flag to take effect; getRenderer also calls it when no renderer exists yet.
    public void refresh()
    {
        // The cast expects the PerformanceModule config to be a PerformanceSettings; any other
        // type raises a ClassCastException to the caller.
        boolean isReloadRequired = ((PerformanceModule.PerformanceSettings) moduleConfig.getConfig()).nametagOptimization;
        this.initRenderer(isReloadRequired);
    }

    public void initRenderer(boolean optimize)
    {
        // Any Throwable from closing is ignored, including the NullPointerException on the first
        // call while renderer is still null, so a new renderer is still built.
        try { this.renderer.close(); } catch (Throwable ignored) {}
        // Each branch constructs an OptimizedNametagRenderer with the same arguments; the flag
        // only decides whether a construction failure is logged, retried once and recorded in
        // optimizationEnabled.
        if (optimize)
        {
            try
            {
                this.renderer = new OptimizedNametagRenderer(this, this.textRenderer, this.renderQueueA, this.renderQueueB);
            }
            catch (Throwable t)
            {
                FeatherLog.FeatherLogger.error("Nametags", "Unable to load optimization");
                t.printStackTrace();
                // A second failure here is not caught and propagates to the caller, leaving
                // renderer unchanged.
                this.renderer = new OptimizedNametagRenderer(this, this.textRenderer, this.renderQueueA, this.renderQueueB);
                optimizationEnabled = false;
            }
        }
        else
        {
            this.renderer = new OptimizedNametagRenderer(this, this.textRenderer, this.renderQueueA, this.renderQueueB);
        }
    }

    @Override
    public void initialize()
    {
        // The key is supplied through a lambda rather than read once here, and each trigger flips
        // enabled.
        this.keybindHandler.addKeybind(() -> config.keyToggleNametags, () -> this.enabled = !this.enabled);
        // Shares renderQueueA with the nametag renderer.
        this.chatBubbleRenderer = new ChatBubbleRenderer(this, renderQueueA);
    }

    // Returns color unchanged unless state.transparent is set, in which case its alpha is scaled
    // by BACKGROUND_ALPHA; OptimizedNametagRenderer sets that flag for its see-through pass.
    public int applyTransparency(int color, NametagState state)
    {
        if (!state.transparent)
        {
            return color;
        }

        return ColorUtil.multiplyAlpha(color, BACKGROUND_ALPHA);
    }

    // Returns the text untouched when the NickHiderModule is absent or cannot run; otherwise it
    // passes the text to censorComponent and returns the same instance it received, not a value
    // produced by that call.
    public class_2561 censorName(class_1297 entity, class_2561 text)
    {
        if (this.chatBubbleManager == null || !this.chatBubbleManager.canRun())
        {
            return text;
        }

        this.chatBubbleManager.censorComponent(text);

        return text;
    }

    // Non-class_1657 entities get their text back unchanged; others get a new mutable component of
    // a space prefix, the original text and, when enabled, a ping suffix. The prefix grows per
    // condition met: an entity with a config entry, a tier and both display flags gets two plus
    // three plus one, six spaces.
    public class_2561 buildDisplayName(NametagData data, class_2561 text)
    {
        // The shared builder still holds the previous call's prefix, so it is reset before
        // anything else.
        nametagPrefixBuilder.setLength(0);

        class_1297 entity = data.entity;

        if (!(entity instanceof class_1657))
        {
            return text;
        }

        UUID uuid = entity.method_5667();

        // Padding from the config lookup applies only when method_21751 returns false for the
        // entity.
        boolean shouldPad = !entity.method_21751();

        // Two spaces are added only for non-scoreboard data whose UUID has an entry in the
        // ModuleConfig lookup and that passed the shouldPad check.
        boolean playerConfigured = (!data.isScoreboard && this.playerCache.getConfig().get(uuid) != null) && shouldPad;

        if (playerConfigured)
        {
            nametagPrefixBuilder.append("  ");
        }

        // Three more spaces when the TierTaggerModule runs, has renderInNametag on and returns a
        // tier for this UUID, plus one when displayType has both text and mainIcon; the shouldPad
        // check does not apply here.
        if (this.iconSettings.canRun() && this.iconSettings.getConfig().renderInNametag && this.iconSettings.getTierFor(entity.method_5667()) != null) {
            nametagPrefixBuilder.append("   ");
            if (iconSettings.getConfig().displayType.text && iconSettings.getConfig().displayType.mainIcon) nametagPrefixBuilder.append(" ");
        }

        // Starts from class_8828.field_46625 through class_5250.method_43477, appends the prefix
        // string and then the original text as a sibling, so the prefix comes before the name.
        class_5250 result = class_5250.method_43477(class_8828.field_46625).method_27693(nametagPrefixBuilder.toString()).method_10852(text);

        // The ping suffix is added to the same component, after the name.
        appendPing(data, result);

        return result;
    }


    public boolean isEnabled()
    {
        return this.enabled;
    }

    // Returning without setReturnValue leaves the default decision in place. Checks run in order:
    // a module that cannot run leaves it, disabled forces false, alwaysNametag forces true for the
    // visible field_1724 entity, other non-class_1308 entities are left alone, nametagMobs forces
    // true, and with nametagTamed on a class_6025 whose owner has a non-null UUID is forced true.
    public void onShouldRenderNametag(class_1297 entity, CallbackInfoReturnable<Boolean> cir)
    {
        if (!this.canRun())
        {
            return;
        }

        if (!this.enabled)
        {
            cir.setReturnValue(false);
            return;
        }

        // True only for the entity held in class_310.method_1551().field_1724, and only when
        // method_5767 returns false for it.
        boolean isVisibleSelf = class_310.method_1551().field_1724 == entity && !entity.method_5767();

        if (config.alwaysNametag && isVisibleSelf)
        {
            cir.setReturnValue(true);
            return;
        }

        // From here on only class_1308 entities can be forced on; all others keep the default even
        // with the options below set.
        if (!(entity instanceof class_1308))
        {
            return;
        }

        if (config.nametagMobs)
        {
            cir.setReturnValue(true);
            return;
        }

        // Without nametagTamed, class_1308 entities keep the default decision.
        if (!config.nametagTamed)
        {
            return;
        }

        if (entity instanceof class_6025)
        {
            class_6025 tamable = (class_6025) entity;

            // A null method_35057 result, or an owner whose method_5667 is null, leaves the
            // default decision.
            if (tamable.method_35057() == null)
            {
                return;
            }

            if (tamable.method_35057().method_5667() != null)
            {
                cir.setReturnValue(true);
            }
        }
    }

    // Ping shows only when the module can run, isHypixel() returns false and includePing is on;
    // appendPing checks this before doing any work.
    public boolean shouldRenderPing()
    {
        if (!this.canRun() || this.spectatorChecker.isHypixel()) return false;

        return this.settings.includePing;
    }

    // Unlike shouldRenderPing, this does not check canRun.
    public boolean shouldRenderHurtColor()
    {
        return this.settings.hurtNametag && !spectatorChecker.isHypixel();
    }

    // Blends each channel toward hurtColor by hurtTime = hurtColorStrength × (1 − alpha), clamping
    // at 255. With strength 1 and hurtColor 255/0/0, a channel float of 1.0 at alpha 0 gives red 0
    // + 255 = 255 and green 0 + 0 = 0; at alpha 0.5 red is ceil(127.5) + ceil(127.5) = 256,
    // clamped to 255, and green is 128.
    public int applyHurtColor(int color, float alpha)
    {
        float hurtTime = (float) (this.settings.hurtColorStrength * (1.0f - alpha));

        // Each term is rounded up separately before adding, so the sum can reach 256 and needs the
        // min.
        int r = Math.min((int) Math.ceil((255.0f * ColorUtil.redFloat(color) * (1.0f - hurtTime))) +
                (int) Math.ceil((this.settings.hurtColor.getRed() * hurtTime)), 255);

        int g = Math.min((int) Math.ceil((255.0f * ColorUtil.greenFloat(color) * (1.0f - hurtTime))) +
                (int) Math.ceil(this.settings.hurtColor.getGreen() * hurtTime), 255);

        int b = Math.min((int) Math.ceil((255.0f * ColorUtil.blueFloat(color) * (1.0f - hurtTime))) +
                (int) Math.ceil(this.settings.hurtColor.getBlue() * hurtTime), 255);

        // Only r, g and b are passed to ColorUtil.rgb; the input color's alpha channel is not.
        return ColorUtil.rgb(r, g, b);
    }

    // Builds the renderer through refresh on first use, so callers never receive null; if it is
    // still null afterwards an IllegalStateException is thrown instead.
    public NametagRenderer2 getRenderer()
    {
        if (this.renderer == null)
        {
            this.refresh();
        }

        // just in case
        if (this.renderer == null)
        {
            throw new IllegalStateException("[Plume::Nametags] Couldn't initialize the renderer");
        }

        return this.renderer;
    }

    public LevelHead getRenderContext()
    {
        return this.renderContext;
    }

    public VoiceIndicatorManager getConfigStore()
    {
        return this.configStore;
    }

    public TierTaggerModule getIconSettings() { return iconSettings; }

    public ModuleConfig getPlayerCache()
    {
        return playerCache;
    }

    // Runs from the Events.afterEntities hook; while enabled it runs the GL error check, then
    // calls setHidden(true) inside a Nametags debug group, which may build the renderer on first
    // use. The push and pop must stay paired.
    private void preRenderNametags()
    {
        if (!this.enabled)
        {
            return;
        }

        RenderMatrices.checkGlError("Nametags", "preRenderNametags");

        DebugMarkers.pushGroup("Nametags");
        this.getRenderer().setHidden(true);
        DebugMarkers.popGroup();
    }

    // Appends a suffix such as " [100ms]" for class_1657 entities; nothing is added when
    // shouldRenderPing is false or the reported ping is 0.
    private void appendPing(NametagData data, class_5250 text)
    {
        if (!shouldRenderPing()) return;

        if (!(data.entity instanceof class_1657)) return;

        int ping = this.pingTracker.getPlayerPing((class_1657) data.entity);

        if (ping == 0) return;

        pingTextBuilder.setLength(0);

        pingTextBuilder.append(' ').append('[').append(ping).append("ms").append(']');

        class_5250 pingText = TextUtil.literal(pingTextBuilder.toString());

        // Base color; the highest threshold is tested first so a ping over both takes field_1061.
        // For example 100 gets field_1054, 146 gets field_1061 and 90 keeps field_1060.
        class_124 pingColor = class_124.field_1060;

        if (ping > redPingThreshold)
        {
            pingColor = class_124.field_1061;
        }
        else if (ping > yellowPingThreshold)
        {
            pingColor = class_124.field_1054;
        }

        // The color is set on the suffix component before it is added as a sibling of the name.
        pingText.method_27692(pingColor);

        text.method_10852(pingText);
    }

    // Mutable per-nametag state passed to the renderers; fields start at zero, false or null
    // unless set. OptimizedNametagRenderer changes background and transparent between its passes,
    // and applyTransparency reads transparent.
    @Deprecated
    public static class NametagState
    {
        /**
         * May be null; OptimizedNametagRenderer then takes its two-pass path.
         */
        @Nullable public class_1297 entity;
        public boolean isScoreboard = false;
        public boolean hidden = false;
        public Integer cachedLevel = null;

        @Nullable public LevelHead.LevelHeadText levelHeadText;

        public int order;
        public int lineCount;
        public boolean background;
        public float scale;
        public int textColor;
        public float yOffset;
        public float alpha;
        /**
         * When true, applyTransparency scales colors by BACKGROUND_ALPHA.
         */
        public boolean transparent;

        public boolean hasLevel;
        @Nullable public Integer level;
        public int color;
        public boolean hasBackground;
        public float paddingX;
        public float extraSize;
        public float radius;
        public float textWidth;
        @Nullable public class_2561 replacement;
        public boolean suppressed;
        @Nullable public String rankIconUrl;
        public boolean murderMysteryDetective;
    }

    // Each @SettingInfo gives the stored key, its default as a string and its display order, and
    // dependsOn names the setting it hangs on. Order values group the options: 1 to 6 general, 10
    // to 13 hurt tint, 20 to 31 style, 50 to 58 chat bubbles and 60 to 67 bubble style.
    @ConfigClass(
            persistent = true
    )
    public static class NametagSettings extends ModuleConfig
    {
        /**
         * Forces the nametag on for the visible field_1724 entity in onShouldRenderNametag.
         */
        @SettingInfo(
                key = "alwaysNametag",
                translationKey = "feather.modules.nametags.alwaysNametag",
                defaultValue = "true",
                order = @Order(value = 1)
        )
        public boolean alwaysNametag;

        @SettingInfo(
                key = "nametagTamed",
                translationKey = "feather.modules.nametags.nametagTamed",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean nametagTamed;

        /**
         * Forces every class_1308 nametag on; it is checked before nametagTamed, so it wins over
         * it.
         */
        @SettingInfo(
                key = "nametagMobs",
                translationKey = "feather.modules.nametags.nametagMobs",
                defaultValue = "false",
                order = @Order(value = 3)
        )
        public boolean nametagMobs;

        /**
         * Supplied through a lambda to the keybind registered in initialize.
         */
        @SettingInfo(
                key = "keyToggleNametags",
                translationKey = "feather.modules.nametags.keyToggleNametags",
                defaultValue = "0",
                order = @Order(value = 5)
        )
        public KeyCombination keyToggleNametags;

        /**
         * Also needs the module to run and isHypixel() to be false; see shouldRenderPing.
         */
        @SettingInfo(
                key = "includePing",
                translationKey = "feather.modules.nametags.includePing",
                defaultValue = "false",
                order = @Order(value = 6)
        )
        public boolean includePing;

        /**
         * ModInfo fields hold only a translation key and sit in the same order sequence as the
         * settings.
         */
        @Order(
                value = 10
        )
        public ModInfo hurtTitleStyle = new ModInfo("feather.modules.nametags.hurtNametag");

        @SettingInfo(
                key = "hurtNametag",
                translationKey = "feather.modules.nametags.hurtNametag",
                defaultValue = "false",
                order = @Order(value = 11)
        )
        public boolean hurtNametag;

        @SettingInfo(
                key = "hurtColor",
                translationKey = "feather.modules.nametags.hurtColor",
                defaultValue = "255/0/0",
                dependsOn = @Dependency(
                        key = "hurtNametag"
                ),
                order = @Order(value = 12)
        )
        public Color hurtColor;

        /**
         * Scales hurtTime in applyHurtColor: at 1.0 and alpha 0 the result is hurtColor itself,
         * while at 0.05 at most 5% of it is mixed in.
         */
        @SettingInfo(
                key = "hurtColorStrength",
                translationKey = "feather.modules.nametags.hurtColorStrength",
                defaultValue = "1",
                dependsOn = @Dependency(
                        key = "hurtNametag"
                ),
                order = @Order(value = 13)
        )
        @Range(min = 0.05, max = 1.0)
        public double hurtColorStrength;

        // Root title for customizable nametag configuration
        @Order(
                value = 20
        )
        public ModInfo titleStyle = new ModInfo("feather.titles.style");

        @SettingInfo(
                key = "background",
                translationKey = "feather.commonterm.background",
                defaultValue = "true",
                order = @Order(value = 21)
        )
        public boolean background;

        @SettingInfo(
                key = "backgroundColor",
                translationKey = "feather.commonterm.backgroundcolor",
                defaultValue = "0/0/0/56",
                dependsOn = @Dependency(
                        key = "background"
                ),
                order = @Order(value = 22)
        )
        public Color backgroundColor;

        @SettingInfo(
                key = "roundedCorners",
                translationKey = "feather.modules.nametags.roundedCorners",
                defaultValue = "false",
                dependsOn = @Dependency(
                        key = "background"
                ),
                order = @Order(value = 23)
        )
        public boolean roundedCorners;

        @SettingInfo(
                key = "border",
                translationKey = "feather.commonterm.border",
                defaultValue = "false",
                order = @Order(value = 24),
                dependsOn = @Dependency(
                        key = "background"
                )
        )
        public boolean border;

        /**
         * Stored under the key playersOnly, which differs from the field name.
         */
        @SettingInfo(
                key = "playersOnly",
                translationKey = "feather.modules.nametags.borderPlayersOnly",
                defaultValue = "true",
                dependsOn = @Dependency(
                        key = "background"
                ),
                order = @Order(value = 26)
        )
        public boolean borderPlayersOnly;

        @SettingInfo(
                key = "borderColor",
                translationKey = "feather.commonterm.bordercolor",
                defaultValue = "false/255/255/255/255",
                dependsOn = @Dependency(
                        key = "background"
                ),
                order = @Order(value = 27)
        )
        public ColorSetting borderColor;

        @SettingInfo(
                key = "textShadow",
                translationKey = "feather.commonterm.textshadow",
                defaultValue = "false",
                order = @Order(value = 28)
        )
        public boolean textShadow;

        /**
         * Stored under the key size, not the field name, and bounded from 1 to 5.
         */
        @SettingInfo(
                key = "size",
                translationKey = "feather.modules.nametags.extraSize",
                defaultValue = "1",
                dependsOn = @Dependency(
                        key = "background"
                ),
                order = @Order(value = 31)
        )
        @Range(
                min = 1.0,
                max = 5.0
        )
        public double extraSize;

        @Order(
                value = 50
        )
        public ModInfo chatBubbleTitleStyle = new ModInfo("feather.modules.nametags.chatBubbles");

        @SettingInfo(
                key = "chatBubbles",
                translationKey = "feather.modules.nametags.chatBubbles",
                defaultValue = "false",
                order = @Order(value = 51)
        )
        public boolean chatBubbles;

        @SettingInfo(
                key = "maxChatBubbleChars",
                translationKey = "feather.modules.nametags.maxChatBubbleChars",
                defaultValue = "48",
                order = @Order(value = 54),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                min = 8,
                max = 72
        )
        public int maxChatBubbleChars;

        @SettingInfo(
                key = "maxChatBubbles",
                translationKey = "feather.modules.nametags.maxChatBubbles",
                defaultValue = "3",
                order = @Order(value = 55),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                min = 1,
                max = 8
        )
        public int maxChatBubbles;

        @SettingInfo(
                key = "bubbleFadeIn",
                translationKey = "feather.modules.nametags.bubbleFadeIn",
                defaultValue = "0.2",
                order = @Order(value = 56),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                min = 0.05,
                max = 0.5
        )
        public double bubbleFadeIn;

        @SettingInfo(
                key = "bubbleFadeOutDelay",
                translationKey = "feather.modules.nametags.bubbleFadeOutDelay",
                defaultValue = "6",
                order = @Order(value = 57),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                min = 0.5,
                max = 24.0,
                step = 0.5
        )
        public double bubbleFadeOutDelay;

        @SettingInfo(
                key = "bubbleFadeOut",
                translationKey = "feather.modules.nametags.bubbleFadeOut",
                defaultValue = "0.2",
                order = @Order(value = 58),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                min = 0.05,
                max = 0.5
        )
        public double bubbleFadeOut;

        @Order(
                value = 60
        )
        public ModInfo bubbleTitleStyle = new ModInfo("feather.titles.bubbleStyle", "chatBubbles");

        @SettingInfo(
                key = "obscuredBubbleOpacity",
                translationKey = "feather.modules.nametags.obscuredBubbleOpacity",
                defaultValue = "0.25",
                order = @Order(value = 61),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        @Range(
                max = 1.0
        )
        public double obscuredBubbleOpacity;

        @SettingInfo(
                key = "bubblesTextColor",
                translationKey = "feather.commonterm.textcolor",
                defaultValue = "255/255/255",
                order = @Order(value = 62),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        public Color bubblesTextColor;

        @SettingInfo(
                key = "bubbleBackground",
                translationKey = "feather.commonterm.background",
                defaultValue = "true",
                order = @Order(value = 63),
                dependsOn = @Dependency(
                        key = "chatBubbles"
                )
        )
        public boolean bubbleBackground;

        /**
         * Depends on bubbleBackground rather than on chatBubbles directly.
         */
        @SettingInfo(
                key = "bubbleBackgroundColor",
                translationKey = "feather.commonterm.backgroundcolor",
                defaultValue = "0/0/0/125",
                order = @Order(value = 64),
                dependsOn = @Dependency(
                        key = "bubbleBackground"
                )
        )
        public Color bubbleBackgroundColor;

        @SettingInfo(
                key = "bubbleBorder",
                translationKey = "feather.commonterm.border",
                defaultValue = "false",
                order = @Order(value = 65),
                dependsOn = @Dependency(
                        key = "bubbleBackground"
                )
        )
        public boolean bubbleBorder;

        @SettingInfo(
                key = "bubbleBorderColor",
                translationKey = "feather.commonterm.bordercolor",
                defaultValue = "255/255/255/125",
                order = @Order(value = 66),
                dependsOn = @Dependency(
                        key = "bubbleBackground"
                )
        )
        public Color bubbleBorderColor;

        @SettingInfo(
                key = "bubbleBorderThickness",
                translationKey = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                order = @Order(value = 67),
                dependsOn = @Dependency(
                        key = "bubbleBackground"
                )
        )
        @Range(
                min = 0.1,
                max = 2.0
        )
        public double bubbleBorderThickness;

        public enum BubbleStyle
        {
            @EnumOption(
                    key = "off",
                    translationKey = "feather.commonterm.off"
            )
            OFF,
            @EnumOption(
                    key = "default",
                    translationKey = "feather.commonterm.default"
            )
            DEFAULT
        }
    }
}
