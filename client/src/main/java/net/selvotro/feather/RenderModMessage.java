/*
 * Pairs a module type with a rectangle given by two integer corner points. Gson serializes it as
 * "mod" and "box", where box holds "pos1" and "pos2", each with "x" and "y". All fields are final
 * and set only by constructors, and getAction reports RENDER_MOD.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RenderModMessage implements ActionProvider {

    /**
     * Nothing orders the two corners, so pos1 need not be the smaller point.
     */
    public static class Box {

        public static class Position {

            @SerializedName("x")
            private final int x;

            @SerializedName("y")
            private final int y;

            public Position(int x, int y) {
                this.x = x;
                this.y = y;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }

        @SerializedName("pos1")
        private final @NotNull Position pos1;

        @SerializedName("pos2")
        private final @NotNull Position pos2;

        public Box(@NotNull Position pos1, @NotNull Position pos2) {
            this.pos1 = pos1;
            this.pos2 = pos2;
        }

        public @NotNull Position getPos1() {
            return pos1;
        }

        public @NotNull Position getPos2() {
            return pos2;
        }
    }

    @SerializedName("mod")
    private final @NotNull ModuleType mod;

    @SerializedName("box")
    private final @NotNull Box box;

    public RenderModMessage(@NotNull ModuleType mod, @NotNull Box box) {
        this.mod = mod;
        this.box = box;
    }

    public @NotNull ModuleType getMod() {
        return mod;
    }

    public @NotNull Box getBox() {
        return box;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.RENDER_MOD;
    }
}
