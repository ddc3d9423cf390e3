package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The extension list as a context below 3.0 gives it: one space-separated string, read here from a
 * compatibility context (which still answers it) and set against the indexed list of the same context.
 */
class GlLimitsTest {

    @Test
    void theExtensionStringSplitsIntoTheContextsExtensions() throws Exception {
        GLFW.glfwInit();
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(16, 16, "extensions", 0L, 0L);
        try {
            GLFW.glfwMakeContextCurrent(window);
            GL.createCapabilities();
            Set<String> indexed = new HashSet<>();
            for (int i = 0; i < GL11.glGetInteger(GL30.GL_NUM_EXTENSIONS); i++) {
                indexed.add(GL30.glGetStringi(GL11.GL_EXTENSIONS, i));
            }
            Method parse = GlLimits.class.getDeclaredMethod("parseExtensionString");
            parse.setAccessible(true);

            assertEquals(indexed, new HashSet<>((Collection<?>) parse.invoke(null)));
        } finally {
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        }
    }
}
