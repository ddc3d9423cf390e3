/*
 * Drives a HUD panel with GPU, CPU and RAM rows. Each non-START tick while the module is enabled,
 * the tick listener feeds readings from the metrics source into per-stat rolling averages. Row
 * text is updated and the version counter is raised whenever text or the font generation changes;
 * the cached HudRenderer reports that version and switches between placeholder ("mock") values
 * during the layout pass and live values otherwise. onReload builds the averages and must run
 * before updateStats. onClose builds the layout that layoutRows and getMainWidget depend on.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.SYSTEM_RESOURCES, secondaryType = @ModuleInfo2(
    translationKey = "wish.modulename.systemresources",
    iconUrl = "https://assets.client.example/assets/game/mods/systemresources.svg",
    description = "wish.moduledescription.systemresources",
    sides = Module.Category.HUD
))
@HudModule(hudElements = @ModuleInfo3(moduleClass = SystemResourcesModule.HudRenderer.class))
public class SystemResourcesModule extends HudModule2<SystemResourcesModule.Config> {

    private final SpatialMetrics systemInfo;
    private final class_310 minecraft;
    private final FontGenerationTracker fontGeneration;
    /**
     * Bumped on every visible change, whether row text, config refresh or layout. HudRenderer
     * returns it from getVersion.
     */
    long version;
    /**
     * Font generation seen at the last version bump, so that a font change forces a redraw even
     * when no text changed.
     */
    private int lastGeneration;
    /**
     * Set once, on the first handled tick, so that tick applies the config with refresh instead of
     * sampling.
     */
    private boolean initialized = false;
    /**
     * True while the rows show placeholder text rather than live readings.
     */
    boolean mockShown = false;
    /**
     * Set by the renderer when a normal pass follows a mock pass. It stays true until the next
     * mock pass, so each tick in between forces mockShown back to false.
     */
    boolean wasMocked = false;
    private ThicknessFlowLayout layout;
    WrappedElement rootRenderer;

    /**
     * Starting at -1 means the first sample is published once the tick count exceeds updateTime -
     * 1; with updateTime 5, that happens at tick 5.
     */
    private long lastSampleTime = -1;

    private RollingAverage gpuSamples, cpuSamples, ramSamples;
    private double gpuUsage, cpuUsage;
    private int ramUsedMb, ramTotalMb;

    /**
     * Rows are listed in GPU, CPU, RAM order. Each row takes suppliers for: shown, key shown, live
     * text and mock text. The mock text is "100%" for the percentages; for RAM it follows
     * ramPercent.
     */
    final List<StatRow> rows = Arrays.asList(
        new StatRow("GPU",
            () -> this.config.showGpu,
            () -> this.config.showGpuKey,
            () -> "" + formatPercent(gpuUsage),
            () -> "100%"),
        new StatRow("CPU",
            () -> this.config.showCpu,
            () -> this.config.showCpuKey,
            () -> ""+formatPercent(cpuUsage),
            () -> "100%"),
        new StatRow("RAM",
            () -> this.config.showRam,
            () -> this.config.showRamKey,
            () -> ""+formatRamUsage(),
            () -> formatRamLabel(this.config.ramPercent))
    );

    @Inject
    SystemResourcesModule(class_310 minecraft, SpatialMetrics systemInfo, FontGenerationTracker fontGeneration) {
        this.minecraft = minecraft;
        this.systemInfo = systemInfo;
        this.fontGeneration = fontGeneration;
    }

    @Override
    public void initialize() {
        // Returning on START means the body runs once per tick, in the other phase.
        TickEvents.TICK_LISTENERS.add(phase -> {
            if (!this.isEnabled()) return;

            if (phase == TickEvents.Phase.START) return;

            // The layout preview was closed, so go back to live values
            if (this.wasMocked) {
                this.mockShown = false;
            }

            ((HudWidget) this.getFirstElement()).batchUpdate(() -> {
                // The first pass applies the config (visibility, colors, separators, values)
                // before any incremental updates.
                if (!this.initialized) {
                    this.refresh(this.mockShown);
                    this.initialized = true;
                }
                else {
                    this.updateStats();
                }
            });
        });
    }

    public void updateStats() {
        // For example, with updateTime 5 and the last publish at tick 100, the next publish
        // happens at tick 106, so displayed values change every updateTime + 1 ticks.
        boolean shouldUpdate = TaskScheduler.getTickCount() > lastSampleTime + config.updateTime;

        if (shouldUpdate) {
            lastSampleTime = TaskScheduler.getTickCount();
        }

        // Samples are added on every call. The average therefore covers the last updateTime calls,
        // while the displayed value only changes on publish ticks.
        double t = gpuSamples.addSample(this.systemInfo.getWidthRatio());
        if (shouldUpdate) gpuUsage = t;

        t = cpuSamples.addSample(this.systemInfo.getHeightRatio());
        if (shouldUpdate) cpuUsage = t;

        t = ramSamples.addSample(this.systemInfo.getOffsetX());
        if (shouldUpdate) ramUsedMb = (int) t;

        // The total is taken as read on each call and is not averaged.
        ramTotalMb = this.systemInfo.getOffsetY();

        int generation = this.fontGeneration.getCount();
        boolean changed = generation != lastGeneration;

        // The non-short-circuit |= makes every row refresh its label, even after an earlier row
        // has already reported a change.
        for (StatRow data : this.rows) {
            changed |= data.updateValue(this.mockShown);
        }

        // lastGeneration only advances here, so a font change keeps counting as a change until
        // some bump records it.
        if (changed) {
            this.version += 1;
            this.lastGeneration = generation;
        }
    }

    private String formatRamUsage() {
        if (this.config.ramPercent) {
            // For example, 2048 used of 8192 gives 0.25, which displays as "25%".
            return formatPercent((double) ramUsedMb / ramTotalMb);
        }
        // Produces text like "2048/8192 MB".
        return ramUsedMb + "/" + ramTotalMb + " MB";
    }

    private static String formatRamLabel(boolean percent) {
        if (percent) {
            return "100%";
        }
        // Placeholder text for the RAM row in mock mode when ramPercent is off.
        return "8000/8000 MB";
    }

    private static String formatPercent(double num) {
        // Math.round rounds halves up: 0.125 becomes 12.5, then 13, giving "13%".
        return Math.round(num * 100.0d) + "%";
    }

    public class HudRenderer extends CachedOverlayWidget {
        @Override
        public int getRefreshRate() {
            return 20;
        }

        @Override
        public void drawLayer(OverlayType layer) {
            // Only the MOD_LAYOUT layer is drawn in mock mode.
            this.render(layer == OverlayType.MOD_LAYOUT);
        }

        private void render(boolean mock) {
            // On entering mock mode the rows are refreshed with placeholders once; later mock
            // passes just keep full alpha.
            if (mock) {
                this.setAlpha(1.0f);
                wasMocked = false;
                if (!mockShown) {
                    refresh(true);
                    mockShown = true;
                }
                return;
            }

            // Leaving mock mode is only flagged here. The tick listener then clears mockShown on
            // the next tick.
            if (mockShown) {
                wasMocked = true;
            }
            // Alpha stays 0 unless at least one row is visible, which hides an empty panel.
            this.setAlpha(0.0f);

            // Don't render if every row is disabled
            boolean shouldRender = rows.stream().anyMatch(StatRow::isVisible);
            if (!shouldRender) return;

            this.setAlpha(1.0f);
        }

        @Override
        public BackgroundConfig getStats() {
            return config.size;
        }

        @Override
        protected long getVersion() {
            return version;
        }

        @Override
        public ResizablePanel getMainWidget() {
            return rootRenderer;
        }
    }

    /**
     * Keeps the mean of the last maxSize samples. count tracks how many slots are filled, up to
     * maxSize, so early averages divide by the real sample count.
     */
    static class RollingAverage {

        private final Deque<Double> samples;
        private double sum;
        private final int maxSize;
        private int count = 0;

        RollingAverage(int maxSize) {
            this.samples = new ArrayDeque<>();
            this.maxSize = maxSize;
        }

        /**
         * With maxSize 3, adding 1, 2, 3 gives averages 1, 1.5 and 2. Adding 6 next drops the 1,
         * so the sum becomes 11 and the average 11 / 3 ≈ 3.67.
         */
        double addSample(double d) {
            // Get rid of old sample
            if (samples.size() == maxSize) sum -= samples.poll();

            // Add new sample
            samples.add(d);
            sum += d;

            // Once the deque is full, count stays equal to its size.
            count = Math.min(count + 1, maxSize);

            return sum / count;
        }
    }

    @Override
    public void onClose() {
        // Builds a downward-flowing layout and wraps the first element with it as rootRenderer,
        // which HudRenderer.getMainWidget returns. layoutRows needs this layout to exist.
        layout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
        rootRenderer = new WrappedElement(this.getFirstElement(), layout);
        layout.alignLeft();
        layout.alignTop();

        layout.setSpacing(4);
        layout.setTail(4);
        layout.setHeader(4);

        layout.setPadding(8);

        // Row widgets are added in rows order, and layoutRows addresses them by that index.
        for (StatRow data : this.rows) {
            layout.addChild(data.getRow());
        }

        layoutRows();
        // Starts in mock mode when minecraft.field_1724 is null.
        refresh(minecraft.field_1724 == null);
    }

    @Override
    public void onReload() {
        super.onReload();

        // The window size equals updateTime, so each average spans about one publish interval.
        // Rebuilding the averages discards any earlier samples.
        cpuSamples = new RollingAverage(this.config.updateTime);
        gpuSamples = new RollingAverage(this.config.updateTime);
        ramSamples = new RollingAverage(this.config.updateTime);

        // Before the renderer is initialized only the averages are rebuilt. The layout may not
        // exist yet.
        if (!this.isRenderInitialized()) return;

        this.refresh(mockShown);
        this.layoutRows();
    }

    public void refresh(boolean mock) {
        // Bumping the version here forces a redraw even if no text changes.
        this.version += 1;

        for (StatRow data : this.rows) {
            data.apply(mock, this.config);
        }
    }

    /**
     * Every row is reset to left alignment first, so switching from right to left alignment or to
     * horizontal leaves no stale right alignment.
     */
    protected void layoutRows() {
        version += 1;

        // Reset the alignment of every row
        for (int i = 0; i < layout.getChildCount(); i++) {
            Widget child = layout.getChild(i);
            child.alignLeft();
        }

        boolean alignRight = this.config.alignment == Config.Alignment2.RIGHT;

        switch (this.config.orientation) {
            // In a horizontal layout the rows flow rightward for left alignment and leftward for
            // right alignment, are centered vertically, and have no offset.
            case HORIZONTAL: {
                layout.setFlowDirection(
                    alignRight ? FlowLayout.FlowDirection.LEFT : FlowLayout.FlowDirection.RIGHT
                );
                layout.setPadding(8);

                for (int i = 0; i < layout.getChildCount(); i++) {
                    Widget child = layout.getChild(i);

                    child.setCenterY(true);
                    child.setOffset(0f, 0f);
                }

                break;
            }
            // In a vertical layout the flow direction stays downward, so right alignment is
            // applied to each row; each row is offset by 4 on x.
            case VERTICAL: {
                layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                layout.setPadding(4);

                for (int i = 0; i < layout.getChildCount(); i++) {
                    Widget child = layout.getChild(i);

                    child.setCenterY(false);
                    child.setOffset(4f, 0f);

                    if (alignRight) {
                        child.alignRight();
                    }
                }

                break;
            }
        }
    }

    /**
     * One HUD line made of a key label, a separator and a value label inside a row widget. Whether
     * the row and its key are shown, and the live and mock text, all come from suppliers read on
     * each apply or update.
     */
    public static class StatRow {
        private final MultiLineText row;
        private final ChromaText keyLabel;
        private final ChromaText separatorLabel;
        private final ChromaText valueLabel;

        private final String prefixText;
        private final Supplier<Boolean> dataEnabled;
        private final Supplier<Boolean> prefixEnabled;
        private final Supplier<String> dataUpdate;
        private final Supplier<String> dataMock;

        private boolean visible = true;
        private @Nullable String lastValue;

        StatRow(String prefixText, Supplier<Boolean> dataEnabled, Supplier<Boolean> prefixEnabled, Supplier<String> dataUpdate, Supplier<String> dataMock) {
            this.row = new MultiLineText("");
            this.keyLabel = new ChromaText("");
            this.separatorLabel = new ChromaText("");
            this.valueLabel = new ChromaText("");

            // Removes a single trailing space, so "GPU " becomes "GPU".
            this.prefixText = prefixText.replaceFirst(" $", "");
            this.dataEnabled = dataEnabled;
            this.prefixEnabled = prefixEnabled;
            this.dataUpdate = dataUpdate;
            this.dataMock = dataMock;

            this.row.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            this.row.addChild(this.keyLabel);
            this.row.addChild(this.separatorLabel);
            this.row.addChild(this.valueLabel);

            this.keyLabel.setText(this.prefixText);
        }

        public boolean isVisible() {
            return this.visible;
        }

        public boolean isPrefixEnabled() {
            return this.prefixEnabled.get();
        }

        /**
         * The label is set on every call, but the return value reports a change only when the text
         * differs from the last one. The first call always reports a change because lastValue
         * starts null.
         */
        public boolean updateValue(boolean mock) {
            String suffixText = mock ? this.dataMock.get() : this.dataUpdate.get();

            this.valueLabel.setText(suffixText);

            if (suffixText.equals(this.lastValue)) {
                return false; // Value didn't change
            }

            this.lastValue = suffixText;
            return true; // Value changed
        }

        public void apply(boolean mock, Config config) {
            // A hidden row returns early, so its colors, value and separator are not updated until
            // it is shown again.
            this.visible = this.dataEnabled.get();
            this.row.setDisabled(!this.visible);
            if (!this.visible) return;

            boolean prefixEnabled = this.isPrefixEnabled();
            // The key and the separator are hidden together, leaving only the value.
            this.keyLabel.setDisabled(!prefixEnabled);
            this.separatorLabel.setDisabled(!prefixEnabled);

            this.keyLabel.setColor(config.keysColor);
            this.valueLabel.setColor(config.valuesColor);
            this.separatorLabel.setColor(config.valuesColor);
            this.row.setShadow(config.textShadow);

            this.updateValue(mock);

            // Right alignment pairs " :" with leftward flow, the mirror of ": " with rightward
            // flow.
            boolean alignRight = config.alignment == Config.Alignment2.RIGHT;
            if (alignRight) {
                this.separatorLabel.setText(" :");
                this.row.setFlowDirection(FlowLayout.FlowDirection.LEFT);
            }
            else {
                this.separatorLabel.setText(": ");
                this.row.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            }
        }

        public Widget getRow() {
            return row;
        }
    }

    public static class Config extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
            key = "orientation",
            translationKey = "wish.commonterm.orientation",
            defaultValue = "vertical",
            order = @Order(value = 2))
        public Orientation orientation;

        @SettingInfo(
            key = "alignment",
            translationKey = "wish.commonterm.alignment",
            defaultValue = "left",
            order = @Order(value = 2))
        public Alignment2 alignment;

        @SettingInfo(
            key = "keysColor",
            translationKey = "wish.commonterm.keyscolor",
            defaultValue = "false/85/255/255",
            order = @Order(value = 4))
        public ColorSetting keysColor;

        @SettingInfo(
            key = "valuesColor",
            translationKey = "wish.commonterm.valuescolor",
            defaultValue = "false/255/255/255",
            order = @Order(value = 5))
        public ColorSetting valuesColor;


        @SettingInfo(
            key = "textShadow",
            translationKey = "wish.commonterm.textshadow",
            defaultValue = "false",
            order = @Order(value = 6)
        )
        public boolean textShadow;

        @Order(value = 10)
        public ModDescriptor dataTitle = new ModDescriptor("wish.titles.data");

        @SettingInfo(
            key = "showCPU",
            translationKey = "wish.modules.systemresources.showCPU",
            defaultValue = "true",
            order = @Order(value = 11)
        )
        public boolean showCpu;

        @SettingInfo(
            key = "showGPU",
            translationKey = "wish.modules.systemresources.showGPU",
            defaultValue = "true",
            order = @Order(value = 12)
        )
        public boolean showGpu;

        @SettingInfo(
            key = "showRAM",
            translationKey = "wish.modules.systemresources.showRAM",
            defaultValue = "true",
            order = @Order(value = 13)
        )
        public boolean showRam;

        /**
         * Limited to 1–100 and 5 by default. It serves both as the rolling-average window and as
         * the publish threshold in ticks.
         */
        @SettingInfo(
            key = "updateTime",
            translationKey = "wish.modules.systemresources.updateTime",
            defaultValue = "5",
            order = @Order(value = 32)
        )
        @Range(min = 1, max = 100)
        public int updateTime;

        @Order(value = 20)
        public ModDescriptor formattingTitle = new ModDescriptor("wish.titles.formatting");

        @SettingInfo(
            key = "ramPercent",
            translationKey = "wish.modules.systemresources.ramPercent",
            defaultValue = "false",
            order = @Order(value = 21)
        )
        public boolean ramPercent;

        @Order(value = 30)
        public ModDescriptor compactnessTitle = new ModDescriptor("wish.titles.compactness");

        @SettingInfo(
            key = "showCPUKey",
            translationKey = "wish.modules.systemresources.showCPUKey",
            defaultValue = "true",
            order = @Order(value = 31)
        )
        public boolean showCpuKey;

        @SettingInfo(
            key = "showGPUKey",
            translationKey = "wish.modules.systemresources.showGPUKey",
            defaultValue = "true",
            order = @Order(value = 32)
        )
        public boolean showGpuKey;

        @SettingInfo(
            key = "showRAMKey",
            translationKey = "wish.modules.systemresources.showRAMKey",
            defaultValue = "true",
            order = @Order(value = 33)
        )
        public boolean showRamKey;

        @ConfigOption(order = @Order(value = 50))
        @HudPosition(offsetY = 4*7, scale = 1f)
        public BackgroundConfig size;

        public enum Orientation {

            @EnumOption(key = "horizontal",
                translationKey = "wish.commonterm.horizontal"
            )
            HORIZONTAL,

            @EnumOption(key = "vertical",
                translationKey = "wish.commonterm.vertical"
            )
            VERTICAL
        }

        public enum Alignment2 {

            @EnumOption(key = "left",
                translationKey = "wish.commonterm.left"
            )
            LEFT,

            @EnumOption(key = "right",
                translationKey = "wish.commonterm.right"
            )
            RIGHT
        }
    }
}
