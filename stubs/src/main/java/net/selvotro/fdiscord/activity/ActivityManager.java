// Stand-in for the Discord binding's activity manager: as a running Discord client would show it, it keeps the last
// activity it was given and prints it ([discord] activity: ...); the answer to each update is Result.OK.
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
        ActivityAssets assets = activity.getAssets();
        System.out.println("[discord] activity: " + activity.getType() + ", state \"" + activity.getState() + "\", details \"" + activity.getDetails()
                + "\", large image " + (assets == null ? null : assets.getLargeImage() + " (" + assets.getLargeText() + "), small image " + assets.getSmallImage())
                + (activity.getParty() == null ? "" : ", party " + activity.getParty().size().currentSize() + "/" + activity.getParty().size().maxSize())
                + (activity.getTimestamps() == null ? "" : ", since " + activity.getTimestamps().getStart()));
        this.discord.queueCallback(() -> callback.accept(Result.OK));
    }
}
