/*
 * Saves the bound GL program in onStart and rebinds it through GlState.useProgram in onStop, so
 * each onStop must follow its own onStart.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class GlProgramSnapshot implements Lifecycle2 {

    private static final int SNAPSHOT_SIZE = 16;

    private final int[] savedProgram = new int[SNAPSHOT_SIZE];

    @Override
    public void onStart() {
        this.savedProgram[0] = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    }

    @Override
    public void onStop() {
        // Without a prior onStart this binds program 0, the array's default value.
        GlState.useProgram(this.savedProgram[0]);
    }
}
