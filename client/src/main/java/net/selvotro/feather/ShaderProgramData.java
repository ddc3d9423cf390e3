/*
 * Collects the uniform values for a shader program in one name-keyed map built from a
 * ShaderProgramLayout, which SamplerUniformBinder fills at construction and on reset. Scalar,
 * vector and matrix setters replace a top-level value, or else route the value into the
 * UniformBinding of the block that declares the name, or else only report through logger.fail.
 * Texture and block setters throw when the name holds no UniformTexture or UniformBinding. Many
 * shortcuts target the texture named Sampler0. copy and clone build a new object with its own map,
 * sharing the layout.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector2i;
import org.joml.Vector2ic;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public class ShaderProgramData implements Cloneable {

  /**
   * Receives reports for names that match no uniform or block member, and for values that
   * cloneValue cannot copy.
   */
  private static final FeatherAssert logger = Assertions.forName("FShaderProgramData");

  /**
   * Compared by reference in isSameAs, and shared rather than copied by copy.
   */
  protected final ShaderProgramLayout layout;
  /**
   * Values are Integer, Float, JOML vectors and matrices, UniformTexture, UniformBinding or
   * ProxyDescription; each method chooses its behaviour by the runtime type it finds here.
   */
  @Deprecated
  protected final Map<String, Object> uniforms;

  public static ShaderProgramData create(LayoutManager layoutManager,
      RenderPipeline3 renderPipeline) {
    return new ShaderProgramData(layoutManager.getLayout(renderPipeline));
  }

  /**
   * Looks up the LayoutManager from GuiceServices on every call.
   */
  public static ShaderProgramData create(RenderPipeline3 renderPipeline) {
    LayoutManager layoutManager = GuiceServices.getInstance(LayoutManager.class);
    return new ShaderProgramData(layoutManager.getLayout(renderPipeline));
  }


  /**
   * The array map starts with room for one entry per layout uniform, and its content then depends
   * on what SamplerUniformBinder puts in.
   */
  public ShaderProgramData(ShaderProgramLayout layout) {
    this.layout = layout;
    this.uniforms = new Object2ObjectArrayMap<>(this.layout.getUniforms().size());
    new SamplerUniformBinder().bindUniforms(this.uniforms, this.layout);
  }

  /**
   * Takes the given map as is, without copying it; copy passes a freshly built map, so the two
   * objects never share one.
   */
  protected ShaderProgramData(ShaderProgramLayout layout, Map<String, Object> uniforms) {
    this.layout = layout;
    this.uniforms = uniforms;
  }

  /**
   * The layouts must be the same instance and the maps the same size. Each value is then matched
   * with Objects.equals against other's value under the same key, so a key that other lacks reads
   * as null and matches only a null value here.
   */
  public boolean isSameAs(ShaderProgramData other) {
    if (this == other) {
      return true;
    }
    if (this.layout != other.layout || this.uniforms.size() != other.uniforms.size()) {
      return false;
    }
    for (Map.Entry<String, Object> entry : this.uniforms.entrySet()) {
      if (!Objects.equals(entry.getValue(), other.uniforms.get(entry.getKey()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Drops every value set since construction, block bindings and textures included, and rebuilds
   * the entries the same way the constructor does.
   */
  public void reset() {
    this.uniforms.clear();
    new SamplerUniformBinder().bindUniforms(this.uniforms, this.layout);
  }

  /**
   * Fills parallel key and value arrays in entry order, with index as the shared position, and
   * passes them to a new array map of the same size; each value goes through cloneValue.
   */
  public ShaderProgramData copy() {
    int size = this.uniforms.size();
    Object[] keys = new Object[size];
    Object[] values = new Object[size];
    int index = 0;
    for (Map.Entry<String, Object> entry : this.uniforms.entrySet()) {
      keys[index] = entry.getKey();
      values[index] = this.cloneValue(entry.getValue());
      index++;
    }
    return new ShaderProgramData(this.layout, new Object2ObjectArrayMap<>(keys, values, size));
  }

  /**
   * Replaces whatever was stored under the name, a texture or binding included, with a
   * ProxyDescription of the layout's entry; isUpdated then reports true for that name.
   */
  public ShaderProgramData setUndefined(String uniformName) {
    var desc = this.layout.getUniforms().get(uniformName);
    this.uniforms.put(uniformName, new ProxyDescription(desc));
    return this;
  }

  /**
   * Binds the whole buffer as a slice that starts at offset 0 and spans buffer.getSize().
   */
  public ShaderProgramData setBlock(String blockName, GpuBuffer2 buffer) {
    UniformBinding uniformBlock = this.requireBinding(blockName);
    uniformBlock.bindSlice(buffer.slice(0L, buffer.getSize()));
    return this;
  }

  public ShaderProgramData setBlock(String blockName, BufferView slice) {
    UniformBinding uniformBlock = this.requireBinding(blockName);
    uniformBlock.bindSlice(slice);
    return this;
  }

  /**
   * Shortcut for the texture named Sampler0, like the other Sampler-prefixed setters that follow.
   */
  public ShaderProgramData setSamplerLocation(class_2960 location) {
    return this.setTextureLocation("Sampler0", location);
  }

  public ShaderProgramData setSamplerHandle(TextureHandle handle) {
    return this.setTextureHandle("Sampler0", handle);
  }

  public ShaderProgramData setSharedTexture(@Nullable SharedTextureWrapper sharedTexture) {
    return this.setSamplerWrapper(sharedTexture);
  }

  public ShaderProgramData setRhiTexture(@Nullable RhiTexture rhiTexture) {
    if (rhiTexture == null) {
      return this.setUndefined("Sampler0");
    }
    return this.setSamplerView(rhiTexture.getHandle());
  }

  /**
   * A null view goes to setUndefined, whereas setTextureView(name, null) keeps the UniformTexture
   * and clears it, so the two calls leave different value types in the map.
   */
  public ShaderProgramData setSamplerView(@Nullable TextureView2 view) {
    if (view == null) {
      return this.setUndefined("Sampler0");
    }
    return this.setTextureView("Sampler0", view);
  }

  /**
   * Sets only Sampler0's fence and stores null as given; hasFences and copyFences treat a null
   * fence as no fence.
   */
  public ShaderProgramData setSamplerWrapper(@Nullable SharedTextureWrapper wrapper) {
    this.requireTexture("Sampler0").setFence(wrapper);
    return this;
  }

  /**
   * Dispatches on the three TextureSource2 subclasses; any other subtype, or null, reaches the
   * IllegalArgumentException.
   */
  public ShaderProgramData setTextureUnit(TextureSource2 textureUnion) {
    if (textureUnion instanceof TextureSource2.LocationTextureSource locationTextureUnion) {
      return this.setSamplerLocation(locationTextureUnion.location);
    }
    if (textureUnion instanceof TextureSource2.TextureHandleSource handleTextureUnion) {
      return this.setSamplerHandle(handleTextureUnion.textureHandle);
    }
    if (textureUnion instanceof TextureSource2.ViewSource viewTextureUnion) {
      return this.setSamplerView(viewTextureUnion.view);
    }
    throw new IllegalArgumentException("Unknown TextureUnion type: " + textureUnion);
  }

  public ShaderProgramData setSamplerDesc(SamplerDesc sampler) {
    return this.setTextureSampler("Sampler0", sampler);
  }

  /**
   * Sampler0 from a GL sampler spec: its GL filter, wrap and LOD values are turned into the
   * matching SamplerDesc (9728/9729 NEAREST/LINEAR, 9984-9987 the mipmapped minifying filters;
   * 10497 REPEAT, 33648 MIRRORED_REPEAT, 33069 CLAMP_TO_BORDER, anything else CLAMP_TO_EDGE).
   */
  public ShaderProgramData setSamplerProvider(SamplerDescriptor spec) {
    // Unknown wrap values fall to CLAMP_TO_EDGE instead of failing.
    java.util.function.IntFunction<WrapMode> wrap = gl -> switch (gl) {
      case 10497 -> WrapMode.REPEAT;
      case 33648 -> WrapMode.MIRRORED_REPEAT;
      case 33069 -> WrapMode.CLAMP_TO_BORDER;
      default -> WrapMode.CLAMP_TO_EDGE;
    };
    int minFilter = spec.getMinFilter();
    // Only 9984 through 9987 inclusive count as mipmapped; every other value, 9728 and 9729
    // included, gets NEAREST mip mode.
    boolean mipmapped = minFilter >= 9984 && minFilter <= 9987;
    // GL_NEAREST_MIPMAP_NEAREST + (linear texel ? 1 : 0) + (linear mip ? 2 : 0).
    FilterMode2 min = (mipmapped ? (minFilter - 9984) % 2 == 1 : minFilter == 9729) ? FilterMode2.LINEAR : FilterMode2.NEAREST;
    // Example: 9987 has offset 3, which is odd, so minification is LINEAR, and since the offset is
    // at least 2 the mip mode is LINEAR too. 9985 gives LINEAR and NEAREST, and 9729 gives LINEAR
    // with NEAREST.
    TextureFilter mip = mipmapped && minFilter - 9984 >= 2 ? TextureFilter.LINEAR : TextureFilter.NEAREST;
    // The magnifying filter becomes LINEAR only for 9729; the LOD range and bias pass through
    // unchanged.
    SamplerDesc sampler = SamplerDesc.builder()
        .setFilters(min, spec.getMagFilter() == 9729 ? FilterMode2.LINEAR : FilterMode2.NEAREST)
        .setMipmapMode(mip)
        .setAddressModes(wrap.apply(spec.getWrapS()), wrap.apply(spec.getWrapT()), wrap.apply(spec.getWrapR()))
        .setLodRange(spec.getMinLod(), spec.getMaxLod())
        .setMipLodBias(spec.getLodBias())
        .build();
    return this.setSamplerDesc(sampler);
  }

  /**
   * Each of the four named-texture setters that follow throws via requireTexture when the name
   * does not hold a UniformTexture.
   */
  public ShaderProgramData setTextureLocation(String textureName, class_2960 location) {
    UniformTexture texture = this.requireTexture(textureName);
    texture.setLocation(location);
    return this;
  }

  public ShaderProgramData setTextureHandle(String textureName, TextureHandle textureHandle) {
    UniformTexture texture = this.requireTexture(textureName);
    texture.setHandle(textureHandle);
    return this;
  }

  public ShaderProgramData setTextureView(String textureName, @Nullable TextureView2 view) {
    UniformTexture texture = this.requireTexture(textureName);
    if (view == null) {
      texture.clearTexture();
    } else {
      texture.setView(view);
    }
    return this;
  }

  public ShaderProgramData setTextureSampler(String textureName, SamplerDesc sampler) {
    UniformTexture texture = this.requireTexture(textureName);
    texture.setSampler(sampler);
    return this;
  }

  /**
   * Samples a raw GL 2D texture name: the id is wrapped (not owned) as an RHI texture view.
   */
  public ShaderProgramData setSampler(String textureName, int glTextureId) {
    return this.setTextureView(textureName, DebugFlags.getInstance().wrapGlTexture2D(glTextureId).getHandle());
  }

  /**
   * setTexture and both bindTexture overloads all lead into these Sampler0 shortcuts.
   */
  public ShaderProgramData setMainSampler(int glTextureId) {
    return this.setSampler("Sampler0", glTextureId);
  }

  public ShaderProgramData setTexture(int glTextureId) {
    return this.setMainSampler(glTextureId);
  }

  public ShaderProgramData bindTexture(int glTextureId) {
    return this.setMainSampler(glTextureId);
  }

  public ShaderProgramData bindTexture(class_2960 location) {
    return this.setSamplerLocation(location);
  }

  /**
   * True while a uniform the layout declares has no value set yet (still undefined).
   */
  public boolean isUpdated(String uniformName) {
    // A name absent from the map also yields false, because null fails the instanceof check.
    return this.uniforms.get(uniformName) instanceof ProxyDescription;
  }

  /**
   * Every scalar, vector and matrix setter follows three steps. An existing top-level key is
   * overwritten directly, here storing the matrix by reference. Otherwise the block that declares
   * the name receives the value. Otherwise the miss is only reported and the object is returned
   * unchanged.
   */
  public ShaderProgramData setMat3(String uniformName, Matrix3fc matrix3f) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, matrix3f);
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setMat3(uniformName, matrix3f);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  public ShaderProgramData setMat4(String uniformName, Matrix4fc matrix4f) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, matrix4f);
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setMat4(uniformName, matrix4f);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  /**
   * The int is autoboxed into the Integer case that cloneValue shares instead of copying.
   */
  public ShaderProgramData setInt(String uniformName, int x) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, x);
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setInt(uniformName, x);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  public ShaderProgramData setIVec2(String uniformName, int x, int y) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, new Vector2i(x, y));
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setIVec2(uniformName, x, y);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  public ShaderProgramData setFloat(String uniformName, float x) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, x);
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setFloat(uniformName, x);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  public ShaderProgramData setVec2(String uniformName, float x, float y) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, new Vector2f(x, y));
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setVec2(uniformName, x, y);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  /**
   * Unpacks the components, so a top-level entry gets a new Vector3f rather than the caller's
   * object.
   */
  public ShaderProgramData setVec3(String uniformName, Vector3fc vector3fc) {
    return this.setVec3(uniformName, vector3fc.x(), vector3fc.y(), vector3fc.z());
  }

  public ShaderProgramData setVec3(String uniformName, float x, float y, float z) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, new Vector3f(x, y, z));
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setVec3(uniformName, x, y, z);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  public ShaderProgramData setVec4(String uniformName, Vector4fc vector) {
    return this.setVec4(uniformName, vector.x(), vector.y(), vector.z(), vector.w());
  }

  public ShaderProgramData setVec4(String uniformName, float x, float y, float z, float w) {
    if (this.uniforms.containsKey(uniformName)) {
      this.uniforms.put(uniformName, new Vector4f(x, y, z, w));
      return this;
    }

    UniformBinding binding = this.findBinding(uniformName);

    if (binding != null) {
      binding.setVec4(uniformName, x, y, z, w);
    } else {
      logger.fail("Uniform '{}' doesn't exist", uniformName);
    }

    return this;
  }

  /**
   * Walks the layout's blocks in iteration order and returns the first whose members declare the
   * name and whose map entry is a UniformBinding. A declaring block without a binding is skipped,
   * and null means no block matched.
   */
  private @Nullable UniformBinding findBinding(String fieldName) {
    for (FUniformBlockDesc desc : this.layout.getUniformBlocks().values()) {
      if (desc.members.containsKey(fieldName)) {
        if (this.uniforms.get(desc.name) instanceof UniformBinding binding) {
          return binding;
        }
      }
    }
    return null;
  }

  public ShaderProgramLayout getLayout() {
    return this.layout;
  }

  /**
   * Returns -1 when the name is missing or holds something other than a UniformTexture.
   */
  public int getTextureUnit(String textureName) {
    if (this.uniforms.get(textureName) instanceof UniformTexture uniformTexture) {
      return uniformTexture.getTextureUnit();
    }
    return -1;
  }

  /**
   * Unlike the scalar setters, a missing texture raises an exception instead of being logged.
   */
  private UniformTexture requireTexture(String textureName) {
    if (this.uniforms.get(textureName) instanceof UniformTexture uniformTexture) {
      return uniformTexture;
    }
    throw new Check.WishAssertionException("FShaderProgramData", "Trying to update missing {} texture", textureName);
  }

  private UniformBinding requireBinding(String blockName) {
    if (this.uniforms.get(blockName) instanceof UniformBinding uniformBlock) {
      return uniformBlock;
    }
    throw new Check.WishAssertionException("FShaderProgramData", "Trying to bind buffer to missing uniform block: {}", blockName);
  }

  /**
   * Integers, floats, vectors and ProxyDescription values are returned shared. Matrices are cloned
   * after a cast to Matrix3f or Matrix4f, which requires the stored object to be of that class.
   * Textures and bindings copy themselves.
   */
  private Object cloneValue(Object value) {
    if (value instanceof Integer || value instanceof Float) {
      return value;
    }
    if (value instanceof Vector2ic || value instanceof Vector2fc
        || value instanceof Vector3fc || value instanceof Vector4fc) {
      return value;
    }
    try {
      if (value instanceof Matrix3fc matrix3f) {
        return ((Matrix3f) matrix3f).clone();
      }
      if (value instanceof Matrix4fc matrix4f) {
        return ((Matrix4f) matrix4f).clone();
      }
    } catch (CloneNotSupportedException e) {
      // Wraps the checked exception so that copy needs no throws clause.
      throw new RuntimeException(e);
    }
    if (value instanceof UniformTexture uniformTexture) {
      return uniformTexture.copy();
    }
    if (value instanceof UniformBinding uniformBlock) {
      return uniformBlock.copy();
    }
    if (value instanceof ProxyDescription) {
      return value;
    }
    // An unrecognised type is reported and then shared, so the copy still holds it.
    logger.fail("Unknown uniform type {}. Can't clone", value.getClass());
    return value;
  }

  /**
   * Returns the live map: writes through it change this object and skip the setters' checks.
   */
  public Map<String, Object> getUniforms() {
    return this.uniforms;
  }

  /**
   * Each iteration builds a new TextureIterator over the live values.
   */
  public Iterable<UniformTexture> textures() {
    return () -> new TextureIterator(this.uniforms.values().iterator());
  }

  /**
   * For every source texture with a non-null fence, copies that fence onto this object's texture
   * of the same name. Names missing here, or not holding a texture, are skipped, and source
   * textures without a fence leave the local fence untouched.
   */
  public void copyFences(ShaderProgramData source) {
    for (UniformTexture sourceTexture : source.textures()) {
      SharedTextureWrapper fenced = sourceTexture.getFence();
      if (fenced == null) {
        continue;
      }
      Object mine = this.uniforms.get(sourceTexture.getName());
      if (mine instanceof UniformTexture uniform) {
        uniform.setFence(fenced);
      }
    }
  }

  /**
   * Returns true as soon as one texture carries a non-null fence; other value types are ignored.
   */
  public boolean hasFences() {
    for (Object value : this.uniforms.values()) {
      if (value instanceof UniformTexture uniformTexture && uniformTexture.getFence() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the result of copy() instead of Object.clone's shallow field copy, so the clone owns
   * its map.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

  /**
   * Narrows the uniform values to UniformTexture entries by prefetching the next match into next.
   * The constructor prefetches so that hasNext is correct before the first next call. As a raw
   * Iterator it keeps the default remove, which throws UnsupportedOperationException.
   */
  static final class TextureIterator implements Iterator {

    private final Iterator<Object> values;
    private @Nullable UniformTexture next;

    TextureIterator(Iterator<Object> values) {
      this.values = values;
      this.advance();
    }

    private void advance() {
      // Cleared first, so that running out of values leaves null and ends the iteration.
      this.next = null;
      while (this.values.hasNext()) {
        Object value = this.values.next();
        if (value instanceof UniformTexture uniformTexture) {
          this.next = uniformTexture;
          return;
        }
      }
    }

    @Override
    public boolean hasNext() {
      return this.next != null;
    }

    @Override
    public UniformTexture next() {
      // Takes the prefetched texture and then advances, so hasNext always reflects the following
      // element.
      UniformTexture current = this.next;
      if (current == null) {
        throw new NoSuchElementException();
      }
      this.advance();
      return current;
    }
  }

}
