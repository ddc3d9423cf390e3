package net.selvotro.feather;

import java.util.Objects;

/**
 * hasDepth and hasStencil are read from key.mode once, at construction; key must not be null.
 */
public final class AttachmentSpec {

    public final AttachmentKey key;
    public final LoadOp load;
    public final StoreOp store;
    public final boolean hasDepth;
    public final boolean hasStencil;


    public enum LoadOp {
        LOAD,
        CLEAR,
        DONT_CARE
    }

    public enum StoreOp {
        STORE,
        DISCARD,
    }

    public AttachmentSpec(AttachmentKey key, LoadOp load,
                          StoreOp store) {
        this.key = key;
        this.load = load;
        this.store = store;
        this.hasDepth = key.mode.isDepth();
        this.hasStencil = key.mode.hasStencil();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        AttachmentSpec that = (AttachmentSpec) obj;
        // The two derived flags are left out of equals and hashCode; only key, load and store
        // count.
        return Objects.equals(this.key, that.key) &&
                Objects.equals(this.load, that.load) &&
                Objects.equals(this.store, that.store);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, load, store);
    }

    @Override
    public String toString() {
        return "FAttachmentSpec[" +
                "key = " + key + ", " +
                "load=" + load + ", " +
                "store=" + store + ']';
    }


}
