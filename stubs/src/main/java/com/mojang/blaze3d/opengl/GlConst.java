// Stand-in for the game's render class com.mojang.blaze3d.opengl.GlConst: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.vertex.VertexFormat;

public class GlConst {
    public static int GL_ELEMENT_ARRAY_BUFFER;
    // An index type's GL type: GL_UNSIGNED_SHORT or GL_UNSIGNED_INT.
    public static int toGl(VertexFormat.class_5595 a0) { return a0 == VertexFormat.class_5595.field_27372 ? 5123 : 5125; }
}
