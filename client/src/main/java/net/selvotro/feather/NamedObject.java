/*
 * A Box built from a name and marked with the Tagged interface.
 */
package net.selvotro.feather;

public class NamedObject extends Box implements Tagged {

    public NamedObject(String name) {
        super(name);
    }
}
