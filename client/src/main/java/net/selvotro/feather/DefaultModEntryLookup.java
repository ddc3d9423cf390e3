package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * Checks the OpenGL error flag at the places RenderTask names: containsMod logs and counts the
 * errors pending at a location, nameAt names an error code and count returns the errors seen so
 * far.
 */
public class DefaultModEntryLookup implements ModEntryLookup {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RenderDiagnostics");

    private int errorCount;

    @Override
    public boolean containsMod(String location) {
        boolean found = false;
        int error;
        // glGetError returns one pending flag per call, so it is read until none is left.
        while ((error = GL11.glGetError()) != GL11.GL_NO_ERROR) {
            errorCount++;
            found = true;
            LOGGER.error("OpenGL error {} at {}", nameAt(error), location);
        }
        return found;
    }

    @Override
    public String nameAt(int error) {
        return switch (error) {
            case GL11.GL_NO_ERROR -> "GL_NO_ERROR";
            case GL11.GL_INVALID_ENUM -> "GL_INVALID_ENUM";
            case GL11.GL_INVALID_VALUE -> "GL_INVALID_VALUE";
            case GL11.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION";
            case GL11.GL_STACK_OVERFLOW -> "GL_STACK_OVERFLOW";
            case GL11.GL_STACK_UNDERFLOW -> "GL_STACK_UNDERFLOW";
            case GL11.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY";
            case 0x0506 -> "GL_INVALID_FRAMEBUFFER_OPERATION";
            default -> "0x" + Integer.toHexString(error);
        };
    }

    @Override
    public int count() {
        return errorCount;
    }
}
