// Stand-in for the Discord binding's activity manager: keeps the last activity it was given; with no Discord client
// present, the answer to each update is Result.NOT_RUNNING.
package net.selvotro.fdiscord.activity;

import java.util.function.Consumer;

import net.selvotro.fdiscord.Discord;
import net.selvotro.fdiscord.Result;

public final class ActivityManager {
    private final Discord discord;
    private Activity activity;

    public ActivityManager(Discord discord) {
        this.discord = discord;
    }

    public void updateActivity(Activity activity, Consumer<Result> callback) {
        this.activity = activity;
        this.discord.queueCallback(() -> callback.accept(Result.NOT_RUNNING));
    }
}
