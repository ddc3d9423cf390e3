/*
 * Carries outgoing string messages to the web UI screen, and passes messages from the browser on
 * to the render graph service. Outgoing messages go out at once while the channel is ready;
 * otherwise they wait in a size-capped buffer that a ReadyListener callback flushes. Replayable
 * messages are also copied into a journal while journaling is on. When the browser is released,
 * that journal becomes the pending buffer, so the next page receives the saved state. Buffer and
 * flag state is changed under the channel's monitor, but delivery to the screen happens outside
 * it.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class FrontendChannel implements StringCallback {
    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FEChannel");
    /**
     * Cap of 16,777,216 chars, counted with String.length(), applied separately to the pending
     * buffer and to the journal.
     */
    private static final long MAX_BUFFER_CHARS = 16L * 1024 * 1024;

    private final Provider<ScreenHolder2> webUiProvider;
    private final List<String> pendingMessages = new ArrayList<>();
    private long pendingChars = 0L;
    private boolean pendingOverflowWarned = false;
    private final List<String> journal = new ArrayList<>();
    private long journalChars = 0L;
    private boolean journaling;
    private boolean journalEnabled = true;
    private boolean ready = false;

    @Inject
    FrontendChannel(
        Provider<ScreenHolder2> webUi
    ) {
        this.webUiProvider = webUi;
        // Journaling starts on, so replayable messages sent before the first reset are kept;
        // resetChannel turns it off.
        this.journaling = true;
        ReadyListener.listeners.register((ReadyListener) this::flushBufferedMessages);
    }

    @Override
    public void accept(@NotNull String message) {
        dispatch(message, false);
    }

    public void dispatch(@NotNull String message, boolean replayable) {
        if (WishFlags.isDebugActive()) {
            // Any message containing setWishUser is logged as just that word, which keeps its
            // contents out of the debug log.
            String log = message.contains("setWishUser") ? "setWishUser" : message;
            LOGGER.info("FE Channel <- " + log);
        }
        boolean deliverNow;
        synchronized (this) {
            // A channel that is not ready while the web UI is hidden is reset to ready, which
            // drops pending and journaled messages, so this message is then delivered straight
            // away.
            if (!this.ready && !isWebUiOpen()) {
                this.resetChannel();
            }
            if (replayable) {
                this.appendToJournal(message);
            }

            // The ready flag is read under the lock, but delivery runs after the lock is released.
            deliverNow = this.ready;
            if (!deliverNow) {
                this.bufferMessage(message);
            }
        }

        if (deliverNow) {
            this.deliverMessage(message);
        }
    }

    /**
     * Only the enum name prefix is checked, so any type whose name starts with OPEN_, CLOSE_ or
     * DO_CLOSE_ is excluded without being listed.
     */
    public static boolean isJournalable(@Nullable MessageType callType) {
        if (callType == null) {
            return false;
        }
        String name = callType.name();
        return !name.startsWith("OPEN_")
            && !name.startsWith("CLOSE_")
            && !name.startsWith("DO_CLOSE_")
            && callType != MessageType.NAVIGATE
            && callType != MessageType.PLAY_CLICK_SOUND
            && callType != MessageType.COPY_CLIPBOARD;
    }

    public synchronized boolean isJournaling() {
        return this.journaling && this.journalEnabled;
    }

    public synchronized void stopJournaling() {
        this.journaling = false;
        this.journal.clear();
        this.journalChars = 0L;
    }

    /**
     * Replaces the pending buffer with the journal contents and their size. The journal itself is
     * kept, so later replayable messages still accumulate, and the next flush delivers everything
     * queued.
     */
    public synchronized void onBrowserReleased() {
        this.ready = false;
        this.pendingMessages.clear();
        this.pendingMessages.addAll(this.journal);
        this.pendingChars = this.journalChars;
        LOGGER.info("Web UI browser released; {} state messages ({} chars) queued for the next page",
            this.journal.size(), this.journalChars);
    }

    public synchronized void onBrowserCreated() {
        this.resetChannel();
    }

    /**
     * Called on browser creation and from dispatch. Journaling stays off afterwards, since nothing
     * in this class sets it back on.
     */
    private void resetChannel() {
        this.ready = true;
        this.pendingMessages.clear();
        this.pendingChars = 0L;
        this.journaling = false;
        this.journal.clear();
        this.journalChars = 0L;
    }

    private void appendToJournal(String message) {
        if (!this.journaling || !this.journalEnabled) {
            return;
        }

        // Overflow discards the whole journal rather than trimming it, and disables journaling for
        // good, since journalEnabled is never set back to true here.
        if (this.journalChars + message.length() > MAX_BUFFER_CHARS) {
            this.journalEnabled = false;
            this.journal.clear();
            this.journalChars = 0L;
            LOGGER.warn("Web UI state journal exceeded {} chars; the web UI browser will not be released when idle", MAX_BUFFER_CHARS);
            return;
        }

        this.journal.add(message);
        this.journalChars += message.length();
    }

    private void bufferMessage(String message) {
        // A message that would push the total past the cap is dropped, with one warning until the
        // next flush resets the flag; a smaller later message may still fit.
        if (this.pendingChars + message.length() > MAX_BUFFER_CHARS) {
            if (!this.pendingOverflowWarned) {
                this.pendingOverflowWarned = true;
                LOGGER.warn("Web UI is not running and its buffer exceeded {} chars; dropping messages", MAX_BUFFER_CHARS);
            }
            return;
        }

        this.pendingMessages.add(message);
        this.pendingChars += message.length();
    }

    /**
     * Messages are dropped when no screen exists or its client is not ready; they are not buffered
     * again.
     */
    private void deliverMessage(@NotNull String jsonString) {
        WebUiScreen screen = this.webUiProvider.get().peekScreen();
        if (screen != null && screen.isClientReady()) {
            screen.sendMessage(jsonString);
        }
    }

    private boolean isWebUiOpen() {
        return this.webUiProvider.get().isScreenVisible();
    }

    /**
     * Run by the ReadyListener registered in the constructor; the queue is copied under the lock
     * and delivered outside it, in its original order.
     */
    private void flushBufferedMessages() {
        List<String> queued;
        synchronized (this) {
            this.ready = true;

            queued = new ArrayList<>(this.pendingMessages);
            this.pendingMessages.clear();
            this.pendingChars = 0L;
            this.pendingOverflowWarned = false;
        }

        for (String msg : queued) {
            this.deliverMessage(msg);
        }
    }

    @Singleton
    public static class FrontendMessageHandler implements CefMessageHandler {
        private final Provider<RenderGraphService> messagingHandler;
        private final TaskScheduler scheduler;

        @Inject
        FrontendMessageHandler(
            Provider<RenderGraphService> messagingHandler,
            TaskScheduler scheduler
        ) {
            this.messagingHandler = messagingHandler;
            this.scheduler = scheduler;
        }

        @Override
        public void onMessage(@NotNull CefBrowser browser, @NotNull String message) {
            if (WishFlags.isDebugActive()) {
                LOGGER.info("FE Channel -> " +message);
            }
            // Each incoming browser message is logged in debug mode and handed, tagged FRONTEND,
            // to the render graph service, which is fetched from the provider for each message.
            this.messagingHandler.get().registerFactory(message, LauncherType.FRONTEND);
        }
    }
}
