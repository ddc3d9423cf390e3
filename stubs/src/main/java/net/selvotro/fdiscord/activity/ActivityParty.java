// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.ActivityParty: the party shown with an activity.
package net.selvotro.fdiscord.activity;

import net.selvotro.fdiscord.PartySize;

public record ActivityParty(String id, PartySize size, ActivityPartyPrivacy privacy) {
}
