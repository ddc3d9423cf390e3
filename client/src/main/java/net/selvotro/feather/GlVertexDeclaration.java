/*
 * Wraps a vertex array id built from a VertexDeclaration and issues its setup and buffer
 * attachments through a RenderCommandSink. The constructor walks every non-null stream and
 * declares each element's attributes, plus a divisor for streams that have one. drawElements and
 * unbindStream attach or detach a vertex buffer per stream and record which streams are attached
 * in a bit set; drawBuffer attaches the index buffer. Each of these brackets its work with
 * bindTexture and attach, and attach sits in a finally block so it runs even if a step throws.
 */
package net.selvotro.feather;

import java.util.BitSet;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

@ApiStatus.Internal
@NotNullByDefault
public final class GlVertexDeclaration extends VertexBufferBase {

  private static final RhiAssert assertions = RhiAssert.forName("FGlRhiVertexDeclaration");

  /**
   * Fixed at construction; getGlId and toString report it only while the resource is live.
   */
  private final int vaoId;
  private final GlStateSnapshot stateManager;
  private final RenderCommandSink glState;
  /**
   * Bit n is set while stream n has a buffer recorded, so unbindStream can skip streams that were
   * never attached.
   */
  private final BitSet boundStreams;


  public GlVertexDeclaration(String name, VertexDeclaration declaration, Switchable resourceReference, GlStateSnapshot stateManager, RenderCommandSink glState, int vaoId) {
    super(name, declaration, resourceReference);
    this.vaoId = vaoId;
    this.stateManager = stateManager;
    this.glState = glState;
    this.boundStreams = new BitSet(16);

    // Runs during construction, so the attribute layout is complete before any buffer can be
    // attached.
    setupAttributes();
  }

  private void setupAttributes() {
    glState.bindTexture(stateManager,vaoId);

    try {
      for (VertexDeclaration.StreamBinding stream : format.getStreams()) {
        // Streams may hold null gaps; these are skipped, and no attributes are declared for those
        // indices.
        if (stream == null) {
          continue;
        }

        int bindingIndex = stream.getStreamIndex();
        VertexLayout layout = stream.getLayout();
        int divisor = stream.getDivisor();

        for (VertexElement element : layout.getElements()) {
          setupElement(bindingIndex, element);
        }

        // A divisor of 0 or less issues no setPixel call, so only streams with a positive divisor
        // get one.
        if (divisor > 0) {
          glState.setPixel(vaoId,bindingIndex,divisor);
        }
      }
    } finally {
      glState.attach(stateManager);
    }
  }

  private void setupElement(int bindingIndex, VertexElement element) {
    VertexElementType type = element.getType();
    int baseAttribIndex = element.getAttribIndex();

    // Matrix types take several consecutive attribute indices, one per slot, all read from the
    // same stream binding.
    if (type.isMatrix()) {

      int slotsUsed = type.getAttributeSlotCount();
      int componentsPerSlot = type.getComponentsPerSlot();
      int bytesPerSlot = type.getBytesPerSlot();

      for (int slot = 0; slot < slotsUsed; slot++) {
        int attribIndex = baseAttribIndex + slot;
        // Each slot is offset from the element's start by whole slots; for example, 4 slots of 16
        // bytes at offset 8 use attribute indices base to base+3 at offsets 8, 24, 40 and 56.
        int relativeOffset = element.getOffset() + (slot * bytesPerSlot);

        glState.drawQuad(vaoId,
            attribIndex,
            componentsPerSlot,
            GlEnums.vertexFormatToGl(type),
            type.isNormalized(),
            relativeOffset);
        glState.clearRegion(vaoId,attribIndex,bindingIndex);
        glState.moveTo(vaoId,attribIndex);
      }
    } else {

      // Integer types use fillRect, which takes no normalized flag; other scalar and vector types
      // go through drawQuad with type.isNormalized().
      if (type.isInteger()) {

        glState.fillRect(vaoId,
            baseAttribIndex,
            type.getComponentCount(),
            GlEnums.vertexFormatToGl(type),
            element.getOffset());
      } else {

        glState.drawQuad(vaoId,
            baseAttribIndex,
            type.getComponentCount(),
            GlEnums.vertexFormatToGl(type),
            type.isNormalized(),
            element.getOffset());
      }
      // Each attribute is then tied to its stream's binding index and passed to moveTo, just as
      // each matrix slot is in the loop above.
      glState.clearRegion(vaoId,baseAttribIndex,bindingIndex);
      glState.moveTo(vaoId,baseAttribIndex);
    }
  }

  public void bind() {
    // Fails the assertion for a disposed declaration before the id is handed to RhiGlStateManager.
    assertions.that(isValid(), "Cannot bind disposed VAO: {}", name);
    RhiGlStateManager.instance.setCullFaceSide(vaoId);
  }

  public boolean isBound() {
    // isValid is checked first, so a disposed declaration reports false without querying
    // GL_VERTEX_ARRAY_BINDING.
    return isValid() && GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING) == vaoId;
  }

  @Override
  public void drawElements(int streamIndex, GpuBuffer2 buffer, long offset) {
    if (!isValid()) {
      assertions.throwIllegalState("cannot bind buffer to disposed declaration");
    }

    if (!buffer.isValid()) {
      assertions.throwIllegalArgument("cannot bind disposed buffer");
    }


    // The stride comes from the declaration's stream, not from the buffer, so every buffer
    // attached to a stream is read with that stream's stride.
    VertexDeclaration.StreamBinding streamBinding = format.getStream(streamIndex);
    if (streamBinding == null) {
      assertions.fail("no stream at index {}", streamIndex);
      return;
    }

    int stride = streamBinding.getStride();

    // Binding is wrapped only when shouldRender() holds and this VAO is not already current;
    // otherwise the call is recorded without the bracket.
    boolean needsBinding = glState.shouldRender() && !isBound();
    if (needsBinding) {
      glState.bindTexture(stateManager,vaoId);
    }
    try {
      // The buffer must be a GlRhiBuffer; any other GpuBuffer2 raises ClassCastException here.
      GlRhiBuffer glBuffer = (GlRhiBuffer) buffer;
      glState.recordCommand(vaoId,streamIndex,glBuffer.getId(), offset, stride);
    } finally {
      if (needsBinding) {
        glState.attach(stateManager);
      }
    }



    // Set only after recording has finished without throwing.
    boundStreams.set(streamIndex);
  }

  @Override
  public void drawBuffer(GpuBuffer2 buffer, IndexType format, long offset) {
    if (!isValid()) {
      assertions.throwIllegalState("cannot bind index buffer to disposed declaration");
    }
    if (!buffer.isValid()) {
      assertions.throwIllegalArgument("cannot bind disposed index buffer");
    }
    // The offset is only asserted to be zero; it is never passed to setViewport.
    assertions.that(offset == 0, "index buffer offset {} cannot be honoured by a VAO element binding", offset);

    boolean needsBinding = glState.shouldRender() && !isBound();
    if (needsBinding) {
      glState.bindTexture(stateManager,vaoId);
    }
    try {
      GlRhiBuffer glBuffer = (GlRhiBuffer) buffer;
      glState.setViewport(vaoId,glBuffer.getId());
    } finally {
      if (needsBinding) {
        glState.attach(stateManager);
      }
    }
  }

  public void unbindStream(int streamIndex) {
    if (!isValid()) {
      assertions.throwIllegalState("cannot bind buffer to disposed declaration");
    }

    // A stream whose bit is clear returns without recording anything, so repeated unbinds issue no
    // extra commands.
    if (!boundStreams.get(streamIndex)) {
      return;
    }

    boolean needsBinding = glState.shouldRender() && !isBound();
    if (needsBinding) {
      glState.bindTexture(stateManager,vaoId);
    }
    try {
      // Zero buffer id, offset and stride are recorded for the stream.
      glState.recordCommand(vaoId,streamIndex,0,0,0);
    } finally {
      if (needsBinding) {
        glState.attach(stateManager); 
      }
    }

    boundStreams.clear(streamIndex);
  }


  public int getGlId() {
    // Tests resource.isInactive() rather than isValid(), and throws a plain IllegalStateException
    // instead of going through the assertions.
    if (resource.isInactive()) {
      throw new IllegalStateException("Trying to access a destroyed vertex array: " + this);
    }
    return vaoId;
  }

  @Override
  public String toString() {
    return "FGlRhiVertexDeclaration{" +
        "name='" + name + '\'' +
        ", vaoId=" + (isValid() ? vaoId : "disposed") +
        ", streams=" + format.getStreamCount() +
        ", hasInstanceData=" + hasInstanceData() +
        ", valid=" + isValid() +
        '}';
  }

  public RenderCommandSink getGlState() {
    return glState;
  }
}
