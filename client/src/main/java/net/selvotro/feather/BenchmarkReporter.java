package net.selvotro.feather;

import java.lang.management.ManagementFactory;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import oshi.SystemInfo;
import oshi.hardware.PowerSource;

/**
 * If profiling is disabled at construction, no listeners are registered and the class stays silent
 * for its lifetime. The section methods re-check on every call.
 */
@Singleton
public class BenchmarkReporter {

    /**
     * At the usual 20 client ticks per second, 600 ticks is 30 seconds between repeated context
     * samples.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 600;

    private boolean inGame = false;
    private String serverHost = "";
    private int tickCounter = 0;

    @Inject
    BenchmarkReporter() {
        if (ProfilerState.isDisabled()) {
            return;
        }

        int gameStart = DisableFlags.registerMessage("BENCH:GAME:START");
        int gameEnd = DisableFlags.registerMessage("BENCH:GAME:END");

        // Login resets the counter, so the first periodic sample comes 600 ticks after joining.
        // The context line embeds changing values, so it is registered as a new message each time.
        LoginListener.EVENT.addListener((player, host, port) -> {
            inGame = true;
            serverHost = host;
            tickCounter = 0;
            DisableFlags.sendMessage(gameStart);
            DisableFlags.sendMessage(DisableFlags.registerMessage(buildContextLine(host)));
        });

        // serverHost is kept after disconnect. Ticks stop counting while inGame is false.
        DisconnectListener.EVENT.addListener(() -> {
            inGame = false;
            DisableFlags.sendMessage(gameEnd);
        });

        TickEvents.TICK_LISTENERS.addListener(phase -> {
            if (!inGame) return;
            // Each interval re-sends GAME:START with a fresh context. No END is sent in between.
            if (++tickCounter >= SAMPLE_INTERVAL_TICKS) {
                tickCounter = 0;
                DisableFlags.sendMessage(gameStart);
                DisableFlags.sendMessage(DisableFlags.registerMessage(buildContextLine(serverHost)));
            }
        });
    }

    /**
     * Markers are named "BENCH:<name>:START" and are followed by a context line.
     */
    public void beginSection(String name) {
        if (ProfilerState.isDisabled()) {
            return;
        }
        DisableFlags.sendMessage(DisableFlags.registerMessage("BENCH:" + name + ":START"));
        DisableFlags.sendMessage(DisableFlags.registerMessage(buildContextLine(serverHost)));
    }

    /**
     * Sends only the END marker, with no context.
     */
    public void endSection(String name) {
        if (ProfilerState.isDisabled()) {
            return;
        }
        DisableFlags.sendMessage(DisableFlags.registerMessage("BENCH:" + name + ":END"));
    }

    /**
     * Backslashes become forward slashes and double quotes become spaces, so a value cannot close
     * the quoted JSON string it sits in.
     */
    private static String sanitize(String value) {
        return value.replace('\\', '/').replace('"', ' ');
    }

    /**
     * volatile so that the poller thread's writes are seen by the threads reading them.
     */
    private static volatile String powerState = "unknown";
    private static volatile boolean pollerStarted = false;

    /// Reports "ac", "battery", "desktop" (no battery present), or "unknown".
    /// The first call lazily starts a daemon thread that polls OS power sources every
    /// 30 seconds; callers simply read the most recent cached value. Throws from the
    /// daemon fall back to "unknown" without disturbing the main thread.
    private static String getPowerState() {
        if (!pollerStarted) {
            pollerStarted = true;
            Thread poller = new Thread(BenchmarkReporter::pollPowerSources, "wish-power-poll");
            poller.setDaemon(true);
            poller.start();
        }
        return powerState;
    }

    private static void pollPowerSources() {
        try {
            // The source list is fetched once and kept for the thread's lifetime. Only each
            // source's attributes are refreshed per pass.
            List<PowerSource> sources =
                new SystemInfo().getHardware().getPowerSources();
            while (true) {
                // No reported power source is treated as "desktop".
                if (sources.isEmpty()) {
                    powerState = "desktop";
                } else {
                    String state = "ac";
                    // A single discharging source is enough for "battery". Otherwise the state is
                    // "ac".
                    for (PowerSource src : sources) {
                        src.updateAttributes();
                        if (src.isDischarging()) {
                            state = "battery";
                            break;
                        }
                    }
                    powerState = state;
                }
                // An interrupt during the sleep ends the loop and leaves the last state in place.
                Thread.sleep(30_000L);
            }
        } catch (InterruptedException ignored) {
        } catch (Throwable t) {
            // Any other failure, including on the first query, sets "unknown" and ends polling for
            // good.
            powerState = "unknown";
        }
    }

    /**
     * Builds one JSON object by hand. Numbers and booleans are unquoted, and 320 is only an
     * initial capacity.
     */
    private static String buildContextLine(String host) {
        GameOptionsWrapper opts = GameOptionsWrapper.getInstance();
        StringBuilder sb = new StringBuilder(320);
        sb.append("CTX:{");
        sb.append("\"version\":\"").append("babb219e").append('"');
        sb.append(",\"channel\":\"").append(BuildInfo.launchType.name()).append('"');
        sb.append(",\"buildKind\":\"").append("rhi").append('"');
        sb.append(",\"server\":\"").append(host).append('"');        // settings
        sb.append(",\"fpsCap\":").append(opts.getMaxFpsOption().getValue());
        sb.append(",\"vsync\":").append(opts.getVsyncOption().getValue());
        sb.append(",\"renderDistance\":").append((int) opts.getRenderDistanceOption().getValue());
        sb.append(",\"shaders\":").append(VoiceStatusHelper.isVoiceChatActive());
        // system / mc
        sb.append(",\"mc\":\"").append(SentryReporter.getMinecraftVersion()).append('"');
        sb.append(",\"gpu\":\"").append(SentryReporter.getGpuName().replace('"', ' ')).append('"');
        sb.append(",\"resolution\":\"")
            .append(WindowHelper.getWidth()).append('x')
            .append(WindowHelper.getHeight()).append('"');
        sb.append(",\"sodium\":").append(CpuRenderAheadLimit.isSodiumLoaded());
        sb.append(",\"java\":\"").append(sanitize(System.getProperty("java.version") + " " + System.getProperty("java.vendor"))).append('"');
        sb.append(",\"glVersion\":\"").append(sanitize(SentryReporter.getCpuInfo())).append('"');
        // The first call starts the poller, so early context lines can report "unknown" until its
        // first pass.
        sb.append(",\"power\":\"").append(getPowerState()).append('"');
        Runtime runtime = Runtime.getRuntime();
        sb.append(",\"heapMaxMb\":").append(runtime.maxMemory() / (1024 * 1024));
        // Bytes become whole MiB by integer division, e.g. 4294967296 gives 4096. An undefined
        // init of -1 divides to 0.
        sb.append(",\"heapInitMb\":").append(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getInit() / (1024 * 1024));
        sb.append(",\"cpuThreads\":").append(runtime.availableProcessors());
        sb.append(",\"guiScale\":").append(opts.getGuiScaleOption().getValue());
        sb.append(",\"fullscreen\":").append(opts.getFullscreenOption().getValue());
        // mods as a single array
        sb.append(",\"mods\":[");
        // The comma goes before every entry but the first, so no mods yields "[]".
        boolean first = true;
        for (ModInfo mod : ModLoader.listModInfos()) {
            if (!first) sb.append(',');
            first = false;
            sb.append('"').append(sanitize(mod.getName() + "@" + mod.getVersion())).append('"');
        }
        sb.append(']');
        sb.append('}');
        return sb.toString();
    }
}
