/*
 * Keeps a stack of GL_CURRENT_PROGRAM ids so saves can nest, and each restoreState rebinds the
 * program taken by the matching saveState.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Handler for CustomStateStack's PROGRAM slot, saving and rebinding GL_CURRENT_PROGRAM.
 */
public class ProgramState implements CustomState {
    /**
     * A seventeenth save without a restore throws ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_NESTING = 16;
    private final int[] savedPrograms = new int[MAX_NESTING];
    private int depth = 0;

    @Override
    public void saveState() {
        savedPrograms[depth++] = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    }

    @Override
    public void restoreState() {
        GL20.glUseProgram(savedPrograms[--depth]);
    }
}
