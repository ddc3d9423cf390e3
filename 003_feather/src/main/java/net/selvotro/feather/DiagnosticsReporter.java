/*
 * Hooks three game events and reports them through the request sender held by ConnectionSource. On
 * connect it sends a system-info writer that fills in, in order: hardware specs, game version, mod
 * names, resource packs, and a metrics list built from loaded modules' config fields marked
 * @Metric. Each login event forwards its name and value. On leave it sends an empty request, but
 * only once some input has been forwarded. Every send path looks up the sender first and does
 * nothing when it is null. The sentAnyInput flag is the only state linking forwardInput to
 * notifyClosed.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.fabricmc.fabric.impl.resource.loader.ModResourcePackCreator;
import net.minecraft.class_310;
import net.minecraft.class_5352;

import org.capnproto.Text;
import org.capnproto.TextList;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

@Singleton
public class DiagnosticsReporter {
    /**
     * Set by forwardInput only after a sender was found. notifyClosed reads it to decide whether
     * to send.
     */
    private boolean sentAnyInput;

    private final class_310 client;

    @NotNull
    private final ConnectionSource connectionSource;
    @NotNull private final TaskScheduler scheduler;
    @NotNull
    private final ModuleRegistry2 modContainers;

    private final boolean hardwareAccelEnabled;

    private final String featherVersion;

    @Inject
    DiagnosticsReporter(class_310 client, @NotNull ConnectionSource connectionSource, @NotNull TaskScheduler scheduler, @NotNull ModuleRegistry2 modContainers, @HardwareAccelerated boolean hardwareAccelEnabled, @VersionHashQualifier String featherVersion) {
        this.client = client;
        this.connectionSource = connectionSource;
        this.scheduler = scheduler;
        this.modContainers = modContainers;
        this.hardwareAccelEnabled = hardwareAccelEnabled;
        this.featherVersion = featherVersion;
    }

    /**
     * The listeners exist only after this runs; PlayerListTracker.register calls it. The cast to
     * short keeps the low 16 bits of an int value, so 40000 arrives as -25536.
     */
    public void register() {
        ConnectListener.connectEvent.register(info -> sendSystemInfo());
        LoginListener.EVENT.register((source, name, value) -> forwardInput(name, (short) value));
        PlayerHandlerListener.leaveEvent.register((connection, ip) -> notifyClosed());
    }

    public void sendSystemInfo() {
        // The sender is looked up inside the main-thread task, so the null check reflects the
        // connection when the task runs, not when sendSystemInfo was called.
        scheduler.runOnMainThread(() -> {
            if (connectionSource.getRequestSender() != null) {
                connectionSource.getRequestSender().sendCustom(createInfoWriter());
            }
        });
    }

    /**
     * Returns a callback instead of writing at once. Values such as the GPU name and mod list are
     * read only when sendCustom applies it to a builder.
     */
    private Consumer<Report.SystemInfo.Builder> createInfoWriter() {
        return system -> {
            writeSystemSpecs(system);

            system.setGameVersion(this.client.method_1515());
            writeModList(system);
            writeResourcePacks(system);

            writeMetrics(system);
        };
    }

    /**
     * GL11.glGetString needs an OpenGL context that is current on the calling thread, so this must
     * run on the render thread.
     */
    private void writeSystemSpecs(Report.SystemInfo.Builder system) {
        Runtime runtime = Runtime.getRuntime();
        String osName = System.getProperty("os.name");
        short availableCores = (short) runtime.availableProcessors();
        // maxMemory is in bytes. For example, 4294967296 bytes becomes 4096 MB.
        int maxMemory = bytesToMegabytes(runtime.maxMemory());
        String cpuName = GpuInfo.getCpuInfo();
        String gpuName = GL11.glGetString(GL11.GL_VENDOR) + " " + GL11.glGetString(GL11.GL_RENDERER);

        Report.SystemInfo.Specs.Builder specs = system.initSpecs();
        specs.setOs(osName);
        specs.setCores(availableCores);
        specs.setMaxMemory(maxMemory);
        specs.setCpu(cpuName);
        specs.setGpu(gpuName);
    }

    /**
     * The names are collected into a list first because the TextList must be sized before any
     * element is set. An empty mod list gives a zero-length list.
     */
    private static void writeModList(Report.SystemInfo.Builder system) {
        List<String> modNames = ModListProvider.getModList()
                .stream()
                .map(StringPair::getName)
                .collect(Collectors.toList());

        TextList.Builder modsList = system.initMods(modNames.size());
        for (int i = 0; i < modNames.size(); i++) {
            String modName = modNames.get(i);
            modsList.set(i, new Text.Reader(modName));
        }
    }

    /**
     * Drops packs from the two sources marked below and keeps each remaining pack's display text.
     * If no packs remain, a zero-length list is still initialised.
     */
    private void writeResourcePacks(Report.SystemInfo.Builder system) {
        List<String> resourcePackNames = this.client.method_1520().method_14444()
                .stream()
                .filter(pack -> {
                    if (pack.method_29483() == class_5352.field_25348) return false; // built-in
                    if (pack.method_29483() == ModResourcePackCreator.RESOURCE_PACK_SOURCE) return false; //mod pack
                    return true;
                })
                .map(pack -> pack.method_14457().getString())
                .collect(Collectors.toList());

        TextList.Builder packsList = system.initResourcePacks(resourcePackNames.size());
        for (int i = 0; i < resourcePackNames.size(); i++) {
            String packName = resourcePackNames.get(i);
            packsList.set(i, new Text.Reader(packName));
        }
    }


    private void writeMetrics(Report.SystemInfo.Builder system) {
        List<String> metrics = new ArrayList<>();
        List<String> modNames = new ArrayList<>();

        for (Module container : modContainers.getAll()) {
            // Unloaded modules add neither a name nor metrics. Core modules add metrics but no
            // name.
            if (!container.isLoaded()) continue;
            String slug = container.getMetadata().getSlug();
            if (!container.getMetadata().isCore()) {
                modNames.add(slug);
            }
            // An exception anywhere in this outer try skips the rest of this module's fields. The
            // inner catch skips only the single field that failed.
            try {
                ModuleConfig config = container.getConfig();

                FieldScanner<?> sc = new FieldScanner<>(config.getClass());
                for (FieldHandle field : sc.getFields()) {
                    Field prop = field.getField();
                    if (prop == null) continue;
                    if (prop.getDeclaredAnnotation(Metric.class) == null) continue;

                    boolean bool = field.getType() == Boolean.class;
                    boolean enumCl = field.getType().isEnum();

                    // A @Metric field is reported only if its type is Boolean, is an enum, or the
                    // field carries FieldMarker. All other fields are skipped.
                    if (!(field.getField().getDeclaredAnnotation(FieldMarker.class) != null || bool || enumCl)) continue;

                    try {
                        Map.Entry<String, String> pair = new TypedValueEntry<>(field, field.get(config)).getEntry();
                        String fieldKey = pair.getKey();
                        String fieldVal = pair.getValue();

                        // Values equal to the adapter's defaultValue are left out. With no adapter
                        // the comparison is against null, and equals(null) is false, so the value
                        // is kept. A null fieldVal throws and is skipped by the catch.
                        if (fieldVal.equals(field.getAdapter() != null ? field.getAdapter().defaultValue() : null)) continue;
                        String entry = "@metric:" + slug + ":" + fieldKey + ":" + fieldVal;
                        metrics.add(entry);
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {}
        }
        // These two extra entries go after the module names and before the metric entries.
        if (hardwareAccelEnabled) modNames.add("browserHardwareAccel");
        modNames.add("Feather Version: " + featherVersion);
        modNames.addAll(metrics);

        // The whole combined list, including module names, is written to the metrics field.
        TextList.Builder metricsList = system.initMetrics(modNames.size());
        for (int i = 0; i < modNames.size(); i++) {
            String metric = modNames.get(i);
            metricsList.set(i, new Text.Reader(metric));
        }
    }


    private static int bytesToMegabytes(long bytes) {
        // Integer division truncates. For example, 1572864 bytes (1.5 MB) gives 1.
        return (int) (bytes / 1024 / 1024);
    }

    private void forwardInput(@NotNull String action, short value) {
        RedstoneRequestSender actionSender = this.connectionSource.getRequestSender();
        if (actionSender == null) return;

        sentAnyInput = true;
        actionSender.sendStringAndShort(action, value);
    }

    /**
     * Sends only when a sender exists and forwardInput has sent at least one input.
     */
    private void notifyClosed() {
        RedstoneRequestSender actionSender = this.connectionSource.getRequestSender();
        if (actionSender == null) {
            return;
        }

        if (!sentAnyInput) {
            return;
        }

        actionSender.sendEmptyRequest();
    }
}
