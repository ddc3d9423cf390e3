/*
 * Applies a friend event to an immutable FriendsState in up to two steps. computeOutcome resolves
 * what it can from the current state and returns the new state. When an event names a user who has
 * no card in the state yet, it instead returns the unchanged state plus that user's id, the list
 * the card belongs in and the request id. A card for that user is then passed with the outcome to
 * applyOutcome, which places it. Input lists are never modified: each change copies into a new
 * unmodifiable list, and untouched lists are reused as they are.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Value;
import net.selvotro.feather.SocialModels.FriendEvent;
import net.selvotro.feather.SocialModels.FriendsState;
import net.selvotro.feather.SocialModels.PlayerCard;
import org.jetbrains.annotations.Nullable;

final class FriendEventPatch {

    private FriendEventPatch() {
        // prevent instantiation
    }

    /**
     * Which of the three lists in the state a fetched card is added to.
     */
    enum RequestTarget {
        INCOMING,
        OUTGOING,
        FRIENDS
    }

    @Value
    static class Outcome {

        @Nullable FriendsState state;

        boolean hasNoState() {
            return state == null;
        }

        @Nullable String fetchUserId;
        @Nullable RequestTarget target;
        @Nullable String requestId;

        static Outcome ofState(FriendsState state) {
            return new Outcome(state, null, null, null);
        }

        static Outcome empty() {
            return new Outcome(null, null, null, null);
        }

        static Outcome of(FriendsState state, String userId, RequestTarget target, @Nullable String requestId) {
            return new Outcome(state, userId, target, requestId);
        }
    }

    /**
     * me is the local user's id and must be non-null, as must state, because both are dereferenced
     * unconditionally.
     */
    static Outcome computeOutcome(FriendsState state, FriendEvent event, String me) {
        FriendEvent.FriendEventKind kind = event.getKind();
        if (kind == null) {
            return Outcome.empty();
        }

        String requestId = event.getRequestId();
        String other = getOtherUserId(event, me);

        switch (kind) {
            case REQUEST_RECEIVED: {
                if (requestId == null || event.getUserId() == null) {
                    return Outcome.empty();
                }
                // A request id already present in either list means a repeated event, so the state
                // comes back unchanged and nothing is fetched.
                if (indexOfRequest(state.getIncomingRequests(), requestId) >= 0 || indexOfRequest(state.getOutgoingRequests(), requestId) >= 0) {
                    return Outcome.ofState(state);
                }

                // Example: userId "A", otherUserId "B". With me "A" the outcome asks for B's card
                // as OUTGOING; with me "B" it asks for A's card as INCOMING.
                boolean sentByMe = me.equals(event.getUserId());
                String userId = sentByMe ? event.getOtherUserId() : event.getUserId();
                if (userId == null) {
                    return Outcome.empty();
                }
                return Outcome.of(state, userId, sentByMe ? RequestTarget.OUTGOING : RequestTarget.INCOMING, requestId);
            }
            case REQUEST_CANCELLED:
            case REQUEST_DENIED: {
                if (requestId == null) {
                    return Outcome.empty();
                }
                // The request id is removed from both lists because the event does not say which
                // side sent it. If neither list holds it, the same lists are rewrapped unchanged.
                return Outcome.ofState(new FriendsState(
                        state.getFriends(),
                        removeCardByRequest(state.getIncomingRequests(), requestId),
                        removeCardByRequest(state.getOutgoingRequests(), requestId)
                ));
            }
            case REQUEST_ACCEPTED: {
                if (requestId == null) {
                    return Outcome.empty();
                }
                // Incoming is searched first; the card found supplies the new friend's details.
                PlayerCard card = findCardByRequest(state.getIncomingRequests(), requestId);
                if (card == null) {
                    card = findCardByRequest(state.getOutgoingRequests(), requestId);
                }

                // The request is pruned from both lists whether or not a card was found.
                List<PlayerCard> incoming = removeCardByRequest(state.getIncomingRequests(), requestId);
                List<PlayerCard> outgoing = removeCardByRequest(state.getOutgoingRequests(), requestId);

                // With no card to promote, the other user's id is used. If they are already a
                // friend only the pruning applies; otherwise their card is requested for FRIENDS,
                // with no request id.
                if (card == null) {
                    if (other == null) {
                        return Outcome.empty();
                    }
                    FriendsState pruned = new FriendsState(state.getFriends(), incoming, outgoing);
                    if (indexOfUser(state.getFriends(), other) >= 0) {
                        return Outcome.ofState(pruned);
                    }
                    return Outcome.of(pruned, other, RequestTarget.FRIENDS, null);
                }
                // The request card becomes a friend with its request id cleared, unless a friend
                // with the same id already exists.
                return Outcome.ofState(new FriendsState(
                        addFriendIfAbsent(state.getFriends(), clearRequestId(card)),
                        incoming,
                        outgoing
                ));
            }
            // Every friend with the other user's id is dropped, while both request lists stay as
            // they are.
            case REMOVED: {
                if (other == null) {
                    return Outcome.empty();
                }
                List<PlayerCard> friends = new ArrayList<>(state.getFriends());
                friends.removeIf(friend -> friend.getId().equals(other));
                return Outcome.ofState(new FriendsState(
                        Collections.unmodifiableList(friends),
                        state.getIncomingRequests(),
                        state.getOutgoingRequests()
                ));
            }
            default:
                return Outcome.empty();
        }
    }

    /**
     * card should belong to outcome's fetchUserId. A FRIENDS target or a null requestId both lead
     * to the friends branch, so an outcome with no target also lands there.
     */
    static FriendsState applyOutcome(FriendsState state, Outcome outcome, PlayerCard card) {
        RequestTarget target = outcome.getTarget();
        String requestId = outcome.getRequestId();

        if (target == RequestTarget.FRIENDS || requestId == null) {
            return new FriendsState(
                    addFriendIfAbsent(state.getFriends(), clearRequestId(card)),
                    state.getIncomingRequests(),
                    state.getOutgoingRequests()
            );
        }

        // Stamping the request id lets later CANCELLED, DENIED or ACCEPTED events find this card
        // through indexOfRequest. No duplicate check is made here.
        PlayerCard request = withRequestId(card, requestId);
        if (target == RequestTarget.INCOMING) {
            return new FriendsState(
                    state.getFriends(),
                    appendCard(state.getIncomingRequests(), request),
                    state.getOutgoingRequests()
            );
        }
        return new FriendsState(
                state.getFriends(),
                state.getIncomingRequests(),
                appendCard(state.getOutgoingRequests(), request)
        );
    }

    @Nullable
    private static String getOtherUserId(FriendEvent event, String me) {
        if (event.getUserId() != null && !me.equals(event.getUserId())) {
            return event.getUserId();
        }
        if (event.getOtherUserId() != null && !me.equals(event.getOtherUserId())) {
            return event.getOtherUserId();
        }
        return null;
    }

    /**
     * Copies every field except the last, which is set to null, because friend entries carry no
     * request id.
     */
    private static PlayerCard clearRequestId(PlayerCard card) {
        return new PlayerCard(
                card.getId(),
                card.getMinecraftId(),
                card.getMinecraftName(),
                card.getStatus(),
                card.getLastChange(),
                card.getLocation(),
                null
        );
    }

    private static PlayerCard withRequestId(PlayerCard card, String requestId) {
        return new PlayerCard(
                card.getId(),
                card.getMinecraftId(),
                card.getMinecraftName(),
                card.getStatus(),
                card.getLastChange(),
                card.getLocation(),
                requestId
        );
    }

    /**
     * Matches on id; when the friend is already present, the same list instance is returned.
     */
    private static List<PlayerCard> addFriendIfAbsent(List<PlayerCard> friends, PlayerCard card) {
        if (indexOfUser(friends, card.getId()) >= 0) {
            return friends;
        }
        return appendCard(friends, card);
    }

    private static List<PlayerCard> appendCard(List<PlayerCard> cards, PlayerCard card) {
        List<PlayerCard> out = new ArrayList<>(cards.size() + 1);
        out.addAll(cards);
        out.add(card);
        return Collections.unmodifiableList(out);
    }

    /**
     * Every card carrying the id is removed. When none matches, the input list itself is returned
     * without copying.
     */
    private static List<PlayerCard> removeCardByRequest(List<PlayerCard> cards, String requestId) {
        if (indexOfRequest(cards, requestId) < 0) {
            return cards;
        }
        List<PlayerCard> out = new ArrayList<>(cards);
        out.removeIf(card -> requestId.equals(card.getFriendRequestId()));
        return Collections.unmodifiableList(out);
    }

    @Nullable
    private static PlayerCard findCardByRequest(List<PlayerCard> cards, String requestId) {
        int index = indexOfRequest(cards, requestId);
        return index < 0 ? null : cards.get(index);
    }

    /**
     * Compares with requestId.equals, so requestId must be non-null; a card whose request id is
     * null never matches.
     */
    private static int indexOfRequest(List<PlayerCard> cards, String requestId) {
        for (int ind = 0; ind < cards.size(); ind++) {
            if (requestId.equals(cards.get(ind).getFriendRequestId())) {
                return ind;
            }
        }
        return -1;
    }

    /**
     * userId must be non-null; cards are matched on getId.
     */
    private static int indexOfUser(List<PlayerCard> cards, String userId) {
        for (int ind = 0; ind < cards.size(); ind++) {
            if (userId.equals(cards.get(ind).getId())) {
                return ind;
            }
        }
        return -1;
    }
}
