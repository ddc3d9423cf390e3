/*
 * Controls nametags through a key-toggled on/off flag, visibility overrides for one chosen entity,
 * mobs and tamed entities, name text with spacing before it and a colored ping after it, and hurt
 * tinting of colors. The constructor creates the two vertex buffers and hooks renderNametags to
 * the after-entities world event. Every renderer built later, and the chat bubble overlay made in
 * update2, receives those same buffers. getRenderer builds the renderer lazily through
 * refreshRenderer and initRenderer. Settings such as includePing are read from the inherited
 * context on each call, so a change applies without a rebuild.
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Singleton
@ModuleInfo(
        type = ModuleType.NAMETAGS,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.nametags",
                iconUrl = "https://assets.cdn.example/game/mods/nametags.svg",
                descriptionKey = "feather.moduledescription.nametags",
                tags = {
                }
        )
)
public class NametagsModule extends ToggleableModule<NametagsModule.NametagSettings> {

    private static final Logger LOGGER = DevLog.getLogger("Nametags");

    public static final int HEIGHT_OFFSET = 9;
    // Alpha that applyAlphaIfVisible passes to ColorUtil.withAlpha for states flagged hurtTinted;
    // colors of other states keep their own alpha.
    public static final float DEFAULT_ALPHA = 0.1254902F;
    // Public and mutable, and appendPingSuffix reads it on every call. A ping above this value and
    // up to highPingThreshold gets field_1054 (marked GOLD), for example 100 or exactly 145.
    public static int slowPingThreshold = 90;
    // Strict bound: 145 stays in the middle band, while 146 and above get field_1061 (marked RED).
    public static int highPingThreshold = 145;

    // Key-toggled display flag, separate from whether the module is loaded. While it is false,
    // renderNametags draws nothing, and a loaded module forces every entity's tag hidden in
    // overrideRenderVisibility.
    private boolean enabled = true;

    private final KeyBindingHandler keyBindings;
    private final GameStateProvider gameState;
    // Taken once from RenderContext4.getRenderCache() in the constructor rather than injected on
    // its own.
    private final LevelHeadModule renderCache;
    private final VoiceNametagRenderer textures;
    private final OverlayService playerInfo;
    private final PerformanceModule settingsHolder;
    private final NotificationsHandler chatBubbleTracker;
    private final PingTracker pingTracker;
    private final ChatBubbleRenderer2 chatBubbleRenderer;
    private final TierTagger iconProvider;
    private final FrameExecutor renderDispatcher;
    // Created by update2, not by the constructor, and replaced by a new instance each time update2
    // runs.
    private ChatBubbleRenderer overlayRenderer;
    // Null until the first getRenderer call; each run of initRenderer replaces it.
    private NametagRenderer renderer;
    // Created once per module and passed into every renderer and the overlay, so both buffers
    // outlive renderer rebuilds.
    private final VertexBuffer primaryBuffer;
    private final VertexBuffer secondaryBuffer;
    // Both builders are reused across calls and cleared with setLength(0) before each use. Their
    // content is valid only until the next call of the method that fills them.
    private final StringBuilder nametagBuilder = new StringBuilder();
    private final StringBuilder pingBuilder = new StringBuilder();
    // Starts true and is set false only when building the renderer throws inside the optimized
    // branch of initRenderer; nothing in this class sets it back.
    private boolean optimizationEnabled = true;

    @Inject
    NametagsModule(
            KeyBindingHandler keyBindings,
            GameStateProvider gameState,
            RenderContext4 renderContext,
            VoiceNametagRenderer textures,
            OverlayService playerInfo,
            PerformanceModule settingsHolder,
            NotificationsHandler chatBubbleTracker,
            PingTracker pingTracker,
            ChatBubbleRenderer2 chatBubbleRenderer,
            FrameExecutor renderDispatcher,
            TierTagger iconProvider
    ) {
        this.keyBindings = keyBindings;
        this.gameState = gameState;
        this.renderCache = renderContext.getRenderCache();
        this.textures = textures;
        this.playerInfo = playerInfo;
        this.settingsHolder = settingsHolder;
        this.chatBubbleTracker = chatBubbleTracker;
        this.pingTracker = pingTracker;
        this.chatBubbleRenderer = chatBubbleRenderer;
        this.renderDispatcher = renderDispatcher;
        this.iconProvider = iconProvider;
        this.primaryBuffer = new VertexBuffer();
        this.secondaryBuffer = new VertexBuffer();

        // Registered once per module instance. From then on every after-entities event calls
        // renderNametags, which returns early while enabled is false.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            renderNametags();
        });
    }

    public void refreshRenderer() {
        // Reads nametagOptimization from the performance module at call time, so calling this
        // after that setting changes rebuilds the renderer with the new value.
        this.initRenderer(settingsHolder.getContext().nametagOptimization);
    }

    public void initRenderer(boolean useOptimization) {
        // Any Throwable from closing is swallowed. On the first call renderer is still null, so
        // close throws a NullPointerException that lands here and is ignored.
        try {
            renderer.close();
        } catch(Throwable t) {

        }
        // Every branch builds a FallbackNametagRenderer, and each construction registers the new
        // instance with the frame executor's pass registry. The flag only decides whether a failed
        // first attempt is logged, retried once and recorded in optimizationEnabled.
        if(useOptimization) {
            try {
                renderer = new FallbackNametagRenderer(this, this.renderDispatcher, primaryBuffer, secondaryBuffer);
            } catch(Throwable t) {
                LOGGER.error("Unable to load optimization");
                t.printStackTrace();
                // If this retry also throws, the Throwable propagates to the caller and renderer
                // keeps its previous value.
                renderer = new FallbackNametagRenderer(this, this.renderDispatcher, primaryBuffer, secondaryBuffer);

                optimizationEnabled = false;
            }

        } else {
            renderer = new FallbackNametagRenderer(this, this.renderDispatcher, primaryBuffer, secondaryBuffer);

        }
    }


    public class_2561 decorateEntityName(class_1297 entity, class_2561 text) {
        // Only a non-null, loaded chat bubble renderer receives the text. Whatever decorate
        // returns is ignored, and both paths hand back the very object that was passed in.
        if(chatBubbleRenderer != null && chatBubbleRenderer.isLoaded()) {
            chatBubbleRenderer.decorate(text);
            return text;
        }
        return text;
    }

    @Override
    public void update2() {
        // The supplier reads context.keyToggleNametags each time it is asked, so rebinding the key
        // in settings needs no new registration. The action flips enabled each time the binding
        // fires.
        this.keyBindings.addBinding(() -> this.context.keyToggleNametags, () -> this.enabled = !this.enabled);
        // The overlay receives only the primary buffer.
        this.overlayRenderer = new ChatBubbleRenderer(this, primaryBuffer);
    }

    public int applyAlphaIfVisible(int color, NametagRenderState state) {
        if(!state.hurtTinted) {
            return color;
        }
        return ColorUtil.withAlpha(color, NametagsModule.DEFAULT_ALPHA);
    }

    public class_2561 buildNametagText(NameTagData data, class_2561 text) {
        // Cleared before the non-player early return, so spacing left from the previous call never
        // leaks into this one.
        this.nametagBuilder.setLength(0);
        class_1297 entity = data.entity;
        // Non-player entities get the original text object back, with no spacing and no ping.
        if(!(entity instanceof class_1657)) {
            return text;
        }

        UUID uuid = entity.method_5667();

        // The negated method_21751 result. The same call decides in
        // FallbackNametagRenderer.renderLabel whether a tag gets one pass or two.
        boolean sneaking = !entity.method_21751();

        // Two spaces are added only when the tag is not a scoreboard line, playerInfo holds an
        // entry for this UUID, and the flag above is true.
        if(!data.scoreboard && playerInfo.getInfoMap().get(uuid) != null && sneaking) {
            this.nametagBuilder.append("  ");
        }

        // Three more spaces are added when the icon provider is loaded, renders in nametags and
        // has a tier for this player. One more follows when its display type has both text and
        // mainIcon set. With every condition true the prefix is six spaces (2 + 3 + 1); with none
        // it is empty.
        if(this.iconProvider.isLoaded() && this.iconProvider.getContext().renderInNametag && this.iconProvider.getTier(entity.method_5667()) != null) {
            this.nametagBuilder.append("   ");
            if (this.iconProvider.getContext().displayType.text && this.iconProvider.getContext().displayType.mainIcon) {
                this.nametagBuilder.append(" ");
            }
        }

        // The spacing string comes before the original text, which is attached unchanged after it.
        // appendPingSuffix then attaches the ping to this same object.
        class_5250 result = class_5250.method_43477(class_8828.field_46625).method_27693(this.nametagBuilder.toString()).method_10852(text);

        appendPingSuffix(data, result);

        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void overrideRenderVisibility(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // While the module is not loaded, cir is left untouched and the existing decision stands.
        if(!this.isLoaded()) {
            return;
        }

        // Checked before alwaysNametag, so toggling off also hides the tag of the entity compared
        // below.
        if(!this.enabled) {
            cir.setReturnValue(false);
            return;
        }

        // True only for the entity held in class_310.method_1551().field_1724, and only while its
        // method_5767 is false.
        boolean isSelf = class_310.method_1551().field_1724 == entity && !entity.method_5767();

        if(context.alwaysNametag && isSelf) {
            cir.setReturnValue(true);
            return;
        }

        // Past this point only class_1308 entities can be changed; any other entity keeps the
        // existing result.
        if(!(entity instanceof class_1308)) {
            return;
        }

        if(context.nametagMobs) {
            cir.setReturnValue(true);
            return;
        }

        // Reached only when nametagMobs is false; with nametagTamed off the existing result
        // stands.
        if(!context.nametagTamed) {
            return;
        }

        if(entity instanceof class_6025 tameable) {
            // method_35057 is called twice, and this null check guards the second call. A null
            // method_5667 also leaves cir untouched.
            if(tameable.method_35057() == null) {
                return;
            }
            if(tameable.method_35057().method_5667() != null) {
                cir.setReturnValue(true);
            }
        }
    }

    public boolean shouldShowPing() {
        // Hidden while a GUI is open, even when includePing is set, and always false while the
        // module is not loaded.
        if(!this.isLoaded() || this.gameState.isGuiOpen()) {
            return false;
        }

        return this.context.includePing;
    }

    public boolean isHurtNametagEnabled() {
        // Unlike shouldShowPing, this does not check isLoaded; only the setting and the GUI state
        // count.
        return this.context.hurtNametag && !this.gameState.isGuiOpen();
    }

    // Blends color toward context.hurtColor. tintStrength = hurtColorStrength * (1 - progress), so
    // progress 0 gives the full configured strength and progress 1 leaves only the original
    // components; progress is not clamped. Each ColorUtil component is multiplied by 255 and by 1
    // - tintStrength, and the hurt component times tintStrength is added. Both terms round up, so
    // the sum is capped at 255. Example: white, hurt color 255/0/0, strength 1 and progress 0.5
    // give t 0.5; red is 128 + 128 = 256, capped to 255, and green and blue are 128 + 0 = 128.
    public int applyHurtTint(int color, float progress) {

        float tintStrength = (float)(this.context.hurtColorStrength * (1f - progress));

        return ColorUtil.rgb(
                Math.min((int)Math.ceil(255f * ColorUtil.redComponent(color) * (1f - tintStrength)) + (int)Math.ceil(this.context.hurtColor.getRed() * tintStrength), 255),
                Math.min((int)Math.ceil(255f * ColorUtil.greenComponent(color) * (1f - tintStrength)) + (int)Math.ceil(this.context.hurtColor.getGreen() * tintStrength), 255),
                Math.min((int)Math.ceil(255f * ColorUtil.blueComponent(color) * (1f - tintStrength)) + (int)Math.ceil(this.context.hurtColor.getBlue() * tintStrength), 255)
        );
    }

    public NametagRenderer getRenderer() {
        // Builds the renderer on first use through refreshRenderer, and any exception from
        // construction propagates to the caller. The second check throws IllegalStateException if
        // refreshRenderer returns without having set a renderer.
        if(renderer == null) {
            refreshRenderer();
        }
        if(renderer == null) {
            throw new IllegalStateException("[Plume::Nametags] Couldn't initialize the renderer");
        }
        return renderer;
    }

    // Returns the cache taken from RenderContext4 in the constructor.
    public LevelHeadModule getRenderCache() {
        return renderCache;
    }

    public VoiceNametagRenderer getTextures() {
        return textures;
    }

    public TierTagger getIconProvider() {
        return iconProvider;
    }

    public OverlayService getPlayerInfo() {
        return playerInfo;
    }

    // ========================================
    // RENDERING
    // ========================================

    private void renderNametags() {
        // Only the toggle flag is checked here, not isLoaded.
        if(!enabled) {
            return;
        }

        // Runs before the debug group opens. The push and the pop below use the same label and
        // must stay paired around the draw.
        ErrorGuard.checkGlError("Nametags", "preRenderNametags");
        GlDebugMarkers.pushGroup("Nametags");

        // On the first frame, getRenderer may build the renderer here.
        this.getRenderer().renderAll(true);

        GlDebugMarkers.popGroup("Nametags");

    }

    private void appendPingSuffix(NameTagData data, class_5250 text) {
        // No suffix is added while shouldShowPing is false, for non-players, or for a ping of
        // exactly 0.
        if(!shouldShowPing()) {
            return;
        }

        if(!(data.entity instanceof class_1657)) {
            return;
        }

        int ping = pingTracker.getPing(((class_1657) data.entity));

        if(ping == 0) {
            return;
        }

        pingBuilder.setLength(0);
        // Produces text like " [120ms]", whose leading space separates it from the name.
        pingBuilder.append(' ').append('[').append(ping).append("ms").append(']');

        class_5250 pingText = TextUtil2.literalText(pingBuilder.toString());

        // field_1060 covers pings up to slowPingThreshold. Both comparisons are strict, so 90
        // keeps this color, 91 turns field_1054 and 146 turns field_1061.
        class_124 color = class_124.field_1060;

        if(ping > highPingThreshold) {
            color = class_124.field_1061; //RED
        } else if (ping > slowPingThreshold) {
            color = class_124.field_1054; //GOLD
        }

        pingText.method_27692(color);

        // Attached to the text built in buildNametagText, after the original name.
        text.method_10852(pingText);
    }

    // Mutable per-tag record with public fields. Within this file only hurtTinted is read, by
    // applyAlphaIfVisible.
    @Deprecated
    public static class NametagRenderState {
        @Nullable
        public class_1297 entity;
        public boolean skipTeamLookup = false;
        public boolean pendingRender = false;
        public Integer cachedPing = null;

        @Nullable
        public LevelHeadModule.LevelHeadText renderState;
        public int distance;
        public int priority;
        public boolean backgroundEnabled;
        public float scale;
        public int layer;
        public float alpha;
        public float yOffset;
        public boolean hurtTinted;
    }

    // Fields read in this file are alwaysNametag, nametagTamed, nametagMobs, keyToggleNametags,
    // includePing, hurtNametag, hurtColor and hurtColorStrength. Defaults are given as strings,
    // with colors written as slash-separated numbers such as 0/0/0/56, and each dependsOn names
    // the key of the option it hangs on.
    @ConfigGroup(collapsible = true)
    public static class NametagSettings extends ModuleConfig {

        @Option(
                key = "alwaysNametag",
                nameKey = "feather.modules.nametags.alwaysNametag",
                defaultValue = "true",
                order = @Order(priority = 1)
        )
        public boolean alwaysNametag;

        @Option(
                key = "nametagTamed",
                nameKey = "feather.modules.nametags.nametagTamed",
                defaultValue = "true",
                order = @Order(priority = 2)
        )
        public boolean nametagTamed;

        @Option(
                key = "nametagMobs",
                nameKey = "feather.modules.nametags.nametagMobs",
                defaultValue = "false",
                order = @Order(priority = 3)
        )
        public boolean nametagMobs;

        /**
         * update2 reads this field through a supplier each time, not as a copy taken at
         * registration.
         */
        @Option(
                key = "keyToggleNametags",
                nameKey = "feather.modules.nametags.keyToggleNametags",
                defaultValue = "0",
                order = @Order(priority = 5)
        )
        public KeyBinding keyToggleNametags;

        @Option(
                key = "includePing",
                nameKey = "feather.modules.nametags.includePing",
                defaultValue = "false",
                order = @Order(priority = 6)
        )
        public boolean includePing;

        @Order(priority = 10)
        public NamedEntry hurtNametagStyle = new NamedEntry("feather.modules.nametags.hurtNametag");

        @Option(
                key = "hurtNametag",
                nameKey = "feather.modules.nametags.hurtNametag",
                defaultValue = "false",
                order = @Order(priority = 11)
        )
        public boolean hurtNametag;

        @Option(
                key = "hurtColor",
                nameKey = "feather.modules.nametags.hurtColor",
                defaultValue = "255/0/0",
                dependsOn = @Dependency(key = "hurtNametag"),
                order = @Order(priority = 12)
        )
        public Color hurtColor;

        /**
         * applyHurtTint uses this as the tint at progress 0, and the lower bound of 0.05 keeps an
         * enabled hurt tint above zero at that point.
         */
        @Option(
                key = "hurtColorStrength",
                nameKey = "feather.modules.nametags.hurtColorStrength",
                defaultValue = "1",
                dependsOn = @Dependency(key = "hurtNametag"),
                order = @Order(priority = 13)
        )
        @Range(min=0.05, max = 1)
        public double hurtColorStrength;

        @Order(priority = 20)
        public NamedEntry style = new NamedEntry("feather.titles.style");

        @Option(
                key = "background",
                nameKey = "feather.commonterm.background",
                defaultValue = "true",
                order = @Order(priority = 21)
        )
        public boolean background;

        @Option(
                key = "backgroundColor",
                nameKey = "feather.commonterm.backgroundcolor",
                defaultValue = "0/0/0/56",
                dependsOn = @Dependency(key = "background"),
                order = @Order(priority = 22)
        )
        public Color backgroundColor;

        @Option(
                key = "roundedCorners",
                nameKey = "feather.modules.nametags.roundedCorners",
                defaultValue = "false",
                dependsOn = @Dependency(key = "background"),
                order = @Order(priority = 23)
        )
        public boolean roundedCorners;

        @Option(
                key = "border",
                nameKey = "feather.commonterm.border",
                defaultValue = "false",
                order = @Order(priority = 24),
                dependsOn = @Dependency(key = "background")
        )
        public boolean border;

        /**
         * Its option key is playersOnly, not the field name, so look it up by that key.
         */
        @Option(
                key = "playersOnly",
                nameKey = "feather.modules.nametags.borderPlayersOnly",
                defaultValue = "true",
                dependsOn = @Dependency(key = "background"),
                order = @Order(priority = 26)
        )
        public boolean borderPlayersOnly;

        /**
         * Unlike the other color defaults, this one starts with a boolean before its four numbers.
         */
        @Option(
                key = "borderColor",
                nameKey = "feather.commonterm.bordercolor",
                defaultValue = "false/255/255/255/255",
                dependsOn = @Dependency(key = "background"),
                order = @Order(priority = 27)
        )
        public ChromaColor borderColor;

        @Option(
                key = "textShadow",
                nameKey = "feather.commonterm.textshadow",
                defaultValue = "false",
                order = @Order(priority = 28)
        )
        public boolean textShadow;

        /**
         * The option key is size while the field is extraSize; like the other style options, it
         * depends on background.
         */
        @Option(
                key = "size",
                nameKey = "feather.modules.nametags.extraSize",
                defaultValue = "1",
                dependsOn = @Dependency(key = "background"),
                order = @Order(priority = 31)
        )
        @Range(min=1, max=5)
        public double extraSize;

        @Order(priority = 50)
        public NamedEntry chatBubblesStyle = new NamedEntry("feather.modules.nametags.chatBubbles");

        @Option(
                key = "chatBubbles",
                nameKey = "feather.modules.nametags.chatBubbles",
                defaultValue = "false",
                order = @Order(priority = 51)
        )
        public boolean chatBubbles;

        @Option(
                key = "maxChatBubbleChars",
                nameKey = "feather.modules.nametags.maxChatBubbleChars",
                defaultValue = "48",
                order = @Order(priority = 54),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @IntRange(min = 8, max = 72)
        public int maxChatBubbleChars;

        @Option(
                key = "maxChatBubbles",
                nameKey = "feather.modules.nametags.maxChatBubbles",
                defaultValue = "3",
                order = @Order(priority = 55),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @IntRange(min = 1, max = 8)
        public int maxChatBubbles;

        @Option(
                key = "bubbleFadeIn",
                nameKey = "feather.modules.nametags.bubbleFadeIn",
                defaultValue = "0.2",
                order = @Order(priority = 56),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min=0.05, max = 0.5)
        public double bubbleFadeIn;

        /**
         * Unlike the fade durations, this range sets a step of 0.5.
         */
        @Option(
                key = "bubbleFadeOutDelay",
                nameKey = "feather.modules.nametags.bubbleFadeOutDelay",
                defaultValue = "6",
                order = @Order(priority = 57),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min=0.5, max = 24, step = 0.5)
        public double bubbleFadeOutDelay;

        @Option(
                key = "bubbleFadeOut",
                nameKey = "feather.modules.nametags.bubbleFadeOut",
                defaultValue = "0.2",
                order = @Order(priority = 58),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(min=0.05, max = 0.5)
        public double bubbleFadeOut;

        /**
         * The second argument matches the chatBubbles option key, the same key the options below
         * depend on.
         */
        @Order(priority = 60)
        public NamedEntry bubbleStyle = new NamedEntry("feather.titles.bubbleStyle", "chatBubbles");

        /**
         * Only an upper bound of 1 is given here.
         */
        @Option(
                key = "obscuredBubbleOpacity",
                nameKey = "feather.modules.nametags.obscuredBubbleOpacity",
                defaultValue = "0.25",
                order = @Order(priority = 61),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        @Range(max = 1)
        public double obscuredBubbleOpacity;

        @Option(
                key = "bubblesTextColor",
                nameKey = "feather.commonterm.textcolor",
                defaultValue = "255/255/255",
                order = @Order(priority = 62),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        public Color bubblesTextColor;

        @Option(
                key = "bubbleBackground",
                nameKey = "feather.commonterm.background",
                defaultValue = "true",
                order = @Order(priority = 63),
                dependsOn = @Dependency(key = "chatBubbles")
        )
        public boolean bubbleBackground;

        /**
         * Depends on bubbleBackground, which itself depends on chatBubbles, so the bubble
         * background options hang on a chain of two keys.
         */
        @Option(
                key = "bubbleBackgroundColor",
                nameKey = "feather.commonterm.backgroundcolor",
                defaultValue = "0/0/0/125",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(priority = 64)
        )
        public Color bubbleBackgroundColor;

        @Option(
                key = "bubbleBorder",
                nameKey = "feather.commonterm.border",
                defaultValue = "false",
                order = @Order(priority = 65),
                dependsOn = @Dependency(key = "bubbleBackground")
        )
        public boolean bubbleBorder;

        @Option(
                key = "bubbleBorderColor",
                nameKey = "feather.commonterm.bordercolor",
                defaultValue = "255/255/255/125",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(priority = 66)
        )
        public Color bubbleBorderColor;

        @Option(
                key = "bubbleBorderThickness",
                nameKey = "feather.commonterm.borderthickness",
                defaultValue = "1.0",
                dependsOn = @Dependency(key = "bubbleBackground"),
                order = @Order(priority = 67)
        )
        @Range(min=0.1, max = 2)
        public double bubbleBorderThickness;

        public enum NametagStyle {
            @EnumOption(key = "off", nameKey = "feather.commonterm.off")
            OFF,
            @EnumOption(key = "default", nameKey = "feather.commonterm.default")
            DEFAULT
        }
    }
}
