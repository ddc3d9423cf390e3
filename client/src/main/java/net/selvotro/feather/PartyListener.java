/*
 * Receives party events decoded by the packet handler: party state with leader, members and
 * visibility, invites, denials and leaving.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(GroupNotifier.class)
public interface PartyListener {

    void onPartyInfo(UUID owner, List<UUID> members, CapnpSchema.PartyVisibility visibility);

    void onPartyInvite(int i, UUID party);

    void onPartyInviteDenied(UUID uuid);

    void onPartyLeave();

}
