// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.ActivityType: what kind of activity is shown.
package net.selvotro.fdiscord.activity;

public enum ActivityType {
    PLAYING
}
