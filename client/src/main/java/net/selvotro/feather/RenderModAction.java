/*
 * Payload for a RENDER_MOD message that names a module and a rectangle. Gson reads the
 * SerializedName keys on the private fields, so the getters play no part in the JSON shape. The
 * nested Box and Point2 classes produce the nested objects.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes as {"mod":...,"box":{"pos1":{"x":..,"y":..},"pos2":{...}}} and is sent as RENDER_MOD.
 */
public class RenderModAction implements ActionProvider {

    @SerializedName("mod")
    @NotNull
    private final ModuleType mod;
    @SerializedName("box")
    @NotNull
    private final Box box;

    public RenderModAction(@NotNull ModuleType mod, @NotNull Box box) {
        this.mod = mod;
        this.box = box;
    }

    @NotNull
    public ModuleType getMod() {
        return this.mod;
    }

    @NotNull
    public Box getBox() {
        return this.box;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        // This value is the same for every instance, whatever the mod or box.
        return MessageType.RENDER_MOD;
    }

    /**
     * Two integer corners. Nothing enforces which corner is smaller, so pos1 (5,5) with pos2 (0,0)
     * is accepted.
     */
    public static class Box {

        /**
         * The Java field names differ from the JSON keys. Renaming these fields leaves the output
         * unchanged, but changing an annotation value changes the wire format.
         */
        @SerializedName("pos1")
        @NotNull
        private final Point2 corner1;
        @SerializedName("pos2")
        @NotNull
        private final Point2 corner2;

        public Box(@NotNull Point2 corner1, @NotNull Point2 corner2) {
            this.corner1 = corner1;
            this.corner2 = corner2;
        }

        @NotNull
        public Point2 getCorner1() {
            return this.corner1;
        }

        @NotNull
        public Point2 getCorner2() {
            return this.corner2;
        }

        public static class Point2 {

            /**
             * These are plain ints with no range check, so negative coordinates are serialized as
             * given.
             */
            @SerializedName("x")
            private final int posX;
            @SerializedName("y")
            private final int posY;

            public Point2(int x, int y) {
                this.posX = x;
                this.posY = y;
            }

            public int getX() {
                return this.posX;
            }

            public int getY() {
                return this.posY;
            }

        }
    }

}
