/*
 * Holds the per-program values for one layout. It creates one uniform object per layout uniform
 * through UniformFactory and also keeps the sampler ones in a separate list. It creates one
 * ShaderVariableInfo2 per uniform block, each recording a buffer id, offset and length. Callers
 * chain name-based setters, and unknown names throw FeatherException. While autoFlush is true,
 * each setter calls setEnabled(false) on the uniform right after writing its value; markDirty,
 * clearDirty and isUpdated act on that same enabled flag.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.minecraft.class_10859;
import net.minecraft.class_2960;

import org.joml.Matrix3f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ShaderProgramData {
   protected final ShaderProgramLayout layout;
   protected final Map<String, AbstractUniform> uniforms;
   protected final Map<String, ShaderVariableInfo2> uniformBlocks;
   protected final Collection<SamplerUniform> samplers;
   /**
    * Package-visible and changed through Accessor2; every setter reads it after writing a value.
    */
   boolean autoFlush = true;
   private final StateManager options;

   /**
    * Uses DefaultStateManager.DEFAULT_INSTANCE as the options.
    */
   public ShaderProgramData(ShaderProgramLayout layout) {
      this(layout, DefaultStateManager.DEFAULT_INSTANCE);
   }

   public ShaderProgramData(ShaderProgramLayout layout, StateManager options) {
      this.layout = layout;
      this.options = options;
      // Both maps are presized to the layout's counts, since exactly one entry per layout name is
      // added below.
      this.uniforms = new Object2ObjectArrayMap(layout.getUniforms().size());
      this.uniformBlocks = new Object2ObjectArrayMap(layout.getUniformBlocks().size());
      this.samplers = new ArrayList();
      // Sampler instances go into both uniforms and samplers as the same object, so a value
      // written through either view is seen by the other.
      UniformFactory factory = new UniformFactory();

      for (ShaderPropertyEntry entry : layout.getUniforms().values()) {
         AbstractUniform uniform = factory.createUniform(entry);
         this.uniforms.put(entry.name, uniform);
         if (uniform instanceof SamplerUniform) {
            SamplerUniform sampler = (SamplerUniform)uniform;
            this.samplers.add(sampler);
         }
      }

      // Blocks start with only their name; a buffer is attached later by the bind and
      // setUniformBuffer methods.
      for (ShaderProgramDescription uniformBlock : layout.getUniformBlocks().values()) {
         ShaderVariableInfo2 varInfo = new ShaderVariableInfo2(uniformBlock.name);
         this.uniformBlocks.put(uniformBlock.name, varInfo);
      }

   }

   /**
    * Binds the whole buffer at offset 0 with its full size, but only when it is a class_10859,
    * taking its field_57842; any other buffer leaves the block unchanged. An unknown block name
    * throws before the type check.
    */
   public ShaderProgramData bindBuffer(String name, GpuBuffer buffer) {
      ShaderVariableInfo2 varInfo = this.getUniformBlock(name);
      if (buffer instanceof class_10859) {
         class_10859 impl = (class_10859)buffer;
         varInfo.set(impl.field_57842, 0L, buffer.size());
      }

      return this;
   }

   /**
    * Same rule as bindBuffer, but the offset and length come from the slice.
    */
   public ShaderProgramData bindBufferSlice(String name, GpuBufferSlice slice) {
      ShaderVariableInfo2 varInfo = this.getUniformBlock(name);
      if (slice.buffer() instanceof class_10859) {
         class_10859 impl = (class_10859)slice.buffer();
         varInfo.set(impl.field_57842, slice.offset(), slice.length());
      }

      return this;
   }

   /**
    * Binds the whole GlBuffer from offset 0 to its size.
    */
   public ShaderProgramData setUniformBuffer(String name, GlBuffer buffer) {
      this.getUniformBlock(name).set(buffer.getId(), 0L, buffer.getSize());
      return this;
   }

   public ShaderProgramData setUniformBufferRange(String name, BufferView view) {
      this.getUniformBlock(name).set(view.getBuffer().getId(), view.getOffset(), view.getLength());
      return this;
   }

   /**
    * Raw form: the caller supplies the buffer id, byte offset and length directly, with no checks
    * here.
    */
   public ShaderProgramData setUniformBufferRange(String name, int bufferId, long offset, long length) {
      this.getUniformBlock(name).set(bufferId, offset, length);
      return this;
   }

   public boolean hasUniformBlock(String name) {
      return this.uniformBlocks.containsKey(name);
   }

   /**
    * Returns false for an unknown name instead of throwing; otherwise it returns the block's
    * isArray result.
    */
   public boolean isBufferBound(String name) {
      ShaderVariableInfo2 block = (ShaderVariableInfo2)this.uniformBlocks.get(name);
      return block != null && block.isArray();
   }

   public boolean hasUniform(String name) {
      return this.uniforms.containsKey(name);
   }

   /**
    * Unknown names give false; the answer comes from isDirty, which is separate from the enabled
    * flag that markDirty and clearDirty change.
    */
   public boolean isUpdatePending(String name) {
      return this.hasUniform(name) ? ((AbstractUniform)this.uniforms.get(name)).isDirty() : false;
   }

   public void markDirty(String name) {
      // computeIfPresent silently ignores unknown names, and the lambda returns the same uniform
      // so that the mapping is kept.
      this.uniforms.computeIfPresent(name, (key, uniform) -> {
         uniform.setEnabled(true);
         return uniform;
      });
   }

   public void clearDirty(String name) {
      this.uniforms.computeIfPresent(name, (key, uniform) -> {
         uniform.setEnabled(false);
         return uniform;
      });
   }

   public boolean isUpdated(String name) {
      AbstractUniform uniform = (AbstractUniform)this.uniforms.get(name);
      return uniform != null && uniform.isEnabled();
   }

   /**
    * The single-sampler shortcuts below all address the uniform named "Sampler0".
    */
   public ShaderProgramData setSampler(class_2960 resource) {
      return this.setSamplerTexture("Sampler0", resource);
   }

   public ShaderProgramData setSamplerIndex(int index) {
      return this.setSamplerIndex("Sampler0", index);
   }

   public ShaderProgramData setSamplerProvider(TextureSamplers provider) {
      return this.setSamplerProvider("Sampler0", provider);
   }

   public ShaderProgramData setSamplerTexture(String name, class_2960 resource) {
      // Throws when the name is missing or does not belong to a sampler.
      SamplerUniform sampler = this.getSampler(name);
      sampler.setTexture(resource);
      if (this.autoFlush) {
         sampler.setEnabled(false);
      }

      return this;
   }

   public ShaderProgramData setSamplerIndex(String name, int index) {
      SamplerUniform sampler = this.getSampler(name);
      sampler.setTextureId(index);
      if (this.autoFlush) {
         sampler.setEnabled(false);
      }

      return this;
   }

   public ShaderProgramData setSamplerProvider(String name, TextureSamplers provider) {
      SamplerUniform sampler = this.getSampler(name);
      sampler.setWrapMode(provider);
      if (this.autoFlush) {
         sampler.setEnabled(false);
      }

      return this;
   }

   public ShaderProgramData setUniformMatrix3(String name, Matrix3f matrix) {
      // The cast throws ClassCastException if this name belongs to a uniform of another type;
      // throwMissingUniform always throws, so return this is reached only after a successful
      // write.
      Uniform3x3 uniform = (Uniform3x3)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setMatrix(matrix);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformMatrix4(String name, Matrix4fc matrix) {
      Matrix4Uniform uniform = (Matrix4Uniform)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setMatrix(matrix);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformInt(String name, int value) {
      Uniform1i uniform = (Uniform1i)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValue(value);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformInt2(String name, int value0, int value1) {
      Uniform2i uniform = (Uniform2i)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValues(value0, value1);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformFloat(String name, float value) {
      Uniform1f uniform = (Uniform1f)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValue(value);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformFloat2(String name, float value0, float value1) {
      Uniform2f uniform = (Uniform2f)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValues(value0, value1);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformVector3(String name, Vector3f vector3f) {
      // Both vector overloads split into components and reuse setUniformFloat3.
      return this.setUniformFloat3(name, vector3f.x(), vector3f.y(), vector3f.z());
   }

   public ShaderProgramData setUniformVector3(String name, Vector3fc vector3f) {
      return this.setUniformFloat3(name, vector3f.x(), vector3f.y(), vector3f.z());
   }

   public ShaderProgramData setUniformFloat3(String name, float x, float y, float z) {
      Uniform3f uniform = (Uniform3f)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValues(x, y, z);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramData setUniformColor(String name, ColorValue value) {
      // The color's x, y, z and w map to the four float components in that order.
      return this.setUniformFloat4(name, value.x, value.y, value.z, value.w);
   }

   public ShaderProgramData setUniformFloat4(String name, float value0, float value1, float value2, float value3) {
      Vec4Uniform uniform = (Vec4Uniform)this.uniforms.get(name);
      if (uniform == null) {
         this.throwMissingUniform(name);
      } else {
         uniform.setValue(value0, value1, value2, value3);
         if (this.autoFlush) {
            uniform.setEnabled(false);
         }
      }

      return this;
   }

   public ShaderProgramLayout getLayout() {
      return this.layout;
   }

   public StateManager getOptions() {
      return this.options;
   }

   private SamplerUniform getSampler(String name) {
      AbstractUniform uniform = (AbstractUniform)this.uniforms.get(name);
      // instanceof is false for null, so a missing name and a non-sampler name raise the same
      // exception.
      if (uniform instanceof SamplerUniform) {
         SamplerUniform samplerUniform = (SamplerUniform)uniform;
         return samplerUniform;
      } else {
         throw new FeatherLog.FeatherException("FShaderProgramData", "Trying to update missing {} texture", new Object[]{name});
      }
   }

   private ShaderVariableInfo2 getUniformBlock(String name) {
      ShaderVariableInfo2 varInfo = (ShaderVariableInfo2)this.uniformBlocks.get(name);
      if (varInfo == null) {
         throw new FeatherLog.FeatherException("FShaderProgramData", "Trying to bind buffer to missing uniform block: {}", new Object[]{name});
      } else {
         return varInfo;
      }
   }

   private void throwMissingUniform(String name) {
      throw new FeatherLog.FeatherException("FShaderProgramData", "Trying to update missing {} uniform", new Object[]{name});
   }

   /**
    * These protected accessors return the live collections, not copies.
    */
   protected Map<String, AbstractUniform> getUniforms() {
      return this.uniforms;
   }

   protected Map<String, ShaderVariableInfo2> getUniformBlocks() {
      return this.uniformBlocks;
   }

   protected Collection<SamplerUniform> getSamplers() {
      return this.samplers;
   }

   /**
    * Gives outside code a way to switch autoFlush, since the field is only package-visible.
    */
   public static class Accessor2 {
      public static void setAutoFlush(ShaderProgramData instance, boolean value) {
         instance.autoFlush = value;
      }
   }
}
