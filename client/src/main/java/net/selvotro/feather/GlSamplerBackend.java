package net.selvotro.feather;

import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;

/**
 * Wraps OpenGL sampler calls so callers can use either a real backend or the no-op
 * NullSamplerState.
 */
@ApiStatus.Internal
public interface GlSamplerBackend {

  /**
   * Creates a single OpenGL sampler.
   *
   * @return The newly generated sampler name.
   */
  int createSamplers();

  /**
   * Creates multiple OpenGL samplers, filling the buffer with their names.
   *
   * @param samplers buffer receiving the names of the generated samplers.
   */
  void createSamplers(IntBuffer samplers);

  /**
   * Deletes a single OpenGL sampler.
   *
   * @param sampler The sampler name to delete.
   */
  void deleteSamplers(int sampler);

  /**
   * Deletes multiple OpenGL samplers.
   *
   * @param samplers buffer of names of samplers to delete.
   */
  void deleteSamplers(IntBuffer samplers);

  /**
   * Sets a float sampler parameter for a sampler.
   *
   * @param sampler The sampler name.
   * @param pname   The parameter name.
   * @param param   The parameter value.
   */
  void samplerParameter(int sampler, int pname, float param);

  /**
   * Sets an integer sampler parameter for a sampler.
   *
   * @param sampler The sampler name.
   * @param pname   The parameter name.
   * @param param   The parameter value.
   */
  void samplerParameter(int sampler, int pname, int param);

  /**
   * Sets a boolean sampler parameter for a sampler.
   *
   * @param sampler The sampler name.
   * @param pname   The parameter name.
   * @param param   The parameter value.
   */
  void samplerParameter(int sampler, int pname, boolean param);

  /**
   * Binds a sampler to a texture unit.
   *
   * @param unit    The target texture unit.
   * @param sampler The sampler to bind.
   */
  void bindUnit(int unit, int sampler);

  /**
   * Whether this is a real backend rather than the no-op instance.
   */
  default boolean isEnabled() {
    // This is an identity check, so only the NullSamplerState.INSTANCE singleton reports false.
    // Any other no-op instance would report true.
    return this != NullSamplerState.INSTANCE;
  }

}
