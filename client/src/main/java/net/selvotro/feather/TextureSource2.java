/*
 * Describes where a texture comes from: a resource location, a TextureHandle or a TextureView2,
 * one nested subclass each. The of* and from* factories build identical objects, and equality
 * differs by kind: locations compare by value, handles and views by object identity. isMissing
 * reports true only for a location source whose location equals the shared missing-texture
 * location.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public abstract class TextureSource2 {
    protected TextureSource2() {
    }

    public static final class_2960 MISSING_LOCATION = Identifiers.minecraftId("missingno");
    /**
     * Declared after MISSING_LOCATION because static fields initialize in order; placed first, it
     * would wrap a null location.
     */
    public static final TextureSource2 MISSING = ofLocation(MISSING_LOCATION);

    public static TextureSource2 ofLocation(class_2960 location) {
        return new LocationTextureSource(location);
    }

    public static TextureSource2 ofTextureHandle(TextureHandle textureHandle) {
        return new TextureHandleSource(textureHandle);
    }

    public static TextureSource2 ofView(TextureView2 view) {
        return new ViewSource(view);
    }

    /**
     * Same result as ofLocation; each factory call makes a new object, so compare sources with
     * equals, not ==.
     */
    public static TextureSource2 fromLocation(class_2960 location) {
        return new LocationTextureSource(location);
    }

    public static TextureSource2 fromTextureHandle(TextureHandle textureHandle) {
        return new TextureHandleSource(textureHandle);
    }

    public static TextureSource2 fromView(TextureView2 view) {
        return new ViewSource(view);
    }

    public static class LocationTextureSource extends TextureSource2 {
        public final class_2960 location;

        LocationTextureSource(class_2960 location) {
            this.location = location;
        }

        @Override
        public String toString() {
            return "LocationTextureSource{" + location + "}";
        }

        @Override
        public int hashCode() {
            // A null location is tolerated, hashing to 0 and equal only to another null-location
            // source.
            return location != null ? location.hashCode() : 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // The getClass test keeps instances of any subclass from equalling this one.
            if (obj == null || getClass() != obj.getClass()) return false;
            LocationTextureSource other = (LocationTextureSource) obj;
            return location != null ? location.equals(other.location) : other.location == null;
        }
    }

    public static class TextureHandleSource extends TextureSource2 {
        public final TextureHandle textureHandle;

        TextureHandleSource(TextureHandle textureHandle) {
            this.textureHandle = textureHandle;
        }

        @Override
        public String toString() {
            return "TextureHandleSource{" + textureHandle + "}";
        }

        @Override
        public int hashCode() {
            // Identity hashing matches the == test in equals, so two distinct handles count as
            // different sources even if they are equal to each other.
            return System.identityHashCode(textureHandle);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            TextureHandleSource other = (TextureHandleSource) obj;
            return textureHandle == other.textureHandle;
        }
    }

    public static class ViewSource extends TextureSource2 {
        public final TextureView2 view;

        ViewSource(TextureView2 view) {
            this.view = view;
        }

        @Override
        public String toString() {
            return "ViewSource{" + view + "}";
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(view);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ViewSource other = (ViewSource) obj;
            return view == other.view;
        }
    }

    public boolean isMissing() {
        if (!(this instanceof LocationTextureSource)) {
            return false;
        }
        // Only location sources can be missing; one built with a null location throws
        // NullPointerException here.
        return ((LocationTextureSource) this).location.equals(
                MISSING_LOCATION
        );
    }
}
