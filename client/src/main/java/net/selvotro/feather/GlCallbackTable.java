/*
 * Turns a native array of function pointers into typed Java callbacks. The constructor walks 27
 * slots, converts each one to the JNA interface declared for that slot, and stores the result in a
 * public final field that callers invoke directly. fetchCallback does the slot arithmetic and the
 * conversion. JNA cannot check what function sits at an address, so the slot order in the
 * constructor is the only link between each field and the native function it calls. The int
 * constants hold fixed values and play no part in loading.
 */
package net.selvotro.feather;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

/**
 * Table of native callbacks read from a native array of function pointers.
 */
@SuppressWarnings("unused")
public final class GlCallbackTable {

    /**
     * Slot 0 returns nothing directly; its results come back through the three IntByReference
     * arguments and are read afterwards with getValue().
     */
    public final QueryIntTriple queryIntTriple;
    public final ComputeIntPair computeIntPair;
    public final MapIntWithFloat mapIntWithFloat;
    public final ConvertInt convertInt;
    public final ConvertIntToFloat convertIntToFloat;
    /**
     * Slots 5 and 6 share the WriteIntByRef signature but hold separate native functions, so the
     * two fields are not interchangeable.
     */
    public final WriteIntByRef writeIntByRefA;
    public final WriteIntByRef writeIntByRefB;
    public final GetIntValue getIntValue;
    public final SetIntPair setIntPair;
    /**
     * Slots 9, 10 and 15 all take no arguments and return nothing; each has its own interface
     * type.
     */
    public final RunVoidA runVoidA;
    public final RunVoidB runVoidB;
    /**
     * Slots 11 and 26 take a Java String, which JNA converts to a native C string for the duration
     * of the call.
     */
    public final ReceiveString receiveString;
    public final PointerLookup pointerLookup;
    public final QueryIntStatus queryIntStatus;
    /**
     * Slot 14 reports through two out-parameters; a LongByReference is always 8 bytes, whatever
     * the platform's pointer size.
     */
    public final QueryLongParams queryLongParams;
    public final RunVoidC runVoidC;
    public final QueryIntCode queryIntCode;
    public final NamedIntCall namedIntCall;
    /**
     * Slots 18 and 19 share a two-Pointer signature under different interface and method names.
     */
    public final PointerPairVisitor pointerPairVisitor;
    public final PointerPairVisitorAlt pointerPairVisitorAlt;
    public final QueryIntCodeB queryIntCodeB;
    public final PointerIntPair pointerIntPair;
    public final AcceptInt acceptInt;
    public final AcceptStringPair acceptStringPair;
    public final PointerIntResult pointerIntResult;
    public final QueryIntCodeC queryIntCodeC;
    public final ReceiveStringAlt receiveStringAlt;

    /**
     * Each constant's name gives its value in decimal: Code10 is 0xA = 10, Code48 through Code57
     * run from 0x30 to 0x39, Code65 through Code90 run from 0x41 to 0x5A, and Code256 through
     * Code283 run from 0x100 to 0x11B.
     */
    public static final int Code0 = 0x0;
    public static final int Code1 = 0x1;
    public static final int Code2 = 0x2;
    public static final int Code3 = 0x3;
    public static final int Code4 = 0x4;
    public static final int Code5 = 0x5;
    public static final int Code6 = 0x6;
    public static final int Code7 = 0x7;
    public static final int Code8 = 0x8;
    public static final int Code9 = 0x9;
    public static final int Code10 = 0xA;
    public static final int Code11 = 0xB;
    public static final int Code12 = 0xC;
    public static final int Code13 = 0xD;
    public static final int Code48 = 0x30;
    public static final int Code49 = 0x31;
    public static final int Code50 = 0x32;
    public static final int Code51 = 0x33;
    public static final int Code52 = 0x34;
    public static final int Code53 = 0x35;
    public static final int Code54 = 0x36;
    public static final int Code55 = 0x37;
    public static final int Code56 = 0x38;
    public static final int Code57 = 0x39;
    public static final int Code65 = 0x41;
    public static final int Code66 = 0x42;
    public static final int Code67 = 0x43;
    public static final int Code68 = 0x44;
    public static final int Code69 = 0x45;
    public static final int Code70 = 0x46;
    public static final int Code71 = 0x47;
    public static final int Code72 = 0x48;
    public static final int Code73 = 0x49;
    public static final int Code74 = 0x4A;
    public static final int Code75 = 0x4B;
    public static final int Code76 = 0x4C;
    public static final int Code77 = 0x4D;
    public static final int Code78 = 0x4E;
    public static final int Code79 = 0x4F;
    public static final int Code80 = 0x50;
    public static final int Code81 = 0x51;
    public static final int Code82 = 0x52;
    public static final int Code83 = 0x53;
    public static final int Code84 = 0x54;
    public static final int Code85 = 0x55;
    public static final int Code86 = 0x56;
    public static final int Code87 = 0x57;
    public static final int Code88 = 0x58;
    public static final int Code89 = 0x59;
    public static final int Code90 = 0x5A;
    public static final int Code256 = 0x100;
    public static final int Code257 = 0x101;
    public static final int Code258 = 0x102;
    public static final int Code259 = 0x103;
    public static final int Code260 = 0x104;
    public static final int Code261 = 0x105;
    public static final int Code262 = 0x106;
    public static final int Code263 = 0x107;
    public static final int Code264 = 0x108;
    public static final int Code265 = 0x109;
    public static final int Code266 = 0x10A;
    public static final int Code267 = 0x10B;
    public static final int Code268 = 0x10C;
    public static final int Code269 = 0x10D;
    public static final int Code270 = 0x10E;
    public static final int Code271 = 0x10F;
    public static final int Code272 = 0x110;
    public static final int Code273 = 0x111;
    public static final int Code274 = 0x112;
    public static final int Code275 = 0x113;
    public static final int Code276 = 0x114;
    public static final int Code277 = 0x115;
    public static final int Code278 = 0x116;
    public static final int Code279 = 0x117;
    public static final int Code280 = 0x118;
    public static final int Code281 = 0x119;
    public static final int Code282 = 0x11A;
    public static final int Code283 = 0x11B;
    /**
     * Mask1, Mask2, Mask4 and Mask8 are single bits, and Mask15 is all four OR-ed together: 1 | 2
     * | 4 | 8 = 15.
     */
    public static final int Mask1 = 0x1;
    public static final int Mask2 = 0x2;
    public static final int Mask4 = 0x4;
    public static final int Mask8 = 0x8;
    public static final int Mask15 = 0xF;
    public static final int MinusOne = -0x1;
    public static final int Zero = 0x0;
    /**
     * These follow the same naming: 0x2710 = 10000, 0x2774 = 10100, 0x27D8 = 10200, and so on up
     * to 0x2968 = 10600.
     */
    public static final int Code10000 = 0x2710;
    public static final int Code10001 = 0x2711;
    public static final int Code10002 = 0x2712;
    public static final int Code10100 = 0x2774;
    public static final int Code10101 = 0x2775;
    public static final int Code10102 = 0x2776;
    public static final int Code10200 = 0x27D8;
    public static final int Code10300 = 0x283C;
    public static final int Code10400 = 0x28A0;
    public static final int Code10401 = 0x28A1;
    public static final int Code10402 = 0x28A2;
    public static final int Code10500 = 0x2904;
    public static final int Code10600 = 0x2968;

    /**
     * The table must hold at least 27 pointer-sized entries, indices 0 to 26. Each slot is read
     * once here and the fields are final, so changes to the native array after construction are
     * not seen. The index passed for each field must equal that function's position in the native
     * array.
     */
    public GlCallbackTable(Pointer table) {
        this.queryIntTriple = fetchCallback(QueryIntTriple.class, table, 0);
        this.computeIntPair = fetchCallback(ComputeIntPair.class, table, 1);
        this.mapIntWithFloat = fetchCallback(MapIntWithFloat.class, table, 2);
        this.convertInt = fetchCallback(ConvertInt.class, table, 3);
        this.convertIntToFloat = fetchCallback(ConvertIntToFloat.class, table, 4);
        this.writeIntByRefA = fetchCallback(WriteIntByRef.class, table, 5);
        this.writeIntByRefB = fetchCallback(WriteIntByRef.class, table, 6);
        this.getIntValue = fetchCallback(GetIntValue.class, table, 7);
        this.setIntPair = fetchCallback(SetIntPair.class, table, 8);
        this.runVoidA = fetchCallback(RunVoidA.class, table, 9);
        this.runVoidB = fetchCallback(RunVoidB.class, table, 10);
        this.receiveString = fetchCallback(ReceiveString.class, table, 11);
        this.pointerLookup = fetchCallback(PointerLookup.class, table, 12);
        this.queryIntStatus = fetchCallback(QueryIntStatus.class, table, 13);
        this.queryLongParams = fetchCallback(QueryLongParams.class, table, 14);
        this.runVoidC = fetchCallback(RunVoidC.class, table, 15);
        this.queryIntCode = fetchCallback(QueryIntCode.class, table, 16);
        this.namedIntCall = fetchCallback(NamedIntCall.class, table, 17);
        this.pointerPairVisitor = fetchCallback(PointerPairVisitor.class, table, 18);
        this.pointerPairVisitorAlt = fetchCallback(PointerPairVisitorAlt.class, table, 19);
        this.queryIntCodeB = fetchCallback(QueryIntCodeB.class, table, 20);
        this.pointerIntPair = fetchCallback(PointerIntPair.class, table, 21);
        this.acceptInt = fetchCallback(AcceptInt.class, table, 22);
        this.acceptStringPair = fetchCallback(AcceptStringPair.class, table, 23);
        this.pointerIntResult = fetchCallback(PointerIntResult.class, table, 24);
        this.queryIntCodeC = fetchCallback(QueryIntCodeC.class, table, 25);
        this.receiveStringAlt = fetchCallback(ReceiveStringAlt.class, table, 26);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Callback> T fetchCallback(Class<T> type, Pointer table, int index) {
        // The byte offset is index times pointer size: slot 5 is at byte 40 with 8-byte pointers
        // and at byte 20 with 4-byte pointers. The long cast keeps the product in 64 bits.
        // getCallback is declared to return Callback, so the result is cast to T, which is why the
        // unchecked warning is suppressed.
        return (T) CallbackReference.getCallback(type, table.getPointer((long) index * Native.POINTER_SIZE));
    }

    /**
     * When Java calls it, JNA passes each IntByReference as a pointer to that object's own int
     * storage.
     */
    public interface QueryIntTriple extends Callback {
        void fill(IntByReference xVal, IntByReference yVal, IntByReference zVal);
    }

    public interface ComputeIntPair extends Callback {
        int compute(int a, int b);
    }

    /**
     * The int and float arguments are passed as native int and float values.
     */
    public interface MapIntWithFloat extends Callback {
        int map(int index, float value);
    }

    public interface ConvertInt extends Callback {
        int convert(int value);
    }

    public interface ConvertIntToFloat extends Callback {
        float convertToFloat(int value);
    }

    public interface WriteIntByRef extends Callback {
        void write(IntByReference p0, int value);
    }

    public interface GetIntValue extends Callback {
        int getValue();
    }

    public interface SetIntPair extends Callback {
        void set(int a, int b);
    }

    public interface RunVoidA extends Callback {
        void invoke();
    }

    public interface RunVoidB extends Callback {
        void invoke();
    }

    public interface ReceiveString extends Callback {
        void receive(String value);
    }

    /**
     * The result is a raw native address; a native null comes back as Java null.
     */
    public interface PointerLookup extends Callback {
        Pointer lookup(Pointer key, int slot);
    }

    public interface QueryIntStatus extends Callback {
        int queryStatus();
    }

    /**
     * p1 is passed as a raw address, and the int result is separate from the two out-values.
     */
    public interface QueryLongParams extends Callback {
        int queryParams(int p0, Pointer p1, IntByReference outInt, LongByReference outLong);
    }

    public interface RunVoidC extends Callback {
        void invoke();
    }

    public interface QueryIntCode extends Callback {
        int queryCode();
    }

    /**
     * JNA converts name to a C string for the call.
     */
    public interface NamedIntCall extends Callback {
        int namedCall(int p0, String name);
    }

    public interface PointerPairVisitor extends Callback {
        void visit(Pointer p0, Pointer p1);
    }

    public interface PointerPairVisitorAlt extends Callback {
        void visitAlt(Pointer p0, Pointer p1);
    }

    public interface QueryIntCodeB extends Callback {
        int queryCodeB();
    }

    /**
     * Takes two raw addresses and returns an int; PointerIntResult in slot 24 has the same shape.
     */
    public interface PointerIntPair extends Callback {
        int resolve(Pointer key, Pointer value);
    }

    public interface AcceptInt extends Callback {
        void accept(int value);
    }

    /**
     * Both Strings are converted to C strings for the call.
     */
    public interface AcceptStringPair extends Callback {
        void acceptPair(String valueA, String valueB);
    }

    public interface PointerIntResult extends Callback {
        int resolveResult(Pointer ptrA, Pointer ptrB);
    }

    public interface QueryIntCodeC extends Callback {
        int queryCodeC();
    }

    public interface ReceiveStringAlt extends Callback {
        void receiveAlt(String message);
    }
}
