/*
 * Reports client start metrics and server join and leave events over the backend connection held
 * by RedstoneHandler. registerListeners() wires three events: a backend connection triggers
 * sendStartMetrics(), a login sends a server join, and a player leave sends a server leave. The
 * metrics go into a Cap'n Proto StartMetrics builder through a consumer that fills machine info,
 * game version, mod list, resource packs and an enabled-modules list. Each send first looks up the
 * connection and does nothing when it is null.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.fabricmc.fabric.impl.resource.pack.ModResourcePackCreator;
import net.minecraft.class_310;
import net.minecraft.class_5352;

import org.capnproto.Text;
import org.capnproto.TextList;
import org.jetbrains.annotations.NotNull;

/**
 * Fills the start metrics message and reports server joins and leaves over the backend connection.
 */
@Singleton
public class StartMetricsReporter {

    /**
     * Set by the first join that is sent; a leave is sent only once it is set, and nothing here
     * clears it.
     */
    private boolean connectRequested;
    private final class_310 minecraft;

    @NotNull
    private final RedstoneHandler redstoneHandler;
    @NotNull
    private final TaskScheduler featherScheduler;
    @NotNull
    private final ModuleRegistry2 moduleHolder;

    private final Provider<Boolean> cefHardwareAcceleration;

    private final String gitHash;

    @Inject
    StartMetricsReporter(
            class_310 minecraft,
            @NotNull RedstoneHandler redstoneHandler,
            @NotNull TaskScheduler featherScheduler,
            @NotNull ModuleRegistry2 moduleHolder,
            @FeatherModule2.Flag Provider<Boolean> cefHardwareAcceleration,
            @FeatherPathModule.AssetVersion String gitHash) {
        this.minecraft = minecraft;
        this.redstoneHandler = redstoneHandler;
        this.featherScheduler = featherScheduler;
        this.moduleHolder = moduleHolder;
        this.cefHardwareAcceleration = cefHardwareAcceleration;
        this.gitHash = gitHash;
    }

    public void registerListeners() {
        ConnectionListener.CONNECTION_EVENT.register(connection -> this.sendStartMetrics());
        // The (short) cast keeps the low 16 bits, so port 25565 stays 25565 but 40000 becomes
        // -25536.
        LoginListener.EVENT.register((player, hostName, port) -> this.connectToServer(hostName, (short) port));
        PlayerHandlerListener.leaveEvent.register((player, handler) -> this.disconnectFromServer());
    }

    public void sendStartMetrics() {
        // The connection is looked up when the main-thread task runs, not when the event fires; if
        // none exists then, no metrics are sent.
        featherScheduler.runOnMainThread(() -> {
            if (redstoneHandler.getConnection() != null) {
                redstoneHandler.getConnection().sendStartMetrics(createMetricsWriter());
            }
        });
    }

    /**
     * Returns a consumer; nothing is written until the connection invokes it with a builder.
     */
    private Consumer<WishProtocol.Metrics.StartMetrics.Builder> createMetricsWriter() {
        return (startMetrics) -> {
            writeSystemInfo(startMetrics);

            startMetrics.setGameVersion(minecraft.method_1515());
            writeModList(startMetrics);
            writeResourcePacks(startMetrics);
            writeEnabledModules(startMetrics);
        };
    }

    private void writeSystemInfo(WishProtocol.Metrics.StartMetrics.Builder startMetrics) {
        Runtime runtime = Runtime.getRuntime();

        // System Information
        String operatingSystem = System.getProperty("os.name");
        // Logical processors available to the JVM, narrowed to short for the protocol field.
        short jvmThreads = (short) runtime.availableProcessors();
        // Whole megabytes by integer division; for example 4294967296 bytes gives 4096.
        int jvmMemory = bytesToMegabytes(runtime.maxMemory());
        String cpuModel = GraphicsInfo.getCpuInfo();

        // Graphics Information
        String gpuModel = GraphicsInfo.getVendor() + " " + GraphicsInfo.getRenderer();

        WishProtocol.Metrics.MachineInfo.Builder machineInfo = startMetrics.initMachineInfo();
        machineInfo.setOperatingSystem(operatingSystem);
        machineInfo.setJvmThreads(jvmThreads);
        machineInfo.setJvmMemory(jvmMemory);
        machineInfo.setCpuModel(cpuModel);
        machineInfo.setGpuModel(gpuModel);
    }

    private static void writeModList(WishProtocol.Metrics.StartMetrics.Builder startMetrics) {
        List<String> mods = ModLoader.listModInfos().stream().map(ModInfo::getName).collect(Collectors.toList());
        // Sized to the exact count first, then filled index by index, keeping the order ModLoader
        // returns.
        TextList.Builder modifications = startMetrics.initModifications(mods.size());
        for (int iii = 0; iii < mods.size(); iii++) {
            String mod = mods.get(iii);
            modifications.set(iii, new Text.Reader(mod));
        }
    }

    private void writeResourcePacks(WishProtocol.Metrics.StartMetrics.Builder startMetrics) {
        List<String> selectedPacks = minecraft.method_1520().method_14444().stream()
                .filter(pack -> {
                    // Packs from source class_5352.field_25348 or from the Fabric mod pack source
                    // are left out; the rest report their display name as plain text.
                    if (pack.method_29483() == class_5352.field_25348) return false;
                    // Disable mod resource packs data collection
                    if (pack.method_29483() == ModResourcePackCreator.RESOURCE_PACK_SOURCE) return false;
                    return true;
                })
                .map(pack -> pack.method_14457().getString())
                .collect(Collectors.toList());

        TextList.Builder capnpResourcePacks = startMetrics.initResourcePacks(selectedPacks.size());
        for (int iii = 0; iii < selectedPacks.size(); iii++) {
            capnpResourcePacks.set(iii, new Text.Reader(selectedPacks.get(iii)));
        }
    }

    private void writeEnabledModules(WishProtocol.Metrics.StartMetrics.Builder startMetrics) {
        List<String> enabledModules = new ArrayList<>();
        List<String> settingsMetrics = new ArrayList<>();
        // Only enabled modules count; a non-core module adds its slug, and any enabled module,
        // core included, may add setting metrics.
        for (ModBase<?> module : moduleHolder.getAll()) {
            boolean moduleEnabled = module.isEnabled3();
            if (!moduleEnabled) continue;

            String moduleSlug = module.createSnapshot().getSlug();
            if (!module.createSnapshot().isCore()) {
                enabledModules.add(moduleSlug);
            }
            try {
                ModuleConfig config = module.getConfig();
                // Reflective scan of the config class; an exception anywhere in one module's scan
                // drops the rest of that module's settings and moves on to the next module.
                List<PropertyBinding> annotatedFields = new FieldReader<>(config.getClass()).findFields();
                for (PropertyBinding propertyBinding : annotatedFields) {
                    Field field = propertyBinding.getField();
                    if (field != null && field.getDeclaredAnnotation(SettingInfo.class) != null) {
                        // A setting is tracked if it carries FieldTag, its type is the boxed
                        // Boolean class, or its type is an enum.
                        boolean isBool = propertyBinding.getType() == Boolean.class;
                        boolean isEnum = propertyBinding.getType().isEnum();
                        boolean shouldTrack = propertyBinding.getField().getDeclaredAnnotation(FieldTag.class) != null || isBool || isEnum;
                        if (shouldTrack) {
                            try {
                                SerializedField<?> handler = new SerializedField<>(propertyBinding, propertyBinding.read(config));
                                Map.Entry<String, String> serialized = handler.toEntry();
                                String name = serialized.getKey();
                                String value = serialized.getValue();
                                // When no default is available, comparing against null is false,
                                // so the value is always reported.
                                String defaultValue = propertyBinding.getValue() != null ? propertyBinding.getValue().defaultValue() : null;

                                // Only values differing from the default are sent; a module zoom
                                // whose setting smooth is false against a default of true gives
                                // @metric:zoom:smooth:false.
                                if (!value.equals(defaultValue)) {
                                    settingsMetrics.add("@metric:" + moduleSlug + ":" + name + ":" + value);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Final list order: non-core slugs, the browserHardwareAccel marker if the flag is true,
        // the version line, then every setting metric.
        if (cefHardwareAcceleration.get()) {
            enabledModules.add("browserHardwareAccel");
        }
        enabledModules.add("Wish Version: " + gitHash);
        enabledModules.addAll(settingsMetrics);

        TextList.Builder capnpEnabledModules = startMetrics.initEnabledModules(enabledModules.size());
        for (int iii = 0; iii < enabledModules.size(); iii++) {
            capnpEnabledModules.set(iii, new Text.Reader(enabledModules.get(iii)));
        }
    }

    private static int bytesToMegabytes(long bytes) {
        return (int) (bytes / 1024L / 1024L);
    }

    private void connectToServer(@NotNull String hostName, short port) {
        WishConnection connection = redstoneHandler.getConnection();
        if (connection == null) return;

        this.connectRequested = true;
        connection.sendServerJoin(hostName, port);
    }

    private void disconnectFromServer() {
        WishConnection connection = redstoneHandler.getConnection();
        if (connection == null) return;

        if (!this.connectRequested) return;

        connection.sendServerLeave();
    }

}
