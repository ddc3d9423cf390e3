package net.selvotro.feather;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;
import org.capnproto.TextList;

/**
 * Cap'n Proto structs of the packets the client sends over the wish connection. The root is a
 * {@link ClientPacket} whose {@link ClientPacket.Type} union holds one packet: the union's tag is
 * data short 0 and the chosen member struct sits behind pointer 0. Nested unions (the metrics
 * event, the tracking request, the party action and the party settings type) follow the same
 * layout inside their own struct. Only builders are needed; readers are bare views.
 */
public final class WishProtocol {

    private WishProtocol() {
    }

    interface BuilderMaker<B> {
        B make(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount);
    }

    /** Builders and bare readers of one struct size. */
    static final class Factory<B extends Node> extends StructFactory<B, Reader> {
        private final StructSize size;
        private final BuilderMaker<B> maker;

        Factory(int dataWords, int pointers, BuilderMaker<B> maker) {
            this.size = new StructSize((short) dataWords, (short) pointers);
            this.maker = maker;
        }

        @Override
        public B constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
            return maker.make(segment, data, pointers, dataSize, pointerCount);
        }

        @Override
        public Reader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
            return new Reader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
        }

        @Override
        public StructSize structSize() {
            return size;
        }

        @Override
        public Reader asReader(B builder) {
            return builder.asReader();
        }
    }

    /** A read-only view of any of these structs. */
    public static final class Reader extends StructReader {
        Reader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
            super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
        }
    }

    /** Base of every builder: also opens views of unions stored in the same sections. */
    abstract static class Node extends StructBuilder {
        Node(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
            super(segment, data, pointers, dataSize, pointerCount);
        }

        final Reader asReader() {
            return new Reader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
        }

        final <B> B view(BuilderMaker<B> maker) {
            return maker.make(segment, data, pointers, dataSize, pointerCount);
        }

        /** Tags the union with the member's index and gives pointer 0 a new struct. */
        final <B extends Node> B initMember(int tag, WishProtocol.Factory<B> factory) {
            _setShortField(0, (short) tag);
            return _initPointerField(factory, 0, 0);
        }

        /** Tags the union with a member that carries no value, dropping the previous member. */
        final void setVoidMember(int tag) {
            _setShortField(0, (short) tag);
            _clearPointerField(0);
        }

        /** Empties a union group: tag 0 and nothing behind pointer 0. */
        final void clearUnion() {
            _setShortField(0, (short) 0);
            _clearPointerField(0);
        }

        final void setText(int pointer, String value) {
            _setPointerField(Text.factory, pointer, new Text.Reader(value));
        }

        final void setData(int pointer, byte[] value) {
            _setPointerField(Data.factory, pointer, new Data.Reader(value));
        }
    }

    /** The message root: one packet in its type union. */
    public static final class ClientPacket {
        public static final Factory<Builder> factory = new Factory<>(1, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public Type.Builder getType() {
                return view(Type.Builder::new);
            }

            public Type.Builder initType() {
                clearUnion();
                return view(Type.Builder::new);
            }
        }

        /** Which packet this is. Member order is the tag. */
        public static final class Type {
            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public Metrics.Builder initMetrics() {
                    return initMember(0, Metrics.factory);
                }

                public Tracking.Builder initTracking() {
                    return initMember(1, Tracking.factory);
                }

                public Cosmetic.Builder initCosmetic() {
                    return initMember(2, Cosmetic.factory);
                }

                public BulkOptionRequest.Builder initBulkOptionRequest() {
                    return initMember(3, BulkOptionRequest.factory);
                }

                public CosmeticSet.Builder initCosmeticSet() {
                    return initMember(4, CosmeticSet.factory);
                }

                public CosmeticRequest.Builder initCosmeticRequest() {
                    return initMember(5, CosmeticRequest.factory);
                }

                public EmoteExecute.Builder initEmoteExecute() {
                    return initMember(6, EmoteExecute.factory);
                }

                public EmoteClear.Builder initEmoteClear() {
                    return initMember(7, EmoteClear.factory);
                }

                public PartySetOwner.Builder initPartySetOwner() {
                    return initMember(8, PartySetOwner.factory);
                }

                public PartyInvite.Builder initPartyInvite() {
                    return initMember(9, PartyInvite.factory);
                }

                public PartyInviteResponse.Builder initPartyInviteResponse() {
                    return initMember(10, PartyInviteResponse.factory);
                }

                public Party.Builder initParty() {
                    return initMember(11, Party.factory);
                }

                public PartySettings.Builder initPartySettings() {
                    return initMember(12, PartySettings.factory);
                }
            }
        }
    }

    /** Client metrics; the event union holds one report. */
    public static final class Metrics {
        static final Factory<Builder> factory = new Factory<>(1, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public Event.Builder initEvent() {
                clearUnion();
                return view(Event.Builder::new);
            }
        }

        public static final class Event {
            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public StartMetrics.Builder initStartMetrics() {
                    return initMember(0, StartMetrics.factory);
                }

                public ServerJoin.Builder initServerJoin() {
                    return initMember(1, ServerJoin.factory);
                }

                public void setServerLeave(org.capnproto.Void value) {
                    setVoidMember(2);
                }
            }
        }

        /** Sent once the client has started: game version, machine, mods, packs and modules. */
        public static final class StartMetrics {
            static final Factory<Builder> factory = new Factory<>(0, 5, Builder::new);

            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public void setGameVersion(String value) {
                    setText(0, value);
                }

                public MachineInfo.Builder initMachineInfo() {
                    return _initPointerField(MachineInfo.factory, 1, 0);
                }

                public TextList.Builder initModifications(int size) {
                    return _initPointerField(TextList.factory, 2, size);
                }

                public TextList.Builder initResourcePacks(int size) {
                    return _initPointerField(TextList.factory, 3, size);
                }

                public TextList.Builder initEnabledModules(int size) {
                    return _initPointerField(TextList.factory, 4, size);
                }
            }
        }

        public static final class MachineInfo {
            static final Factory<Builder> factory = new Factory<>(1, 3, Builder::new);

            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public void setOperatingSystem(String value) {
                    setText(0, value);
                }

                public void setJvmThreads(short value) {
                    _setShortField(0, value);
                }

                public void setJvmMemory(int value) {
                    _setIntField(1, value);
                }

                public void setCpuModel(String value) {
                    setText(1, value);
                }

                public void setGpuModel(String value) {
                    setText(2, value);
                }
            }
        }

        public static final class ServerJoin {
            static final Factory<Builder> factory = new Factory<>(1, 1, Builder::new);

            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public void setAddress(String value) {
                    setText(0, value);
                }

                public void setPort(short value) {
                    _setShortField(0, value);
                }
            }
        }
    }

    /** Player tracking; the request union says what changes. */
    public static final class Tracking {
        static final Factory<Builder> factory = new Factory<>(1, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public Request.Builder initRequest() {
                clearUnion();
                return view(Request.Builder::new);
            }
        }

        public static final class Request {
            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public void setClear(org.capnproto.Void value) {
                    setVoidMember(0);
                }
            }
        }
    }

    public static final class Cosmetic {
        static final Factory<Builder> factory = new Factory<>(1, 0, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public void setId(int value) {
                _setIntField(0, value);
            }
        }
    }

    public static final class BulkOptionRequest {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public DataList.Builder initUuids(int size) {
                return _initPointerField(DataList.factory, 0, size);
            }
        }
    }

    public static final class CosmeticSet {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public TextList.Builder initSlugs(int size) {
                return _initPointerField(TextList.factory, 0, size);
            }
        }
    }

    public static final class CosmeticRequest {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public DataList.Builder initUuids(int size) {
                return _initPointerField(DataList.factory, 0, size);
            }
        }
    }

    public static final class EmoteExecute {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public void setSlug(String value) {
                setText(0, value);
            }
        }
    }

    public static final class EmoteClear {
        static final Factory<Builder> factory = new Factory<>(0, 0, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }
        }
    }

    public static final class PartySetOwner {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public void setTarget(byte[] value) {
                setData(0, value);
            }
        }
    }

    public static final class PartyInvite {
        static final Factory<Builder> factory = new Factory<>(0, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public void setTarget(byte[] value) {
                setData(0, value);
            }
        }
    }

    public static final class PartyInviteResponse {
        static final Factory<Builder> factory = new Factory<>(1, 0, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public void setPartyId(int value) {
                _setIntField(0, value);
            }

            /** Bit 32: the first bit after the party id. */
            public void setAccept(boolean value) {
                _setBooleanField(32, value);
            }
        }
    }

    /** A party action; the action union holds leave, kick or create. */
    public static final class Party {
        static final Factory<Builder> factory = new Factory<>(1, 1, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public Action.Builder initAction() {
                clearUnion();
                return view(Action.Builder::new);
            }
        }

        public static final class Action {
            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public void setLeave(org.capnproto.Void value) {
                    setVoidMember(0);
                }

                public void setKick(byte[] value) {
                    _setShortField(0, (short) 1);
                    setData(0, value);
                }

                public void setCreate(org.capnproto.Void value) {
                    setVoidMember(2);
                }
            }
        }
    }

    /** A party setting; the type union holds the one that changes. */
    public static final class PartySettings {
        static final Factory<Builder> factory = new Factory<>(1, 0, Builder::new);

        public static final class Builder extends Node {
            Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public Type.Builder initType() {
                _setShortField(0, (short) 0);
                _setShortField(1, (short) 0);
                return view(Type.Builder::new);
            }
        }

        public static final class Type {
            public static final class Builder extends Node {
                Builder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                /** The audience's ordinal, in data short 1 under tag 0. */
                public void setSpeechMode(Visibility.Audience value) {
                    _setShortField(0, (short) 0);
                    _setShortField(1, (short) value.ordinal());
                }
            }
        }
    }
}
