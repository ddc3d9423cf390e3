/*
 * Creates one GPU sampler for each combination of mag filter, min filter, mipmap mode and the U, V
 * and W wrap modes, and stores it at a bit-packed index. getSampler reads those slots, so
 * createSamplers must run first or lookups return null. close releases whatever was created. The
 * array size is fixed when the class loads.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public class SamplerCache implements AutoCloseable {
   /**
    * One slot per combination. If the enums had 2, 2 and 4 values, the count would be 2*2*2*4*4*4
    * = 512.
    */
   private static final int SAMPLER_COUNT;
   private final GpuSampler[] samplers = new GpuSampler[SAMPLER_COUNT];

   public SamplerCache() {
   }

   /**
    * If creation fails, ConfigException leaves the samplers made so far in the array.
    */
   public void createSamplers(@NotNull DebugFlags device) throws ConfigException {
      for (FilterMode2 magFilter : FilterMode2.values()) {
         for (FilterMode2 minFilter : FilterMode2.values()) {
            for (TextureFilter mipmapMode : TextureFilter.values()) {
               for (WrapMode addressModeU : WrapMode.values()) {
                  for (WrapMode addressModeV : WrapMode.values()) {
                     for (WrapMode addressModeW : WrapMode.values()) {
                        int index = samplerIndex(magFilter, minFilter, mipmapMode, addressModeU, addressModeV, addressModeW);
                        // setFilters takes min before mag, the reverse of the loop order.
                        SamplerDesc descriptor = SamplerDesc.builder().setFilters(minFilter, magFilter).setMipmapMode(mipmapMode).setAddressModes(addressModeU, addressModeV, addressModeW).build();
                        this.samplers[index] = createSampler(device, descriptor);
                     }
                  }
               }
            }
         }
      }

   }

   private static GpuSampler createSampler(DebugFlags device, SamplerDesc descriptor) throws ConfigException {
      // A null from the device becomes a ConfigException naming the descriptor's key string.
      GpuSampler sampler = device.createSampler(descriptor);
      if (sampler == null) {
         throw new ConfigException("Failed to create sampler: " + descriptor.toKeyString());
      } else {
         return sampler;
      }
   }

   @NotNull
   public GpuSampler getSampler(SamplerDesc desc) {
      // desc.getCacheIndex() must use the same packing as samplerIndex.
      return this.samplers[desc.getCacheIndex()];
   }

   /**
    * Mag, min and mipmap take bits 0, 1 and 2; U, V and W take two bits each from bit 3. Example:
    * mag 1, min 0, mip 1, U 2, V 0, W 3 gives 1 + 4 + 16 + 384 = 405.
    */
   public static int samplerIndex(@NotNull FilterMode2 magFilter, @NotNull FilterMode2 minFilter, @NotNull TextureFilter mipmapMode, @NotNull WrapMode addressModeU, @NotNull WrapMode addressModeV, @NotNull WrapMode addressModeW) {
      // Each ordinal is masked to its field width before shifting, so the fields never overlap.
      int result = 0;
      result |= magFilter.ordinal() & 1;
      result |= (minFilter.ordinal() & 1) << 1;
      result |= (mipmapMode.ordinal() & 1) << 2;
      result |= (addressModeU.ordinal() & 3) << 3;
      result |= (addressModeV.ordinal() & 3) << 5;
      result |= (addressModeW.ordinal() & 3) << 7;
      return result;
   }

   @Override
   public void close() {
      // Slots left empty by a missing or partial createSamplers are skipped.
      for (GpuSampler sampler : this.samplers) {
         // A slot stays null if createSamplers never ran or stopped part way.
         if (sampler != null) {
            sampler.close();
         }
      }

   }

   static {
      // These counts come from the same enums the createSamplers loops walk, so the array fits
      // every combination they visit.
      int filterCount = FilterMode2.values().length;
      int mipmapCount = TextureFilter.values().length;
      int addressModeCount = WrapMode.values().length;
      SAMPLER_COUNT = filterCount * filterCount * mipmapCount * addressModeCount * addressModeCount * addressModeCount;
   }
}
