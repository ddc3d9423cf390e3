/*
 * Wraps an integer graphics handle with a name and a Switchable whose active state stands for the
 * handle being alive: close toggles it, isValid reads it, and getResourceId and getHandle refuse
 * to return the id once it is inactive. Subclasses are built either from a CreateInfo bundle or
 * from an id plus a deleter, which ProfileService turns into the reference. CreateInfo is a value
 * holder with explicit null checks and field-based equality.
 */
package net.selvotro.feather;

import java.util.function.IntConsumer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.NotNullByDefault;

@Deprecated
@ApiStatus.Internal
@NotNullByDefault
public abstract class GlResource implements AutoCloseable {

    private final String resourceName;
    private final int resourceId;
    private final Switchable reference;

    public GlResource(CreateInfo info) {
        this.resourceName = info.name;
        this.resourceId = info.resourceId;
        this.reference = info.reference;
    }

    /**
     * Deleter for objects the resource does not own: closing it deletes nothing.
     */
    public static final IntConsumer NO_OP_DELETER = id -> { };

    /**
     * The deleter gets the id once, when the resource is first closed.
     */
    public GlResource(int resourceId, IntConsumer deleter) {
        // The test is by identity, so only the NO_OP_DELETER instance itself takes the first
        // branch and gets the service's current reference; any other deleter, even one that does
        // nothing, is submitted as a task that calls it with this id.
        this(new CreateInfo("GlResource", resourceId, deleter == NO_OP_DELETER
                ? ProfileService.createDefault().current()
                : ProfileService.createDefault().submit(() -> deleter.accept(resourceId), "GlResource")));
    }

    @Override
    public void close() {
        // Validity rests solely on the reference's state after this call; the class keeps no
        // closed flag of its own.
        reference.toggle();
    }

    public boolean isValid() {
        return reference.isActive();
    }

    public int getResourceId() {
        // getHandle goes through here too, so both accessors throw the same IllegalStateException
        // after close.
        if (reference.isInactive()) {
            throw new IllegalStateException("Tried to use a destroyed FGlResource: " + this);
        }

        return resourceId;
    }

    public String getName() {
        return resourceName;
    }

    public int getHandle() {
        return this.getResourceId();
    }

    @Override
    public String toString() {
        // Reads validity through isValid rather than getResourceId, so printing a closed resource
        // does not throw.
        return getClass().getSimpleName() + "{" +
                "name='" + resourceName + '\'' +
                ", id=" + resourceId +
                ", valid=" + isValid() +
                '}';
    }

    public static final class CreateInfo {
        @NotNull
        private final String name;
        private final int resourceId;
        @NotNull
        private final Switchable reference;

        /**
         * Creates create info for an FGlResource
         *
         * @param name      name of the resource
         * @param id        id of the resource
         * @param resourceReference Reference to the resource, if the resource is destroyed, the reference should be
         *                  {@link Switchable#isInactive() inactive}.
         */
        public CreateInfo(@NotNull String name, int id, @NotNull Switchable resourceReference) {
            // The explicit checks make a null name or reference fail at construction with a
            // NullPointerException naming the parameter.
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            if (resourceReference == null) {
                throw new NullPointerException("resourceReference is marked non-null but is null");
            }
            this.name = name;
            this.resourceId = id;
            this.reference = resourceReference;
        }

        @NotNull
        public String getName() {
            return this.name;
        }

        public int getId() {
            return this.resourceId;
        }

        @NotNull
        public Switchable getReference() {
            return this.reference;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof CreateInfo)) {
                return false;
            }
            CreateInfo other = (CreateInfo) o;
            // Two bundles are equal only with the same id, an equal name and a reference equal by
            // its own equals.
            if (getId() != other.getId()) {
                return false;
            }
            Object thisName = getName();
            Object otherName = other.getName();
            if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
                return false;
            }
            Object thisReference = getReference();
            Object otherReference = other.getReference();
            if (thisReference == null ? otherReference != null : !thisReference.equals(otherReference)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Mixes id, name and reference in that order with multiplier 59 and 43 for a null
            // field, so bundles equal under equals hash alike.
            final int prime = 59;
            int result = 1;
            result = result * prime + getId();
            Object name = getName();
            result = result * prime + (name == null ? 43 : name.hashCode());
            Object reference = getReference();
            result = result * prime + (reference == null ? 43 : reference.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "FGlResource.CreateInfo(name=" + getName() + ", id=" + getId() + ", resourceReference="
                    + getReference() + ")";
        }
    }
}
