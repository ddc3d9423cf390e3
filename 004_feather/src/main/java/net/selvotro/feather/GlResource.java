package net.selvotro.feather;

import lombok.Generated;

import org.jetbrains.annotations.NotNull;

public abstract class GlResource implements AutoCloseable {
    private String name;
    private final int id;
    private final TextureTarget objectType;
    private final LeakHandle resourceReference;

    public GlResource(CreateInfo createInfo) {
        this.name = createInfo.name;
        this.id = createInfo.id;
        this.objectType = createInfo.objectType;
        this.resourceReference = createInfo.resourceReference;
        GlDebugMarkers.labelObject(this.objectType, this.id, "[" + this.id + "] " + this.name);
    }

    @Override
    public void close() {
        this.resourceReference.release();
    }

    public boolean isValid() {
        return this.resourceReference.isValid();
    }

    protected int requireId() {
        if (this.resourceReference.isReleased()) {
            throw new IllegalStateException("Tried to use a destroyed GlResource: " + String.valueOf(this));
        } else {
            return this.id;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
        GlDebugMarkers.labelObject(this.objectType, this.id, "[" + this.id + "] " + this.name);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{name='" + this.name + "', id=" + this.id + ", valid=" + this.isValid() + "}";
    }

    public static final class CreateInfo {
        @NotNull
        final String name;
        @NotNull
        final TextureTarget objectType;
        final int id;
        @NotNull
        final LeakHandle resourceReference;

        @Generated
        public CreateInfo(@NotNull String name, @NotNull TextureTarget objectType, int id, @NotNull LeakHandle resourceReference) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            } else if (objectType == null) {
                throw new NullPointerException("objectType is marked non-null but is null");
            } else if (resourceReference == null) {
                throw new NullPointerException("resourceReference is marked non-null but is null");
            } else {
                this.name = name;
                this.objectType = objectType;
                this.id = id;
                this.resourceReference = resourceReference;
            }
        }

        @NotNull
        @Generated
        public String getName() {
            return this.name;
        }

        @NotNull
        @Generated
        public TextureTarget getObjectType() {
            return this.objectType;
        }

        @Generated
        public int getId() {
            return this.id;
        }

        @NotNull
        @Generated
        public LeakHandle getResourceReference() {
            return this.resourceReference;
        }

        @Override
        @Generated
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof CreateInfo)) {
                return false;
            } else {
                CreateInfo other = (CreateInfo)o;
                if (this.getId() != other.getId()) {
                    return false;
                } else {
                    namesMatch: {
                        Object this$name = this.getName();
                        Object other$name = other.getName();
                        if (this$name == null) {
                            if (other$name == null) {
                                break namesMatch;
                            }
                        } else if (this$name.equals(other$name)) {
                            break namesMatch;
                        }

                        return false;
                    }

                    Object this$objectType = this.getObjectType();
                    Object other$objectType = other.getObjectType();
                    if (this$objectType == null) {
                        if (other$objectType != null) {
                            return false;
                        }
                    } else if (!this$objectType.equals(other$objectType)) {
                        return false;
                    }

                    Object this$resourceReference = this.getResourceReference();
                    Object other$resourceReference = other.getResourceReference();
                    if (this$resourceReference == null) {
                        if (other$resourceReference == null) {
                            return true;
                        }
                    } else if (this$resourceReference.equals(other$resourceReference)) {
                        return true;
                    }

                    return false;
                }
            }
        }

        @Override
        @Generated
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * 59 + this.getId();
            Object $name = this.getName();
            result = result * 59 + ($name == null ? 43 : $name.hashCode());
            Object $objectType = this.getObjectType();
            result = result * 59 + ($objectType == null ? 43 : $objectType.hashCode());
            Object $resourceReference = this.getResourceReference();
            result = result * 59 + ($resourceReference == null ? 43 : $resourceReference.hashCode());
            return result;
        }

        @Override
        @Generated
        public String toString() {
            return "GlResource.CreateInfo(name=" + this.getName() + ", objectType=" + this.getObjectType() + ", id=" + this.getId() + ", resourceReference=" + this.getResourceReference() + ")";
        }
    }
}
