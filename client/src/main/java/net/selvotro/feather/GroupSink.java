/*
 * Receives the group and member changes that GroupNotifier pushes; ImplementedBy makes
 * GroupSinkImpl the default binding.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(GroupSinkImpl.class)
public interface GroupSink {

    void updateGroup(GroupInfo group);

    void updateMember(MemberEntry member);

    void removeMember(UUID playerId);

    void reset();
}
