/*
 * Holds the result of one party info message: a group UUID, the member UUID list and a
 * CapnpSchema.PartyVisibility value stored as role. GroupNotifier builds it. All fields are final,
 * but the list is stored and returned exactly as passed in, so everyone holding it shares the same
 * list.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class GroupInfo {

    @NotNull
    private final UUID groupId;
    @NotNull
    private final List<UUID> memberIds;
    @NotNull
    private final CapnpSchema.PartyVisibility role;

    public GroupInfo(
        @NotNull UUID groupId,
        @NotNull List<UUID> memberIds,
        @NotNull CapnpSchema.PartyVisibility role
    ) {
        this.groupId = groupId;
        this.memberIds = memberIds;
        this.role = role;
    }


    @NotNull
    public UUID getGroupId() {
        return groupId;
    }

    @NotNull
    public List<UUID> getMemberIds() {
        return memberIds;
    }

    @NotNull
    public CapnpSchema.PartyVisibility getRole() {
        return role;
    }
}
