// Stand-in for the Discord binding's net.selvotro.fdiscord.Discord: it acts as a running Discord client. The instance
// keeps what it is given and answers each request when the callbacks are run (see ActivityManager).
package net.selvotro.fdiscord;

import java.util.ArrayDeque;
import java.util.Queue;

import net.selvotro.fdiscord.activity.ActivityManager;
import net.selvotro.fdiscord.exception.DiscordException;

public final class Discord {
    public enum CreateFlags {
        NO_REQUIRE_DISCORD
    }

    private final long applicationId;
    private final CreateFlags flags;
    private final Queue<Runnable> pendingCallbacks = new ArrayDeque<>();
    private final ActivityManager activityManager = new ActivityManager(this);
    private boolean closed;

    public Discord(long applicationId, CreateFlags flags) {
        this.applicationId = applicationId;
        this.flags = flags;
    }

    public ActivityManager getActivityManager() {
        return this.activityManager;
    }

    /** Delivers the answers to the requests made since the last call. */
    public void runCallbacks() throws DiscordException {
        if (this.closed) throw new DiscordException("Discord instance is closed");
        Runnable callback;
        while ((callback = this.pendingCallbacks.poll()) != null) callback.run();
    }

    public void close() {
        this.closed = true;
        this.pendingCallbacks.clear();
    }

    public void queueCallback(Runnable callback) {
        if (!this.closed) this.pendingCallbacks.add(callback);
    }
}
