package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a single shared instance, so every injected user sees the same group and invite list.
 */
@Singleton
public class GroupState {

    @NotNull
    private final List<MemberEntry> receivedInvites;
    @Nullable
    private GroupInfo currentGroup;


    @Inject
    GroupState() {
        this.receivedInvites = new ArrayList<>();
    }


    @NotNull
    public List<MemberEntry> getReceivedInvites() {
        // Returns the live mutable list rather than a copy, and GroupNotifier adds to it directly.
        return receivedInvites;
    }

    @Nullable
    public GroupInfo getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(@Nullable GroupInfo currentGroup) {
        this.currentGroup = currentGroup;
    }
}
