/*
 * Shows a HUD panel with GPU, CPU and RAM usage, sampled from SystemMetrics on each end-of-tick
 * event and smoothed by rolling averages. onLoad builds one container holding a row per resource,
 * and update2 rebuilds the averages and restyles the rows whenever settings change. The tick
 * listener from onEnable fills the averages, and LayoutListener switches the rows to fixed sample
 * text while the mod layout screen is shown. The layoutShown and hidePending flags carry that
 * switch from render calls to the next tick. update2 must run before the first updateSamples call,
 * because that call feeds the averages it creates.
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

@Singleton
@ModuleDescriptor(type = ModuleType.SYSTEM_RESOURCES, display = @ModuleDisplay(name = "feather.modulename.systemresources", description = "feather.moduledescription.systemresources", icon = "https://assets.cdn.example/game/mods/systemresources.svg", category = ModuleCategories.Category.HUD))
@HudElements(element = @HudElementType(type = SystemResourcesModule.LayoutListener.class))
public class SystemResourcesModule extends HudModule2<SystemResourcesModule.SystemResourcesSettings> {
    private final SystemMetrics systemInfo;
    private final class_310 client;
    private boolean initialized = false;
    private boolean tickListenerRegistered = false;
    /**
     * True while the layout screen is showing; rows then display their fixed sample text instead
     * of live readings.
     */
    boolean layoutShown = false;
    /**
     * Set by the render side when the layout screen stops showing, and consumed on the next tick,
     * which clears layoutShown.
     */
    boolean hidePending = false;
    private LayoutContainer layout4;
    DelegatingWidget layoutHandle;
    /**
     * Tick count of the last time the displayed values were refreshed; starting at -1 makes the
     * first call due once the tick count exceeds updateTime - 1.
     */
    private long lastSampleTime = -1L;
    private RollingAverage gpuAverage;
    private RollingAverage cpuAverage;
    private RollingAverage ramAverage;
    private double gpuUsage;
    private double cpuUsage;
    private int ramUsedMb;
    private int ramTotalMb;
    /**
     * Rows are created in GPU, CPU, RAM order, which is also the order onLoad adds them to the
     * container. Each row reads the config lazily through suppliers, so setting changes apply on
     * the next refresh without rebuilding rows. The last supplier gives the fixed text shown while
     * the layout screen is open.
     */
    final List<ResourceRow> rows = Arrays.asList(
            new ResourceRow("GPU", () -> config.showGPU, () -> config.showGPUKey, () -> formatPercent(gpuUsage), () -> "100%"),
            new ResourceRow("CPU", () -> config.showCPU, () -> config.showCPUKey, () -> formatPercent(cpuUsage), () -> "100%"),
            new ResourceRow("RAM", () -> config.showRAM, () -> config.showRAMKey, () -> formatRamUsage(), () -> formatRamLimit(config.ramPercent))
    );

    @Inject
    SystemResourcesModule(class_310 client, SystemMetrics systemInfo) {
        this.client = client;
        this.systemInfo = systemInfo;
    }

    @Override
    public void onEnable() {
        // The flag keeps the listener from being registered twice when the module is re-enabled.
        // The listener itself stays registered and checks isEnabled on every tick instead.
        if (tickListenerRegistered)
            return;
        tickListenerRegistered = true;
        TickEvents.tickListeners.register((TickEvents.Handler) phase -> {
            if (!isEnabled())
                return;
            if (phase == TickEvents.TickPhase.START)
                return;
            // Completes a hide requested by LayoutListener, so the rows switch back to live values
            // in the updateSamples call below.
            if (hidePending) {
                layoutShown = false;
            }
            // The first end-of-tick only applies the config to the rows, and sampling starts on
            // the following tick.
            if (!initialized) {
                refreshRows(layoutShown);
                initialized = true;
            } else {
                updateSamples();
            }
        });
    }

    /**
     * Feeds each average on every call, but copies the averaged results into the displayed fields
     * only when the interval has elapsed. For example, with updateTime 5 and lastSampleTime 100,
     * the shown values next change at tick 106. The RAM total is refreshed every call, and every
     * row then rewrites its value text.
     */
    public void updateSamples() {
        // Averages are fed every tick, but the shown values only change once per update interval
        boolean sampleDue = TaskScheduler.getTicks() > lastSampleTime + config.updateTime;
        if (sampleDue) lastSampleTime = TaskScheduler.getTicks();
        double gpu = gpuAverage.addSample(systemInfo.getFrameLoad());
        if (sampleDue) gpuUsage = gpu;
        double cpu = cpuAverage.addSample(systemInfo.getCpuUsage());
        if (sampleDue) cpuUsage = cpu;
        double ram = ramAverage.addSample(systemInfo.getUsedMemoryMb());
        // The averaged megabytes are truncated, so an average of 1234.9 shows as 1234.
        if (sampleDue) ramUsedMb = (int) ram;
        ramTotalMb = systemInfo.getMaxMemoryMb();
        for (ResourceRow row : rows)
            row.updateValue(layoutShown);
    }

    private String formatRamUsage() {
        // In percent mode, used 4000 of 8000 MB becomes 0.5 and is shown as "50%". Otherwise the
        // result reads like "4000/8000 MB".
        if (config.ramPercent)
            return formatPercent((double) ramUsedMb / ramTotalMb);
        return ramUsedMb + "/" + ramTotalMb + " MB";
    }

    /**
     * Fixed sample text for the layout screen, matching the width of the selected RAM format.
     */
    private static String formatRamLimit(boolean ramPercent) {
        if (ramPercent)
            return "100%";
        return "8000/8000 MB";
    }

    /**
     * Expects a fraction rather than a percentage; 0.456 is rounded to 46 and shown as "46%".
     */
    private static String formatPercent(double value) {
        return Math.round(value * 100) + "%";
    }

    /**
     * The HUD element that the editor renders. It reports the render mode back to the module
     * through the shared flags.
     */
    public class LayoutListener extends AbstractHudElement2 {
        @Override
        public int getUpdateInterval() {
            return 20;
        }

        @Override
        public void renderLayer(LayoutMode layoutMode) {
            applyLayout(layoutMode == LayoutMode.MOD_LAYOUT);
        }

        /**
         * When the layout screen is showing, the element is forced to full scale and the rows
         * switch to sample text once, on the transition. When it is not showing, the element is
         * scaled to 0 if no row is visible, which hides it, and kept at 1 otherwise.
         */
        private void applyLayout(boolean shown) {
            if (shown) {
                setScale(1);
                hidePending = false;
                if (!layoutShown) {
                    refreshRows(true);
                    layoutShown = true;
                }
            } else {
                if (layoutShown) {
                    // The switch back to live values is left to the tick listener rather than done
                    // here.
                    hidePending = true;
                }
                setScale(0);
                if (!rows.stream().anyMatch(ResourceRow::isVisible))
                    return;
                setScale(1);
            }
        }

        @Override
        public HudStyleSettings getRenderer() {
            return config.hudConfig;
        }

        @Override
        public ResizableWidget getRenderer2() {
            return layoutHandle;
        }
    }

    /** Mean over the most recent samples, up to a fixed window size. */
    static class RollingAverage {
        private final Deque<Double> samples;
        private double sum;
        private final int windowSize;
        private int count = 0;

        RollingAverage(int windowSize) {
            this.samples = new ArrayDeque<>();
            this.windowSize = windowSize;
        }

        double addSample(double sample) {
            if (samples.size() == windowSize) {
                // Subtracting the evicted sample keeps sum equal to the total of the samples still
                // in the deque.
                sum -= samples.poll();
            }

            samples.add(sample);
            sum += sample;
            count = Math.min(count + 1, windowSize);
            return sum / count;
        }
    }

    /**
     * Builds the vertical container and its single delegating handle, then adds one child widget
     * per row in row order. Orientation and the row config are applied immediately. The rows start
     * in sample-text mode when client.field_1724 is null.
     */
    @Override
    public void onLoad() {
        layout4 = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
        layoutHandle = new DelegatingWidget(layout4);

        layout4.setAnchorLeft();
        layout4.setAnchorTop();
        layout4.setSpacing(4);
        layout4.setEndPadding(4);
        layout4.setStartPadding(4);
        layout4.setChildSpacing(8);

        for (ResourceRow row : rows) {
            layout4.addChild(row.getRowWidget());
        }

        applyOrientation();
        refreshRows(client.field_1724 == null);
    }

    @Override
    public void update2() {
        super.update2();

        // Recreating the averages drops all earlier samples, so the window size always equals the
        // current updateTime.
        cpuAverage = new RollingAverage(config.updateTime);
        gpuAverage = new RollingAverage(config.updateTime);
        ramAverage = new RollingAverage(config.updateTime);

        // Hidden modules skip the restyling; the rows are refreshed again on the next update2 call
        // while the module is visible.
        if (!isVisible())
            return;
        refreshRows(layoutShown);
        applyOrientation();
    }

    /**
     * The argument decides whether each row shows sample text or a live value.
     */
    public void refreshRows(boolean layoutShown) {
        for (ResourceRow row : rows) {
            row.applyConfig(layoutShown, config);
        }
    }

    protected void applyOrientation() {
        // Every child is reset to left anchoring first, so right anchors set by a previous
        // vertical right-aligned pass do not linger after a settings change.
        for (int i = 0; i < layout4.getChildCount(); ++i) {
            UiElement child = layout4.getChild(i);
            child.setAnchorLeft();
        }

        boolean right = config.alignment == SystemResourcesSettings.Alignment.RIGHT;

        switch (config.orientation) {
            case HORIZONTAL:
                // With right alignment, horizontal rows run leftward, so the first row sits at the
                // right edge.
                layout4.setDirection(right ? LinearLayout.Direction.LEFT : LinearLayout.Direction.RIGHT);
                layout4.setChildSpacing(8);
                for (int i = 0; i < layout4.getChildCount(); ++i) {
                    UiElement child = layout4.getChild(i);
                    child.setVerticallyCentered(true);
                    child.setMargins(0, 0);
                }
                break;
            case VERTICAL:
                layout4.setDirection(LinearLayout.Direction.DOWN);
                layout4.setChildSpacing(4);
                for (int i = 0; i < layout4.getChildCount(); ++i) {
                    UiElement child = layout4.getChild(i);
                    child.setVerticallyCentered(false);
                    child.setMargins(4, 0);
                    // Only vertical layout anchors rows to the right, because horizontal right
                    // alignment is handled by the container's direction.
                    if (right) {
                        child.setAnchorRight();
                    }
                }
                break;
        }
    }

    /**
     * A single labelled value row made of three text parts: label, separator and value. Its
     * visibility and styling are recomputed from the config by applyConfig.
     */
    public static class ResourceRow {
        private final WrappedTextPanel rowLayout = new WrappedTextPanel("");
        private final ColoredText labelText = new ColoredText("");
        private final ColoredText colonText = new ColoredText("");
        private final ColoredText valueText = new ColoredText("");
        private final String label;
        private final Supplier<Boolean> enabledSupplier;
        private final Supplier<Boolean> keyVisibleSupplier;
        private final Supplier<String> valueSupplier;
        private final Supplier<String> compactValueSupplier;
        private boolean visible = true;

        ResourceRow(String label, Supplier<Boolean> enabledSupplier, Supplier<Boolean> keyVisibleSupplier, Supplier<String> valueSupplier, Supplier<String> compactValueSupplier) {
            // Strips one trailing space from the label, if there is one.
            this.label = label.replaceFirst(" $", "");
            this.enabledSupplier = enabledSupplier;
            this.keyVisibleSupplier = keyVisibleSupplier;
            this.valueSupplier = valueSupplier;
            this.compactValueSupplier = compactValueSupplier;

            rowLayout.setDirection(LinearLayout.Direction.RIGHT);
            rowLayout.addChild(labelText);
            rowLayout.addChild(colonText);
            rowLayout.addChild(valueText);
            labelText.appendText(this.label);
        }

        public boolean isVisible() {
            return this.visible;
        }

        public boolean isKeyVisible() {
            return keyVisibleSupplier.get();
        }

        /**
         * Chooses the fixed sample text while the layout screen is showing, and the live formatted
         * reading otherwise.
         */
        public void updateValue(boolean layoutShown) {
            String value = layoutShown ? compactValueSupplier.get() : valueSupplier.get();
            valueText.appendText(value);
        }

        /**
         * A disabled row is hidden and returns early, so its styles and text are left as they were
         * until it is enabled again. Hiding the key hides both the label and the separator, which
         * leaves the value alone.
         */
        public void applyConfig(boolean layoutShown, SystemResourcesSettings config) {
            this.visible = enabledSupplier.get();
            rowLayout.setHidden(!this.visible);
            if (!this.visible) {
                return;
            }
            boolean keysVisible = isKeyVisible();
            labelText.setHidden(!keysVisible);
            colonText.setHidden(!keysVisible);
            labelText.setStyle(config.keysColor);
            valueText.setStyle(config.valuesColor);
            colonText.setStyle(config.valuesColor);
            rowLayout.setHovered(config.textShadow);
            updateValue(layoutShown);

            // Right alignment reverses the row's layout direction and uses a mirrored separator,
            // with the space before the colon instead of after it.
            if (config.alignment == SystemResourcesSettings.Alignment.RIGHT) {
                colonText.appendText(" :");
                rowLayout.setDirection(LinearLayout.Direction.LEFT);
            } else {
                colonText.appendText(": ");
                rowLayout.setDirection(LinearLayout.Direction.RIGHT);
            }
        }

        public UiElement getRowWidget() {
            return rowLayout;
        }
    }

    public static class SystemResourcesSettings extends ModuleConfig2 {
        @SettingOrder(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Setting(key = "orientation", name = "feather.commonterm.orientation", order = {@SettingOrder(index = 2)}, defaultValue = "vertical")
        public Orientation orientation;

        @Setting(key = "alignment", name = "feather.commonterm.alignment", order = {@SettingOrder(index = 2)}, defaultValue = "left")
        public Alignment alignment;

        @Setting(key = "keysColor", name = "feather.commonterm.keyscolor", order = {@SettingOrder(index = 4)}, defaultValue = "false/85/255/255")
        public ColorSetting keysColor;

        @Setting(key = "valuesColor", name = "feather.commonterm.valuescolor", order = {@SettingOrder(index = 5)}, defaultValue = "false/255/255/255")
        public ColorSetting valuesColor;

        @Setting(key = "textShadow", name = "feather.commonterm.textshadow", order = {@SettingOrder(index = 6)}, defaultValue = "false")
        public boolean textShadow;

        @SettingOrder(index = 10)
        public ModInfo dataTitle = new ModInfo("feather.titles.data");

        @Setting(key = "showCPU", name = "feather.modules.systemresources.showCPU", order = {@SettingOrder(index = 11)}, defaultValue = "true")
        public boolean showCPU;

        @Setting(key = "showGPU", name = "feather.modules.systemresources.showGPU", order = {@SettingOrder(index = 12)}, defaultValue = "true")
        public boolean showGPU;

        @Setting(key = "showRAM", name = "feather.modules.systemresources.showRAM", order = {@SettingOrder(index = 13)}, defaultValue = "true")
        public boolean showRAM;

        /**
         * Serves both as the number of ticks between displayed updates and as the window size of
         * each rolling average. The range of 1 to 100 keeps the window non-empty.
         */
        @Setting(key = "updateTime", name = "feather.modules.systemresources.updateTime", order = {@SettingOrder(index = 32)}, defaultValue = "5")
        @IntRange(min = 1, max = 100)
        public int updateTime;

        @SettingOrder(index = 20)
        public ModInfo formattingTitle = new ModInfo("feather.titles.formatting");

        @Setting(key = "ramPercent", name = "feather.modules.systemresources.ramPercent", order = {@SettingOrder(index = 21)}, defaultValue = "false")
        public boolean ramPercent;

        @SettingOrder(index = 30)
        public ModInfo compactnessTitle = new ModInfo("feather.titles.compactness");

        @Setting(key = "showCPUKey", name = "feather.modules.systemresources.showCPUKey", order = {@SettingOrder(index = 31)}, defaultValue = "true")
        public boolean showCPUKey;

        @Setting(key = "showGPUKey", name = "feather.modules.systemresources.showGPUKey", order = {@SettingOrder(index = 32)}, defaultValue = "true")
        public boolean showGPUKey;

        @Setting(key = "showRAMKey", name = "feather.modules.systemresources.showRAMKey", order = {@SettingOrder(index = 33)}, defaultValue = "true")
        public boolean showRAMKey;

        @ElementSetting(order = {@SettingOrder(index = 50)})
        @ElementDefaults(x = 1.0D, y = 28.0D)
        public HudStyleSettings hudConfig;

        public enum Orientation {
            @EnumOption(key = "horizontal", name = "feather.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", name = "feather.commonterm.vertical")
            VERTICAL;
        }

        public enum Alignment {
            @EnumOption(key = "left", name = "feather.commonterm.left")
            LEFT,
            @EnumOption(key = "right", name = "feather.commonterm.right")
            RIGHT;
        }
    }
}
