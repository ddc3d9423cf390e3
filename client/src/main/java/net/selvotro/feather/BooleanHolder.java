package net.selvotro.feather;

/**
 * A mutable holder for a boolean value.
 */
public class BooleanHolder {

    /**
     * A plain field, neither volatile nor synchronized.
     */
    private boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

}
