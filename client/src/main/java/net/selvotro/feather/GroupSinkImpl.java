package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The default GroupSink: hands each party change on to the client's party channel listener, which
 * shows it to the player.
 */
class GroupSinkImpl implements GroupSink {

    @NotNull
    private final ChannelListener listener;

    @Inject
    GroupSinkImpl(@NotNull ChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateGroup(GroupInfo group) {
        this.listener.onPacket(new VoiceRoom(group.getGroupId(), group.getMemberIds(), Visibility.Audience.valueOf(group.getRole().name())));
    }

    @Override
    public void updateMember(MemberEntry member) {
        this.listener.onMessage(new PartyInvite(member.getSlot(), member.getPlayerId()));
    }

    @Override
    public void removeMember(UUID playerId) {
        this.listener.onPlayerLeave(playerId);
    }

    @Override
    public void reset() {
        this.listener.onReset();
    }
}
