// Stand-in for the browser binding's net.selvotro.fcef.misc.StringRef: a String out-parameter that a handler fills in.
package net.selvotro.fcef.misc;

public final class StringRef {
    private String value;

    public StringRef() {
    }

    public StringRef(String value) {
        this.value = value;
    }

    public String get() {
        return this.value;
    }

    public void set(String value) {
        this.value = value;
    }
}
