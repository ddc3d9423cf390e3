/*
 * Holds a method's owner, name, access flags and two member-kind flags, and works out once, in the
 * constructor, whether the owner's internal name begins with the feather package prefix. Equality
 * and hashing use only owner, name and access, so two references that differ only in the static or
 * interface flag are equal and hash alike.
 */
package net.selvotro.feather;

public class MethodReference {

    private final String owner;

    private final String name;

    private final int access;

    private final boolean isFeatherOwned;

    private final boolean isStaticMember;

    private final boolean isInterfaceMember;

    public MethodReference(String owner, String name, int access, boolean isStaticMember, boolean isInterfaceMember) {
        this.owner = owner;
        this.name = name;
        this.access = access;
        this.isStaticMember = isStaticMember;
        // Owner is a slash-separated internal name and must not be null.
        this.isFeatherOwned = this.owner.startsWith("net/selvotro/feather");
        this.isInterfaceMember = isInterfaceMember;
    }

    public boolean isStaticMember() {
        return isStaticMember;
    }

    public boolean isFeatherOwned() {
        return isFeatherOwned;
    }

    public boolean isInterfaceMember() {
        return isInterfaceMember;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public int getAccess() {
        return access;
    }

    /**
     * Uses the same three fields as equals, so equal objects get equal hashes; because both
     * strings share the weight 31, swapping the owner and name strings gives the same hash.
     */
    @Override
    public int hashCode() {
        // Owner and name carry the same multiplier. Access is added unweighted.
        return 31 * this.owner.hashCode() + 31 * this.name.hashCode() + this.access;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodReference)) {
            return false;
        }
        MethodReference other = (MethodReference) obj;
        return this.access == other.access && this.owner.equals(other.owner) && this.name.equals(other.name);
    }
}
