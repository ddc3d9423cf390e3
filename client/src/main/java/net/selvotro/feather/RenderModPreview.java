/*
 * Action message, read from the JSON keys mod and box, that asks for a preview of a module inside
 * a box given by two integer points, pos1 and pos2. getAction always reports RENDER_MOD.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor
public class RenderModPreview implements ActionProvider {

    @SerializedName("mod")
    @Getter
    @NotNull
    private final ModuleType module;

    @SerializedName("box")
    @Getter
    @NotNull
    private final Box box;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RENDER_MOD;
    }

    /**
     * Box and Point2 are immutable holders whose constructors and getters Lombok generates from
     * their final fields.
     */
    @Getter
    @RequiredArgsConstructor
    public static class Box {

        @SerializedName("pos1")
        @NotNull
        private final Point2 pos1;

        @SerializedName("pos2")
        @NotNull
        private final Point2 pos2;

        @RequiredArgsConstructor
        @Getter
        public static class Point2 {

            @SerializedName("x")
            private final int x;

            @SerializedName("y")
            private final int y;
        }
    }
}
