/*
 * Turns PartyListener callbacks into updates of the shared GroupState and of the GroupSink.
 * Handlers that change state do so before calling the sink, so anyone reading the state sees the
 * change before the sink is called. Leaving the party sets the current group to null and then
 * resets the sink.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class GroupNotifier implements PartyListener {

    @NotNull
    private final GroupSink groupSink;
    @NotNull
    private final GroupState state;

    @Inject
    GroupNotifier(@NotNull GroupSink groupSink, @NotNull GroupState state) {
        this.groupSink = groupSink;
        this.state = state;
    }

    @Override
    public void onPartyInfo(UUID groupId, List<UUID> members, CapnpSchema.PartyVisibility visibility) {
        GroupInfo group = new GroupInfo(groupId, members, visibility);
        this.state.setCurrentGroup(group);
        this.groupSink.updateGroup(group);
    }

    @Override
    public void onPartyInvite(int slot, UUID playerId) {
        MemberEntry entry = new MemberEntry(slot, playerId);
        this.state.getReceivedInvites().add(entry);
        this.groupSink.updateMember(entry);
    }

    @Override
    public void onPartyInviteDenied(UUID playerId) {
        this.groupSink.removeMember(playerId);
    }

    @Override
    public void onPartyLeave() {
        this.state.setCurrentGroup(null);
        this.groupSink.reset();
    }
}
