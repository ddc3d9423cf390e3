/*
 * Runs as a separate process that hosts CEF and exchanges packets with the game over a loopback
 * socket. main connects, sends args[1] back as a string, then run starts CEF and reports success
 * or failure with a packet. After that, a daemon reader thread decodes incoming packets and hands
 * browser work to the main thread through taskQueue. The main thread runs those tasks until
 * shutdownRequested is set by the reader, by a shutdown packet or by a failed send. Every outgoing
 * packet is a type byte, an int id and a body, written under the output lock.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.selvotro.fcef.CefApp;
import net.selvotro.fcef.CefSettings;

import org.jetbrains.annotations.Nullable;

public final class CefHost {
    /**
     * Both waits are in milliseconds: shutdown spends at most DEADLINE_MILLIS pumping tasks while
     * browsers close, and the watchdog halts the process if CEF has not shut down WATCHDOG_MILLIS
     * after that.
     */
    private static final long DEADLINE_MILLIS = 2000;
    private static final long WATCHDOG_MILLIS = 3000;

    private final DataInputStream input;
    private final DataOutputStream output;
    private final Path cachePath;
    private final String userAgent;
    private final boolean remoteDebugging;
    private final boolean commandLineArgsDisabled;
    private final String hostInfo;
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private final Int2ObjectMap<CefBrowserHandler> browsers = Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<CefBrowserHandler>());
    /**
     * The constructor is called from main, so this is the thread that later executes run and
     * drains taskQueue.
     */
    private final Thread mainThread = Thread.currentThread();

    private boolean hardwareAcceleration;
    @Nullable
    private GlTextures glContext;
    @Nullable
    private CefApp cefApp;
    /**
     * Volatile because the reader thread and failing senders set it while the main thread polls it
     * between 100 ms waits.
     */
    private volatile boolean shutdownRequested;

    /**
     * Expects at least eight arguments; a shorter array throws here, and main catches that, logs
     * it and halts.
     */
    private CefHost(String[] args, Socket socket) throws IOException {
        this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        this.cachePath = Paths.get(args[2]);
        this.hardwareAcceleration = Boolean.parseBoolean(args[3]);
        this.userAgent = args[4];
        this.remoteDebugging = Boolean.parseBoolean(args[5]);
        this.commandLineArgsDisabled = Boolean.parseBoolean(args[6]);
        this.hostInfo = args[7];
    }

    public static void main(String[] args) {
        try {
            // args[0] is the port of a listener on the loopback address; no delay is set because
            // packets are small and each is flushed as soon as it is written.
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
            socket.setTcpNoDelay(true);
            CefHost host = new CefHost(args, socket);
            // This string is written and flushed before CEF starts, so it always precedes every
            // other packet on the stream.
            PacketIo.writeString(host.output, args[1]);
            host.output.flush();
            host.run();
        } catch (Throwable throwable) {
            log("host failed: " + throwable);
            throwable.printStackTrace();
        } finally {
            // Halting ends the process even if CEF or other non-daemon threads are still alive,
            // and shutdown hooks do not run.
            Runtime.getRuntime().halt(0);
        }
    }

    static void log(String message) {
        System.err.println(LocalTime.now() + " " + message);
    }

    private void run() throws IOException {
        // If no GL context can be created, the flag is cleared before the settings are built, so
        // CEF starts in software mode and isHardwareAcceleration reports false.
        if (this.hardwareAcceleration) {
            this.glContext = GlTextures.create();
            if (this.glContext == null) {
                log("no GL context, falling back to software rendering");
                this.hardwareAcceleration = false;
            }
        }

        CefSettings.Builder builder = CefSettings.builder()
                .cachePath(this.cachePath)
                .locale("en-US")
                .acceptLanguage("en-US,en")
                .userAgentProduct(this.userAgent)
                .hardwareAcceleration(this.hardwareAcceleration)
                .logFile(this.cachePath.resolve("cef.log"));

        if (this.remoteDebugging) {
            builder
                    .logSeverity(CefSettings.CefLogSeverity.DEBUG)
                    .remoteDebuggingPort(9222);
        }

        // This block runs after the debugging block, so when both flags are true the ERROR
        // severity replaces DEBUG.
        if (this.commandLineArgsDisabled) {
            builder
                    .commandLineArgsDisabled(true)
                    .logSeverity(CefSettings.CefLogSeverity.ERROR);
        }

        long startNanos = System.nanoTime();
        int status;
        try {
            // Catches LinkageError as well, so a missing or mismatched native library is reported
            // to the game instead of ending the process silently.
            this.cefApp = CefApp.getInstance(builder.build());
            status = this.cefApp.getHardwareAccelerationStatus();
        } catch (LinkageError | RuntimeException exception) {
            log("CEF initialization failed: " + exception);
            String reason = exception.toString();
            // startup failure packet
            this.sendPacket((byte) 65, 0, out -> PacketIo.writeString(out, reason));
            // Returns without starting the reader or calling shutdown; main then halts the
            // process.
            return;
        }

        // For example, 1,250,000,000 elapsed nanoseconds gives 1250 ms; the int cast holds for any
        // realistic startup time.
        int initMillis = (int) ((System.nanoTime() - startNanos) / 1_000_000L);
        log("CEF started in " + initMillis + " ms, acceleration status " + status);
        // ready packet
        this.sendPacket((byte) 64, 0, out -> {
            out.writeInt(status);
            out.writeInt(initMillis);
        });

        // The reader starts only after the ready packet, so no browser command is dispatched
        // before cefApp is set.
        Thread reader = new Thread(this::readLoop, "Wish CEF host reader");
        reader.setDaemon(true);
        reader.start();

        while (!this.shutdownRequested) {
            this.pumpTasks(100);
        }
        this.shutdown();
    }

    private void pumpTasks(long waitMillis) {
        try {
            // The first poll blocks for up to waitMillis and later polls do not block, so one call
            // drains everything already queued and returns once the queue is empty.
            for (Runnable task = this.taskQueue.poll(waitMillis, TimeUnit.MILLISECONDS); task != null; task = this.taskQueue.poll()) {
                try {
                    task.run();
                } catch (RuntimeException exception) {
                    log("main thread task failed: " + exception);
                    exception.printStackTrace();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Queues {@code task} to run on the main thread. Tasks submitted from the main
     * thread run inline.
     */
    void runOnMainThread(Runnable task) {
        // Running inline on the main thread keeps runAndWait from waiting on a task that the
        // blocked thread itself would have to run.
        if (Thread.currentThread() == this.mainThread) {
            task.run();
        } else {
            this.taskQueue.add(task);
        }
    }

    /**
     * Queues {@code task} on the main thread and waits up to {@code timeoutMillis} for it to finish.
     *
     * @return whether the task ran before the timeout
     */
    boolean runAndWait(Runnable task, long timeoutMillis) {
        // The future completes in a finally block, so a task that throws still releases the
        // waiting caller instead of holding it until the timeout.
        CompletableFuture<Void> done = new CompletableFuture<>();
        this.runOnMainThread(() -> {
            try {
                task.run();
            } finally {
                done.complete(null);
            }
        });
        try {
            done.get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception exception) {
            // After a timeout or an interrupt the task stays queued and may still run later; the
            // caller only learns that it did not finish in time.
            return false;
        }
    }

    private void shutdown() {
        List<CefBrowserHandler> open;
        // The map is copied under its own lock because iterating a synchronized map needs that
        // lock, and because closing browsers can remove entries.
        synchronized (this.browsers) {
            open = new ArrayList<>(this.browsers.values());
        }
        for (CefBrowserHandler browser : open) {
            browser.close();
        }

        // Pumping lets queued close work run on this thread; the loop stops once removeBrowser has
        // emptied the map or two seconds have passed.
        long deadline = System.currentTimeMillis() + DEADLINE_MILLIS;
        while (!this.browsers.isEmpty() && System.currentTimeMillis() < deadline) {
            this.pumpTasks(20);
        }

        // Started before cefApp.shutdown so that a hanging CEF shutdown still ends the process
        // three seconds later.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(WATCHDOG_MILLIS);
            } catch (InterruptedException ignored) {
            }
            log("CEF shutdown timed out");
            Runtime.getRuntime().halt(0);
        }, "Wish CEF host watchdog");
        watchdog.setDaemon(true);
        watchdog.start();

        if (this.cefApp != null) {
            this.cefApp.shutdown();
        }
        log("CEF shut down");
    }

    private void readLoop() {
        try {
            while (true) {
                byte type = this.input.readByte();
                int id = this.input.readInt();
                this.dispatchPacket(type, id);
            }
        } catch (EOFException exception) {
            log("game closed the connection");
        } catch (IOException | RuntimeException exception) {
            log("connection failed: " + exception);
        }
        // Reached on end of stream, on any read failure or on a runtime exception while
        // dispatching, so the main loop exits in each case.
        this.shutdownRequested = true;
    }

    /**
     * Each packet starts with a type byte and an int id; the type decides how much more this
     * method or the browser handler reads from the stream.
     */
    private void dispatchPacket(byte type, int id) throws IOException {
        // shutdown request
        if (type == 20) {
            log("shutdown requested");
            this.shutdownRequested = true;
            return;
        }
        // open a new browser
        if (type == 1) {
            byte kind = this.input.readByte();
            String url = PacketIo.readString(this.input);
            String extra = PacketIo.readString(this.input);
            CefBrowserHandler browser = new CefBrowserHandler(this, id, kind, url, extra);
            // The browser is added to the map before its opening is queued, so commands for this
            // id that arrive at once still reach it.
            this.browsers.put(id, browser);
            this.runOnMainThread(() -> browser.open2(this.cefApp));
            return;
        }
        CefBrowserHandler browser = this.browsers.get(id);
        // Unknown ids go to the shared EMPTY handler, so handleCommand always receives a non-null
        // handler.
        browser = browser != null ? browser : CefBrowserHandler.EMPTY;
        browser.handleCommand(type, this.input);
    }

    void removeBrowser(CefBrowserHandler browser) {
        this.browsers.remove(browser.browserId);
    }

    boolean isHardwareAcceleration() {
        return this.hardwareAcceleration;
    }

    @Nullable
    GlTextures getGlContext() {
        return this.glContext;
    }

    String getHostInfo() {
        return this.hostInfo;
    }

    void sendPacket(byte type, int id, PacketIo.PacketWriter body) {
        try {
            // The lock keeps packets sent from different threads from interleaving their bytes; a
            // failed write requests shutdown instead of throwing to the caller.
            synchronized (this.output) {
                this.output.writeByte(type);
                this.output.writeInt(id);
                body.write(this.output);
                this.output.flush();
            }
        } catch (IOException exception) {
            log("send failed: " + exception);
            this.shutdownRequested = true;
        }
    }
}
