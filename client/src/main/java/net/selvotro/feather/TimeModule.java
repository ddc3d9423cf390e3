/*
 * Shows the system clock and date next to the in-game world time as a HUD element made of two text
 * widgets in one flow layout. onClose builds the widget tree, updateText fills the texts from
 * config, and layoutElements applies alignment and orientation. A tick listener calls updateText
 * at the end of each tick while the module is enabled. The revision counter goes up when the text,
 * the font generation or the layout changes, and HudElement.getVersion hands it to the cached
 * overlay.
 */
package net.selvotro.feather;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.TIME,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.time",
                iconUrl = "https://assets.example/assets/game/mods/time.svg",
                description = "wish.moduledescription.time",
                sides = Module.Category.HUD
        )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = TimeModule.HudElement.class))
public class TimeModule extends HudModule2<TimeModule.Settings> {

    /**
     * Built once and shared, since DateTimeFormatter is immutable. The 12-hour pattern adds an
     * AM/PM marker, and the 24-hour one pads hours to two digits.
     */
    private static final DateTimeFormatter time12Formatter = DateTimeFormatter.ofPattern("hh:mm a");
    private static final DateTimeFormatter time24Formatter = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter longDateFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter shortDateFormatter = DateTimeFormatter.ofPattern("MMM-dd-yy");
    /**
     * The quoted Day is literal text and D prints the day-of-year field that WorldTime computes
     * from the tick count, so 30000 ticks prints Day 1.
     */
    private static final DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("'Day' D");
    private static final DateTimeFormatter worldTimeFormatter = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Its count is compared with lastGeneration, so a font change alone also raises revision.
     */
    private final FontGenerationTracker generationSource;

    long revision;
    WrappedElement rootElement;

    private final ThicknessFlowLayout rootLayout = new ThicknessFlowLayout(new TexturelessBackground(), 0, FlowLayout.FlowDirection.DOWN);
    private final MultiLineText leftText = new MultiLineText("");
    private final MultiLineText rightText = new MultiLineText("");
    /**
     * These stay null until the first updateText, so the first call always counts as a change.
     */
    @Nullable
    private String lastSystemText;
    @Nullable
    private String lastWorldText;
    private int lastGeneration;

    @Inject
    TimeModule(FontGenerationTracker fontGeneration) {
        this.generationSource = fontGeneration;
    }

    /**
     * Reads the outer module's config, revision and rootElement directly, so getMainWidget returns
     * null until onClose has created rootElement.
     */
    public class HudElement extends CachedOverlayWidget {

        @Override
        public void drawLayer(OverlayType layer) {}

        @Override
        public BackgroundConfig getStats() {
            return config.size;
        }

        @Override
        protected long getVersion() {
            return revision;
        }

        @Override
        public ResizablePanel getMainWidget() {
            return rootElement;
        }
    }

    @Override
    public void onClose() {
        // Wraps the first element around rootLayout, sets its margins, then adds the left text
        // before the right text.
        this.rootElement = new WrappedElement(getFirstElement(), rootLayout);
        rootLayout.alignLeft();
        rootLayout.alignTop();
        rootLayout.setTail(4);
        rootLayout.setHeader(4);
        rootLayout.setPadding(8);
        rootLayout.addChild(leftText);
        leftText.setSpacing(4);
        rootLayout.addChild(rightText);
        rightText.setSpacing(2);
        // layoutElements walks the text widgets' children, so the text is filled in first.
        updateText();
        layoutElements();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Until isRenderInitialized reports true, only the base reload runs; the texts and layout
        // are refreshed once it does.
        if (!isRenderInitialized()) return;
        updateText();
        layoutElements();
    }

    public void updateText() {
        // Build left text (system time + date) - use StringBuilder
        StringBuilder systemText = new StringBuilder();
        // With showTime off, systemString stays empty and the left widget shows nothing.
        if (config.showTime) {
            // now is read once, so the date and the time come from the same instant. A chosen date
            // ends with a newline, which puts the time on a second line.
            LocalDateTime now = LocalDateTime.now();

            // Date first
            switch (config.dateFormat) {
                case SHORT:
                    systemText.append(shortDateFormatter.format(now)).append("\n");
                    break;
                case LONG:
                    systemText.append(longDateFormatter.format(now)).append("\n");
                    break;
                case NONE:
                    break;
            }

            // Time (appended to date line)
            DateTimeFormatter formatter = config.timeFormat == Settings.TimeFormat.HOUR_12 ? time12Formatter : time24Formatter;
            systemText.append(now.format(formatter));
        }

        // Build right text (world time) - use StringBuilder
        StringBuilder worldText = new StringBuilder();
        // With showWorldTime off, worldString stays empty. With BOTH it is the day, then a space,
        // then the time, so 12000 ticks prints Day 0 10:00.
        if (config.showWorldTime) {
            switch (config.worldFormat) {
                case DAY:
                    worldText.append(dayFormatter.format(WorldTime.INSTANCE));
                    break;
                case DAY_TIME:
                    worldText.append(worldTimeFormatter.format(WorldTime.INSTANCE));
                    break;
                case BOTH:
                    worldText.append(dayFormatter.format(WorldTime.INSTANCE)).append(" ").append(worldTimeFormatter.format(WorldTime.INSTANCE));
                    break;
            }
        }

        // Convert StringBuilder to String for comparison
        String systemString = systemText.toString();
        String worldString = worldText.toString();
        // Read on every call, so a font change forces a new revision even when the text is
        // unchanged.
        int generation = this.generationSource.getCount();

        // revision rises only on a real change, so running this every tick does not mark the
        // overlay stale every tick. Text and styling are still reapplied on every call.
        if (!systemString.equals(lastSystemText) || !worldString.equals(lastWorldText) || generation != lastGeneration) {
            this.revision++;
            lastSystemText = systemString;
            lastWorldText = worldString;
            lastGeneration = generation;
        }

        // Update text widgets
        leftText.setText(TextSequence.of(systemString));
        rightText.setText(TextSequence.of(worldString));
        // Colour and shadow changes do not move revision here; the layoutElements call in onReload
        // raises it.
        leftText.setColor(config.timeColor);
        rightText.setColor(config.worldTimeColor);
        leftText.setShadow(config.textShadow);
        rightText.setShadow(config.textShadow);
    }

    protected void layoutElements() {
        // Always increments revision, because alignment or orientation may have changed.
        revision++;
        // Reset every child to left alignment before the configured alignment is applied.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            Widget child = rootLayout.getChild(i);
            child.alignLeft();
        }

        // The lines inside both texts are reset as well, so switching from right back to left
        // alignment leaves no right-aligned line behind.
        for (int i = 0; i < leftText.getChildCount(); i++) {
            Widget child = leftText.getChild(i);
            child.alignLeft();
        }
        for (int i = 0; i < rightText.getChildCount(); i++) {
            Widget child = rightText.getChild(i);
            child.alignLeft();
        }
        // For right alignment the left text flows LEFT instead of RIGHT, and every line in both
        // texts is aligned right.
        boolean alignRight = config.alignment == Settings.Alignment2.RIGHT;
        leftText.setFlowDirection(alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT);
        if (alignRight) {
            for (int i = 0; i < leftText.getChildCount(); i++) {
                Widget child = leftText.getChild(i);
                child.alignRight();
            }
            for (int i = 0; i < rightText.getChildCount(); i++) {
                Widget child = rightText.getChild(i);
                child.alignRight();
            }
        }

        // Handle orientation
        switch (config.orientation) {
            // Vertical stacks the texts downward with 4-unit spacing and padding and a 4-unit
            // horizontal offset on each child. Children are aligned right again here because the
            // reset above set them left.
            case VERTICAL:
                rootLayout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                rootLayout.setSpacing(4);
                rootLayout.setPadding(4);
                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    Widget child = rootLayout.getChild(i);
                    child.setCenterY(false);
                    child.setOffset(4.0F, 0.0F);
                    if (alignRight) child.alignRight();
                }
                break;
            // Horizontal flows LEFT when right-aligned and RIGHT otherwise, with 8-unit spacing
            // and padding, centred children and cleared offsets. The root children keep the left
            // alignment from the reset.
            case HORIZONTAL:
                rootLayout.setFlowDirection(alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT);
                rootLayout.setSpacing(8);
                rootLayout.setPadding(8);
                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    Widget child = rootLayout.getChild(i);
                    child.setCenterY(true);
                    child.setOffset(0.0F, 0.0F);
                }
                break;
        }
        // The right text always stacks its lines downward with 2-unit spacing, whatever the
        // alignment or orientation.
        rightText.setSpacing(2);
        rightText.setFlowDirection(FlowLayout.FlowDirection.DOWN);
    }

    @Override
    public void initialize() {
        // Each call registers another listener. It acts only in the END phase and only while the
        // module is enabled, and it runs updateText inside the first element's batchUpdate.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END) return;
            if (!isEnabled3()) return;
            ((HudWidget) getFirstElement()).batchUpdate(this::updateText);
        });
    }

    /**
     * A small TemporalAccessor over the world tick count that supports only day of year, hour of
     * day and minute of hour, so the standard formatters can print world time.
     */
    public static class WorldTime implements TemporalAccessor {

        private static final Map<TemporalField, Supplier<Long>> suppliers = new HashMap<>();

        static {
            // Each field is computed again from the tick count on every read. For 30000 ticks the
            // day is 30000/24000 = 1, the hour is 30000/1200 = 25 mod 20 = 5, and the minute is
            // 30000/20 = 1500 mod 60 = 0, giving Day 1 05:00.
            suppliers.put(ChronoField.DAY_OF_YEAR, () -> getWorldTicks() / 24000);
            suppliers.put(ChronoField.HOUR_OF_DAY, () -> getWorldTicks() / 1200 % 20);
            suppliers.put(ChronoField.MINUTE_OF_HOUR, () -> getWorldTicks() / 20 % 60);
        }

        public static WorldTime INSTANCE = new WorldTime();

        @Override
        public boolean isSupported(TemporalField field) {
            return suppliers.containsKey(field);
        }

        /**
         * Looks the field up directly, so only the three registered fields can be read.
         */
        @Override
        public long getLong(TemporalField field) {
            return suppliers.get(field).get();
        }

        /**
         * When field_1724 is null it returns 12000. Otherwise it returns method_8532 of
         * field_6002, clamped so it is never negative.
         */
        private static long getWorldTicks() {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.field_1724 == null) return 12000L;
            return Math.max(minecraft.field_1724.field_6002.method_8532(), 0L);
        }
    }

    /**
     * Fields with dependsOn hang under a toggle: timeFormat, dateFormat and timeColor under
     * showTime, and worldFormat and worldTimeColor under showWorldTime.
     */
    public static class Settings extends ModuleConfig {

        public enum TimeFormat {
            @EnumOption(key = "24", translationKey ="wish.modules.time.TimeFormat.24") HOUR_24,
            @EnumOption(key = "12", translationKey ="wish.modules.time.TimeFormat.12") HOUR_12;
        }

        public enum DateFormat {
            @EnumOption(key = "short", translationKey ="wish.commonterm.short") SHORT,
            @EnumOption(key = "long", translationKey ="wish.commonterm.long") LONG,
            @EnumOption(key = "none", translationKey ="wish.commonterm.none") NONE;
        }

        public enum WorldTimeFormat {
            @EnumOption(key = "day", translationKey ="wish.modules.time.WorldTimeFormat.day") DAY,
            @EnumOption(key = "daytime", translationKey ="wish.modules.time.WorldTimeFormat.daytime") DAY_TIME,
            @EnumOption(key = "both", translationKey ="wish.commonterm.both") BOTH;
        }

        public enum Orientation {
            @EnumOption(key = "horizontal", translationKey ="wish.commonterm.horizontal") HORIZONTAL,
            @EnumOption(key = "vertical", translationKey ="wish.commonterm.vertical") VERTICAL;
        }

        public enum Alignment2 {
            @EnumOption(key = "left", translationKey ="wish.commonterm.left") LEFT,
            @EnumOption(key = "right", translationKey ="wish.commonterm.right") RIGHT;
        }

        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "orientation", translationKey ="wish.commonterm.orientation", defaultValue = "vertical", order = @Order(value = 2))
        public CoordinatesModule.CoordinatesConfig.Orientation orientation;

        @SettingInfo(key = "alignment", translationKey ="wish.commonterm.alignment", defaultValue = "left", order = @Order(value = 2))
        public Alignment2 alignment;

        @Order(value = 10)
        public ModDescriptor timeTitle = new ModDescriptor("wish.titles.time");

        @SettingInfo(key = "showTime", translationKey ="wish.modules.time.showTime", defaultValue = "true", order = @Order(value = 11))
        public boolean showTime;

        @SettingInfo(key = "timeFormat", translationKey ="wish.modules.time.timeFormat", defaultValue = "12", order = @Order(value = 12), dependsOn = @Dependency(key = "showTime"))
        public TimeFormat timeFormat;

        @SettingInfo(key = "dateFormat", translationKey ="wish.modules.time.dateFormat", defaultValue = "none", order = @Order(value = 13), dependsOn = @Dependency(key = "showTime"))
        public DateFormat dateFormat;

        @SettingInfo(key = "timeColor", translationKey ="wish.modules.time.timeColor", defaultValue = "false/255/255/255", order = @Order(value = 14), dependsOn = @Dependency(key = "showTime"))
        public ColorSetting timeColor;

        @SettingInfo(key = "showWorldTime", translationKey ="wish.modules.time.showWorldTime", defaultValue = "true", order = @Order(value = 15))
        public boolean showWorldTime;

        @SettingInfo(key = "worldFormat", translationKey ="wish.modules.time.worldFormat", defaultValue = "both", order = @Order(value = 16), dependsOn = @Dependency(key = "showWorldTime"))
        public WorldTimeFormat worldFormat;

        @SettingInfo(key = "worldTimeColor", translationKey ="wish.modules.time.worldTimeColor", defaultValue = "false/255/255/255", order = @Order(value = 17), dependsOn = @Dependency(key = "showWorldTime"))
        public ColorSetting worldTimeColor;

        @SettingInfo(key = "textShadow", translationKey ="wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 18))
        public boolean textShadow;

        @ConfigOption(order = @Order(value = 50))
        @HudPosition(order = @Order(value = 50))
        @Range(min = 1, max = 28)
        public BackgroundConfig size;

    }

}
