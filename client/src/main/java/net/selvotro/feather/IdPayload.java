package net.selvotro.feather;

/**
 * Cosmetic payload holding one int, fixed at construction.
 */
public class IdPayload implements CosmeticPayload {
    public final int value;

    public IdPayload(int value) {
        this.value = value;
    }
}
