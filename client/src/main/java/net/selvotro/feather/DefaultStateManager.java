/*
 * Saves selected OpenGL bindings and state into its own fields and later puts them back by
 * rebinding. Each category has a single slot, so a second save overwrites the first and a restore
 * uses the latest save. Texture, sampler and parameter slots are kept per texture unit, picked by
 * querying the active unit at call time, so a save and its restore must run with the same unit
 * active. A flag pairs framebuffer saves with restores so that a repeated save can be logged in
 * debug builds.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.nio.IntBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Default implementation of StateManager that saves and restores OpenGL state.
 */
public class DefaultStateManager implements StateManager {
    /**
     * Shared instance; every caller using it shares the same single save slots, so their saves and
     * restores must not interleave.
     */
    public static final DefaultStateManager DEFAULT_INSTANCE = new DefaultStateManager();

    /**
     * NoOp implementation for when state restoration is not needed.
     */
    public static final NoOpStateManager NO_OP_INSTANCE = new NoOpStateManager();

    private static final String LOG_TAG = "DefaultStateManager";

    /**
     * Texture unit state: holds texture binding, texture ID, sampler ID, and texture parameters.
     */
    static class TextureUnitState {

        public int textureId;      // Texture object bound to this unit
        public int samplerId;      // Sampler object bound to this unit
        public int target;         // GL_TEXTURE_2D, etc.

        // Texture parameters
        public int minFilter;
        public int magFilter;
        public int wrapS;
        public int wrapT;
    }

    // Lazy-initialized texture unit states array (12 units)
    private final LazyValue<TextureUnitState[]> textureUnitStates = LazyValue.of(DefaultStateManager::createTextureUnitStates);

    /**
     * Unit index cached by updateActiveTextureUnit and read by activateTextureUnit; the per-unit
     * slot methods query GL instead.
     */
    int activeTextureUnit;

    int savedDrawFramebuffer;
    int savedReadFramebuffer;
    private boolean framebuffersSaved;
    /**
     * Twelve preallocated slots indexed by unit number, so an active unit of 12 or above makes the
     * slot methods throw ArrayIndexOutOfBoundsException.
     */
    private static TextureUnitState[] createTextureUnitStates() {
        TextureUnitState[] states = new TextureUnitState[12];
        Arrays.setAll(states, (i) -> new TextureUnitState());
        return states;
    }

    @Override
    public void updateActiveTextureUnit() {
        // Stores the zero-based unit index, which activateTextureUnit turns back into a
        // GL_TEXTUREn value by adding GL_TEXTURE0.
        this.activeTextureUnit = getActiveTextureUnit();
    }

    @Override
    public void activateTextureUnit() {
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + this.activeTextureUnit);
    }

    @Override
    public void recordTexture2D() {
        // Shortcut for recordTextureBinding with GL_TEXTURE_2D; restoreTextureUnit is its
        // counterpart.
        this.recordTextureBinding(GL11.GL_TEXTURE_2D);
    }

    @Override
    public void restoreTextureUnit() {
        restoreTextureBinding();
    }

    @Override
    public void recordTextureBinding(int target) {
        int activeUnit = getActiveTextureUnit();
        // The slot is chosen from the unit active now; with GL_TEXTURE3 active the data goes to
        // slot 3.
        TextureUnitState state = textureUnitStates.get()[activeUnit];

        // Throws for targets other than 2D and cube map before the slot is touched, so a failed
        // call leaves the slot as it was.
        int textureId = queryTextureBinding(target);

        state.textureId = textureId;
        // The target is kept so restoreTextureBinding and restoreTexParameters know which target
        // to use.
        state.target = target;
    }

    @Override
    public void restoreTextureBinding() {
        int activeUnit = getActiveTextureUnit();
        TextureUnitState state = textureUnitStates.get()[activeUnit];

        // Only 2D binds go through GlStateManager; cube maps are bound directly. A slot that was
        // never recorded still has target 0 and takes the direct branch.
        if (state.target == GL11.GL_TEXTURE_2D)
            GlStateManager._bindTexture(state.textureId);
        else
            GL11.glBindTexture(state.target, state.textureId);
    }

    /**
     * One slot per BufferTarget, indexed by ordinal.
     */
    private int[] bufferBindings = new int[BufferTarget.values().length];

    @Override
    public void saveBufferBinding(@NotNull BufferTarget bufferTarget) {
        // The binding is queried with getBindingTarget while restore binds with getTarget; the
        // value is stored under the target's ordinal.
        this.bufferBindings[bufferTarget.ordinal()] = GL11.glGetInteger(bufferTarget.getBindingTarget());
    }

    @Override
    public void restoreBufferBinding(@NotNull BufferTarget bufferTarget) {
        this.getActiveTextureUnit();

        int bufferId = bufferBindings[bufferTarget.ordinal()];
        GL15.glBindBuffer(bufferTarget.getTarget(), bufferId);
    }

    @Override
    public void saveSamplerBinding() {
        int activeUnit = getActiveTextureUnit();
        TextureUnitState state = textureUnitStates.get()[activeUnit];

        // When the sampler backend is unavailable the slot keeps its previous sampler id, and
        // restore is skipped for the same reason.
        if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            state.samplerId = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
        }
    }

    @Override
    public void restoreSamplerBinding() {
        int activeUnit = this.getActiveTextureUnit();
        TextureUnitState state = this.textureUnitStates.get()[activeUnit];
        if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            // The backend is passed the zero-based unit index, not a GL_TEXTUREn value.
            GlCompatBridge.getInstance().getSamplerBackend().bindSampler(activeUnit, state.samplerId);
        }
    }

    @Override
    public void saveTexParameters(int target) {
        int activeUnit = getActiveTextureUnit();
        TextureUnitState state = textureUnitStates.get()[activeUnit];

        // Parameters are read from the given target, but restoreTexParameters writes them to the
        // target last stored by recordTextureBinding, so that must run first for the same unit.
        state.minFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER);
        state.magFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER);
        state.wrapS = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_S);
        state.wrapT = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_T);
    }

    @Override
    public void restoreTexParameters() {
        int activeUnit = this.getActiveTextureUnit();
        TextureUnitState state = this.textureUnitStates.get()[activeUnit];
        GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MIN_FILTER, state.minFilter);
        GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MAG_FILTER, state.magFilter);
        GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_S, state.wrapS);
        GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_T, state.wrapT);
    }

    @Override
    public void saveFramebufferBindings() {
        // A repeated save is only logged, and only in debug builds; the earlier values are
        // overwritten either way.
        if (this.framebuffersSaved && WishFlags.isDebug()) {
            FeatherLog.FeatherLogger.error(LOG_TAG, "Trying to save already saved framebuffers");
        }

        this.savedDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        this.savedReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);

        // Mark as saved so a repeated save can be detected.
        this.framebuffersSaved = true;
    }

    @Override
    public void restoreFramebufferBindings() {
        // The draw binding is restored before the read binding, both through GlState.
        GlState.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.savedDrawFramebuffer);
        GlState.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.savedReadFramebuffer);

        // Mark as not saved so that later calls are aware.
        this.framebuffersSaved = false;
    }

    private int programId;

    @Override
    public void saveProgramBinding() {
        // Holds one program id; a nested save replaces the outer one.
        this.programId = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    }

    @Override
    public void restoreProgramBinding() {
        GL20.glUseProgram(this.programId);
    }


    /**
     * Four ints hold the x, y, width and height that GL_VIEWPORT returns.
     */
    private final int DEFAULT_CAPACITY = 4;

    private final IntBuffer viewportBuffer = BufferUtil.createIntBuffer(DEFAULT_CAPACITY);
    private boolean viewportSaved = false;

    @Override
    public void saveViewport() {
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, this.viewportBuffer);
        // hasSavedViewport reports this flag, letting callers skip restoreViewport when this
        // instance never saved a viewport.
        this.viewportSaved = true;
    }

    @Override
    public void restoreViewport() {
        GL11.glViewport(viewportBuffer.get(0), viewportBuffer.get(1), viewportBuffer.get(2), viewportBuffer.get(3));
    }

    public boolean hasSavedViewport() {
        return viewportSaved;
    }

    /**
     * Reserved state has nothing to save or restore here.
     */
    @Override public void saveReservedState() {}
    @Override public void restoreReservedState() {}

    private int vertexArrayBinding;

    @Override
    public void saveVertexArrayBinding() {
        this.vertexArrayBinding = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
    }

    @Override
    public void restoreVertexArrayBinding() {
        // The vertex array is rebound through the compat bridge's vertex array backend rather than
        // a direct GL call.
        GlCompatBridge.getInstance().getVertexArrayBackend().bindVertexArray(this.vertexArrayBinding);
    }


    private int elementBufferBinding;

    @Override
    public void saveElementBufferBinding() {
        // Kept apart from bufferBindings, so saveBufferBinding and this method do not share a
        // slot.
        this.elementBufferBinding = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);
    }

    @Override
    public void restoreElementBufferBinding() {
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, this.elementBufferBinding);
    }


    private int arrayBufferBinding;

    @Override
    public void saveArrayBufferBinding() {
        this.arrayBufferBinding = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
    }

    @Override
    public void restoreArrayBufferBinding() {
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.arrayBufferBinding);
    }

    private int renderbufferBinding;

    @Override
    public void saveRenderbufferBinding() {
        this.renderbufferBinding = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
    }

    @Override
    public void restoreRenderbufferBinding() {
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, this.renderbufferBinding);
    }

    /**
     * One copy of the front and back stencil settings shared by saveStencilState and
     * restoreStencilState.
     */
    static class StencilSnapshot {
        public boolean stencilEnabled;
        public int writeMask;
        public int frontFunc, frontRef, frontMask;
        public int backFunc, backRef, backMask;
        public int frontSFail, frontDpFail, frontDpPass;
        public int backSFail, backDpFail, backDpPass;
    }

    private boolean pendingFlag = false;
    private final StencilSnapshot stencilState = new StencilSnapshot();

    @Override
    public void saveStencilState() {
        // Front-face values use the GL11 queries and back-face values the GL20 back queries, so
        // the two faces can be restored separately.
        stencilState.stencilEnabled = GL11.glGetBoolean(GL11.GL_STENCIL_TEST);
        stencilState.writeMask      = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        stencilState.frontFunc      = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        stencilState.frontRef       = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        stencilState.frontMask      = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        stencilState.backFunc       = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FUNC);
        stencilState.backRef        = GL11.glGetInteger(GL20.GL_STENCIL_BACK_REF);
        stencilState.backMask       = GL11.glGetInteger(GL20.GL_STENCIL_BACK_VALUE_MASK);
        stencilState.frontSFail     = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
        stencilState.frontDpFail    = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        stencilState.frontDpPass    = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
        stencilState.backSFail      = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FAIL);
        stencilState.backDpFail     = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
        stencilState.backDpPass     = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);
    }

    @Override
    public void restoreStencilState() {
        // Restores the enable flag first, then the write mask, then func and op for each face.
        if (stencilState.stencilEnabled) {
            GL11.glEnable(GL11.GL_STENCIL_TEST);
        } else {
            GL11.glDisable(GL11.GL_STENCIL_TEST);
        }
        GL11.glStencilMask(stencilState.writeMask);
        GL20.glStencilFuncSeparate(GL11.GL_FRONT, stencilState.frontFunc, stencilState.frontRef, stencilState.frontMask);
        GL20.glStencilFuncSeparate(GL11.GL_BACK, stencilState.backFunc, stencilState.backRef, stencilState.backMask);
        GL20.glStencilOpSeparate(GL11.GL_FRONT, stencilState.frontSFail, stencilState.frontDpFail, stencilState.frontDpPass);
        GL20.glStencilOpSeparate(GL11.GL_BACK, stencilState.backSFail, stencilState.backDpFail, stencilState.backDpPass);
    }

    private int getActiveTextureUnit() {
        // GL_ACTIVE_TEXTURE returns a GL_TEXTUREn value, so subtracting GL_TEXTURE0 yields the
        // index; GL_TEXTURE5 gives 5.
        return GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE) - GL13.GL_TEXTURE0;
    }

    private int queryTextureBinding(int target) {
        // Only cube map and 2D targets are supported; any other target throws
        // UnsupportedOperationException.
        if (target == GL13.GL_TEXTURE_CUBE_MAP) {
            return GL11.glGetInteger(GL13.GL_TEXTURE_BINDING_CUBE_MAP);
        } else if (target == GL11.GL_TEXTURE_2D) {
            return GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Accessor for saved framebuffer bindings.
     */
    public static class FramebufferAccess {
        /**
         * Static accessors that read the package-private saved framebuffer ids of a given manager.
         */
        public static int getSavedDrawFramebuffer(DefaultStateManager manager) {
            return manager.savedDrawFramebuffer;
        }

        public static int getSavedReadFramebuffer(DefaultStateManager manager) {
            return manager.savedReadFramebuffer;
        }
    }
}
