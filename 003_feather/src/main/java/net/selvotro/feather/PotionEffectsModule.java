/*
 * Draws a heads-up list of the player's active effects in two independent ways. The constructor's
 * render hook paints bars and duration text straight onto the screen, driven by ModuleConfig. A
 * widget tree is driven by Settings: onLoad builds rootLayout, reloadEffects snapshots effects
 * into trackedEffects, rebuildEntries makes one EffectEntry per effect, and relayout attaches
 * their rows. A player-tick listener uses needsRefresh, inLayoutMode and layoutExited to pick each
 * tick between a full rebuild and a cheap refreshEntries. LayoutEditor swaps in the fixed
 * defaultEffects while the layout editor is open.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_3544;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.joml.Matrix4f;

@Singleton
@ModuleInfo(
        type = ModuleType.POTION_EFFECTS,
        metadata = @ModuleMetadata2(
                nameKey = "feather.modulename.potioneffects",
                iconUrl = "https://assets.modcdn.example/game/mods/potioneffects.svg",
                descriptionKey = "feather.moduledescription.potioneffects",
                categories = {
                        ModMetadata2.ModCategory.PVP,
                        ModMetadata2.ModCategory.HUD
                }
        )
)
@EditorBinding(
        editor = @Editor(
                value = PotionEffectsModule.LayoutEditor.class
        )
)
public class PotionEffectsModule extends HudModule2<PotionEffectsModule.Settings> {

    // Constants
    private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    // Horizontal step between effects in renderEffects. Each further effect on a row sits another
    // 25 units to the left.
    private static final float rowHeight = 25f;
    private static final String infinitySymbol = "∞";
    private static final int guiWidth = 176;
    private static final int guiHeight = 166;

    // Default effects for layout editing display purposes
    private static final List<class_1293> defaultEffects =
            Lists.newArrayList(
                    createEffect(1, 1000, 1),
                    createEffect(2, 2456, 7),
                    createEffect(3, 8456, 12),
                    createEffect(4, 12456, 6),
                    createEffect(5, 45456, 17)
            );

    // IDs of effects that should not display amplifier numbers
    static final Set<Integer> hiddenAmplifierIds = Sets.newHashSet(8, 12, 13, 14, 15, 16);

    // Data structures
    final List<EffectEntry> entries = new ArrayList<>();

    // Wraps rootLayout; LayoutEditor.getRenderer2 hands this widget to the HUD editor, so it stays
    // null until onLoad runs.
    DelegatingWidget container;

    // UI components
    private LayoutContainer rootLayout;

    // External dependencies
    private final net.minecraft.class_310 minecraft;
    private final ModuleConfig config;
    // Snapshot of the effects the entries were last built from; sameEffects compares the player's
    // live effects against it every tick.
    private final Set<net.minecraft.class_1293> trackedEffects = new HashSet();
    // False means a rebuild is pending: the next END tick calls reloadEffects and sets it back to
    // true. True means only refreshEntries runs.
    boolean needsRefresh = false;
    // While true, the tick listener skips the live-effects comparison, so the editor keeps showing
    // defaultEffects.
    boolean inLayoutMode = false;
    // Set when the editor closes, so that the next tick clears inLayoutMode; it is only reset when
    // the editor is entered again.
    boolean layoutExited = false;
    private final Renderer renderer;

    // The hook registered here bails out on any frame with no player, when the module cannot run,
    // when renderMode is OFF, when the element is not ALL, or when field_1690.field_1842 is set.
    @Inject
    PotionEffectsModule(
            net.minecraft.class_310 minecraft,
            Renderer renderer,
            ModuleConfig config
    ) {
        // Store dependencies
        this.minecraft = minecraft;
        this.renderer = renderer;
        this.config = config;

        HudRenderHooks.renderHook.register(
                (matrices, element) -> {
                    if ( minecraft.field_1724 == null)
                        return;

                    if (!canRun()
                            || config.getValues().renderMode == ModuleConfig.Builder.RenderMode.OFF
                            || element != HudRenderHooks.HudElement.ALL
                            || minecraft.field_1690.field_1842)
                        return;

                    // Each push is paired with a pop on both paths below, so the early return for
                    // class_481/class_490 screens leaves the matrix stacks balanced.
                    RenderMatrices.pushPose(matrices);
                    boolean inventoryOpen = minecraft.field_1755 instanceof class_481 || minecraft.field_1755 instanceof class_490;
                    if (inventoryOpen) {
                        RenderMatrices.popPose();
                        return;
                    }
                    RenderMatrices.pushStack();
                    // Pushes the drawing to z 800 so it lies over other HUD elements drawn at
                    // lower depth.
                    RenderMatrices.translate(0, 0, 800);
                    renderEffects();
                    RenderMatrices.popStack();
                    RenderMatrices.popPose();
                }
        );
    }

    // Counts beneficial and harmful effects separately, so each kind fills its own row leftward
    // from the right edge. Example with a width of 400: the first beneficial effect lands at x
    // 412.5 − 25 = 387.5 and the second at 362.5. A harmful effect lands at y 14.5 + 26 = 40.5.
    private void renderEffects() {
        int numBenefecialEffects = 0;
        int numHarmfulEffects = 0;

        // Iterate through all effects in reverse natural order
        for (net.minecraft.class_1293 effect : Ordering.natural().reverse().sortedCopy(
                minecraft.field_1724.method_6026())) {

            // Can be null, and a null identifier is never treated as filtered.
            class_2960 effectName = getEffectIdentifier(effect);
            // Check if this effect has been hidden in the config
            boolean effectHidden = config.getValues().hideFilteredEffects &&
                    effectName != null && config.isFiltered(effectName);

            // Effects whose method_5592 is false, and effects filtered out by the config, are
            // skipped before the counters move, so they leave no gap.
            if (!effect.method_5592() || effectHidden) {
                continue;
            }

            // Default Y position (harmful effects go one row lower)
            float yPos = 14.5f;
            // Calculate X position from the right screen edge based on beneficial/detrimental status
            float xPos = 12.5f + minecraft.method_22683().method_4486();

            // method_5573 on the effect type picks the row: true goes to the top row, false to the
            // row 26 units lower.
            if (((class_1291) effect.method_5579().comp_349()).method_5573()) {
                numBenefecialEffects++;
                xPos -= rowHeight * numBenefecialEffects;
            } else {
                yPos += 26f;
                numHarmfulEffects++;
                xPos -= rowHeight * numHarmfulEffects;
            }

            // Render this effect
            renderEffect(effect, xPos, yPos);
        }
    }

    private void renderEffect(net.minecraft.class_1293 effect, float x, float y) {
        double dsScale =  config.getValues().scale;

        // BAR draws only the bar, TEXT only the labels, and BOTH the bar first and then the labels
        // on top. OFF never reaches here because the render hook returns early.
        switch ( config.getValues().renderMode) {
            case BAR:
                renderBar(effect, x, y);
                break;

            case TEXT: {
                int effectColor = getEffectColor(effect.method_5584(), effect.method_5591());
                renderEffectLabels(effect, x, y, config.getValues().textColor.getRGB(), effectColor, dsScale);
                break;
            }

            case BOTH: {
                int effectColor = getEffectColor(effect.method_5584(), effect.method_5591());
                renderBar(effect, x, y);
                renderEffectLabels(effect, x, y, config.getValues().textColor.getRGB(), effectColor, dsScale);
                break;
            }
        }

    }

    // Shifts the blink phase by 550 ms; it is shared by every call because it is static.
    private static long blinkPhaseOffset = -550L;

    // Only in the last blinkSeconds of a finite effect does this return blinkColor with a pulsing
    // alpha; otherwise it returns textColor. Duration is compared in ticks, so blinkSeconds 5
    // means 100 ticks or fewer. The pulse is a triangle wave over blinkInterval seconds.
    private int getEffectColor(int duration, boolean infinite) {
        ModuleConfig.Builder settings = config.getValues();
        // Determine timer label color
        if (settings.blinkEnabled && duration != -1 &&
                !infinite &&
                duration <= settings.blinkSeconds * 20) {
            // Handle color blinking effect
            long frequency = (long)((double)settings.blinkInterval * 1000.0);
            int color = settings.blinkColor.getRGB();

            // Example with blinkInterval 1.0, so frequency is 1000: timer 250 gives alpha 0.5,
            // timer 500 gives 1.0, and timer 750 gives 1 − 250/500 = 0.5.
            long timer = (DesktopHelper.getTimeMillis() + blinkPhaseOffset) % frequency;
            double alpha;

            if (timer > frequency / 2) {
                alpha = 1.0 - ((timer - frequency / 2) / ((double)frequency / 2.0));
            } else {
                alpha = timer / ((double)frequency / 2.0);
            }

            // Snaps near-transparent values to fully transparent; renderEffectLabels then skips
            // the duration text altogether once alpha is 15 or less.
            if (alpha <= 0.05) {
                alpha = 0.0;
            }

            color = ColorUtil.multiplyAlpha(color, (float)alpha);

            return color;
        }

        // Return default color if no blinking is needed
        return settings.textColor.getRGB();
    }

    // textColor colours the potency label and textColor2 colours the duration, so only the
    // duration blinks. ds is the configured scale.
    private void renderEffectLabels(net.minecraft.class_1293 effect, float x, float y, int textColor, int textColor2, double ds) {
        // Render potency indicator if enabled
        int potency = effect.method_5578();
        // Amplifiers 1 to 5 use translated "potion.potency.N" keys; anything higher is shown as ∞.
        if (potency > 0 &&  config.getValues().showPotency) {
            String text = "∞";

            if (potency <= 5) {
                text = TextUtil.translate("potion.potency." + potency);
            }

            // An offsetX of −1 shifts the text left by its full width, so the label ends at x +
            // 10.5 above the icon.
            drawText(text, x - 2 + 12.5f, -1F, y -12.5f, textColor, ds);
        }

        // Skip further rendering if text is almost fully transparent
        if (ColorUtil.getAlpha(textColor2) <= 15) {
            return;
        }

        // Render duration text
        String durationText = formatDuration(effect);
        // Caps the duration text at 21 scaled pixels. Example: text 30 wide at ds 1 gives
        // adjustedScaler 0.7, so it is drawn 21 pixels wide.
        double pixelsLong = TextRenderHelper.getTextWidth(durationText) * ds;
        double adjustedScaler = 1.0;

        // Adjust scale if text is too large
        if (pixelsLong > 21) {
            adjustedScaler = 21 / pixelsLong;
        }

        // Moves the shrunk text down by the line height it lost, keeping its bottom edge in place.
        // With line height 9 and an effective scale of 0.7, it moves down 0.3 × 9 = 2.7.
        double scale = (1 - (ds * adjustedScaler)) * TextRenderHelper.getLineHeight();

        // Draw duration text
        drawText(durationText, x, -0.5F, (float)(y + scale), textColor2, ds * adjustedScaler);
    }

    // Turns method_5584 ticks into text, 20 ticks to a second. Infinite effects and anything over
    // 86400 seconds become ∞. SHORTHAND gives whole minutes such as "3M", or bare seconds under a
    // minute. The other format gives "1:02:05" for 3725 s, "2:30" for 150 s and "45" for 45 s.
    private String formatDuration(net.minecraft.class_1293 statusEffectInstance) {
        // Format duration as a string based on user preference
        String text = "";
        int ticksRemaining = statusEffectInstance.method_5584();
        int secondsRemaining = ticksRemaining / 20;
        int minutesRemaining = secondsRemaining / 60;

        // Choose duration format based on settings
        if ( config.getValues().durationFormat == ModuleConfig.Builder.DurationFormat.SHORTHAND) {
            if (isInfinite(statusEffectInstance) || secondsRemaining > 86400) {
                text += "∞";
            } else if (minutesRemaining > 0) {
                text += minutesRemaining + "M";
            } else {
                text += secondsRemaining;
            }
        } else {
            if (isInfinite(statusEffectInstance) || secondsRemaining > 86400) {
                text += "∞";
            } else if (minutesRemaining > 60) {
                // Only more than 60 minutes gets an hour field, so 3605 s falls to the branch
                // below and shows as "60:05".
                text += minutesRemaining / 60 + ":" + twoDigitFormat.format(minutesRemaining % 60) + ":" + twoDigitFormat.format(secondsRemaining % 60);
            } else if (minutesRemaining > 0) {
                text += secondsRemaining / 60 + ":" + twoDigitFormat.format(secondsRemaining % 60);
            } else {
                text += secondsRemaining;
            }
        }

        return text;
    }

    // Everything is drawn in the translated, scaled space. offsetX is a fraction of the text width
    // applied before scaling: −1 right-aligns at x and −0.5 centres on x.
    private void drawText(String text, float x, float offsetX, float y, int textColor, double ds) {
        RenderMatrices.pushStack();
        RenderMatrices.translate(x, y, 0);
        RenderMatrices.scaleDouble(ds, ds, 1);

        // The colour becomes the texture of the text's render state; it is not a separate tint.
        RenderState renderState = TextureFactory.fromColorRepeated(textColor);
        Placement placement = new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                TextRenderHelper.getTextWidth(text) * offsetX,
                0,
                FormattedText.of(text),
                renderState
        );
        this.renderer.renderText(placement);
        RenderMatrices.popStack();
    }

    // Draws an 18-wide, 1-high black track centred on x, 7.5 units below y, then a fill of the
    // effect's colour whose width scales with the share of the original duration still left.
    // Example: 300 of 600 ticks fills 9 units.
    private void renderBar(net.minecraft.class_1293 effect, float x, float y) {
        // Calculate bar width based on effect duration
        float width = 18F;
        float totalDuration = ((EffectDurationAccessor) effect).feather$getOriginalDuration();
        float percentDuration = effect.method_5584() / totalDuration;
        float rectWidth = width * percentDuration;

        // Draw background bar
        final TexturedQuad backgroundQuad = new TexturedQuad(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x - (width / 2) - 0.5F, y - 5F + 12.5f,
                0F, width, 1F,
                TextureCache.solidColor(Color.BLACK.getRGB())
        );
        this.renderer.renderElement(backgroundQuad);

        // The fill reuses the background quad's position and changes only texture and width, so it
        // always starts at the track's left end. OR-ing 0xff000000 makes the colour from
        // method_5556 fully opaque.
        renderer.renderElement(backgroundQuad.build(builder -> builder.withTexture(
                TextureCache.solidColor( 0xff000000 | ((class_1291)effect.method_5579().comp_349()).method_5556())
        ).withWidth(rectWidth)));
    }

    public void renderHudBar(class_1293 effect, float x, float y, int width, int height) {
        if (canRun())
            return;

        boolean disabled = config.getValues().renderMode == ModuleConfig.Builder.RenderMode.OFF;
        boolean textOnly = config.getValues().renderMode == ModuleConfig.Builder.RenderMode.TEXT;

        // Draws a bar only for the BAR and BOTH modes; TEXT and OFF draw nothing.
        if (!disabled && !textOnly) {
            // The bar is inset 4 units on each side of the given width and drawn 4 units above the
            // bottom edge. Example: a width of 26 gives an 18-wide track starting at x + 4.
            float barWidth = width - 8;
            float maxDuration = ((EffectDurationAccessor) effect).feather$getOriginalDuration();
            float percentRemaining = effect.method_5584() / maxDuration;
            float renderWidth = barWidth * percentRemaining;
            int barY = height;

            TexturedQuad backgroundQuad = new TexturedQuad(
                    RenderLayer.WITH_CATEGORY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    x + 4f,
                    y + barY - 4f,
                    0f,
                    barWidth, 1f,
                    TextureCache.solidColor(Color.BLACK.getRGB())
            );

            renderer.renderElement(backgroundQuad);
            renderer.renderElement(backgroundQuad.build(builder -> builder.withTexture(
                    TextureCache.solidColor(0xff000000 | ((class_1291)effect.method_5579().comp_349()).method_5556())
            ).withWidth(renderWidth)));
        }
    }

    // Treated as unchanged when the sizes match and every previous effect is contained in current,
    // so equality comes down to the effects' own equals.
    private static boolean sameEffects(Collection<net.minecraft.class_1293> current, Collection<net.minecraft.class_1293> previous) {
        return current.size() == previous.size() &&
                current.containsAll(previous);
    }

    // Reapplies Settings to every entry, then marks the entries as current so the next tick only
    // refreshes icons.
    public void updateEntries() {
        for (EffectEntry entry : entries) {
            entry.update(entry.isVisible(settings), settings);
        }

        needsRefresh = true;
    }


    @Override
    public void registerListeners() {
        // The tick flow runs at the END phase only. Outside layout mode, any difference from
        // trackedEffects clears needsRefresh, which triggers reloadEffects from the live player;
        // otherwise only icons, durations and sounds are updated.
        TickEvents.playerTickListeners.register((phase, player) -> {
            if (!canRun())
                return;

            if (phase == TickEvents.TickPhase.START)
                return;

            // Leave the preview state once the layout editor has been closed
            if (layoutExited) {
                // layoutExited stays true afterwards, so this keeps inLayoutMode false on every
                // later tick until the editor is entered again.
                inLayoutMode = false;
            }

            if (!inLayoutMode && !sameEffects(player.method_6026(), trackedEffects)) {
                needsRefresh = false;
            }

            if (!needsRefresh) {
                reloadEffects(inLayoutMode);
                needsRefresh = true;
            } else {
                refreshEntries();
            }
        });


        // Joining with the local player forces a rebuild on the next tick, because effects from
        // before the join are stale.
        ConnectionListener2.joinEvent.register((player, handler) -> {
            if (!canRun())
                return;

            if (player == minecraft.field_1724) {
                needsRefresh = false;
            }
        });
    }


    @Override
    public void update2() {
        super.update2();

        // Skips entry and layout work while the module is not visible.
        if (!isVisible()) {
            return;
        }

        updateEntries();
        applyLayoutSettings();
    }


    // Horizontal layouts run rows to the right with a gap of 8, and vertical ones downward with a
    // gap of 4. rootLayout must already exist, so onLoad has to run first.
    protected void applyLayoutSettings() {
        switch (settings.displayMode) {
            case HORIZONTAL:
                rootLayout.setDirection(LinearLayout.Direction.RIGHT);
                rootLayout.setGap(8);
                break;
            case VERTICAL:
                rootLayout.setDirection(LinearLayout.Direction.DOWN);
                rootLayout.setGap(4);
        }
    }

    // Inner class, because it reads and writes the outer module's container, entries and mode
    // flags.
    public class LayoutEditor extends AbstractHudElement2 {
        @Override
        public int getUpdateInterval() {
            // Returns 20; how the editor uses this value is decided by AbstractHudElement2.
            return 20;
        }

        @Override
        public ResizableWidget getRenderer2() {
            return PotionEffectsModule.this.container;
        }

        @Override
        public void renderLayer(LayoutMode layoutMode) {
            boolean inModLayout = layoutMode == LayoutMode.MOD_LAYOUT;
            setLayoutMode(inModLayout);
        }

        /**
         * Entering mod layout loads defaultEffects once, then sets needsRefresh so the tick
         * listener does not rebuild from the player. Leaving sets layoutExited and clears
         * needsRefresh, so the next tick restores the live effects.
         */
        private void setLayoutMode(boolean enabled) {
            if (enabled) {
                setScale(1F);
                layoutExited = false;

                if (!inLayoutMode) {
                    reloadEffects(true);
                    inLayoutMode = true;
                }

                needsRefresh = true;
                return;
            }

            if (inLayoutMode) {
                needsRefresh = false;
                layoutExited = true;
            }

            // Outside the editor the element collapses to scale 0 unless at least one entry is
            // visible.
            setScale(0F);

            for (EffectEntry entry : entries) {
                if (entry.isVisible( settings)) {
                    setScale(1F);
                    return;
                }
            }
        }

        @Override
        public HudStyleSettings getRenderer() {
            return  settings.hudElement;
        }
    }

    // Utility methods for extracting effect information
    public static int getRawId(net.minecraft.class_1293 effect) {
        // Looks up the effect's comp_349 value in class_7923.field_41174 via method_10206; the
        // resulting int is what hiddenAmplifierIds is checked against.
        return class_7923.field_41174.method_10206(effect.method_5579().comp_349());
    }

    public static class_2960 getEffectIdentifier(net.minecraft.class_1293 effect) {
        return class_7923.field_41174.method_10221(effect.method_5579().comp_349());
    }

    public static String getEffectName(net.minecraft.class_1293 effect) {
        // Translates the key from method_5567, so the name follows the current language.
        return TextUtil.translate(effect.method_5579().comp_349().method_5567());
    }

    public static int getDuration(net.minecraft.class_1293 effect) {
        // Returns method_5584 unchanged, which the rest of this class reads as remaining ticks.
        return effect.method_5584();
    }

    public static boolean isInfinite(net.minecraft.class_1293 effect) {
        return effect.method_48559();
    }

    /**
     * Creates a status effect instance with the given raw registry ID, duration, and amplifier.
     */
    private static net.minecraft.class_1293 createEffect(int rawId, int duration, int amplifier) {
        // A rawId missing from the registry makes requireNonNull throw, and because defaultEffects
        // calls this during static initialisation, that failure would stop the class from loading.
        return new net.minecraft.class_1293(
                (class_6880) Objects.requireNonNull(
                        class_7923.field_41174.method_40265(rawId).orElse(null)
                ),
                duration,
                amplifier
        );
    }


    // One HUD row: the icon followed by a text column holding the name and the duration. The
    // constructor builds the tree once; update restyles it and updateIcon refreshes the parts that
    // change over time.
    public static class EffectEntry {

        /**
         * The direction given here is only a start value, because update resets it from
         * textAlignment every time.
         */
        protected final LayoutContainer row = new LayoutContainer(
                new TexturedBox(0, 0, 0, 0),
                0,
                LinearLayout.Direction.RIGHT
        );

        protected final WrappedTextPanel textRow = new WrappedTextPanel("");
        /**
         * Placeholder texts, replaced by update and updateIcon before a row is shown.
         */
        protected final ColoredText durationLabel = new ColoredText("60s");
        protected final ColoredText nameLabel = new ColoredText("Hunger");
        protected final PotionEffectHud icon = new PotionEffectHud(null, 18, 18);
        protected final net.minecraft.class_1293 effect;
        /**
         * Static, so one loss-sound cooldown is shared by all entries.
         */
        private static long lastSoundTime;

        public EffectEntry(net.minecraft.class_1293 potionEffect) {
            this.effect = potionEffect;

            // Initialize the icon with the effect
            this.icon.setEffect(this.effect);

            // Set up text labels
            this.textRow.addChild(this.nameLabel);
            this.textRow.addChild(this.durationLabel);
            this.textRow.setSpacing(2);

            // Assemble the layout components
            this.row.addChild(this.icon);
            this.row.addChild(this.textRow);
            this.row.setSpacing(2);
        }

        public UiElement getRow() {
            return row;
        }

        public ColorSetting getWidget(ArmorStatusModule.ArmorStatusSettings settings) {
            return settings.textColor;
        }

        /**
         * Returns −1 for infinite effects and 0 for a null effect; callers treat a negative value
         * as infinite.
         */
        protected int getRemainingTicks() {
            if (effect == null) {
                return 0;
            } else if (PotionEffectsModule.isInfinite(effect)) {
                return -1;
            }

            return PotionEffectsModule.getDuration(effect);
        }

        /**
         * In shorthand, more than 60 s becomes whole minutes and 60 s or less stays bare seconds:
         * 130 s gives "2M" and 60 s gives "60". Otherwise infinite effects show "**:**" and finite
         * ones are formatted by class_3544.method_15439 from ticks at 20.
         */
        protected String formatDurationLabel(Settings settings) {
            int ticksRemaining = getRemainingTicks();

            if (settings.durationShorthand) {
                int time = ticksRemaining / 20;
                String result = "";

                if (ticksRemaining < 0) {
                    result += "∞";
                } else if (time > 60) {
                    result += (time / 60) + "M";
                } else {
                    result += time;
                }

                return result;
            }

            if (ticksRemaining < 0) {
                return "**:**";
            }

            return class_3544.method_15439(ticksRemaining, 20.0F);
        }

        public String getDisplayName(Settings settings) {
            String name = PotionEffectsModule.getEffectName(effect);
            StringBuilder result = new StringBuilder(name);

            // Shows the amplifier as a one-based Roman numeral, so method_5578 returning 1 appends
            // " II". Effects whose raw id is in hiddenAmplifierIds keep the bare name.
            boolean shouldShowAmplifier = settings.showAmplifier &&
                    !PotionEffectsModule.hiddenAmplifierIds.contains(PotionEffectsModule.getRawId(effect));

            if (shouldShowAmplifier) {
                int amplifierLevel = effect.method_5578() + 1;
                String roman = RomanNumerals.toRoman(amplifierLevel);
                result.append(" ").append(roman);
            }

            return result.toString();
        }

        /**
         * Does not read settings; visibility depends only on the effect and
         * InventoryUtil.hasEffectIcon.
         */
        public boolean isVisible(Settings settings) {
            return effect != null && InventoryUtil.hasEffectIcon(effect);
        }

        protected void updateIcon(Settings settings) {
            int ticksRemaining = getRemainingTicks();

            // Runs on the tick an effect reaches 1 tick left. lastSoundTime is updated even when
            // the cooldown stops the sound, so effects ending within 5 ticks of each other produce
            // one sound.
            if (ticksRemaining == 1 && settings.effectLossSound) {
                playLossSound(settings.effectLossSoundVolume, lastSoundTime);
                lastSoundTime = TaskScheduler.getTicks();
            }

            // Infinite (−1) and finished (0) effects never blink. With the default 10 seconds,
            // blinking starts at 200 ticks left.
            boolean isBlinking = settings.enableIconBlink && ticksRemaining > 0 &&
                    (settings.durationBlinkSeconds * 20) >= ticksRemaining;

            icon.setBlinking(isBlinking);
            durationLabel.setText(formatDurationLabel(settings));
        }

        private static void playLossSound(int volume, long lastSound) {
            if (TaskScheduler.getTicks() - lastSound > 5) {
                // Volume is a percentage, so 50 plays at 0.5.
                SoundPlayer.playSoundAtListener(net.minecraft.class_3417.field_14627, volume / 100.0F);
            }
        }

        /**
         * The order matters here. Alignment and centring are first reset to left, top and
         * uncentred, and only then set from displayMode and textAlignment. updateIcon must run
         * before the EMBED measurement so that the duration width matches the new text.
         */
        protected void update(boolean visible, Settings settings) {
            row.setHidden(!visible);

            if (!visible) {
                return;
            }

            // Reset vertical offset
            row.setOffsetY(0F);

            durationLabel.setColor(settings.durationColor);
            nameLabel.setText(getDisplayName(settings));
            nameLabel.setHidden(!settings.enableEffectName);

            if (settings.useCustomEffectNameColor) {
                nameLabel.setColor(settings.effectNameColor);
            } else {
                nameLabel.setColorRgb(effect.method_5579().comp_349().method_5556());
            }

            updateIcon(settings);

            textRow.setOffset(0F, 0F);
            // The text column is hidden only when both labels are hidden.
            textRow.setHidden(nameLabel.isHidden() && durationLabel.isHidden());

            // Apply text shadow setting
            textRow.setShadow(settings.textShadow);

            // Reset child element alignment and centering
            for (TextSink seq : textRow.getLines()) {
                UiElement el = seq.getElement();
                el.alignLeft();
                el.alignTop();
                el.setCenterX(false);
                el.setCenterY(false);
            }

            row.setCenterX(false);
            row.setCenterY(false);
            row.alignLeft();
            row.alignTop();

            // Configure layout based on display mode and text alignment
            if (settings.displayMode == Settings.DisplayMode.HORIZONTAL) {
                // Horizontal rows centre vertically. Vertical rows centre horizontally only when
                // the text sits above or below the icon.
                row.setCenterY(true);
            } else if (settings.textAlignment == Settings.TextAlignment.BOTTOM ||
                    settings.textAlignment == Settings.TextAlignment.TOP) {
                row.setCenterX(true);
            }

            // Apply alignment settings
            switch (settings.textAlignment) {
                case TOP:
                    row.setDirection(LinearLayout.Direction.UP);
                    break;

                case LEFT:
                    // In vertical mode, left-placed text also right-aligns the whole row so that
                    // the icons line up on the right.
                    if (settings.displayMode == Settings.DisplayMode.VERTICAL) {
                        row.alignRight();
                    }

                    row.setDirection(LinearLayout.Direction.LEFT);

                    for (TextSink seq : textRow.getLines()) {
                        seq.getElement().alignRight();
                    }
                    break;

                case RIGHT:
                // EMBED starts like RIGHT; the block at the end then overrides centring and
                // offsets.
                case EMBED:
                    row.setDirection(LinearLayout.Direction.RIGHT);

                    for (TextSink seq : textRow.getLines()) {
                        seq.getElement().alignLeft();
                    }
                    break;

                case BOTTOM:
                    row.setDirection(LinearLayout.Direction.DOWN);
                    break;
            }

            // Apply vertical offset in vertical display mode
            if (settings.displayMode == Settings.DisplayMode.VERTICAL) {
                // Set after the reset to 0 above, so only vertical rows get the 4-unit downward
                // offset.
                row.setOffsetY(4.0F);
            }

            // Center children according to the text alignment
            switch (settings.textAlignment) {
                case BOTTOM:
                case TOP:
                    for (int i = 0; i < row.getChildCount(); i++) {
                        UiElement child = row.getChild(i);
                        child.setCenterX(true);
                        child.setCenterY(false);
                    }

                    for (TextSink seq : textRow.getLines()) {
                        seq.getElement().setCenterX(true);
                    }
                    break;

                case LEFT:
                case RIGHT:
                case EMBED:
                    for (int i = 0; i < row.getChildCount(); i++) {
                        UiElement child = row.getChild(i);
                        child.setCenterX(false);
                        child.setCenterY(true);
                    }
                    break;
            }

            // Special handling for embedded text
            if (settings.textAlignment == Settings.TextAlignment.EMBED) {
                // Overlays the text on the icon: the column is pulled left by its own width and
                // pushed back by the icon width plus 1. Example: icon 18, name 40, spacing 2 and
                // duration 20 give an offset of 18 − 62 + 1 = −43. The shadow forced on below
                // overrides the textShadow setting applied earlier.
                for (int i = 0; i < row.getChildCount(); i++) {
                    UiElement child = row.getChild(i);
                    child.setCenterX(false);
                    child.setCenterY(false);
                }

                row.setDirection(LinearLayout.Direction.RIGHT);

                float nameWidth = nameLabel.getWidth();
                float textWidth = textRow.getSpacing();
                float durationWidth = durationLabel.getWidth();
                float textHeight = durationLabel.getHeight();
                // The vertical shift is minus a quarter of the icon height minus half the text
                // height; icon 18 and text 9 give −9.
                float embedOffset = icon.getWidth() - (nameWidth + textWidth + durationWidth) + 1.0F;

                // Shift the text back so that it overlaps the icon
                textRow.setOffsetX(embedOffset);
                // Vertically align the text to the icon
                textRow.setOffsetY(-icon.getHeight() / 4.0F - textHeight / 2.0F);
                // Enable shadow
                textRow.setShadow(true);
            }
        }
    }

    @Override
    public void onLoad() {
        // Creates the layout tree before anything else touches rootLayout; applyLayoutSettings,
        // called from relayout, later replaces the gap of 8 set below to match the display mode.
        rootLayout = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
        container = new DelegatingWidget(rootLayout);

        rootLayout.alignLeft();
        rootLayout.alignTop();
        rootLayout.setSpacing(4);
        rootLayout.setPaddingX(4);
        rootLayout.setPaddingY(4);
        rootLayout.setGap(8);

        relayout();
        // Leaves a rebuild pending, so the first END tick fills the entries from the live player.
        needsRefresh = false;
    }

    // Replaces trackedEffects with defaultEffects when asked, or when there is no player, and
    // otherwise with the player's method_6026 effects; it then rebuilds every entry and the
    // layout.
    void reloadEffects(boolean useFallback) {
        trackedEffects.clear();

        if (useFallback || minecraft.field_1724 == null) {
            trackedEffects.addAll(defaultEffects);
        } else {
            trackedEffects.addAll(minecraft.field_1724.method_6026());
        }

        rebuildEntries();
    }

    // Only updates icon blink, loss sound and duration text; name, colours and alignment wait for
    // updateEntries.
    private void refreshEntries() {
        entries.forEach(entry -> entry.updateIcon(settings));
    }

    private void rebuildEntries() {
        entries.clear();

        // trackedEffects is a HashSet, so the row order follows its iteration order and not the
        // order the effects were added in.
        for (net.minecraft.class_1293 effect : trackedEffects) {
            entries.add(new EffectEntry(effect));
        }
        relayout();
    }

    // Rows are detached and re-added from entries, then restyled, so the tree always matches the
    // current entry list.
    private void relayout() {
        rootLayout.clearChildren();

        for (EffectEntry entry : entries) {
            rootLayout.addChild(entry.getRow());
        }

        updateEntries();
        applyLayoutSettings();
    }

    @SettingsRoot(root = true)
    public static class Settings extends ModuleConfig2 {
        // General settings
        @SettingOrder(value = 10)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Setting(key = "displayMode", translationKey = "feather.commonterm.displaymode", defaultValue = "vertical",
                order = @SettingOrder(value = 11))
        public DisplayMode displayMode;

        @Setting(key = "textAlignment", translationKey = "feather.commonterm.textalignment", defaultValue = "right",
                order = @SettingOrder(value = 12))
        public TextAlignment textAlignment;

        @Setting(key = "durationShorthand", translationKey = "feather.modules.potioneffects.durationShorthand",
                defaultValue = "false", order = @SettingOrder(value = 13))
        public boolean durationShorthand;

        /**
         * Counted in seconds and converted to ticks (× 20) in updateIcon.
         */
        @Setting(key = "durationBlinkSeconds", translationKey = "feather.modules.potioneffects.durationBlinkSeconds",
                defaultValue = "10", order = @SettingOrder(value = 14))
        @Range(min = 1, max = 60)
        public int durationBlinkSeconds;

        @Setting(key = "effectLossSound", translationKey = "feather.modules.potioneffects.effectLossSound",
                defaultValue = "false", order = @SettingOrder(value = 15))
        public boolean effectLossSound;

        @Setting(key = "effectLossSoundVolume", translationKey = "feather.modules.potioneffects.effectLossSoundVolume",
                defaultValue = "50", dependsOn = @Dependency(key = "effectLossSound"), order = @SettingOrder(value = 16))
        @Range(min = 1)
        public int effectLossSoundVolume;

        // Color settings
        @SettingOrder(value = 20)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        @Setting(key = "durationColor", translationKey = "feather.modules.potioneffects.durationColor",
                order = @SettingOrder(value = 21))
        public ColorSetting durationColor;

        @Setting(key = "useCustomEffectNameColor", translationKey = "feather.commonterm.dynamiccolor",
                defaultValue = "true", order = @SettingOrder(value = 22))
        public boolean useCustomEffectNameColor;

        @Setting(key = "effectNameColor", translationKey = "feather.modules.potioneffects.effectNameColor",
                order = @SettingOrder(value = 23), dependsOn = @Dependency(key = "useCustomEffectNameColor"))
        public ColorSetting effectNameColor;

        // Visibility settings
        @SettingOrder(value = 30)
        public ModInfo showTitle = new ModInfo("feather.titles.show");

        @Setting(key = "enableEffectName", translationKey = "feather.modules.potioneffects.enableEffectName",
                defaultValue = "true", order = @SettingOrder(value = 31))
        public boolean enableEffectName;

        @Setting(key = "showAmplifier", translationKey = "feather.modules.potioneffects.showAmplifier",
                defaultValue = "true", dependsOn = @Dependency(key = "enableEffectName"), order = @SettingOrder(value = 32))
        public boolean showAmplifier;

        @Setting(key = "enableIconBlink", translationKey = "feather.modules.potioneffects.enableIconBlink",
                defaultValue = "true", order = @SettingOrder(value = 33))
        public boolean enableIconBlink;

        @Setting(key = "hideInventoryStatus", translationKey = "feather.modules.potioneffects.hideInventoryStatus",
                defaultValue = "true", order = @SettingOrder(value = 34))
        public boolean hideInventoryStatus;

        @Setting(key = "hideVanillaEffects", translationKey = "feather.modules.potioneffects.hideVanillaEffects",
                defaultValue = "true", order = @SettingOrder(value = 35))
        public boolean hideVanillaEffects;

        // HUD settings
        @Section(order = @SettingOrder(value = 40))
        @HudPlacement(anchor = HudAnchor.CENTER_LEFT, offset = 17.5, translationKey = "feather.modules.potioneffects.hud")
        public HudStyleSettings hudElement;

        // Text formatting settings
        @Setting(key = "textShadow", translationKey = "feather.commonterm.textshadow",
                defaultValue = "false", order = @SettingOrder(value = 50))
        public boolean textShadow;



        /**
         * Where the text sits relative to the icon; EntryEntry.update maps each value to a row
         * direction and centring, and EMBED overlays the text on the icon.
         */
        public enum TextAlignment {
            @EnumOption(key = "bottom", translationKey = "feather.commonterm.bottom")
            BOTTOM,
            @EnumOption(key = "left", translationKey = "feather.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "feather.commonterm.right")
            RIGHT,
            @EnumOption(key = "top", translationKey = "feather.commonterm.top")
            TOP,
            @EnumOption(key = "embed", translationKey = "feather.commonterm.embed")
            EMBED
        }

        /**
         * HORIZONTAL lays rows out to the right and VERTICAL downward, see applyLayoutSettings.
         */
        public enum DisplayMode {
            @EnumOption(key = "horizontal", translationKey = "feather.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "feather.commonterm.vertical")
            VERTICAL
        }
    }
}
