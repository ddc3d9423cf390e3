/*
 * Party membership contract: replace members under a leader and audience, set a slot, remove one
 * or clear all; Guice binds PartyCallbackHandler by default.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(PartyCallbackHandler.class)
public interface PartyMemberStore {
    void replaceMembers(UUID leaderId, List<UUID> memberIds, Visibility.Audience type);

    void setSlot(int slot, UUID playerId);

    void removeMember(UUID removed);

    void clearAll();
}
