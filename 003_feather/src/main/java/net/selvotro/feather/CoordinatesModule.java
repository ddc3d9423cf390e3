/*
 * Shows a HUD panel with the player's position, block and chunk coordinates, facing direction,
 * biome and a chunk counter, and copies the position to the clipboard on a keybind. On each tick
 * phase other than START, updateFromPlayer copies values from client.field_1724 into fields.
 * refreshRows then has every CoordinateRow pull its text from those fields, or from its mock
 * provider when client.field_1724 is null. Rows in the three RowGroups are laid out either as one
 * parenthesised line or as a stack, while the remaining rows sit directly in extrasPanel.
 * layoutElements must run after refreshRows, since group separators depend on each row's visible
 * flag. LayoutScreen and the tick listener share wasLayoutOpen and layoutClosing to track when
 * layout mode opens and closes.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.apache.commons.lang3.StringUtils;

/**
 * The HUD element type named here is the inner LayoutScreen, whose getRenderer2 hands back the
 * rootElement built in onLoad.
 */
@HudDefinition(element = @HudElementSpec(type = CoordinatesModule.LayoutScreen.class))
@ModuleDefinition(
        id = ModuleId.COORDINATES,
        info =
                @ModuleDescriptor(
                        nameKey = "feather.modulename.coordinates",
                        iconUrl = "https://assets.modcdn.example/game/mods/coordinates.svg",
                        descriptionKey = "feather.moduledescription.coordinates",
                        categories = {ModCategory.PVP, ModCategory.HUD}))
@Singleton
public class CoordinatesModule extends HudModule2<CoordinatesSettings> {
    // Eight compass keys in 45-degree steps, starting at north and going clockwise;
    // getDirectionName indexes this array with a value that must stay within 0..7.
    private static final String[] DIRECTION_KEYS =
            new String[] {
                "feather.modules.coordinates.north",
                "feather.modules.coordinates.northeast",
                "feather.modules.coordinates.east",
                "feather.modules.coordinates.southeast",
                "feather.modules.coordinates.south",
                "feather.modules.coordinates.southwest",
                "feather.modules.coordinates.west",
                "feather.modules.coordinates.northwest"
            };
    private final class_310 client;
    // Starts with two decimals and is rebuilt by updateDecimalFormat in onLoad and in every
    // update2; the first refreshRows in onLoad runs before that call, so it still uses this
    // pattern.
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private final KeybindHandler keybindHandler;

    // Latest position stored as floats. Each tick, updateFromPlayer pushes the previous values
    // into the rolling averages before overwriting them, so lastX minus the X average shows the
    // trend over about the last 20 samples.
    private float lastX = 0, lastY = 0, lastZ = 0;
    private final RollingAverage xSpeeds = new RollingAverage(20);
    private final RollingAverage ySpeeds = new RollingAverage(20);
    private final RollingAverage zSpeeds = new RollingAverage(20);
    // Integer values written by updateFromPlayer and read by the row value providers; they stay 0
    // until the first update.
    private int chunkX = 0, chunkY = 0, chunkZ = 0;
    private int blockX = 0, blockY = 0, blockZ = 0;
    private final RollingAverage yawSpeeds = new RollingAverage(20);
    private float yaw = 0;
    // Holds "example" until updateFromPlayer first writes a name.
    private String biomeName = "example";

    // Set by LayoutScreen on the first render in layout mode, and cleared by the tick listener
    // once layoutClosing has been set.
    boolean wasLayoutOpen = false;
    // Set by LayoutScreen when it renders outside layout mode while wasLayoutOpen is true, and
    // reset when layout mode renders again.
    boolean layoutClosing = false;

    // Wraps coordinatesPanel; it is created in onLoad and returned by LayoutScreen.getRenderer2,
    // so it is null before onLoad.
    DelegatingWidget rootElement;
    // Outer panel holding groupRow and then extrasPanel; layoutElements resets its direction and
    // padding according to orientation.
    private final LayoutContainer coordinatesPanel =
            new LayoutContainer(new HudPanelBackground(), 0, ListWidget.Direction.DOWN);
    // Holds the three RowGroup containers side by side; its direction is flipped to LEFT for right
    // alignment.
    private final LayoutContainer groupRow =
            new LayoutContainer(new TexturedBox(0, 0, 0, 0), 0, ListWidget.Direction.RIGHT);
    // Receives the direction, biome and chunk-counter rows directly from their CoordinateRow
    // constructors during field initialization, before onLoad adds this panel to coordinatesPanel.
    private final LayoutContainer extrasPanel =
            new LayoutContainer(new TexturedBox(0, 0, 0, 0), 0, ListWidget.Direction.DOWN);

    // Each RowGroup's check decides at layout time between the one-line parenthesised form and a
    // stacked form. The block group is formatted only when both showBlockCoordinates and
    // formattedCoordinates are on, and the chunk group depends on formattedChunk.
    private final RowGroup formattedGroup = new RowGroup(() -> config.formattedCoordinates);
    private final RowGroup blockGroup =
            new RowGroup(() -> config.showBlockCoordinates && config.formattedCoordinates);
    private final RowGroup chunkGroup =
            new RowGroup(() -> config.showChunkCoordinates && config.formattedChunk);

    // The order matches the order in which onLoad adds the containers to groupRow; layoutElements
    // lays out each group in this list.
    private final List<RowGroup> groups = Arrays.asList(formattedGroup, blockGroup, chunkGroup);

    // Each row takes a parent, a label, a visibility check, a prefix check, a live value provider
    // and a mock provider. The lambdas read config and the snapshot fields each time they are
    // called, but the translated labels are fixed at construction. Y always passes false for
    // movement direction, so it never shows (+) or (-). Mocks use fixed samples; for example, the
    // block X mock 100 becomes "100 [4]".
    final List<CoordinateRow> rows =
            Arrays.asList(
                    new CoordinateRow(
                            formattedGroup,
                            "X",
                            () -> config.showCoordinates && config.showXZCoordinates,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatCoordinate(lastX, lastX - xSpeeds.getAverage(), config.showMovementDirection),
                            s -> formatCoordinate(123.456f, 0f, config.showMovementDirection)),
                    new CoordinateRow(
                            formattedGroup,
                            "Y",
                            () -> config.showCoordinates && config.showYCoordinate,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatCoordinate(lastY, lastY - ySpeeds.getAverage(), false),
                            s -> formatCoordinate(123.456f, -1f, false)),
                    new CoordinateRow(
                            formattedGroup,
                            "Z",
                            () -> config.showCoordinates && config.showXZCoordinates,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatCoordinate(lastZ, lastZ - zSpeeds.getAverage(), config.showMovementDirection),
                            s ->
                                    formatCoordinate(
                                            123.456f,
                                            1f,
                                            config.showMovementDirection)),
                    new CoordinateRow(
                            blockGroup,
                            TextUtil.translate("feather.modules.coordinates.blockX"),
                            () -> config.showBlockCoordinates,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatBlock(blockX),
                            s -> formatBlock(100)),
                    new CoordinateRow(
                            blockGroup,
                            TextUtil.translate("feather.modules.coordinates.blockY"),
                            () -> config.showBlockCoordinates,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatBlock(blockY),
                            s -> formatBlock(70)),
                    new CoordinateRow(
                            blockGroup,
                            TextUtil.translate("feather.modules.coordinates.blockZ"),
                            () -> config.showBlockCoordinates,
                            s -> s.showCoordPrefix,
                            (p, s) -> formatBlock(blockZ),
                            s -> formatBlock(1000)),
                    new CoordinateRow(
                            chunkGroup,
                            TextUtil.translate("feather.modules.coordinates.chunkX"),
                            () -> config.showChunkCoordinates,
                            s -> s.showKeyChunk,
                            (p, s) -> "" + chunkX,
                            s -> "123"),
                    new CoordinateRow(
                            chunkGroup,
                            TextUtil.translate("feather.modules.coordinates.chunkY"),
                            () -> config.showChunkCoordinates,
                            s -> s.showKeyChunk,
                            (p, s) -> "" + chunkY,
                            s -> "123"),
                    new CoordinateRow(
                            chunkGroup,
                            TextUtil.translate("feather.modules.coordinates.chunkZ"),
                            () -> config.showChunkCoordinates,
                            s -> s.showKeyChunk,
                            (p, s) -> "" + chunkZ,
                            s -> "123"),
                    new CoordinateRow(
                            extrasPanel,
                            "",
                            () -> config.showDirection,
                            s -> false,
                            (p, s) ->
                                    getDirectionName()
                                            + (s.showAngle
                                            ? " " + formatCoordinate(yaw, yaw - yawSpeeds.getAverage(), config.showMovementDirection)
                                            : ""),
                            s -> "North" + (s.showAngle ? " " + formatCoordinate(180f, 0f, config.showMovementDirection) : "")),
                    new CoordinateRow(
                            extrasPanel,
                            TextUtil.translate("feather.titles.biome"),
                            () -> config.showBiome,
                            s -> s.showKeyBiome,
                            (p, s) -> biomeName,
                            s -> "Birch Forest"),
                    new CoordinateRow(
                            extrasPanel,
                            TextUtil.translate("feather.modules.coordinates.chunks"),
                            () -> config.showChunkCounter,
                            s -> s.showKeyCounter,
                            (p, s) -> getChunkCounter(),
                            s -> "150/15,000 (s)"));

    // Only stores the client and the keybind handler; the widget tree is built in onLoad.
    @Inject
    CoordinatesModule(
            class_310 client,
            KeybindHandler keybindHandler,
            NotificationHandler notificationHandler) {
        this.client = client;
        this.keybindHandler = keybindHandler;
    }

    // Registers three listeners: the copy keybind, a per-tick refresh and a join handler.
    @Override
    public void registerListeners() {
        keybindHandler.addKeybind(
                () -> config.copyCoordinates,
                () -> {
                    // Does nothing while the module is disabled or client.field_1724 is null.
                    if (isEnabled() && client.field_1724 != null) {
                        // Each axis is cast to int, which truncates toward zero, and the # pattern
                        // prints no grouping; for example, 1234.7, 64.0 and -45.9 give "(1234, 64,
                        // -45)".
                        DesktopHelper.setClipboard(
                                MessageFormat.format(
                                        "({0,number,#}, {1,number,#}, {2,number,#})",
                                        (int) client.field_1724.field_6014,
                                        (int) client.field_1724.field_6036,
                                        (int) client.field_1724.field_5969));

                        // Confirms the copy with a translated message sent to client.field_1724.
                        GameAccessUtil.sendMessage(
                                client.field_1724,
                                TextUtil.translatable(
                                        "feather.modules.coordinates.coordinatesCopiedToClipboard"));
                    }
                });

        TickEvents.tickListeners.addListener(
                phase -> {
                    // The rest of this listener runs only for phases other than START.
                    if (phase == TickEvents.TickPhase.START) return;

                    // A close flagged by LayoutScreen takes effect here, on the next tick after it
                    // was flagged.
                    if (layoutClosing) {
                        wasLayoutOpen = false;
                    }

                    // While client.field_1724 is null the fields keep their last values; the rows
                    // show mocks anyway, because update3 chooses mocks on the same null test.
                    if (client.field_1724 != null) {
                        updateFromPlayer(client.field_1724);
                    }

                    // Runs after updateFromPlayer so that each row reads this tick's values.
                    refreshRows(wasLayoutOpen);
                });

        ConnectionListener2.joinEvent.addListener(
                (player, integratedServer) -> {
                    // Reference comparison: events for any player other than client.field_1724 are
                    // ignored.
                    if (player != client.field_1724) {
                        return;
                    }

                    // Refreshes before layout so that RowGroup.layout sees the updated visible
                    // flags when placing separators.
                    refreshRows(wasLayoutOpen);
                    layoutElements();
                });
    }

    // Builds a pattern with decimalPlaces zeros after the point; for example, 3 gives "0.000", so
    // 12.3456 prints "12.346". The setting is bounded from 1 to 5.
    private void updateDecimalFormat() {
        StringBuilder str = new StringBuilder("0.");

        for (int i = 0; i < config.decimalPlaces; i++) {
            str.append("0");
        }

        // Rebuilt on every call, so a change to decimalPlaces applies at the next update2.
        decimalFormat = new DecimalFormat(str.toString());
    }

    // Copies everything the rows display. The order matters because each rolling average must
    // receive the previous value before that value is replaced.
    public void updateFromPlayer(class_1657 player) {
        xSpeeds.add(lastX);
        ySpeeds.add(lastY);
        zSpeeds.add(lastZ);
        lastX = (float) player.field_6014;
        lastY = (float) player.field_6036;
        lastZ = (float) player.field_5969;
        // Chunk X and Z come from method_31476 of the player, while chunk Y is derived below from
        // the block Y value.
        chunkX = player.method_31476().field_9181;
        chunkZ = player.method_31476().field_9180;
        // >> 4 is an arithmetic shift that divides by 16 and rounds toward negative infinity; for
        // example, 70 gives 4 and -1 gives -1.
        chunkY = class_3532.method_15375(lastY) >> 4;
        // Pushes the previous yaw, so yaw minus the yaw average gives the turning trend shown next
        // to the angle.
        yawSpeeds.add(yaw);
        yaw = class_3532.method_15393(player.method_36454());
        blockX = class_3532.method_15375(lastX);
        blockY = class_3532.method_15375(lastY);
        blockZ = class_3532.method_15375(lastZ);
        // The biome lookup uses a position built from the integer block coordinates.
        class_2338 blockPos = new class_2338(blockX, blockY, blockZ);
        // The two lambdas passed to map each turn one of the forms returned by method_40229 into
        // text through toString.
        biomeName =
                client
                        .field_1687
                        .method_23753(blockPos)
                        .method_40229()
                        .map(
                                (entry) -> entry.method_29177().toString(),
                                (key) -> key.toString());
        // Drops everything up to and including the first colon, turns underscores into spaces and
        // uppercases only the first letter; for example, "ns:birch_forest" becomes "Birch forest".
        // A name without a colon goes through only the last two steps.
        biomeName = StringUtils.capitalize(biomeName.replaceFirst("^[^:]*:", "").replace("_", " "));
    }

    // Returns the text for the chunks row, built in one of two ways chosen by the loader check at
    // the top.
    private String getChunkCounter() {
        // In this branch the text is the string from method_3289 with every "C: " removed.
        if (SodiumRenderAhead.isSodiumLoaded()) {
            return client.field_1769
                    .method_3289()
                    .replace("C: ", "");
        } else {
            // In this branch, off is the length of the render-section array taken from the view
            // frustum, and on is the count from method_3246.
            int off =
                    GameAccessUtil.getRenderSections(
                                    ((net.selvotro.feather.mixin.core.LevelRendererAccessor)
                                                    client.field_1769)
                                            .getViewFrustum())
                            .length;
            int on = client.field_1769.method_3246();
            // MessageFormat's default number style groups digits by the default locale, so 15000
            // may print as "15,000". {2} is "(s)" when client.field_1730 is true and empty
            // otherwise.
            return MessageFormat.format("{0}/{1} {2}", on, off, client.field_1730 ? "(s)" : "");
        }
    }

    private int countRenderInfos() {
        int rendered = 0;

        for (net.selvotro.feather.mixin.core.EmptyTargetMixin diInterface :
                ((net.selvotro.feather.mixin.core.LevelRendererAccessor)
                                client.field_1769)
                        .getRenderInfos()) {
        }
        return rendered;
    }

    // Maps yaw to one of the eight compass keys by shifting it by 180 and by half a 45-degree
    // sector, then dividing by 45.
    private String getDirectionName() {
        // Worked values: yaw 0 gives 202.5, index 4 (south); yaw 180 gives 22.5, index 0 (north);
        // yaw -90 gives 112.5, index 2 (east).
        double rotation = ((yaw + 180 /* flip it */) + 22.5 /* compensate */) % 360;
        // The cast truncates, so each index covers a 45-degree sector centred on its compass
        // point; the index stays within 0..7 only while rotation is in [0, 360).
        int direction = (int) (rotation / 45);
        return TextUtil.translate(DIRECTION_KEYS[class_3532.method_15357(direction)]);
    }

    // Formats value and, when showSpeed is set, appends a trend marker based on speed, which
    // callers pass as the value minus its rolling average.
    private String formatCoordinate(float value, float speed, boolean showSpeed) {
        // Without decimals the float is cast to int, truncating toward zero; for example, -3.7
        // prints "-3".
        String s = config.showCoordDecimals ? decimalFormat.format(value) : String.valueOf((int) value);
        if (showSpeed) {
            // Trends smaller than 0.01 in size count as still. For example, 10.5 against an
            // average of 10.0 gives 0.5 and " (+)", while 0.005 gives no marker.
            if (Math.abs(speed) < 0.01f) {
                return s;
            } else if (speed > 0) {
                return s + " (+)";
            } else if (speed < 0) {
                return s + " (-)";
            }
        }
        return s;
    }

    private String formatBlock(int value) {
        // Prints the value followed by its low four bits in brackets, its position within an
        // aligned group of 16. For example, 100 gives "100 [4]", and by two's complement -1 gives
        // "-1 [15]".
        return String.format("%d [%d]", value, value & 0xF);
    }

    // Per-row test for showing the label prefix, given the current settings.
    interface PrefixCheck {
        boolean prefixEnabled(CoordinatesSettings settings);
    }

    // Read by each row in update3 to set its visibility, and by RowGroup, through isVisible, to
    // place separators.
    interface EnabledCheck {
        boolean enabled();
    }

    // Per-group test for choosing the one-line parenthesised layout.
    interface FormatCheck {
        boolean shouldFormat();
    }

    // Supplies live text. Most rows ignore both arguments and read the module's fields, while the
    // direction row reads showAngle from the settings.
    interface ValueProvider {
        String update(class_1657 player, CoordinatesSettings settings);
    }

    // Supplies fixed sample text, used when update3 is asked for mock text.
    interface MockValueProvider {
        String mock(CoordinatesSettings settings);
    }

    // Mean of the last capacity samples, kept with a running sum so each add takes constant time.
    // For example, with capacity 3, adding 1, 2 and 3 gives 2; adding 7 then evicts 1 and gives
    // 12/3 = 4.
    static class RollingAverage {
        private final Deque<Float> samples;
        private double sum;
        private final int capacity;
        private int count = 0;
        private float average = 0;

        RollingAverage(int capacity) {
            samples = new ArrayDeque<>();
            this.capacity = capacity;
        }

        float add(float value) {
            // Once the deque is full, the oldest sample is subtracted from the sum before the new
            // one is added.
            if (samples.size() == capacity) {
                sum -= samples.poll();
            }
            samples.add(value);
            sum += value;
            // count is capped at capacity so the divisor matches the number of stored samples; it
            // is never 0 here, because add has just stored a sample.
            count = Math.min(count + 1, capacity);
            average = (float) (sum / count);
            return average;
        }

        /**
         * Returns 0 until the first add.
         */
        float getAverage() {
            return average;
        }
    }

    // One label-and-value line: update3 decides its visibility, picks live or mock text and adds
    // ": " when the prefix check passes.
    public static class CoordinateRow {
        private final WrappedTextPanel container = new WrappedTextPanel("");
        private final ColoredText labelText = new ColoredText("");
        private final ColoredText valueText = new ColoredText("");
        private final String label;

        private final EnabledCheck enabledCheck;
        private final PrefixCheck prefixCheck;
        private final ValueProvider valueProvider;
        private final MockValueProvider mockProvider;
        private boolean visible = true;

        /**
         * Shared setup: the label and value texts go into a right-running container, and the label
         * text is written only once, here.
         */
        private CoordinateRow(
                String label,
                EnabledCheck enabledCheck,
                PrefixCheck prefixCheck,
                ValueProvider valueProvider,
                MockValueProvider mockProvider) {
            // Strips one trailing space; for example, "Block X " becomes "Block X".
            this.label = label.replaceFirst(" $", "");
            this.enabledCheck = enabledCheck;
            this.prefixCheck = prefixCheck;
            this.valueProvider = valueProvider;
            this.mockProvider = mockProvider;
            container.setDirection(ListWidget.Direction.RIGHT);
            container.addChild(labelText);
            container.addChild(valueText);
            labelText.appendText(this.label);
        }

        /**
         * Adds the row straight into a UI element, so its visibility comes only from its own
         * hidden flag.
         */
        public CoordinateRow(
                UiElement parent,
                String label,
                EnabledCheck enabledCheck,
                PrefixCheck prefixCheck,
                ValueProvider valueProvider,
                MockValueProvider mockProvider) {
            this(label, enabledCheck, prefixCheck, valueProvider, mockProvider);

            parent.addChild(container);
        }

        /**
         * Registers the row with a RowGroup together with isVisible, so the group can tell which
         * rows count when placing separators; the group adds the container during its layout.
         */
        public CoordinateRow(
                RowGroup parent,
                String label,
                EnabledCheck enabledCheck,
                PrefixCheck prefixCheck,
                ValueProvider valueProvider,
                MockValueProvider mockProvider) {
            this(label, enabledCheck, prefixCheck, valueProvider, mockProvider);

            parent.addRow(container, this::isVisible);
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean hasPrefix(CoordinatesSettings settings) {
            return prefixCheck.prefixEnabled(settings);
        }

        /**
         * When the enabled check fails, the container is hidden and nothing else changes, so the
         * value text keeps its last content.
         */
        public void update3(boolean useMock, CoordinatesSettings settings) {
            visible = enabledCheck.enabled();
            container.setHidden(!visible);
            if (!visible) return;

            // useMock comes from refreshRows as client.field_1724 == null; live values are read
            // through the ValueProvider with class_310.method_1551().field_1724.
            String mainText =
                    useMock
                            ? mockProvider.mock(settings)
                            : valueProvider.update(class_310.method_1551().field_1724, settings);

            final boolean hasPrefix = hasPrefix(settings);

            labelText.setHidden(!hasPrefix);
            labelText.setStyle(settings.keysColor);

            // With a prefix the line reads, for example, "X: 123.45"; without one only the value
            // shows, because the label text was hidden above.
            if (hasPrefix) {
                mainText = ": " + mainText;
            }
            valueText.appendText(mainText);
            valueText.setStyle(settings.valuesColor);
            container.setHovered(settings.textShadow);
        }
    }

    // Collects the rows of one group and, on each layout, fills its container either as one
    // parenthesised line in formatColor or as a vertical stack.
    public static class RowGroup {
        private final FormatCheck formatCheck;
        /**
         * rows and visibleChecks are parallel lists in which entry i of one belongs with entry i
         * of the other, so addRow always adds to both together.
         */
        private final List<TextSink> rows = new ArrayList<>();
        private final List<EnabledCheck> visibleChecks = new ArrayList<>();
        private final WrappedTextPanel container = new WrappedTextPanel("");
        private static final String OPEN = "(";
        private static final String SEPARATOR = ", ";
        private static final String CLOSE = ")";

        public RowGroup(FormatCheck formatCheck) {
            this.formatCheck = formatCheck;
        }

        /**
         * Rows added through this overload always count as visible for separator placement.
         */
        public void addRow(TextSink row) {
            addRow(row, () -> true);
        }

        private void addRow(TextSink row, EnabledCheck visibleCheck) {
            rows.add(row);
            visibleChecks.add(visibleCheck);
        }

        /**
         * Separator and bracket texts are created fresh on each layout, so a change to formatColor
         * applies at the next layoutElements.
         */
        private ColoredText createText(String text, CoordinatesSettings settings) {
            return new ColoredText(text, settings.formatColor);
        }

        private boolean shouldFormat() {
            return formatCheck.shouldFormat();
        }

        /**
         * Runs on every layoutElements call and reads each row's visible flag, so the rows must be
         * refreshed before this runs.
         */
        public void layout(CoordinatesSettings settings) {
            container.finish();
            // Formatted layout shows one line, e.g. "(" X ", " Y ", " Z ")", with separators only
            // between visible rows and none after the last. Unformatted layout stacks the rows
            // with 2 px spacing.
            if (shouldFormat()) {
                container.setSpacing(0);
                container.setDirection(ListWidget.Direction.RIGHT);
                container.addChild(createText(OPEN, settings));
                boolean first = true;
                for (int i = 0; i < rows.size(); i++) {
                    TextSink row = rows.get(i);
                    boolean shown = visibleChecks.get(i).enabled();
                    // Trace with Y hidden: X is first and gets no separator; Y adds no separator
                    // and leaves first unchanged; Z adds ", " and then itself. The children are
                    // "(", X, Y, ", ", Z, ")", and Y's hidden container shows nothing.
                    if (shown && !first) {
                        container.addChild(createText(SEPARATOR, settings));
                    }
                    if (shown) {
                        first = false;
                    }
                    // Hidden rows are still added as children; their own hidden flag keeps them
                    // off screen.
                    container.addChild(row.getSelf());
                }
                container.addChild(createText(CLOSE, settings));
            } else {
                // The unformatted stack shows no brackets or separators, so hidden rows need no
                // special handling.
                container.setSpacing(2);
                container.setDirection(ListWidget.Direction.DOWN);
                for (TextSink row : rows) {
                    container.addChild(row.getSelf());
                }
            }
        }

        public UiElement getContainer() {
            return container;
        }
    }

    // Options that the module and its rows read through config; the annotations supply their keys,
    // defaults and display order.
    public static class CoordinatesSettings extends ModuleConfig2 {
        @DisplayOrder(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @ConfigOption(
                key = "copyCoordinates",
                nameKey = "feather.modules.coordinates.copyCoordinates",
                defaultValue = "0",
                order = @DisplayOrder(index = 1))
        public KeyCombination copyCoordinates;

        @ConfigOption(
                key = "orientation",
                nameKey = "feather.commonterm.orientation",
                defaultValue = "vertical",
                order = @DisplayOrder(index = 2))
        public Orientation orientation;

        @ConfigOption(
                key = "alignment",
                nameKey = "feather.commonterm.alignment",
                defaultValue = "left",
                order = @DisplayOrder(index = 2))
        public Alignment alignment;

        public enum Orientation {
            @EnumOption(key = "horizontal", nameKey = "feather.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", nameKey = "feather.commonterm.vertical")
            VERTICAL
        }

        public enum Alignment {
            @EnumOption(key = "left", nameKey = "feather.commonterm.left")
            LEFT,
            @EnumOption(key = "right", nameKey = "feather.commonterm.right")
            RIGHT
        }

        @ConfigOption(
                key = "formatColor",
                nameKey = "feather.modules.coordinates.formatColor",
                defaultValue = "false/255/255/85",
                order = @DisplayOrder(index = 3))
        public WaypointColor formatColor;

        @ConfigOption(
                key = "keysColor",
                nameKey = "feather.commonterm.keyscolor",
                defaultValue = "false/85/255/255",
                order = @DisplayOrder(index = 4))
        public WaypointColor keysColor;

        @ConfigOption(
                key = "valuesColor",
                nameKey = "feather.commonterm.valuescolor",
                defaultValue = "false/255/255/255",
                order = @DisplayOrder(index = 5))
        public WaypointColor valuesColor;

        @ConfigOption(
                key = "textShadow",
                nameKey = "feather.commonterm.textshadow",
                defaultValue = "false",
                order = @DisplayOrder(index = 6))
        public boolean textShadow;

        /**
         * Adds trend markers to X, Z and the angle; Y never shows one.
         */
        @ConfigOption(
                key = "showMovementDirection",
                nameKey = "feather.modules.coordinates.showMovementDirection",
                defaultValue = "false",
                order = @DisplayOrder(index = 7))
        public boolean showMovementDirection;

        @DisplayOrder(index = 10)
        public ModInfo formattingTitle = new ModInfo("feather.titles.formatting");

        @ConfigOption(
                key = "showCoordinates",
                nameKey = "feather.modules.coordinates.showCoordinates",
                defaultValue = "true",
                order = @DisplayOrder(index = 11))
        public boolean showCoordinates;

        /**
         * Also decides the one-line form of the block group, not only that of the X/Y/Z group.
         */
        @ConfigOption(
                key = "formattedCoordinates",
                nameKey = "feather.modules.coordinates.formattedCoordinates",
                requires = @Requirement(key = "showCoordinates"),
                defaultValue = "false",
                order = @DisplayOrder(index = 12))
        public boolean formattedCoordinates;

        @ConfigOption(
                key = "showXZCoordinates",
                nameKey = "feather.modules.coordinates.showXZCoordinates",
                requires = @Requirement(key = "showCoordinates"),
                defaultValue = "true",
                order = @DisplayOrder(index = 13))
        public boolean showXZCoordinates;

        @ConfigOption(
                key = "showYCoordinate",
                nameKey = "feather.modules.coordinates.showYCoordinate",
                requires = @Requirement(key = "showCoordinates"),
                defaultValue = "true",
                order = @DisplayOrder(index = 14))
        public boolean showYCoordinate;

        @ConfigOption(
                key = "showCoordDecimals",
                nameKey = "feather.modules.coordinates.showCoordDecimals",
                requires = @Requirement(key = "showCoordinates"),
                defaultValue = "false",
                order = @DisplayOrder(index = 15))
        public boolean showCoordDecimals;

        /**
         * Read by updateDecimalFormat; for example, 2 gives the pattern "0.00".
         */
        @ConfigOption(
                key = "decimalPlaces",
                nameKey = "feather.modules.coordinates.decimalPlaces",
                requires = @Requirement(key = "showCoordDecimals"),
                defaultValue = "2",
                order = @DisplayOrder(index = 16))
        @IntBounds(min = 1, max = 5)
        public int decimalPlaces;

        @ConfigOption(
                key = "showCoordPrefix",
                nameKey = "feather.modules.coordinates.showCoordPrefix",
                requires = @Requirement(key = "showCoordinates"),
                defaultValue = "true",
                order = @DisplayOrder(index = 17))
        public boolean showCoordPrefix;

        @DisplayOrder(index = 20)
        public ModInfo otherTitle = new ModInfo("feather.titles.other");

        @ConfigOption(
                key = "showBlockCoordinates",
                nameKey = "feather.modules.coordinates.showBlockCoordinates",
                defaultValue = "false",
                order = @DisplayOrder(index = 21))
        public boolean showBlockCoordinates;

        @ConfigOption(
                key = "showChunkCoordinates",
                nameKey = "feather.modules.coordinates.showChunkCoordinates",
                defaultValue = "false",
                order = @DisplayOrder(index = 22))
        public boolean showChunkCoordinates;

        @ConfigOption(
                key = "showBiome",
                nameKey = "feather.modules.coordinates.showBiome",
                defaultValue = "true",
                order = @DisplayOrder(index = 23))
        public boolean showBiome;

        @ConfigOption(
                key = "showChunkCounter",
                nameKey = "feather.modules.coordinates.showChunkCounter",
                defaultValue = "false",
                order = @DisplayOrder(index = 24))
        public boolean showChunkCounter;

        @ConfigOption(
                key = "showDirection",
                nameKey = "feather.modules.coordinates.showDirection",
                defaultValue = "true",
                order = @DisplayOrder(index = 25))
        public boolean showDirection;

        @ConfigOption(
                key = "showAngle",
                nameKey = "feather.modules.coordinates.showAngle",
                defaultValue = "true",
                requires = @Requirement(key = "showDirection"),
                order = @DisplayOrder(index = 26))
        public boolean showAngle;

        @DisplayOrder(index = 30)
        public ModInfo otherFormattingTitle = new ModInfo("feather.titles.otherFormatting");

        /**
         * When on, layoutElements lays the extra rows side by side with spacing 4 instead of
         * stacking them with spacing 2.
         */
        @ConfigOption(
                key = "streamlineOther",
                nameKey = "feather.modules.coordinates.streamlineOther",
                defaultValue = "false",
                order = @DisplayOrder(index = 31))
        public boolean streamlineOther;

        /**
         * Read by the chunk group's format check together with showChunkCoordinates.
         */
        @ConfigOption(
                key = "formattedChunk",
                nameKey = "feather.modules.coordinates.formattedChunk",
                defaultValue = "false",
                requires = @Requirement(key = "showChunkCoordinates"),
                order = @DisplayOrder(index = 32))
        public boolean formattedChunk;

        @ConfigOption(
                key = "showKeyChunk",
                nameKey = "feather.modules.coordinates.showKeyChunk",
                defaultValue = "true",
                requires = @Requirement(key = "showChunkCoordinates"),
                order = @DisplayOrder(index = 33))
        public boolean showKeyChunk;

        @ConfigOption(
                key = "showKeyBiome",
                nameKey = "feather.modules.coordinates.showKeyBiome",
                defaultValue = "true",
                requires = @Requirement(key = "showBiome"),
                order = @DisplayOrder(index = 34))
        public boolean showKeyBiome;

        @ConfigOption(
                key = "showKeyCounter",
                nameKey = "feather.modules.coordinates.showKeyCounter",
                defaultValue = "true",
                requires = @Requirement(key = "showChunkCounter"),
                order = @DisplayOrder(index = 35))
        public boolean showKeyCounter;

        /**
         * Returned by LayoutScreen.getRenderer.
         */
        @NestedOption(order = @DisplayOrder(index = 50))
        @SizeBounds(min = 1.0, max = 28.0)
        public HudStyleSettings layoutSettings;
    }

    // Builds the widget tree, then refreshes the rows, lays them out and sets the decimal pattern.
    // The rows that joined extrasPanel during field initialization come along when extrasPanel is
    // added.
    @Override
    public void onLoad() {
        rootElement = new DelegatingWidget(coordinatesPanel);

        coordinatesPanel.setAnchorLeft();
        coordinatesPanel.setAnchorTop();
        coordinatesPanel.setSpacing(8);
        coordinatesPanel.setEndPadding(4);
        coordinatesPanel.setStartPadding(4);
        coordinatesPanel.setPadding(8);
        coordinatesPanel.addChild(groupRow);
        groupRow.addChild(formattedGroup.getContainer());
        groupRow.addChild(blockGroup.getContainer());
        groupRow.addChild(chunkGroup.getContainer());
        groupRow.setSpacing(4);
        coordinatesPanel.addChild(extrasPanel);
        extrasPanel.setSpacing(2);

        // Passes whether client.field_1724 is null; the rows themselves choose mocks on the same
        // test.
        refreshRows(client.field_1724 == null);

        layoutElements();

        updateDecimalFormat();
    }

    // Each update refreshes the rows, lays them out and rebuilds the decimal pattern, in that
    // order, so the layout sees current visible flags.
    @Override
    public void update2() {
        super.update2();

        // Skips all work while isVisible() is false.
        if (!isVisible()) return;

        refreshRows(wasLayoutOpen);
        layoutElements();
        updateDecimalFormat();
    }

    // Updates every row in list order, using mock text when client.field_1724 is null.
    public void refreshRows(boolean layoutOpen) {
        for (CoordinateRow row : rows) {
            row.update3(client.field_1724 == null, config);
        }
    }

    // Rebuilds anchors, directions, padding and group layouts from the current alignment,
    // orientation and streamlineOther settings.
    protected void layoutElements() {
        // Every child is first anchored left, so switching from right alignment back to left
        // leaves no stale right anchors.
        for (int i = 0; i < coordinatesPanel.getChildCount(); i++) {
            final UiElement element = coordinatesPanel.getChild(i);

            element.setAnchorLeft();
        }

        for (int i = 0; i < groupRow.getChildCount(); i++) {
            final UiElement element = groupRow.getChild(i);

            element.setAnchorLeft();
        }

        for (int i = 0; i < extrasPanel.getChildCount(); i++) {
            final UiElement element = extrasPanel.getChild(i);

            element.setAnchorLeft();
        }

        // Right alignment turns the horizontal containers to LEFT and anchors their children
        // right.
        boolean isRight = config.alignment == CoordinatesSettings.Alignment.RIGHT;

        groupRow.setDirection(
                isRight ? ListWidget.Direction.LEFT : ListWidget.Direction.RIGHT);

        if (isRight) {
            for (int i = 0; i < groupRow.getChildCount(); i++) {
                final UiElement element = groupRow.getChild(i);

                element.setAnchorRight();
            }
            for (int i = 0; i < extrasPanel.getChildCount(); i++) {
                final UiElement element = extrasPanel.getChild(i);

                element.setAnchorRight();
            }
        }

        // Horizontal places groupRow and extrasPanel side by side, vertically centred, with no
        // margins and padding 8. Vertical stacks them with padding 4 and margins (4, 0), and
        // anchors them right when the alignment is right.
        switch (config.orientation) {
            case HORIZONTAL:
                coordinatesPanel.setDirection(
                        isRight ? ListWidget.Direction.LEFT : ListWidget.Direction.RIGHT);
                coordinatesPanel.setPadding(8);
                for (int i = 0; i < coordinatesPanel.getChildCount(); i++) {
                    final UiElement element = coordinatesPanel.getChild(i);

                    element.setVerticallyCentered(true);
                    element.setMargins(0, 0);
                }
                break;
            case VERTICAL:
                coordinatesPanel.setDirection(ListWidget.Direction.DOWN);
                coordinatesPanel.setPadding(4);
                for (int i = 0; i < coordinatesPanel.getChildCount(); i++) {
                    final UiElement element = coordinatesPanel.getChild(i);

                    element.setVerticallyCentered(false);
                    element.setMargins(4, 0);
                    if (isRight) {
                        element.setAnchorRight();
                    }
                }
                break;
        }

        // Group layouts run after the anchor pass and use each row's visible flag from the last
        // refreshRows.
        for (RowGroup group : groups) {
            group.layout(config);
        }

        // Streamlined extras run in the same horizontal direction as groupRow, so they also follow
        // the alignment.
        if (config.streamlineOther) {
            extrasPanel.setSpacing(4);
            extrasPanel.setDirection(
                    isRight ? ListWidget.Direction.LEFT : ListWidget.Direction.RIGHT);
        } else {
            extrasPanel.setSpacing(2);
            extrasPanel.setDirection(ListWidget.Direction.DOWN);
        }
    }

    // The HUD element for this module. In MOD_LAYOUT mode it shows at full scale; outside that
    // mode it scales to zero unless some row is visible.
    public class LayoutScreen extends AbstractHudElement2 {

        @Override
        public void renderLayer(LayoutMode mode) {
            applyVisibility(mode == LayoutMode.MOD_LAYOUT);
        }

        /**
         * Called from renderLayer with whether the current mode is MOD_LAYOUT.
         */
        private void applyVisibility(boolean layoutMode) {
            if (layoutMode) {
                setScale(1.0F);

                layoutClosing = false;

                // Only the first render after layout mode opens refreshes the rows and sets
                // wasLayoutOpen.
                if (!wasLayoutOpen) {
                    refreshRows(true);
                    wasLayoutOpen = true;
                }
            } else {
                // wait for mods to update to see if any content is enabled
                if (wasLayoutOpen) {
                    // The tick listener clears wasLayoutOpen on its next run once this flag is
                    // set.
                    layoutClosing = true;
                }

                // Hidden by default, and restored below only when some row's visible flag from the
                // last update3 is true.
                setScale(0.0F);

                if (!rows.stream().anyMatch(CoordinateRow::isVisible)) return;

                setScale(1.0F);
            }
        }

        @Override
        public HudStyleSettings getRenderer() {
            return config.layoutSettings;
        }

        /**
         * Returns the tree built in onLoad, which is null before onLoad runs.
         */
        @Override
        public ResizableWidget getRenderer2() {
            return rootElement;
        }
    }
}
