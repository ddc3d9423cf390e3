/*
 * Shows the player's position, block and chunk coordinates, facing direction, biome and a chunk
 * count as a HUD overlay, and adds a key that copies the coordinates to the clipboard. At the end
 * of each tick, updatePlayerState stores raw numbers and rolling averages in fields. refreshRows
 * then asks every CoordinateRow to pull its text from those fields, or from fixed mock text. Rows
 * feed three CoordinateGroup lines plus a footer column, and layoutElements arranges them by the
 * config's orientation, alignment and formatting switches. Each visible change bumps revision,
 * which the cached CoordinatesPreview reads as its version. The preview also drives the mockShown
 * and mockPending flags that switch rows between mock and live text.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.selvotro.feather.mixin.core.LevelRendererAccessor;
import net.selvotro.feather.mixin.core.NestedTypeAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the widget tree, the sampled player state and the mock flags, all shared between the tick
 * listener, the preview widget and the layout methods. It is bound as a singleton, so each
 * injector has a single copy of this state.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.COORDINATES, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.coordinates",
        iconUrl = "https://assets.client.example/assets/game/mods/coordinates.svg", description = "wish.moduledescription.coordinates",
        sides = {Module.Category.PVP, Module.Category.HUD}))
@HudModule(hudElements = @ModuleInfo3(moduleClass = CoordinatesModule.CoordinatesPreview.class))

public class CoordinatesModule extends HudModule2<CoordinatesModule.CoordinatesConfig> {
    // Eight translation keys in clockwise order from north, one per 45-degree sector.
    // directionName computes an index into this array.
    private static final String[] DIRECTION_KEYS = {"wish.modules.coordinates.north", "wish.modules.coordinates.northeast",
            "wish.modules.coordinates.east", "wish.modules.coordinates.southeast", "wish.modules.coordinates.south",
            "wish.modules.coordinates.southwest", "wish.modules.coordinates.west", "wish.modules.coordinates.northwest"};
    private final class_310 client;
    // Incremented by every refresh, layout or format change. CoordinatesPreview.getVersion returns
    // it so the cached overlay can tell that its content changed.
    long revision;

    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private final KeyBindHandler keyBindHandler;

    // The latest sampled position. Before each update overwrites these values, updatePlayerState
    // pushes them into the matching history, so the averages trail the current value.
    private float playerX = 0;
    private float playerY = 0;
    private float playerZ = 0;
    // Each history averages the last 20 previous samples. Until 20 ticks have passed, it also
    // holds the starting zeros.
    private final RollingAverage xHistory = new RollingAverage(20);
    private final RollingAverage yHistory = new RollingAverage(20);
    private final RollingAverage zHistory = new RollingAverage(20);

    // chunkX and chunkZ come from the player's method_31476 result, while chunkY is derived from
    // the block Y.
    private int chunkX = 0;
    private int chunkY = 0;
    private int chunkZ = 0;

    private int blockX = 0;
    private int blockY = 0;
    private int blockZ = 0;

    // Holds previous yaw values, so yaw minus this average gives the turning trend shown next to
    // the angle.
    private final RollingAverage yawHistory = new RollingAverage(20);
    private float yaw = 0;

    //Biome names are cached and only reformatted when the biome id changes.
    private String biomeName = "example";
    // The raw biome id seen on the last update, or null before the first one. A new formatted name
    // is built only when the id differs from this value.
    @Nullable
    private String lastBiomeId;
    private String formattedBiomeName = "example";

    // True while the rows hold mock text drawn for the MOD_LAYOUT layer. It is set by the preview
    // and cleared by the tick listener.
    boolean mockShown = false;
    // Set when a normal layer is drawn while mock text is still shown. This tells the next
    // end-of-tick pass to return the rows to live data.
    boolean mockPending = false;

    // Built in onClose around the first element and rootLayout, and returned by the preview's
    // getMainWidget.
    WrappedElement overlay;

    // rootLayout stacks groupRow (the three coordinate group lines) and footerRow (direction,
    // biome, chunk counter). onClose adds both children.
    private final ThicknessFlowLayout rootLayout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
    private final ThicknessFlowLayout groupRow = new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.RIGHT);
    private final ThicknessFlowLayout footerRow = new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.DOWN);
    // The position group is drawn as a formatted tuple only when formattedCoordinates is on. The
    // block group also needs showBlockCoordinates, and the chunk group uses its own
    // showChunkCoordinates and formattedChunk switches.
    private final CoordinateGroup positionGroup = new CoordinateGroup(() -> config.formattedCoordinates);
    private final CoordinateGroup blockGroup = new CoordinateGroup(() -> config.showBlockCoordinates && config.formattedCoordinates);
    private final CoordinateGroup chunkGroup = new CoordinateGroup(() -> config.showChunkCoordinates && config.formattedChunk);
    private final List<CoordinateGroup> groups = Arrays.asList(positionGroup, blockGroup, chunkGroup);
    // The rows are built with the field initializers, and each row registers itself with its group
    // or its parent widget as it is built. Position rows pass the current value minus its rolling
    // average as the movement trend. The Y row always passes false, so it never gets a (+) or (-)
    // marker. The last three rows go straight into footerRow. Their mock lambdas supply fixed
    // sample text for the layout preview.
    final List<CoordinateRow> rows = Arrays.asList(
            //Normal position
            new CoordinateRow(positionGroup, "X", () -> config.showCoordinates && config.showXZCoordinates, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatCoordinate(playerX, playerX - xHistory.average(), config.showMovementDirection), conf -> formatCoordinate(123.456f, 0, config.showMovementDirection)),
            new CoordinateRow(positionGroup,"Y",  () -> config.showCoordinates && config.showYCoordinate, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatCoordinate(playerY, playerY - yHistory.average(), false), conf -> formatCoordinate(123.456f, -1, false)),
            new CoordinateRow(positionGroup, "Z", () -> config.showCoordinates && config.showXZCoordinates, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatCoordinate(playerZ, playerZ - zHistory.average(), config.showMovementDirection), conf -> formatCoordinate(123.456f, 1, config.showMovementDirection)),

            //Block position
            new CoordinateRow(blockGroup, TextUtils.translate("wish.modules.coordinates.blockX"), () -> config.showBlockCoordinates, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatBlockValue(blockX), conf -> formatBlockValue(100)),
            new CoordinateRow(blockGroup, TextUtils.translate("wish.modules.coordinates.blockY"), () -> config.showBlockCoordinates, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatBlockValue(blockY), conf -> formatBlockValue(70)),
            new CoordinateRow(blockGroup, TextUtils.translate("wish.modules.coordinates.blockZ"), () -> config.showBlockCoordinates, conf -> conf.showCoordPrefix,
                    (plr, conf) -> formatBlockValue(blockZ), conf -> formatBlockValue(1000)),

            //Chunk lines
            new CoordinateRow(chunkGroup, TextUtils.translate("wish.modules.coordinates.chunkX"), () -> config.showChunkCoordinates, conf -> conf.showKeyChunk,
                    (plr, conf) -> "" + chunkX, conf -> "123"),
            new CoordinateRow(chunkGroup, TextUtils.translate("wish.modules.coordinates.chunkY"), () -> config.showChunkCoordinates, conf -> conf.showKeyChunk,
                    (plr, conf) -> "" + chunkY, conf -> "123"),
            new CoordinateRow(chunkGroup, TextUtils.translate("wish.modules.coordinates.chunkZ"), () -> config.showChunkCoordinates, conf -> conf.showKeyChunk,
                    (plr, conf) -> "" + chunkZ, conf -> "123"),

            //Other
            new CoordinateRow(footerRow, "", () -> config.showDirection, conf -> false,
                    (plr, conf) -> directionName() + (conf.showAngle ?
                            " " + formatCoordinate(yaw, yaw - yawHistory.average(), config.showMovementDirection) : ""),
                    conf -> "North" + (conf.showAngle ?
                            " " + formatCoordinate(180, 0, config.showMovementDirection) : "")),
            new CoordinateRow(footerRow, TextUtils.translate("wish.titles.biome"), () -> config.showBiome, conf -> conf.showKeyBiome,
                    (plr, conf) -> biomeName, conf -> "Birch Forest"),
            new CoordinateRow(footerRow, TextUtils.translate("wish.modules.coordinates.chunks"), () -> config.showChunkCounter,
                    conf -> conf.showKeyCounter, (plr, conf) -> chunkInfoText(), conf -> "150/15,000 (s)")
    );

    // The NotificationManager parameter is accepted but not stored.
    @Inject
    CoordinatesModule(class_310 minecraft, KeyBindHandler keyBindRegistry, NotificationManager notificationsHandler) {
        this.client = minecraft;
        this.keyBindHandler = keyBindRegistry;
    }

    @Override
    public void initialize() {
        // The copy action runs only while the module is enabled and client.field_1724 is set. The
        // coordinates come from that object's fields directly, not from the sampled floats.
        this.keyBindHandler.register(() -> config.copyCoordinatesKey, () -> {
            if(!this.isEnabled3() || client.field_1724 == null) return;
            // Each (int) cast truncates toward zero (-12.7 becomes -12). The "#" pattern keeps
            // MessageFormat from grouping digits, so 12345 is copied as "12345".
            Platform2.setClipboardText(MessageFormat.format("({0,number,#}, {1,number,#}, {2,number,#})",
                    (int)client.field_1724.field_6014, (int)client.field_1724.field_6036, (int)client.field_1724.field_5969));
            MinecraftAccess.sendActionBar(client.field_1724, TextUtils.translatable("wish.modules.coordinates.coordinatesCopiedToClipboard"));
        });
        // Registers the per-tick refresh. The rows get live values only when client.field_1724 is
        // non-null and no mock preview is active.
        TickEvents.TICK_LISTENERS.add(phase -> {
            //Only the END phase is handled
            if(phase == TickEvents.Phase.START) return;
            // mockShown is cleared only after the preview has seen a normal layer. The refresh
            // below then replaces mock text with live values.
            if(mockPending) mockShown = false;

            ((HudWidget) getFirstElement()).batchUpdate(() -> {
                if(client.field_1724 != null) updatePlayerState(client.field_1724);
                this.refreshRows(this.mockShown);
            });
        });

        // The joinEvent fires for any player, so the handler compares against client.field_1724
        // and ignores everyone else.
        PlayerHandlerListener.joinEvent.add((plr, gme) -> {
            //Refresh rows and layout when the local player joins
            if(plr != client.field_1724) return;
            this.refreshRows(mockShown);
            this.layoutElements();
        });
    }

    // Rebuilds the pattern from decimalPlaces, which the config limits to 1 through 5. For
    // example, 3 gives "0.000", so 12.3456 formats as "12.346".
    private void updateDecimalFormat() {
        revision++;
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 0; i < config.decimalPlaces; i++) {
            pattern.append("0");
        }
        this.decimalFormat = new DecimalFormat(pattern.toString());
    }

    // Must be called with a non-null player. It also reads client.field_1687 without a check. The
    // previous floats are pushed into the histories first, so average() covers earlier ticks only.
    public void updatePlayerState(class_1657 player) {
        xHistory.add(playerX);
        yHistory.add(playerY);
        zHistory.add(playerZ);

        playerX = (float) player.field_6014;
        playerY = (float) player.field_6036;
        playerZ = (float) player.field_5969;

        // method_31476 is called twice, once for each axis, instead of being cached.
        chunkX = player.method_31476().field_9181;
        chunkZ = player.method_31476().field_9180;
        // Shifting the block Y right by four divides by 16 and rounds toward negative infinity.
        // For example, 70 gives 4 and -1 gives -1.
        chunkY = class_3532.method_15375(playerY) >> 4;

        yawHistory.add(yaw);
        yaw = class_3532.method_15393(player.method_36454());

        // The block values come from the float copies, so they share the float's precision.
        blockX = class_3532.method_15375(playerX);
        blockY = class_3532.method_15375(playerY);
        blockZ = class_3532.method_15375(playerZ);

        //Update biome
        class_2338 blockPos = new class_2338(blockX, blockY, blockZ);
        // method_40229 yields one of two alternatives, and both are mapped to a String. That
        // string is the raw id compared against lastBiomeId.
        class_6880<class_1959> biome = client.field_1687.method_23753(blockPos);
        biomeName = biome.method_40229().map(resourceKey -> resourceKey.method_29177().toString(), Object::toString);
        // The id cache avoids running the regex and capitalizing on every tick. For example,
        // "example:birch_forest" loses the text up to its first colon, turns underscores into
        // spaces and gets a capital first letter: "Birch forest".
        if(!biomeName.equals(lastBiomeId)) {
            //Recalculate biome name
            lastBiomeId = biomeName;
            formattedBiomeName = StringUtils.capitalize(biomeName.replaceFirst("^[^:]*:", "").replace("_", " "));
        }
        // biomeName ends up holding the display form, while lastBiomeId keeps the raw id for the
        // next comparison.
        biomeName = formattedBiomeName;
    }

    // Builds the footer's chunk counter text.
    private String chunkInfoText() {
        // On that path, the debug string from MinecraftHelper is reused with its "C: " label
        // removed. A null string becomes empty text.
        if (CpuRenderAheadLimit.isSodiumLoaded()) {
            String stats = MinecraftHelper.getChunkDebugString();
            return stats == null ? "" : stats.replace("C: ", "");
        }

        // The total is the length of the section array taken from the view frustum through the
        // accessor mixin.
        int renderChunks = MinecraftAccess.getSectionArray(
                ((LevelRendererAccessor)client.field_1769).getViewFrustum()).length;

        int chunkCount = MinecraftHelper.getRenderedChunkCount();

        // MessageFormat groups plain number arguments by locale, unlike the "#" pattern used for
        // copying. In an English locale, 150 of 15000 gives "150/15,000", with " (s)" after it
        // when client.field_1730 is true.
        return MessageFormat.format("{0}/{1} {2}", chunkCount, renderChunks, client.field_1730 ? "(s)" : "");
    }

    private int countCompiledChunks() {
        int compiledChunks = 0;
        for (Object renderInfoObject : ((LevelRendererAccessor) client.field_1769).getRenderInfos()) {
            NestedTypeAccessor renderInfoAccessor = (NestedTypeAccessor) renderInfoObject;
        }
        return compiledChunks;
    }

    // Maps yaw to one of eight compass keys. For yaw 0: 0 + 180 + 22.5 = 202.5, which % 360 leaves
    // at 202.5, and dividing by 45 gives 4.5. class_3532.method_15357 then turns that into the
    // array index.
    private String directionName() {
        double wrapAngle = yaw + 180;
        wrapAngle += 180 * 0.125;   //Offset by half a sector so each direction's range is centered on it

        // For non-negative sums, % 360 brings values of 360 or more back into 0 to 360. Dividing
        // by 45 spreads the circle over eight sectors, one per entry of DIRECTION_KEYS.
        wrapAngle %= 360;
        wrapAngle /= (180 * 0.25);

        return TextUtils.translate(DIRECTION_KEYS[class_3532.method_15357(wrapAngle)]);
    }

    // velo is the current value minus its rolling average. It only decides the optional trend
    // marker and never changes the number itself.
    private String formatCoordinate(float value, float velo, boolean appendMovementDirection) {
        // Without decimals, the int cast truncates toward zero, so -12.7 shows as "-12". With
        // decimals, the current decimalFormat pattern applies.
        String cord = config.showCoordDecimals ? decimalFormat.format(value) : String.valueOf((int) value);

        if(appendMovementDirection) {
            // A trend under 0.01 in either direction counts as standing still and gets no marker.
            // For example, 5.004 gives bare text, while -0.3 adds " (-)".
            if(Math.abs(velo) < 0.01f) {
                return cord;
            } else if(velo > 0) {
                return cord + " (+)";
            } else if(velo < 0) {
                return cord + " (-)";
            }
        }

        return cord;
    }

    // Appends the value's position inside its group of 16. value & 15 keeps the low four bits, so
    // 100 gives "100 [4]", 1000 gives "1000 [8]" and -1 gives "-1 [15]".
    private String formatBlockValue(int value) {
        return value + " [" + (value & 0b1111) + "]";
    }

    // The cached overlay widget for this module. Each draw decides whether the rows show mock or
    // live text and whether the overlay is visible at all.
    public class CoordinatesPreview extends CachedOverlayWidget {

        @Override
        public void drawLayer(OverlayType layer) {
            // Only the MOD_LAYOUT layer counts as the mock preview. Every other layer is a normal
            // draw.
            drawPreview(layer == OverlayType.MOD_LAYOUT);
        }

        /**
         * Updates the shared mock flags that the tick listener reads.
         */
        private void drawPreview(boolean mock) {
            if(mock) {
                //If rendering during mod layout, always draw the preview.
                this.setAlpha(1);
                // Clearing mockPending keeps the next tick from switching back to live text while
                // the layout preview is still being drawn.
                mockPending = false;

                // Mock text is written once when the preview first appears, not on every frame.
                if(!mockShown) {
                    refreshRows(true);
                    mockShown = true;
                }
            } else {
                //Mod layout render has just passed, so we should reset the mock state
                if(mockShown) mockPending = true;

                //If rendering during a game, only render if the mod would normally render.
                boolean shouldRender = rows.stream().anyMatch(CoordinateRow::isEnabled);
                // With every row disabled, the overlay stays in place but is drawn with alpha 0.
                this.setAlpha(shouldRender ? 1 : 0);
            }
        }

        @Override
        public BackgroundConfig getStats() {
            return config.background;
        }

        /**
         * The cache compares this value to decide whether to redraw. Any path that changes row
         * text or layout has to bump revision, or the overlay keeps showing old content.
         */
        @Override
        protected long getVersion() {
            return revision;
        }

        @Override
        public WrappedElement getMainWidget() {
            return overlay;
        }
    }

    // Decides whether a row is shown. It is read on every refresh, so config changes take effect
    // on the next tick.
    interface DataEnabled {
        boolean enabled();
    }

    // Decides whether a row's key label (such as "X") is shown before its value.
    interface PrefixEnabled {
        boolean prefixEnabled(CoordinatesConfig config);
    }

    // Produces a row's live text from the player and config. The player argument may be null.
    interface DataUpdate {
        String update(class_1657 player, CoordinatesConfig config);
    }

    // Produces fixed sample text for the layout preview or for when there is no player.
    interface DataMock {
        String mock(CoordinatesConfig config);
    }

    // One key/value line: a prefix label and a value label inside a left-to-right MultiLineText.
    // The text sources are lambdas supplied by the module.
    public static class CoordinateRow {
        private final MultiLineText row = new MultiLineText("");
        private final ChromaText prefixLabel = new ChromaText("");
        private final ChromaText valueLabel = new ChromaText("");
        private final String prefix;
        private final DataEnabled dataEnabled;
        private final PrefixEnabled prefixEnabled;
        private final DataUpdate dataUpdate;
        private final DataMock dataMock;
        private boolean enabled = true;



        /**
         * Shared setup for both public constructors. The prefix text is set once here and never
         * changes later.
         */
        private CoordinateRow(String prefixText, DataEnabled dataEnabled, PrefixEnabled prefixEnabled, DataUpdate dataUpdate, DataMock dataMock) {
            // Only one trailing space is stripped, so "Biome " becomes "Biome".
            this.prefix = prefixText.replaceFirst(" $", "");
            this.dataEnabled = dataEnabled;
            this.prefixEnabled = prefixEnabled;
            this.dataUpdate = dataUpdate;
            this.dataMock = dataMock;
            this.row.setFlowDirection(FlowLayout.FlowDirection.RIGHT);

            this.row.addChild(prefixLabel);
            this.row.addChild(valueLabel);

            prefixLabel.setText(prefix);
        }

        /**
         * Used for footer rows: the row widget is attached to its parent immediately and stays
         * there.
         */
        public CoordinateRow(Widget parent, String prefixText, DataEnabled dataEnabled, PrefixEnabled prefixEnabled, DataUpdate dataUpdate, DataMock dataMock) {
            this(prefixText, dataEnabled, prefixEnabled, dataUpdate, dataMock);
            parent.addChild(this.row);
        }

        /**
         * Used for grouped rows: the group keeps the row and only adds its widget during rebuild,
         * which decides the order and the separators.
         */
        public CoordinateRow(CoordinateGroup parent, String prefixText, DataEnabled dataEnabled, PrefixEnabled prefixEnabled, DataUpdate dataUpdate, DataMock dataMock) {
            this(prefixText, dataEnabled, prefixEnabled, dataUpdate, dataMock);
            parent.addRow(this);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPrefixEnabled(CoordinatesConfig config) {
            return prefixEnabled.prefixEnabled(config);
        }

        /**
         * Must run before the owning group's rebuild, because rebuild reads the enabled flag set
         * here to place separators.
         */
        public void refresh(boolean mock, CoordinatesConfig config) {

            // A disabled row keeps its old text and colors, because the method returns before any
            // update.
            this.enabled = dataEnabled.enabled();
            this.row.setDisabled(!enabled);
            if(!enabled) return;

            // The player is fetched fresh from class_310.method_1551() and may be null. The mock
            // flag must therefore be true whenever it is null, as refreshRows ensures.
            String suffixText = mock ? dataMock.mock(config) :
                    dataUpdate.update(class_310.method_1551().field_1724, config);

            boolean prefixEnabled = isPrefixEnabled(config);
            prefixLabel.setDisabled(!prefixEnabled);
            prefixLabel.setColor(config.keysColor);

            // The separator belongs to the value label, so a hidden prefix also hides the ": "
            // part. For example, "X" with "123" shows "X: 123", or just "123".
            if(prefixEnabled) {
                suffixText = ": " + suffixText;
            }

            valueLabel.setText(suffixText);
            valueLabel.setColor(config.valuesColor);

            this.row.setShadow(config.textShadow);
        }

    }

    // Tells a group whether to draw as a bracketed tuple. It is evaluated on each rebuild.
    interface FormatCheck {
        boolean shouldFormat();
    }

    // Lays out a set of rows either as a bracketed tuple on one line or as a plain downward
    // column. rebuild has to run again after any change to the enabled flags or the format
    // switches.
    public static class CoordinateGroup {
        private final FormatCheck formatCheck;
        private final List<CoordinateRow> rows = new ArrayList<>();
        private final MultiLineText line = new MultiLineText("");

        public CoordinateGroup(FormatCheck vectorFormatted) {
            this.formatCheck = vectorFormatted;
        }

        private static final String OPEN_PAREN = "(";
        private static final String SEPARATOR = ", ";
        private static final String CLOSE_PAREN = ")";

        public void addRow(CoordinateRow row) {
            rows.add(row);
        }

        /**
         * A new label is created on each rebuild, so it always picks up the current formatColor.
         */
        private ChromaText createLabel(String type, CoordinatesConfig config) {
            return new ChromaText(type, config.formatColor);
        }

        private boolean shouldFormat() {
            return formatCheck.shouldFormat();
        }

        public void rebuild(CoordinatesConfig config) {
            // Clears first so repeated rebuilds do not duplicate children. In formatted mode three
            // rows give seven children: "(", a, ", ", b, ", ", c, ")". An empty group gives "()".
            line.clearText();
            // Formatted mode uses no spacing, so the brackets and separators sit flush against the
            // values. Plain mode stacks the rows with 2 units of spacing.
            if(shouldFormat()) {
                line.setSpacing(0);
                line.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                line.addChild(createLabel(OPEN_PAREN, config));

                boolean first = true;
                for (CoordinateRow row : rows) {
                    // A separator goes only between shown rows, never around a disabled one.
                    if(row.isEnabled()) {
                        if(!first) line.addChild(createLabel(SEPARATOR, config));
                        first = false;
                    }
                    // Disabled rows are still added, but their own widget is set disabled by
                    // refresh, so they take no visible space between the separators.
                    line.addChild(row.row);
                }

                line.addChild(createLabel(CLOSE_PAREN, config));
            } else {
                line.setSpacing(2);
                line.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                for (CoordinateRow row : rows) {
                    line.addChild(row.row);
                }
            }
        }

        public Widget getWidget() {
            return line;
        }
    }

    // Builds the widget tree and stores overlay, then runs a full refresh, layout and format pass.
    // The rows use mock text when client.field_1724 is null.
    @Override
    public void onClose() {
        this.overlay = new WrappedElement(this.getFirstElement(), rootLayout);
        rootLayout.alignLeft();
        rootLayout.alignTop();
        rootLayout.setSpacing(8);
        rootLayout.setTail(4);
        rootLayout.setHeader(4);
        rootLayout.setPadding(8);

        // The three group lines are added in position, block, chunk order, which sets their
        // left-to-right order unless right alignment reverses the flow.
        rootLayout.addChild((Widget) groupRow);
        groupRow.addChild(positionGroup.getWidget());
        groupRow.addChild(blockGroup.getWidget());
        groupRow.addChild(chunkGroup.getWidget());
        groupRow.setSpacing(4);

        rootLayout.addChild((Widget) footerRow);
        footerRow.setSpacing(2);

        // The refresh runs before layoutElements because the group rebuild reads the enabled flags
        // that the refresh sets.
        this.refreshRows(client.field_1724 == null);
        this.layoutElements();
        this.updateDecimalFormat();
    }

    // Reapplies config changes, keeping whatever mock state is active.
    @Override
    public void onReload() {
        super.onReload();

        // Nothing is refreshed until the render side is initialized, since the widget tree and
        // overlay may not exist yet.
        if(!isRenderInitialized()) return;
        this.refreshRows(mockShown);
        this.layoutElements();
        this.updateDecimalFormat();
    }

    // Refreshes every row in list order and bumps revision.
    public void refreshRows(boolean mock) {
        // Rows show mock text when mock is set or there is no local player (client.field_1724 is null).
        // Bumping revision lets the cached preview see the change.
        this.revision++;

        for (CoordinateRow pair : rows) {
            pair.refresh(mock || client.field_1724 == null, config);
        }
    }

    // Puts every child back to left alignment first, so switching from right to left leaves no
    // stale alignment. It then applies alignment and orientation, rebuilds the three groups and
    // sets the footer flow. Call it after refreshRows.
    protected void layoutElements() {
        revision++;
        //Reset alignment back to left
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            Widget child = rootLayout.getChild(i);
            child.alignLeft();
        }
        for (int i = 0; i < groupRow.getChildCount(); i++) {
            Widget child = groupRow.getChild(i);
            child.alignLeft();
        }
        for (int i = 0; i < footerRow.getChildCount(); i++) {
            Widget child = footerRow.getChild(i);
            child.alignLeft();
        }

        // Right alignment reverses the row flow to LEFT and right-aligns each child of groupRow
        // and footerRow.
        boolean alignRight = config.alignment == CoordinatesConfig.Alignment.RIGHT;
        groupRow.setFlowDirection(alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT);

        if(alignRight) {
            for (int i = 0; i < groupRow.getChildCount(); i++) {
                Widget child = groupRow.getChild(i);
                child.alignRight();
            }
            for (int i = 0; i < footerRow.getChildCount(); i++) {
                Widget child = footerRow.getChild(i);
                child.alignRight();
            }
        }

        // HORIZONTAL places groupRow and footerRow side by side, centered vertically, with padding
        // 8. VERTICAL stacks them downward with padding 4 and a 4-unit offset, right-aligning them
        // too when needed.
        switch(config.orientation) {
            case HORIZONTAL -> {
                rootLayout.setFlowDirection(alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT);
                rootLayout.setPadding(8);

                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    Widget child = rootLayout.getChild(i);
                    child.setCenterY(true);
                    child.setOffset(0, 0);
                }
            }
            case VERTICAL -> {
                rootLayout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                rootLayout.setPadding(4);

                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    Widget child = rootLayout.getChild(i);
                    child.setCenterY(false);
                    child.setOffset(4, 0);

                    if(alignRight) {
                        child.alignRight();
                    }
                }
            }
        }

        // Rebuilds each group with the current format switches and the row enabled flags from the
        // last refresh.
        for (CoordinateGroup vect : groups) {
            vect.rebuild(config);
        }

        // streamlineOther lays the footer items out in one row with spacing 4 instead of a column
        // with spacing 2.
        if(config.streamlineOther) {
            footerRow.setSpacing(4);
            footerRow.setFlowDirection(alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT);
        } else {
            footerRow.setSpacing(2);
            footerRow.setFlowDirection(FlowLayout.FlowDirection.DOWN);
        }

    }

    // A fixed-size moving average that keeps a running sum, so each add costs constant time.
    static class RollingAverage {
        private final Deque<Float> samples;
        private double sum;
        private final int maxSize;
        private int count = 0;
        private float average = 0;

        RollingAverage(int maxSize) {
            samples = new ArrayDeque<>();
            this.maxSize = maxSize;
        }

        /**
         * Adds a sample and returns the new average. For example, with maxSize 20, adding 1, 2 and
         * 3 gives 2. Once 20 samples are held, the oldest is polled and subtracted before the new
         * one is added.
         */
        float add(float d){
            if(samples.size() == maxSize)
                sum -= samples.poll();

            samples.add(d);
            sum += d;

            // count stops at maxSize and so matches the number of samples held. Because it starts
            // at 0 and rises before the division, the sum is never divided by zero.
            count = Math.min(count + 1, maxSize);
            average = (float) (sum / (double)count);

            return average;
        }

        /**
         * Returns the value from the last add, or 0 before any sample.
         */
        float average(){
            return average;
        }


    }

    // Settings read by the module and its rows. Their Order values group them into general,
    // formatting, other and other-formatting sections, and dependsOn links a setting to the switch
    // it depends on.
    public static class CoordinatesConfig extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalSection = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "copyCoordinates", translationKey = "wish.modules.coordinates.copyCoordinates", defaultValue = "0", order = @Order(value = 1))
        public KeyCombo copyCoordinatesKey;

        @SettingInfo(key = "orientation", translationKey = "wish.commonterm.orientation", defaultValue = "vertical", order = @Order(value = 2))
        public Orientation orientation;

        public enum Orientation {
            @EnumOption(key = "horizontal", translationKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "wish.commonterm.vertical")
            VERTICAL
        }

        @SettingInfo(key = "alignment", translationKey = "wish.commonterm.alignment", defaultValue = "left", order = @Order(value = 2))
        public Alignment alignment;

        public enum Alignment {
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT
        }

        @SettingInfo(key = "formatColor", translationKey = "wish.modules.coordinates.formatColor", defaultValue = "false/255/255/85", order = @Order(value = 3))
        public ColorSetting formatColor;
        @SettingInfo(key = "keysColor", translationKey = "wish.commonterm.keyscolor", defaultValue = "false/85/255/255", order = @Order(value = 4))
        public ColorSetting keysColor;
        @SettingInfo(key = "valuesColor", translationKey = "wish.commonterm.valuescolor", defaultValue = "false/255/255/255", order = @Order(value = 5))
        public ColorSetting valuesColor;
        @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 6))
        public boolean textShadow;
        @SettingInfo(key = "showMovementDirection", translationKey = "wish.modules.coordinates.showMovementDirection", defaultValue = "false", order = @Order(value = 7))
        public boolean showMovementDirection;


        @Order(value = 10)
        public ModDescriptor formattingSection = new ModDescriptor("wish.titles.formatting");
        @SettingInfo(key = "showCoordinates", translationKey = "wish.modules.coordinates.showCoordinates", defaultValue = "true", order = @Order(value = 11))
        public boolean showCoordinates;
        @SettingInfo(key = "formattedCoordinates", translationKey = "wish.modules.coordinates.formattedCoordinates", dependsOn = @Dependency(key = "showCoordinates"), defaultValue = "false", order = @Order(value = 12))
        public boolean formattedCoordinates;
        @SettingInfo(key = "showXZCoordinates", translationKey = "wish.modules.coordinates.showXZCoordinates", dependsOn = @Dependency(key = "showCoordinates"), defaultValue = "true", order = @Order(value = 13))
        public boolean showXZCoordinates;
        @SettingInfo(key = "showYCoordinate", translationKey = "wish.modules.coordinates.showYCoordinate", dependsOn = @Dependency(key = "showCoordinates"), defaultValue = "true", order = @Order(value = 14))
        public boolean showYCoordinate;
        @SettingInfo(key = "showCoordDecimals", translationKey = "wish.modules.coordinates.showCoordDecimals", dependsOn = @Dependency(key = "showCoordinates"), defaultValue = "false", order = @Order(value = 15))
        public boolean showCoordDecimals;
        /**
         * updateDecimalFormat writes this many zero digits after the point. It is used only when
         * showCoordDecimals is on.
         */
        @SettingInfo(key = "decimalPlaces", translationKey = "wish.modules.coordinates.decimalPlaces", dependsOn = @Dependency(key = "showCoordDecimals"), defaultValue = "2", order = @Order(value = 16))
        @Range(min = 1, max = 5)
        public int decimalPlaces;
        @SettingInfo(key = "showCoordPrefix", translationKey = "wish.modules.coordinates.showCoordPrefix", dependsOn = @Dependency(key = "showCoordinates"), defaultValue = "true", order = @Order(value = 17))
        public boolean showCoordPrefix;


        @Order(value = 20)
        public ModDescriptor otherSection = new ModDescriptor("wish.titles.other");
        @SettingInfo(key = "showBlockCoordinates", translationKey = "wish.modules.coordinates.showBlockCoordinates", defaultValue = "false", order = @Order(value = 21))
        public boolean showBlockCoordinates;
        @SettingInfo(key = "showChunkCoordinates", translationKey = "wish.modules.coordinates.showChunkCoordinates", defaultValue = "false", order = @Order(value = 22))
        public boolean showChunkCoordinates;
        @SettingInfo(key = "showBiome", translationKey = "wish.modules.coordinates.showBiome", defaultValue = "true", order = @Order(value = 23))
        public boolean showBiome;
        @SettingInfo(key = "showChunkCounter", translationKey = "wish.modules.coordinates.showChunkCounter", defaultValue = "false", order = @Order(value = 24))
        public boolean showChunkCounter;
        @SettingInfo(key = "showDirection", translationKey = "wish.modules.coordinates.showDirection", defaultValue = "true", order = @Order(value = 25))
        public boolean showDirection;
        @SettingInfo(key = "showAngle", translationKey = "wish.modules.coordinates.showAngle", defaultValue = "true", dependsOn = @Dependency(key = "showDirection"), order = @Order(value = 26))
        public boolean showAngle;


        @Order(value = 30)
        public ModDescriptor otherFormattingSection = new ModDescriptor("wish.titles.otherFormatting");
        @SettingInfo(key = "streamlineOther", translationKey = "wish.modules.coordinates.streamlineOther", defaultValue = "false", order = @Order(value = 31))
        public boolean streamlineOther;
        @SettingInfo(key = "formattedChunk", translationKey = "wish.modules.coordinates.formattedChunk", defaultValue = "false", dependsOn = @Dependency(key = "showChunkCoordinates"), order = @Order(value = 32))
        public boolean formattedChunk;
        @SettingInfo(key = "showKeyChunk", translationKey = "wish.modules.coordinates.showKeyChunk", defaultValue = "true", dependsOn = @Dependency(key = "showChunkCoordinates"), order = @Order(value = 33))
        public boolean showKeyChunk;
        @SettingInfo(key = "showKeyBiome", translationKey = "wish.modules.coordinates.showKeyBiome", defaultValue = "true", dependsOn = @Dependency(key = "showBiome"), order = @Order(value = 34))
        public boolean showKeyBiome;
        @SettingInfo(key = "showKeyCounter", translationKey = "wish.modules.coordinates.showKeyCounter", defaultValue = "true", dependsOn = @Dependency(key = "showChunkCounter"), order = @Order(value = 35))
        public boolean showKeyCounter;


        /**
         * The background settings handed to the preview through getStats.
         */
        @ConfigOption(order = @Order(value = 50))
        @HudPosition
        @Range(min = 1, max = 28)
        public BackgroundConfig background;
    }
}
