// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.Activity: the rich presence shown for a player.
package net.selvotro.fdiscord.activity;

public final class Activity {
    private ActivityType type;
    private String state;
    private String details;
    private ActivityTimestamps timestamps;
    private ActivityAssets assets;
    private ActivityParty party;

    public ActivityType getType() {
        return this.type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDetails() {
        return this.details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public ActivityTimestamps getTimestamps() {
        return this.timestamps;
    }

    public void setTimestamps(ActivityTimestamps timestamps) {
        this.timestamps = timestamps;
    }

    public ActivityAssets getAssets() {
        return this.assets;
    }

    public void setAssets(ActivityAssets assets) {
        this.assets = assets;
    }

    public ActivityParty getParty() {
        return this.party;
    }

    public void setParty(ActivityParty party) {
        this.party = party;
    }
}
