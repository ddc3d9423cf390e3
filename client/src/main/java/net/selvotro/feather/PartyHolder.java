/*
 * Singleton holder for party state shared through injection. getMembers returns the live invite
 * list itself, so callers change it in place. setParty replaces the nullable current room.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PartyHolder {

    @NotNull
    private final List<PartyInvite> members = new ArrayList<>();
    @Nullable
    private VoiceRoom currentParty;

    @Inject
    PartyHolder() {
    }

    @NotNull
    public List<PartyInvite> getMembers() {
        return this.members;
    }

    @Nullable
    public VoiceRoom getParty() {
        return this.currentParty;
    }

    public void setParty(@Nullable VoiceRoom party) {
        this.currentParty = party;
    }

}
