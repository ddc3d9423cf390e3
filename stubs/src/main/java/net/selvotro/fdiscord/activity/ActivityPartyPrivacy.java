// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.ActivityPartyPrivacy: who may see a party.
package net.selvotro.fdiscord.activity;

public enum ActivityPartyPrivacy {
    PUBLIC
}
