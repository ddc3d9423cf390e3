package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.EXTDebugLabel;

/**
 * OpenGL implementation of {@link DebugLabeler} using the {@code EXT_debug_label} extension.
 *
 * <p>This class labels the following OpenGL object types:
 *
 * <ul>
 *   <li>Buffers ({@code GL_BUFFER_OBJECT_EXT})
 *   <li>Textures and texture views ({@code GL_TEXTURE})
 *   <li>Shaders ({@code GL_SHADER_OBJECT_EXT})
 *   <li>Programs ({@code GL_PROGRAM_OBJECT_EXT})
 * </ul>
 *
 * <p>Samplers, framebuffers and renderbuffers are left unlabeled.
 */
@ApiStatus.Internal
public final class GlDebugLabeler implements DebugLabeler {
  /** OpenGL object type identifier for buffers. */
  private static final int GL_BUFFER_OBJECT_EXT = 0x9151;

  /** OpenGL object type identifier for textures. */
  private static final int GL_TEXTURE = 0x1702;

  /** OpenGL object type identifier for shaders. */
  private static final int GL_SHADER_OBJECT_EXT = 0x8B48;

  /** OpenGL object type identifier for programs. */
  private static final int GL_PROGRAM_OBJECT_EXT = 0x8B40;

  /** Maximum label length. */
  private static final int MAX_LABEL_LENGTH_256 = 256;

  /** Number of characters taken by the ellipsis. */
  private static final int ELLIPSIS_LENGTH = 3;

  @Override
  public void applyLabel(GlRhiBuffer buffer, CharSequence name) {
    // Every labeled type follows the same two steps: cap the name at 256 characters, then pass the
    // GL id with the type constant matching that kind of object to glLabelObjectEXT.
    CharSequence label = truncateLabel(name, MAX_LABEL_LENGTH_256);

    EXTDebugLabel.glLabelObjectEXT(GL_BUFFER_OBJECT_EXT, buffer.getId(), label);
  }

  @Override
  public void applyLabel(GlRhiTexture texture, CharSequence name) {
    CharSequence label = truncateLabel(name, MAX_LABEL_LENGTH_256);

    EXTDebugLabel.glLabelObjectEXT(GL_TEXTURE, texture.getGlId(), label);
  }

  @Override
  public void applyLabel(TextureView4 textureView, CharSequence name) {
    // Returns before truncating, so views taken from a texture get no label of their own.
    if (textureView.isFromTexture()) {
      // Views taken from a texture are not labeled.
      return;
    }

    CharSequence label = truncateLabel(name, MAX_LABEL_LENGTH_256);

    EXTDebugLabel.glLabelObjectEXT(GL_TEXTURE, textureView.getGlId(), label);
  }

  /**
   * Samplers are accepted and ignored, like framebuffers and renderbuffers below.
   */
  @Override
  public void applyLabel(GlSampler sampler, CharSequence label) {}

  @Override
  public void applyLabel(GlShader shader, CharSequence name) {
    CharSequence label = truncateLabel(name, MAX_LABEL_LENGTH_256);

    EXTDebugLabel.glLabelObjectEXT(GL_SHADER_OBJECT_EXT, shader.getResourceId(), label);
  }

  @Override
  public void applyLabel(ShaderProgram2 program, CharSequence name) {
    CharSequence label = truncateLabel(name, MAX_LABEL_LENGTH_256);

    EXTDebugLabel.glLabelObjectEXT(GL_PROGRAM_OBJECT_EXT, program.getResourceId(), label);
  }

  /**
   * Framebuffers are not labeled; this method does nothing.
   *
   * @param framebuffer The framebuffer
   * @param name The label (unused)
   */
  @Override
  public void applyLabel(GlFramebuffer framebuffer, CharSequence name) {}

  /**
   * Renderbuffers are not labeled; this method does nothing.
   *
   * @param renderbuffer The renderbuffer
   * @param name The label (unused)
   */
  @Override
  public void applyLabel(GlRenderbuffer renderbuffer, CharSequence name) {}

  /**
   * Truncates a label to fit within the maximum label length.
   *
   * <p>If the label exceeds the maximum length, it will be truncated. If possible, an ellipsis
   * ("...") is appended to indicate truncation.
   *
   * @param label The label to truncate
   * @param maxLength The maximum allowed length
   * @return The truncated label
   */
  private static CharSequence truncateLabel(CharSequence label, int maxLength) {
    // Labels at or under the limit are returned as the same object, not copied. A null label
    // throws here, since length() is called first.
    if (label.length() <= maxLength) {
      return label; // No truncation needed
    }

    // Calculate how much space we have for the label content
    if (maxLength > ELLIPSIS_LENGTH) {
      // There's enough room for content + ellipsis
      return label.subSequence(0, maxLength - ELLIPSIS_LENGTH) + "...";
    }

    // Not enough room for ellipsis, just truncate
    return label.subSequence(0, maxLength);
  }
}
