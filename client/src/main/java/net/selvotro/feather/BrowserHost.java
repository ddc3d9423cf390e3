/*
 * Runs web browser surfaces in a separate Java process that executes CefHost, and talks to it over
 * one loopback socket that is authenticated with a random token. startSession binds the socket and
 * returns at once; the launch, the handshake and every outgoing message then run in order on one
 * writer thread, while a reader thread decodes host events and hands most of them to the render
 * thread. A tick hook stops the host once no browser and no grace window has existed for the idle
 * timeout. Every loss of a session goes through handleLost. Abnormal losses count toward making
 * the host unavailable for the rest of the run.
 */
package net.selvotro.feather;

import com.sun.jna.Platform;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL;

@Singleton
public class BrowserHost {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("WishCefHost");

    /**
     * Default for the WISH_CEF_OUT_OF_PROCESS debug setting read by isSupported.
     */
    private static final boolean USE_OUT_OF_PROCESS = true;

    private static final int MAX_LAUNCH_ATTEMPTS = 5;

    /**
     * Bounds both the wait in accept and the token read during the handshake, in milliseconds.
     */
    private static final int SOCKET_TIMEOUT_MILLIS = 20_000;

    /**
     * How long the stop thread waits for the host to exit by itself after the stop message before
     * it kills the remaining processes.
     */
    private static final long STOP_WAIT_MILLIS = 6_000;

    /**
     * Shorter wait used by the shutdown hook before it kills the process tree.
     */
    private static final long EXIT_WAIT_MILLIS = 1_500;

    /**
     * A single deadline shared by all killed handles in killProcesses, not a separate limit per
     * process.
     */
    private static final long KILL_DEADLINE_MILLIS = 3_000;

    /**
     * Window set by extendGrace during which checkIdle treats the host as busy even with no
     * browsers open.
     */
    private static final long BROWSER_GRACE_MILLIS = 30_000;

    /**
     * Number of abnormal session losses after which onSessionLost marks the host unavailable.
     */
    private static final int MAX_FAILURES = 3;

    /**
     * Substring matched in a descendant's command line to choose which child processes
     * killProcesses destroys besides the root.
     */
    private static final String WEB_HELPER_NAME = "WishWebHelper";
    private final String cachePath;
    private final String gitHash;
    /**
     * Idle timeout in milliseconds from WISH_CEF_IDLE_SECONDS, default 5. A negative value is
     * clamped to 0, so 5 gives 5000 ms. With 0 the host stops on the second idle tick, because the
     * first idle tick only records the start time.
     */
    private final long idleTimeoutMillis =
            Math.max(
                            0,
                            DebugConfig.getInt(
                                    "WISH_CEF_IDLE_SECONDS", 5))
                    * 1000L;

    /**
     * Live peers keyed by their request id. Single calls are synchronized, but iteration must hold
     * the map's lock, as onSessionLost does.
     */
    private final Int2ObjectMap<CefHostBrowser> browsers =
            Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

    /**
     * Browser ids start at 1 and are never reused within a run.
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    /**
     * Tasks run one at a time in submission order. The launch and accept task from startSession is
     * queued first, so messages queued later are written only after the handshake finishes; if the
     * handshake fails, those messages find no output stream and are dropped. A pending wait for a
     * previous host blocks this thread for up to 10 s.
     */
    private final ExecutorService writerExecutor =
            Executors.newSingleThreadExecutor(
                    runnable -> {
                        Thread thread = new Thread(runnable, "Wish CEF host writer");
                        thread.setDaemon(true);
                        return thread;
                    });

    /**
     * Current session. It is read without locking from the tick thread, the render thread and the
     * shutdown hook, so each method copies it into a local before testing it.
     */
    @Nullable private CefHostSession session;
    /**
     * Exit latch of the most recently stopped session. startSession waits on it before launching,
     * so two hosts never run at once.
     */
    @Nullable private CountDownLatch previousStopLatch;

    /**
     * Time at which the host became idle; 0 means it is not idle now.
     */
    private long idleSince;

    /**
     * Wall-clock end of the grace window; 0 means no grace is active.
     */
    private long graceUntil;

    private int failureCount;

    /**
     * Volatile because the writer, reader, stop and render threads all set it.
     */
    private volatile boolean unavailable;

    /**
     * Registers the idle check on the start phase of each client tick, and a shutdown hook that
     * kills a still-running host when the JVM exits.
     */
    @Inject
    BrowserHost(
            @FeatherModule2.CacheDir String cachePath,
            @FeatherPathModule.AssetVersion String gitHash) {
        this.cachePath = cachePath;
        this.gitHash = gitHash;
        TickEvents.TICK_LISTENERS.register(
                phase -> {
                    if (phase != TickEvents.Phase.START) return;
                    checkIdle();
                });
        Runtime.getRuntime()
                .addShutdownHook(
                        new Thread(this::onShutdown, "Wish CEF host shutdown"));
    }

    /**
     * Precedence makes this Windows on any architecture, or 64-bit Linux, and in either case also
     * requires the debug setting, which defaults to true.
     */
    static boolean isSupported() {
        return (Platform2.isWindows() || Platform2.isLinux() && Platform.is64Bit())
                && DebugConfig.getBoolean("WISH_CEF_OUT_OF_PROCESS", USE_OUT_OF_PROCESS);
    }

    boolean isEnabled() {
        return isSupported() && !unavailable;
    }

    /**
     * Returns true as soon as a live session object exists, even while its process is still
     * launching or connecting. Otherwise it tries to start a new session, but only when the host
     * is enabled.
     */
    boolean isAvailable() {
        CefHostSession session = this.session;
        if (session != null && !session.stopping && !session.isClosed()) return true;
        return isEnabled() && startSession() != null;
      }

    /**
     * With no live session, it returns a browser with no peer. Otherwise it registers the peer
     * before queueing the open message (type 1: kind byte, url, extra), so host events for the new
     * id already find it.
     */
    FuiBrowser createBrowser(
            BrowserLifeSpanHandler client, byte kind, String url, String extra) {
        CefHostSession session = this.session;
        if (session == null || session.stopping || session.isClosed()) {
            return new FuiBrowser(null);
        }
        int id = requestIds.incrementAndGet();
        CefHostBrowser peer = new CefHostBrowser(this, session, id, client);
        FuiBrowser browser =
                new FuiBrowser(peer, session.accelerated);
        peer.setBrowser(browser);
        browsers.put(id, peer);
        idleSince = 0; // a surface exists again, reset the idle timer
        // An open browser now keeps the host alive, so the grace window is no longer needed.
        graceUntil = 0;
        sendMessage(session, (byte) 1, id,
                out -> {
                    out.writeByte(kind);
                    PacketIo.writeString(out, url);
                    PacketIo.writeString(out, extra);
                });
        return browser;
    }

    /**
     * Only drops the peer from the map; no message is sent to the host here.
     */
    void removeBrowser(CefHostBrowser browser) {
        browsers.remove(browser.browserId);
    }

    /**
     * Frames each message as a type byte, an int id and the body, flushed one by one. closed is
     * checked again on the writer thread because the session may close while the task waits in the
     * queue. A write failure ends the session as an abnormal loss.
     */
    void sendMessage(CefHostSession session, byte type, int id, PacketIo.PacketWriter body) {
        if (session.closed) return;
        writerExecutor.execute(
                () -> {
                    DataOutputStream out = session.output;
                    if (out == null || session.closed) return;
                    try {
                        out.writeByte(type);
                        out.writeInt(id);
                        body.write(out);
                        out.flush();
                    } catch (IOException exception) {
                        handleLost(session, "send failed: " + exception);
                    }
                });
    }

    @Nullable
    private CefHostSession startSession() {
        // A latch that has already been counted down is ignored, so a launch after a clean stop
        // does not wait.
        CountDownLatch pending = previousStopLatch;
        CountDownLatch previousStopped =
                pending != null && pending.getCount() > 0 ? pending : null;
        boolean accelerated = canAccelerate();
        CefHostSession session = new CefHostSession(accelerated);
        Path hostClasses = findClassLocation();
        try {
            if (hostClasses == null) {
                throw new IOException("the host classes are not in a file on disk");
            }
            session.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException exception) {
            log.warn("Could not start the CEF host; it is unavailable for this session", exception);
            unavailable = true;
            session.closed = true;
            return null;
        }
        this.session = session;
        idleSince = 0;
        writerExecutor.execute(
                () -> {
                    // Waits up to 10 s for the previous host to exit. If it has not, the host is
                    // marked unavailable instead of starting a second one.
                    if (previousStopped != null && !awaitLatch(previousStopped)) {
                        unavailable = true;
                        handleLost(session, "the previous CEF host has not exited");
                        return;
                    }
                    try {
                        session.process =
                                launchProcess(
                                        session,
                                        hostClasses,
                                        session.server.getLocalPort());
                    } catch (IOException | RuntimeException launchFailure) {
                        log.warn(
                                "Could not start the CEF host; it is unavailable for this session",
                                launchFailure);
                        unavailable = true;
                        handleLost(session, "launch failed: " + launchFailure);
                        return;
                    }
                    log.info(
                            "Starting the CEF host (pid {}, accelerated={})",
                            session.process.pid(),
                            accelerated);
                    acceptConnection(session);
                });
        return session;
      }

    /**
     * Can start a session as a side effect, through isAvailable.
     */
    void extendGrace() {
        if (!isAvailable()) return;
        graceUntil = System.currentTimeMillis() + BROWSER_GRACE_MILLIS;
    }

    /**
     * Zero-copy textures are used only on Windows under OpenGL when the context exposes
     * GL_EXT_memory_object_win32. LWJGL throws IllegalStateException when the current thread has
     * no capabilities, which counts as not accelerated.
     */
    private static boolean canAccelerate() {
        if (!Platform2.isWindows()) return false;
        if (CefManager.needsSoftwareFallback() || !DebugFlags.isOpenGl()) return false;
        try {
            return GL.getCapabilities().GL_EXT_memory_object_win32;
        } catch (IllegalStateException exception) {
            return false;
        }
    }

    /**
     * Starts a small client-compiler JVM for CefHost with 8 positional arguments: port, token,
     * cache dir, accelerated flag, the Wish/hash string, debug flag, game-test flag and socket
     * name prefix. The host classes' location is put ahead of this JVM's class path. The options
     * go through an @ argument file, which the java launcher expands. The host's stdout and stderr
     * are merged and overwrite the log in the cache dir on each launch.
     */
    private Process launchProcess(CefHostSession session, Path hostClasses, int port)
            throws IOException {
        Path cache = Paths.get(cachePath);
        Files.createDirectories(cache);

        List<String> arguments =
                new ArrayList<>(
                        Arrays.asList(
                                "-Xms16m",
                                "-Xmx128m",
                                "-XX:+UseSerialGC",
                                "-XX:TieredStopAtLevel=1",
                                "-Djava.awt.headless=true",
                                "-Dfile.encoding=UTF-8",
                                "-cp",
                                hostClasses + File.pathSeparator + System.getProperty("java.class.path", "")));
        // These properties are copied only when set here, so the child resolves native libraries
        // and temp dirs the same way this JVM does.
        for (String property :
                new String[] {
                        "java.library.path",
                        "org.lwjgl.librarypath",
                        "jna.tmpdir",
                        "jna.boot.library.path",
                        "jna.nosys",
                        "java.io.tmpdir"
                }) {
            String value = System.getProperty(property);
            if (value != null) {
                arguments.add("-D" + property + "=" + value);
            }
        }
        arguments.add(CefHost.class.getName());
        arguments.addAll(
                Arrays.asList(
                        String.valueOf(port),
                        session.token,
                        cache.toString(),
                        String.valueOf(session.accelerated),
                        "Wish/" + gitHash,
                        String.valueOf(WishFlags.isDebug()),
                        String.valueOf(WishFlags.isGameTest()),
                        socketName(session)));

        Path argumentFile = cache.resolve("dawn-cef-host.args");
        Files.write(
                argumentFile,
                arguments.stream().map(BrowserHost::quoteArgument).collect(Collectors.toList()),
                StandardCharsets.UTF_8);

        Path javaHome = Paths.get(System.getProperty("java.home"));
        Path javaBinary =
                javaHome.resolve("bin").resolve(Platform2.isWindows() ? "javaw.exe" : "java");
        // Falls back to java.exe when the preferred binary (javaw.exe on Windows, java elsewhere)
        // is missing.
        if (!Files.exists(javaBinary)) {
            javaBinary = javaHome.resolve("bin").resolve("java.exe");
        }

        return new ProcessBuilder(javaBinary.toString(), "@" + argumentFile)
                .redirectErrorStream(true)
                .redirectOutput(cache.resolve("dawn-cef-host.log").toFile())
                .start();
    }

    /**
     * Quotes each entry for the argument file, escaping backslashes first and then quotes. C:\a"b
     * becomes "C:\\a\"b", so Windows paths survive the launcher's unescaping.
     */
    private static String quoteArgument(String argument) {
        return "\"" + argument.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Name prefix for the host's shared memory. It is passed to the host and later used to remove
     * stale mappings, e.g. "/dawn-cef-<token>-" on Linux or "Local\dawn-cef-<token>-" on Windows.
     */
    private static String socketName(CefHostSession session) {
        return (Platform2.isLinux() ? "/dawn-cef-" : "Local\\dawn-cef-") + session.token + '-';
    }

    /**
     * Returns the jar or class directory holding CefHost only when it comes from an existing file:
     * URL. Any other code source yields null, which makes startSession fail.
     */
    @Nullable
    private static Path findClassLocation() {
        try {
            CodeSource source = CefHost.class.getProtectionDomain().getCodeSource();
            URL location = source == null ? null : source.getLocation();
            if (location == null || !"file".equals(location.getProtocol())) return null;
            Path path = Paths.get(location.toURI());
            return Files.exists(path) ? path : null;
        } catch (URISyntaxException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Runs on the writer thread. The handshake is an int length that must equal the token's
     * length, 32, followed by that many bytes that must match the token as UTF-8; the hex token is
     * ASCII, so its char count equals its byte count. The server is closed in every case, so each
     * session accepts at most one connection.
     */
    private void acceptConnection(CefHostSession session) {
        ServerSocket server = session.server;
        try {
            server.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
            DataInputStream in =
                    new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] token = new byte[session.token.length()];
            if (in.readInt() != token.length) {
                closeQuietly(socket);
                throw new IOException("the CEF host sent the wrong token");
            }
            in.readFully(token);
            if (!session.token.equals(new String(token, StandardCharsets.UTF_8))) {
                closeQuietly(socket);
                throw new IOException("the CEF host sent the wrong token");
            }
            // The reader blocks between events for as long as the host is idle, so the handshake
            // timeout is cleared.
            socket.setSoTimeout(0);
            session.socket = socket;
            session.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            log.info(
                    "CEF host connected after {} ms",
                    (System.nanoTime() - session.startNanos) / 1_000_000);

            Thread reader = new Thread(() -> readLoop(session, in), "Wish CEF host reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException exception) {
            handleLost(session, "connect failed: " + exception);
        } finally {
            closeQuietly(server);
        }
    }

    /**
     * Ends only through an exception. An EOF counts as the host exiting, and during a planned stop
     * the reason is dropped, so the loss is not counted as a failure.
     */
    private void readLoop(CefHostSession session, DataInputStream in) {
        String reason = null;
        try {
            //noinspection InfiniteLoopStatement
            while (true) {
                byte type = in.readByte();
                int id = in.readInt();
                dispatchEvent(session, type, id, in);
            }
        } catch (EOFException exception) {
            reason = "the CEF host exited";
        } catch (IOException | RuntimeException exception) {
            reason = "connection to the CEF host failed: " + exception;
        }
        handleLost(session, session.stopping ? null : reason);
    }

    /**
     * Does nothing until the process has been launched. A single browser or an active grace window
     * resets the timer. For example, with a 5000 ms timeout and idleness first seen at t=1000, the
     * host stops on the first tick at t≥6000.
     */
    private void checkIdle() {
        // called at the start of every client tick
        CefHostSession session = this.session;
        if (session == null || session.stopping || session.isClosed() || session.process == null) return;
        if (!browsers.isEmpty() || System.currentTimeMillis() < graceUntil) {
            idleSince = 0;
            return;
        }
        long now = System.currentTimeMillis();
        if (idleSince == 0) {
            idleSince = now;
        } else if (now - idleSince >= idleTimeoutMillis) {
            stopHost(session);
        }
    }

    /**
     * stopping makes the reader treat the coming EOF as planned and makes isAvailable start a
     * fresh session instead of reusing this one. The exit latch is recorded so the next launch
     * waits for this process tree.
     */
    private void stopHost(CefHostSession session) {
        session.stopping = true;
        previousStopLatch = session.exitLatch;
        Process process = session.process;
        // the process tree is collected before the stop message is sent
        List<ProcessHandle> processes = collectProcessTree(process);
        log.info(
                "No CEF surface for {} ms, stopping the CEF host ({} processes)",
                System.currentTimeMillis() - idleSince,
                processes.size());
        sendMessage(session, (byte) 20, 0,
                out -> {
                });
        // Waits up to 6 s for a voluntary exit, then kills whatever remains and releases the latch
        // only if that exit is confirmed. It then closes the session with a null reason, so the
        // stop is not counted as a failure.
        Thread waiter = new Thread(() -> {
            long stopNanos = System.nanoTime();
            try {
                process.waitFor(STOP_WAIT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            onHostExit(session, killProcesses(processes));
            handleLost(session, (String) null);
            log.info(
                    "CEF host stopped in {} ms (exit {}), descendant processes now {}",
                    (System.nanoTime() - stopNanos) / 1_000_000,
                    process.isAlive() ? "forced" : process.exitValue(),
                    countDescendants());
        }, "Wish CEF host stop");
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * The root process is always at index 0, which killProcesses relies on. If the descendant
     * snapshot fails, only the root is returned.
     */
    private static List<ProcessHandle> collectProcessTree(Process process) {
        List<ProcessHandle> tree = new ArrayList<>();
        tree.add(process.toHandle());
        try {
            process.descendants().forEach(tree::add);
        } catch (RuntimeException ignored) {
        }
        return tree;
    }

    /**
     * Forcibly destroys the root and any live descendant whose command names the web helper; other
     * descendants are left running. All kills share one 3 s deadline. The method returns false at
     * the first process that has not exited, and true when nothing needed killing.
     */
    private static boolean killProcesses(List<ProcessHandle> processes) {
        List<ProcessHandle> killed = new ArrayList<>();
        for (int i = 0; i < processes.size(); i++) {
            ProcessHandle handle = processes.get(i);
            if (!handle.isAlive()) continue;
            boolean helper =
                    handle.info()
                            .command()
                            .map(
                                    command ->
                                            command.contains(WEB_HELPER_NAME)
                                                    || command.contains(
                                                            "feather_web_helper"))
                            .orElse(false);
            if (i == 0 || helper) {
                handle.destroyForcibly();
                killed.add(handle);
            }
        }
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(KILL_DEADLINE_MILLIS);
        for (ProcessHandle handle : killed) {
            try {
                handle.onExit().get(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
            } catch (Exception notExited) {
                log.error("CEF host process {} did not exit after being killed", handle.pid());
                return false;
            }
        }
        return true;
    }

    /**
     * A confirmed exit clears this session's stale shared memory and releases the launch latch.
     * Otherwise the latch stays closed and the host is marked unavailable.
     */
    private void onHostExit(CefHostSession session, boolean exited) {
        if (exited) {
            SharedMemoryMapping.removeStaleMappings(socketName(session));
            session.exitLatch.countDown();
        } else {
            unavailable = true;
            log.error("Could not confirm that the CEF host exited; it is unavailable for this session");
        }
    }

    /**
     * Runs in the shutdown hook. Closing the socket lets the host see the connection drop; the
     * tree is collected first, while the children are still listed.
     */
    private void onShutdown() {
        CefHostSession session = this.session;
        if (session == null || session.process == null || !session.process.isAlive()) return;
        List<ProcessHandle> processes = collectProcessTree(session.process);
        session.stopping = true;
        closeQuietly(session.socket);
        try {
            session.process.waitFor(EXIT_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        if (killProcesses(processes)) {
            SharedMemoryMapping.removeStaleMappings(socketName(session));
        }
    }

    /**
     * The synchronized check-and-set makes the rest run once per session, although the writer,
     * reader, stop threads and init-failure path can all call it. A null reason means a planned
     * stop whose processes the stop path handles, so it neither kills nor logs here.
     */
    private void handleLost(CefHostSession session, @Nullable String reason) {
        synchronized (session) {
            if (session.closed) return;
            session.closed = true;
        }
        closeQuietly(session.socket);
        closeQuietly(session.server);
        if (reason != null) {
            // only log abnormal loss
            log.warn("CEF host lost: {}", reason);
            onHostExit(
                    session,
                    session.process == null || killProcesses(collectProcessTree(session.process)));
        }
        FuiBrowser.runOnRenderThread(() -> onSessionLost(session, reason));
    }

    /**
     * Runs on the render thread. The current session is cleared only if it is still this one,
     * since a newer session may already have replaced it. Peers are gathered under the map's lock
     * and closed outside it.
     */
    private void onSessionLost(CefHostSession session, @Nullable String reason) {
        if (this.session == session) {
            this.session = null;
        }
        List<CefHostBrowser> lost = new ArrayList<>();
        synchronized (browsers) {
            for (CefHostBrowser browser : browsers.values()) {
                if (browser.session == session) {
                    lost.add(browser);
                }
            }
        }
        for (CefHostBrowser browser : lost) {
            browsers.remove(browser.browserId);
            browser.closeBrowser();
        }
        // Short-circuiting means planned stops never increment the count; the third abnormal loss
        // disables the host.
        if (reason != null && ++failureCount >= MAX_FAILURES && !unavailable) {
            unavailable = true;
            log.error(
                    "The CEF host failed {} times; it is unavailable for this session",
                    failureCount);
        }
    }

    /**
     * Waits up to 10 s and restores the interrupt flag if interrupted, treating that as a timeout.
     */
    private static boolean awaitLatch(CountDownLatch latch) {
        try {
            return latch.await(10_000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void closeQuietly(@Nullable AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns -1 when the platform cannot list descendants; it is used only in the stop log.
     */
    static long countDescendants() {
        try {
            return ProcessHandle.current().descendants().count();
        } catch (RuntimeException exception) {
            return -1;
        }
    }

    /**
     * Type 64 reports readiness, with status 1 meaning the host accelerated; zero-copy needs both
     * sides accelerated. Type 65 is an init failure that disables the host for the run. All other
     * types are handled per browser.
     */
    private void dispatchEvent(
            CefHostSession session, byte type, int id, DataInputStream in) throws IOException {
        switch (type) {
            case 64 -> {
                int status = in.readInt();
                int initMillis = in.readInt();
                boolean accelerated = status == 1;
                log.info(
                        "CEF host ready {} ms after launch (CEF init {} ms, acceleration status"
                                + " {}, zero-copy={})",
                        (System.nanoTime() - session.startNanos) / 1_000_000,
                        initMillis,
                        status,
                        accelerated && session.accelerated);
                CefErrorReporter.setState(true, accelerated, status, false);
            }

            case 65 -> {
                // CEF could not initialize in the host, no new session may start
                String failure = PacketIo.readString(in);
                CefErrorReporter.reportInitFailure(new IllegalStateException("CEF host: " + failure));
                unavailable = true;
                handleLost(
                        session, "CEF failed to start in the host: " + failure);
            }

            default -> dispatchBrowserEvent(session, type, id, in);
        }
    }

    /**
     * Each case reads its full payload before checking whether the browser exists, so the stream
     * stays aligned for the next event even when the id is stale. An unknown type ends the read
     * loop as a connection failure.
     */
    private void dispatchBrowserEvent(
            CefHostSession session, byte type, int id, DataInputStream in) throws IOException {
        CefHostBrowser browser = browsers.get(id);
        switch (type) {
            // The host closed this browser. The map entry is removed at once so later events for
            // this id are ignored, and the close runs on the render thread.
            case 66 -> {
                if (browser != null) {
                    browsers.remove(id);
                    FuiBrowser.runOnRenderThread(browser::closeBrowser);
                }
            }

            case 73 -> {
                String message = PacketIo.readString(in);
                if (browser != null) {
                    browser.client.onMessage2(message);
                }
            }

            case 75 -> {
                String name = PacketIo.readString(in);
                String first = PacketIo.readString(in);
                String second = PacketIo.readString(in);
                if (browser != null) {
                    browser.client.onEvent(name, first, second);
                }
            }

            case 76 -> {
                int requestId = in.readInt();
                String frame = PacketIo.readString(in);
                String path = PacketIo.readString(in);
                String body = PacketIo.readString(in);
                if (browser != null) {
                    browser.client.handleRequest(
                            browser, requestId, frame, path, body);
                }
            }

            case 77 -> {
                int requestId = in.readInt();
                if (browser != null) {
                    browser.client.onRequestStatus(requestId);
                }
            }

            case 71 -> {
                boolean mainFrame = in.readBoolean();
                int status = in.readInt();
                String url = PacketIo.readString(in);
                if (browser != null) {
                    browser.onLoadEnd(mainFrame, status, url);
                }
            }

            case 74 -> {
                int requestId = in.readInt();
                double level = in.readDouble();
                if (browser != null) {
                    browser.completeZoomRequest(requestId, level);
                }
            }

            case 72 -> {
                boolean mainFrame = in.readBoolean();
                int errorCode = in.readInt();
                String errorText = PacketIo.readString(in);
                if (browser != null) {
                    browser.client.onViewError(
                            browser.getBrowser(), mainFrame, errorCode, errorText);
                }
            }
            /*
             * a frame update, painted on the render thread and then acknowledged to
             * the host; without a browser it is acknowledged immediately
             */
            case 70 -> {
                int width = in.readInt();
                int height = in.readInt();
                int x = in.readInt();
                int y = in.readInt();
                int damageWidth = in.readInt();
                int damageHeight = in.readInt();
                runOnBrowser(
                        session,
                        id,
                        browser,
                        target -> target.paintFrame(width, height, x, y, damageWidth, damageHeight));
            }
            // a shared texture handle with its size, imported on the render thread
            case 67 -> {
                long handle = in.readLong();
                int width = in.readInt();
                int height = in.readInt();
                runOnBrowser(session, id, browser, target -> target.getBrowser().importMemoryHandle(handle, width, height));
            }
            // Only marks the surface dirty; unlike frame updates, no acknowledgement is sent.
            case 68 -> {
                if (browser != null) {
                    FuiBrowser.runOnRenderThread(() -> browser.getBrowser().markDirty());
                }
            }
            case 69 -> {
                String name = PacketIo.readString(in);
                int size = in.readInt();
                // a zero size is acknowledged to the host once handled
                if (size == 0) {
                    // With no browser, this zero-size case is acknowledged at once; a nonzero size
                    // is mapped on the render thread without any acknowledgement.
                    runOnBrowser(
                            session,
                            id,
                            browser,
                            target -> target.mapFrameMemory(name, size));
                } else if (browser != null) {
                    FuiBrowser.runOnRenderThread(
                            () -> browser.mapFrameMemory(name, size));
                }
            }
            default -> throw new IOException("unknown host event " + type);
        }
    }

    /**
     * Sends acknowledgement type 18 with the same id. It is sent in finally, so the host still
     * gets it when the task throws.
     */
    private void runOnBrowser(
            CefHostSession session, int id, @Nullable CefHostBrowser browser, BrowserTask task) {
        Runnable ack = () -> sendMessage(session, (byte) 18, id, out -> {});
        if (browser == null) {
            ack.run();
            return;
        }
        FuiBrowser.runOnRenderThread(
                () -> {
                    try {
                        task.run(browser);
                    } finally {
                        ack.run();
                    }
                });
    }

    interface BrowserTask {
        void run(CefHostBrowser browser);
    }

    /**
     * Holds the state of one launch. process and output are written on the writer thread and read
     * elsewhere, so they are volatile; stopping and closed are read across threads for the same
     * reason.
     */
    static final class CefHostSession {
        final String token = generateToken();
        final boolean accelerated;
        final long startNanos = System.nanoTime();
        final CountDownLatch exitLatch = new CountDownLatch(1);

        @Nullable volatile Process process;

        /**
         * Closed after the first accepted connection, or on loss.
         */
        @Nullable ServerSocket server;

        @Nullable Socket socket;

        /**
         * Null until the handshake succeeds. sendMessage drops messages while it is null.
         */
        @Nullable volatile DataOutputStream output;

        volatile boolean stopping;

        volatile boolean closed;

        CefHostSession(boolean accelerated) {
            this.accelerated = accelerated;
        }

        boolean isClosed() {
            return this.closed;
        }

        /**
         * Encodes 16 secure random bytes as 32 lowercase hex chars. Formatting a negative byte
         * adds 256, so -1 becomes "ff" and every byte gives exactly two chars.
         */
        private static String generateToken() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder(32);
            for (byte value : bytes) {
                token.append(String.format("%02x", value));
            }
            return token.toString();
        }
    }
}
