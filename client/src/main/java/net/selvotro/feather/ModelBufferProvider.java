package net.selvotro.feather;

import net.minecraft.class_287;

/**
 * Buffers model data for drawing with a render pipeline.
 */
@Deprecated
public interface ModelBufferProvider {

  /**
   * Prepares rendering state before drawing.
   *
   * @param valueEvaluator value evaluator used while drawing
   */
  void begin(AbstractValueEvaluator valueEvaluator);

  /**
   * Restores rendering state after drawing.
   *
   * @param valueEvaluator value evaluator used while drawing
   */
  void end(AbstractValueEvaluator valueEvaluator);

  /**
   * Creates a buffer for model data.
   *
   * @param label    name of buffer
   * @param pipeline render pipeline
   * @param capacity expected buffer capacity
   */
  class_287 createBuffer(String label, RenderPipeline3 pipeline, int capacity);

  /**
   * Draws the given buffer.
   *
   * @param pipeline     render pipeline
   * @param handle       program uniforms
   * @param modelBuffers model buffer
   */
  void draw(RenderPipeline3 pipeline, ProgramUniforms handle, class_287 modelBuffers);
}
