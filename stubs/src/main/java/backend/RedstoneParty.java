// Stand-in for the maker's backend (part of the replacement in this package): the parties of the Redstone link. The
// link's messages are Cap'n Proto, packed, read and built through the served runtime by their fields' places. The
// client's party packets (set owner, invite, invite response, party action: leave, kick, create; party settings: the
// speech mode) change the player's party, and each is answered with the party's state as the client reads it: the
// partyInfo message (owner, members, speech mode) while the player is in a party, partyLeave when not. No other player
// is on the link here, so an invite is left unanswered by its target.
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
import org.capnproto.StructSize;

final class RedstoneParty {
    /** The client packet's type tags (its root union) and the party action's. */
    private static final int SET_OWNER = 8, PARTY = 11, SETTINGS = 12, LEAVE = 0, KICK = 1, CREATE = 2;
    /** The message body's tags the answers use. */
    private static final short PARTY_INFO = 7, PARTY_LEAVE = 10;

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
    }
}
