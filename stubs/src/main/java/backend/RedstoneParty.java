// Stand-in for the maker's backend (part of the replacement in this package): the parties of the Redstone link. The
// link's messages are Cap'n Proto, packed, read and built through the served runtime by their fields' places. The
// client's party packets (set owner, invite, invite response, party action: leave, kick, create; party settings: the
// speech mode) change the player's party, and each is answered with the party's state as the client reads it: the
// partyInfo message (owner, members, speech mode) while the player is in a party, partyLeave when not. No other player
// is on the link here, so an invite is left unanswered by its target. The client's question which of the players it
// sees use this client (bulkOptionRequest) is answered with bulkOptionResponse: each player the backend handed a token
// to (a signed-in user of the client) as one, with the user role, every other as another client's.
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.MessageBuilder;
import org.capnproto.MessageReader;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.SerializePacked;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructReader;
import org.capnproto.StructList;
import org.capnproto.StructSize;

final class RedstoneParty {
    /** The client packet's type tags (its root union) and the party action's. */
    private static final int BULK_OPTIONS = 3, SET_OWNER = 8, PARTY = 11, SETTINGS = 12, LEAVE = 0, KICK = 1, CREATE = 2;
    /** The message body's tags the answers use, and a client type's: this client's (with a role: user), or another. */
    private static final short BULK_OPTION_RESPONSE = 4, PARTY_INFO = 7, PARTY_LEAVE = 10, WISH = 0, OTHER = 1, USER = 7;

    /** A party: its owner, members (the owner among them) and speech mode (the audience's ordinal). */
    static final class Party {
        UUID owner;
        final List<UUID> members = new ArrayList<>();
        short audience;
    }

    private RedstoneParty() {
    }

    /** The answer to one of the player's messages: the party's state after a party packet, else null. */
    static byte[] answer(BackendState state, BackendState.Player player, byte[] message) throws IOException {
        MessageReader read = SerializePacked.readFromUnbuffered(Channels.newChannel(new ByteArrayInputStream(message)));
        Fields packet = read.getRoot(new Shape(1, 1));
        int type = packet.shortAt(0);
        if (type == BULK_OPTIONS) {
            return clientTypes(state, packet.struct(0).uuids(0));
        }
        if (type < SET_OWNER || type > SETTINGS) {
            return null;
        }
        Fields body = packet.struct(0);
        synchronized (state) {
            Party party = player.party;
            if (type == PARTY && body.shortAt(0) == CREATE && party == null) {
                party = player.party = new Party();
                party.owner = player.id;
                party.members.add(player.id);
            } else if (type == PARTY && body.shortAt(0) == LEAVE && party != null) {
                party.members.remove(player.id);
                player.party = null;
            } else if (party != null && party.owner.equals(player.id)) {
                if (type == PARTY && body.shortAt(0) == KICK) {
                    party.members.remove(body.uuid(0));
                } else if (type == SET_OWNER && party.members.contains(body.uuid(0))) {
                    party.owner = body.uuid(0);
                } else if (type == SETTINGS) {
                    party.audience = body.shortAt(1);
                }
            }
            state.log.accept("[backend] Redstone party packet " + type + " of " + player.name + " -> "
                    + (player.party == null ? "no party" : "party of " + player.party.members.size() + ", owner " + player.party.owner));
            return state(player.party);
        }
    }

    /** partyInfo with the party's owner, members and speech mode, or partyLeave for no party. */
    private static byte[] state(Party party) throws IOException {
        MessageBuilder message = new MessageBuilder();
        Node root = message.initRoot(new Shape(1, 1));
        if (party == null) {
            root.setShort(0, PARTY_LEAVE);
        } else {
            root.setShort(0, PARTY_INFO);
            Node info = root.struct(0, new Shape(1, 2));
            info.setShort(0, party.audience);
            info.setData(0, bytes(party.owner));
            DataList.Builder members = info.dataList(1, party.members.size());
            for (int i = 0; i < party.members.size(); i++) {
                members.set(i, new Data.Reader(bytes(party.members.get(i))));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SerializePacked.writeToUnbuffered(Channels.newChannel(out), message);
        return out.toByteArray();
    }

    /** bulkOptionResponse: each asked player's client type, this client's for those the backend handed a token to. */
    private static byte[] clientTypes(BackendState state, List<UUID> asked) throws IOException {
        MessageBuilder message = new MessageBuilder();
        Node root = message.initRoot(new Shape(1, 1));
        root.setShort(0, BULK_OPTION_RESPONSE);
        StructList.Builder<Node> options = root.struct(0, new Shape(0, 1)).structList(0, new Shape(1, 2), asked.size());
        List<String> users = new ArrayList<>();
        for (int i = 0; i < asked.size(); i++) {
            Node option = options.get(i);
            option.setData(0, bytes(asked.get(i)));
            boolean user;
            synchronized (state) {
                user = state.tokens.containsValue(asked.get(i));
            }
            option.setShort(0, user ? WISH : OTHER);
            if (user) {
                option.struct(1, new Shape(1, 0)).setShort(0, USER);
                users.add(state.player(asked.get(i)).name);
            }
        }
        state.log.accept("[backend] Redstone client types of " + asked.size() + " players: users " + users);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SerializePacked.writeToUnbuffered(Channels.newChannel(out), message);
        return out.toByteArray();
    }

    private static byte[] bytes(UUID id) {
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    /** A struct of the given size, read as Fields and built as a Node. */
    private static final class Shape extends StructFactory<Node, Fields> {
        private final StructSize size;

        Shape(int dataWords, int pointers) {
            this.size = new StructSize((short) dataWords, (short) pointers);
        }

        @Override
        public Node constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
            return new Node(segment, data, pointers, dataSize, pointerCount);
        }

        @Override
        public Fields constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
            return new Fields(segment, data, pointers, dataSize, pointerCount, nestingLimit);
        }

        @Override
        public StructSize structSize() {
            return this.size;
        }

        @Override
        public Fields asReader(Node builder) {
            throw new UnsupportedOperationException();
        }
    }

    private static final class Fields extends StructReader {
        Fields(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
            super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
        }

        short shortAt(int offset) {
            return _getShortField(offset);
        }

        Fields struct(int pointer) {
            return _getPointerField(new Shape(0, 0), pointer, null, 0);
        }

        UUID uuid(int pointer) {
            ByteBuffer id = ByteBuffer.wrap(_getPointerField(Data.factory, pointer, null, 0, 0).toArray());
            return new UUID(id.getLong(), id.getLong());
        }

        List<UUID> uuids(int pointer) {
            List<UUID> ids = new ArrayList<>();
            for (Data.Reader data : _getPointerField(DataList.factory, pointer, null, 0)) {
                ByteBuffer id = ByteBuffer.wrap(data.toArray());
                ids.add(new UUID(id.getLong(), id.getLong()));
            }
            return ids;
        }
    }

    private static final class Node extends StructBuilder {
        Node(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
            super(segment, data, pointers, dataSize, pointerCount);
        }

        void setShort(int offset, short value) {
            _setShortField(offset, value);
        }

        Node struct(int pointer, Shape shape) {
            return _initPointerField(shape, pointer, 0);
        }

        void setData(int pointer, byte[] value) {
            _setPointerField(Data.factory, pointer, new Data.Reader(value));
        }

        DataList.Builder dataList(int pointer, int size) {
            return _initPointerField(DataList.factory, pointer, size);
        }

        StructList.Builder<Node> structList(int pointer, Shape shape, int size) {
            return _initPointerField(new StructList.Factory<>(shape), pointer, size);
        }
    }
}
