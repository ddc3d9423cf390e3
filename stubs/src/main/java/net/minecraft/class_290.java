// Stand-in for the game class net.minecraft.class_290 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_290 {
    public static VertexFormat field_1575;
    public static VertexFormat field_1576;
    public static VertexFormat field_1577;
    public static VertexFormat field_1580;
    public static VertexFormat field_1585;
    public static VertexFormat field_1590;
    public static VertexFormat field_1592;
    public static VertexFormat field_20888;
    public static VertexFormat field_29337;
}
