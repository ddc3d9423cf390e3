/*
 * Builds a HUD panel that shows the real clock time with an optional date line, plus a day count
 * and clock reading derived from the game's day-time counter. onLoad stacks two text panels inside
 * timeLayout and wraps that layout in layout5, which TimeElement hands to the HUD. updateText
 * fills the panels and updateLayout arranges them from the orientation and alignment settings.
 * updateText runs on every END tick while the module is visible, and both methods rerun from
 * update2 once isLoaded() is true. WorldTime adapts the game counter to TemporalAccessor so
 * ordinary DateTimeFormatter patterns can print it.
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
import net.minecraft.class_310;

@Singleton
@ModuleDefinition(
        type = ModuleType.TIME,
        metadata = @ModDescriptor(
                name = "feather.modulename.time",
                icon = "https://assets.modcdn.example/game/mods/time.svg",
                description = "feather.moduledescription.time",
                category = ModMetadata2.ModCategory.HUD
        )
)
@HudModule(
        element = @HudElementEntry(
                type = TimeModule.TimeElement.class
        )
)
public class TimeModule extends HudModule2<TimeModule.TimeSettings> {

    /**
     * Pattern hh pads the hour to two digits on a 12-hour clock and a appends the default locale's
     * AM/PM marker, so 13:05 prints as 01:05 plus the marker; the HH pattern below prints 13:05.
     */
    private static final DateTimeFormatter TIME_12H_FORMAT = DateTimeFormatter.ofPattern("hh:mm a");
    private static final DateTimeFormatter TIME_24H_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * The date patterns are used only when showTime is on and dateFormat is SHORT or LONG; their
     * output goes on its own line above the time.
     */
    private static final DateTimeFormatter LONG_DATE_FORMAT = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter SHORT_DATE_FORMAT = DateTimeFormatter.ofPattern("MMM-dd-yy");

    /**
     * These two formatters are applied to WorldTime.INSTANCE rather than to a real date: D reads
     * ChronoField.DAY_OF_YEAR and HH:mm reads HOUR_OF_DAY and MINUTE_OF_HOUR, which are exactly
     * the three fields WorldTime supplies.
     */
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("'Day' D");
    private static final DateTimeFormatter DAY_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Wrapper around timeLayout that TimeElement.getWidget returns; it is assigned only in onLoad,
     * so getWidget returns null until then.
     */
    DelegatingWidget layout5;
    /**
     * Root layout holding timeText and then worldTimeText in that child order; updateLayout later
     * switches its direction, spacing and cross padding by orientation.
     */
    private final LayoutContainer timeLayout = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
    private final WrappedTextPanel timeText = new WrappedTextPanel("");
    private final WrappedTextPanel worldTimeText = new WrappedTextPanel("");

    public class TimeElement extends WidgetHudElement {

        @Override
        public void beforeRender(RenderLayer layer) {
        }

        @Override
        public HudStyleSettings getStyleSettings() {
            return TimeModule.this.config.layoutSettings;
        }

        @Override
        public LayoutWidget getWidget() {
            return TimeModule.this.layout5;
        }

    }

    @Override
    public void onLoad() {
        // Assigning layout5 here is what makes getWidget non-null; the paddings below are starting
        // values, and updateLayout later overwrites the cross padding with 4 or 8.
        this.layout5 = new DelegatingWidget(timeLayout);

        this.timeLayout.setAnchorLeft();
        this.timeLayout.setAnchorTop();
        this.timeLayout.setEndPadding((int) 4);
        this.timeLayout.setStartPadding((int) 4);
        this.timeLayout.setCrossPadding((int) 8);

        // The adding order fixes the child indices: timeText is child 0 and worldTimeText is child
        // 1, which is the order the root layout walks when it arranges them.
        this.timeLayout.addChild(this.timeText);
        this.timeText.setSpacing(4);

        this.timeLayout.addChild(this.worldTimeText);
        this.worldTimeText.setSpacing((int) (2));

        this.updateText();
        this.updateLayout();
    }

    @Override
    public void update2() {
        super.update2();

        // While isLoaded() is false only the superclass update runs, and the text and layout
        // refresh is skipped.
        if (!this.isLoaded()) {
            return;
        }

        this.updateText();
        this.updateLayout();
    }

    /**
     * Rebuilds both text panels from config and the clock on every call. timeText gets an optional
     * date line, a newline and then the time, and it is set empty when showTime is off.
     * worldTimeText gets the WorldTime rendering chosen by worldFormat, and it is set empty when
     * showWorldTime is off. Colors and the textShadow flag are reapplied on each call, so changes
     * to them show up at the next tick even though layout is not recomputed then.
     */
    public void updateText() {

        final StringBuilder timeBuilder = new StringBuilder();

        if (this.config.showTime) {

            // A single now() snapshot feeds both the date and the time, so the two lines cannot
            // disagree across a midnight boundary.
            final LocalDateTime time = LocalDateTime.now();

            switch (this.config.dateFormat) {
                case SHORT:
                    timeBuilder
                            .append(SHORT_DATE_FORMAT.format(time))
                            .append("\n");
                    break;
                case LONG:
                    timeBuilder
                            .append(LONG_DATE_FORMAT.format(time))
                            .append("\n");
                    break;
                // NONE lands here and leaves only the time line, with no leading newline.
                default:
                    break;
            }
            // Any timeFormat other than HOUR_12, including null, falls back to the 24-hour
            // pattern.
            timeBuilder.append(time.format(this.config.timeFormat == TimeSettings.TimeFormat.HOUR_12 ? TIME_12H_FORMAT : TIME_24H_FORMAT));

        }

        timeText.setText(timeBuilder.toString());

        final StringBuilder worldTimeBuilder = new StringBuilder();

        if (this.config.showWorldTime) {

            // Worked example with a day-time counter of 50000: the day is 50000/24000 = 2, the
            // hour is (50000/1200)%20 = 1 and the minute is (50000/20)%60 = 40. DAY therefore
            // prints Day 2, DAY_TIME prints 01:40 and BOTH prints Day 2 01:40.
            switch (config.worldFormat) {
                case DAY:
                    worldTimeBuilder
                            .append(DAY_FORMAT.format(WorldTime.INSTANCE));
                    break;
                case DAY_TIME:
                    worldTimeBuilder
                            .append(DAY_TIME_FORMAT.format(WorldTime.INSTANCE));
                    break;
                case BOTH:
                    worldTimeBuilder
                            .append(DAY_FORMAT.format(WorldTime.INSTANCE))
                            .append(" ")
                            .append(DAY_TIME_FORMAT.format(WorldTime.INSTANCE));
                    break;
                default:
                    break;
            }

        }

        worldTimeText.setText(worldTimeBuilder.toString());

        // Color and the textShadow value passed to setHovered are applied to both panels on every
        // call, whichever parts are shown, including timeColor when showTime is off.
        timeText.setStyle(config.timeColor);
        worldTimeText.setStyle(config.worldTimeColor);

        timeText.setHovered(config.textShadow);
        worldTimeText.setHovered(config.textShadow);

    }

    /**
     * Arranges the panels from the alignment and orientation settings. Every anchor is first reset
     * to the left so that switching from RIGHT back to LEFT takes effect; right alignment then
     * re-anchors the text panels' children to the right and reverses timeText's direction.
     * VERTICAL stacks the panels downward with spacing 4 and margins (4, 0). HORIZONTAL lays them
     * in a row with spacing 8, reverses the row for right alignment and centers the panels
     * vertically.
     */
    protected void updateLayout() {

        for (int i = 0; i < this.timeLayout.getChildCount(); i++) {
            this.timeLayout.getChild(i).setAnchorLeft();
        }

        for (int i = 0; i < this.timeText.getChildCount(); i++) {
            this.timeText.getChild(i).setAnchorLeft();
        }

        for (int i = 0; i < this.worldTimeText.getChildCount(); i++) {
            this.worldTimeText.getChild(i).setAnchorLeft();
        }

        // The alignment setting is typed with the coordinates module's Alignment enum, so the
        // comparison uses that enum's RIGHT; any other value, including null, is treated as left.
        final boolean isRight = config.alignment == CoordinatesModule.CoordinatesSettings.Alignment.RIGHT;

        this.timeText.setDirection(isRight ? LinearLayout.Direction.LEFT : LinearLayout.Direction.RIGHT);

        if (isRight) {
            for (int i = 0; i < this.timeText.getChildCount(); i++) {
                this.timeText.getChild(i).setAnchorRight();
            }

            for (int i = 0; i < this.worldTimeText.getChildCount(); i++) {
                this.worldTimeText.getChild(i).setAnchorRight();
            }
        }

        // Only VERTICAL and HORIZONTAL have cases; any other orientation leaves the root layout
        // with the direction and spacing it already had.
        switch (config.orientation) {
            case VERTICAL: {

                this.timeLayout.setDirection(LinearLayout.Direction.DOWN);
                this.timeLayout.setSpacing(4);
                this.timeLayout.setCrossPadding((int) 4);

                for (int i = 0; i < this.timeLayout.getChildCount(); i++) {
                    final UiElement element = this.timeLayout.getChild(i);
                    element.setVerticallyCentered(false);
                    element.setMargins(4, 0);

                    if (isRight) {
                        element.setAnchorRight();
                    }
                }

            }
            break;

            case HORIZONTAL: {

                this.timeLayout.setDirection(isRight ? LinearLayout.Direction.LEFT : LinearLayout.Direction.RIGHT);
                this.timeLayout.setSpacing(8);
                this.timeLayout.setCrossPadding((int) 8);

                for (int i = 0; i < this.timeLayout.getChildCount(); i++) {
                    final UiElement element = this.timeLayout.getChild(i);
                    element.setVerticallyCentered(true);
                    element.setMargins(0, 0);
                }

            }
            break;

        }

        // worldTimeText's spacing and direction are reapplied on every call, independent of
        // orientation and alignment.
        this.worldTimeText.setSpacing((int) 2);
        this.worldTimeText.setDirection(LinearLayout.Direction.DOWN);

    }

    @Override
    public void registerListeners() {
        // Refreshes only the text on each END tick while the module is visible; updateLayout is
        // called only from onLoad and update2.
        TickEvents.tickListeners.register((TickEvents.TickListener) tickPhase -> {
            if (tickPhase != TickEvents.TickPhase.END) {
                return;
            }

            if (!isVisible()) {
                return;
            }

            updateText();
        });
    }

    public static class TimeSettings extends ModuleConfig {

        @SettingOrder(
                order = 0
        )
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * Typed with the coordinates module's enums rather than the Orientation and Alignment
         * enums declared below, and updateLayout compares against those coordinates types.
         */
        @Setting(
                key = "orientation",
                name = "feather.commonterm.orientation",
                defaultValue = "vertical",
                order = @SettingOrder(
                        order = 2
                )
        )
        public CoordinatesModule.CoordinatesSettings.Orientation orientation;

        @Setting(
                key = "alignment",
                name = "feather.commonterm.alignment",
                defaultValue = "left",
                order = @SettingOrder(
                        order = 2
                )
        )
        public CoordinatesModule.CoordinatesSettings.Alignment alignment;

        @SettingOrder(
                order = 10
        )
        public ModInfo timeTitle = new ModInfo("feather.titles.time");

        /**
         * With showTime off, timeFormat and dateFormat are not read and timeText is set to an
         * empty string, while timeColor is still applied.
         */
        @Setting(
                key = "showTime",
                name = "feather.modules.time.showTime",
                defaultValue = "true",
                order = @SettingOrder(
                        order = 11
                )
        )
        public boolean showTime;

        @Setting(
                key = "timeFormat",
                name = "feather.modules.time.timeFormat",
                defaultValue = "12",
                order = @SettingOrder(
                        order = 12
                ),
                dependency = @DependsOn(
                        key = "showTime"
                )
        )
        public TimeFormat timeFormat;

        @Setting(
                key = "dateFormat",
                name = "feather.modules.time.dateFormat",
                defaultValue = "none",
                order = @SettingOrder(
                        order = 13
                ),
                dependency = @DependsOn(
                        key = "showTime"
                )
        )
        public DateFormat dateFormat;

        @Setting(
                key = "timeColor",
                name = "feather.modules.time.timeColor",
                defaultValue = "false/255/255/255",
                order = @SettingOrder(
                        order = 14
                ),
                dependency = @DependsOn(
                        key = "showTime"
                )
        )
        public ColorSetting timeColor;

        @Setting(
                key = "showWorldTime",
                name = "feather.modules.time.showWorldTime",
                defaultValue = "true",
                order = @SettingOrder(
                        order = 15
                )
        )
        public boolean showWorldTime;

        @Setting(
                key = "worldFormat",
                name = "feather.modules.time.worldFormat",
                defaultValue = "both",
                order = @SettingOrder(
                        order = 16
                ),
                dependency = @DependsOn(
                        key = "showWorldTime"
                )
        )
        public WorldTimeFormat worldFormat;

        @Setting(
                key = "worldTimeColor",
                name = "feather.modules.time.worldTimeColor",
                defaultValue = "false/255/255/255",
                order = @SettingOrder(
                        order = 17
                ),
                dependency = @DependsOn(
                        key = "showWorldTime"
                )
        )
        public ColorSetting worldTimeColor;

        @Setting(
                key = "textShadow",
                name = "feather.commonterm.textshadow",
                defaultValue = "false",
                order = @SettingOrder(
                        order = 18
                )
        )
        public boolean textShadow;

        @LayoutSetting(
                order = @SettingOrder(
                        order = 50
                )
        )
        @HudDefaults(
                x = 1,
                y = 28
        )
        public HudStyleSettings layoutSettings;

        public enum WorldTimeFormat {

            @EnumOption(
                    key = "day",
                    name = "feather.modules.time.WorldTimeFormat.day"
            )
            DAY,

            @EnumOption(
                    key = "daytime",
                    name = "feather.modules.time.WorldTimeFormat.daytime"
            )
            DAY_TIME,

            @EnumOption(
                    key = "both",
                    name = "feather.commonterm.both"
            )
            BOTH

        }

        public enum TimeFormat {

            @EnumOption(
                    key = "24",
                    name = "feather.modules.time.TimeFormat.24"
            )
            HOUR_24,

            @EnumOption(
                    key = "12",
                    name = "feather.modules.time.TimeFormat.12"
            )
            HOUR_12

        }

        public enum DateFormat {

            @EnumOption(
                    key = "short",
                    name = "feather.commonterm.short"
            )
            SHORT,

            @EnumOption(
                    key = "long",
                    name = "feather.commonterm.long"
            )
            LONG,

            @EnumOption(
                    key = "none",
                    name = "feather.commonterm.none"
            )
            NONE

        }

        public enum Orientation {
            @EnumOption(
                    key = "horizontal",
                    name = "feather.commonterm.horizontal"
            )
            HORIZONTAL,

            @EnumOption(
                    key = "vertical",
                    name = "feather.commonterm.vertical"
            )
            VERTICAL

        }

        public enum Alignment {
            @EnumOption(
                    key = "left",
                    name = "feather.commonterm.left"
            )
            LEFT,

            @EnumOption(
                    key = "right",
                    name = "feather.commonterm.right"
            )
            RIGHT

        }

    }

    /**
     * Adapts the game's day-time counter to TemporalAccessor so that DateTimeFormatter can print
     * it. It holds no state of its own: each field read fetches the counter again, so the single
     * INSTANCE serves every call.
     */
    public static class WorldTime implements TemporalAccessor {

        /**
         * Each supplier divides the same counter. With 30000: DAY_OF_YEAR = 30000/24000 = 1,
         * HOUR_OF_DAY = (30000/1200)%20 = 5 and MINUTE_OF_HOUR = (30000/20)%60 = 0. Hours
         * therefore run from 0 to 19 and minutes from 0 to 59. Because each field calls getDayTime
         * separately, the fields of one formatted string come from separate reads.
         */
        private static final Map<TemporalField, Supplier<Long>> GETTERS = new HashMap<TemporalField, Supplier<Long>>() {
            {
                this.put(ChronoField.DAY_OF_YEAR, (() -> (WorldTime.getDayTime() / 24000L)));
                this.put(ChronoField.HOUR_OF_DAY, (() -> ((WorldTime.getDayTime() / 1200L) % 20L)));
                this.put(ChronoField.MINUTE_OF_HOUR, (() -> ((WorldTime.getDayTime() / 20L) % 60L)));
            }
        };

        public static WorldTime INSTANCE = new WorldTime();

        /**
         * A field is supported exactly when it has an entry in GETTERS.
         */
        @Override
        public boolean isSupported(final TemporalField field) {
            return GETTERS.containsKey(field);
        }

        @Override
        public long getLong(final TemporalField field) {
            return GETTERS.get(field).get();
        }

        private static long getWorldTime() {
            final class_310 client = class_310.method_1551();

            if (client.field_1724 == null) {
                return 120000L;
            }

            return client.field_1724.field_6002.method_8510();
        }

        /**
         * When method_1551().field_1724 is null, this returns the fixed value 12000 instead of
         * reading method_8532(); by the GETTERS arithmetic that gives day 0, hour 10, minute 0.
         */
        private static long getDayTime() {
            final class_310 client = class_310.method_1551();

            if (client.field_1724 == null) {
                return 12000L;
            }

            return client.field_1724.field_6002.method_8532();
        }

    }

}
