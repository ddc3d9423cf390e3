package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;

import net.selvotro.feather.mixin.client.ImmediateStateAccessor;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * Optional integration with the Iris shader mod. Iris is reached only through reflection, so the
 * client still runs when Iris is absent.
 */
public class IrisSupport {

  public static final int VERTEX_STRIDE_LARGE = 56;
  public static final int VERTEX_STRIDE_MEDIUM = 48;
  public static final int VERTEX_STRIDE_SMALL = 32;
  private static final boolean irisLoaded;
  static final String packagePrefix;

  static {
    // Detection and the package prefix are fixed once, at class load, and never change afterwards.
    irisLoaded = FabricLoader.getInstance().isModLoaded("iris");
    boolean legacy = false;
    if (irisLoaded) {
      FeatherLog.FeatherLogger.info("IrisMod", "Iris detected");
      // get() cannot be empty here, because isModLoaded("iris") just returned true.
      Version irisVer = FabricLoader.getInstance().getModContainer("iris").get().getMetadata().getVersion();
      try {
        // Iris before 1.7.0 uses the net.coderbot. package root, and later versions use
        // net.irisshaders. If parsing throws, legacy stays false and the newer root is used.
        legacy = irisVer.compareTo(Version.parse("1.7.0")) < 0;
      } catch (VersionParsingException ignored) {
      }
    } else {
      FeatherLog.FeatherLogger.warn("IrisMod", "Iris is not detected");
    }

    // Without Iris, legacy stays false and the prefix is still net.irisshaders., so callers must
    // check isIrisLoaded() before using it.
    packagePrefix = legacy ? "net.coderbot." : "net.irisshaders.";
  }

  // Touches the reflective holders so their static initializers run up front.
  public static void validateIris() {
    // Without Iris the reflective holders are not initialised here.
    if (!irisLoaded) return;
    IrisApi.isRenderingShadowPass();
    IrisVertexFormatHolder.getTerrainFormat();
  }

  public static boolean isIrisLoaded() {
    return irisLoaded;
  }

  public static String getPackagePrefix() {
    return packagePrefix;
  }

  /**
   * Each bridge call does nothing, or returns false, when Iris is absent, so callers need no check
   * of their own.
   */
  public static class MixinBridge {

    public static void setSkipExtension(boolean skipExtension) {
      if (!isIrisLoaded()) return;
      ImmediateStateAccessor.feather$skipExtension().set(skipExtension);
    }

    public static void setRenderWithExtendedVertexFormat(boolean render) {
      if (!isIrisLoaded()) return;
      ImmediateStateAccessor.feather$renderWithExtendedVertexFormat(render);
    }

    public static boolean isRenderingLevel() {
      if (!isIrisLoaded()) return false;
      return ImmediateStateAccessor.feather$isRenderingLevel();
    }
  }

  public static class IrisApi {

    /**
     * Resolved when IrisApi is first used. The name comes from the prefix, for example
     * net.irisshaders.iris.apiimpl.IrisApiV0Impl.
     */
    private static final ReflectClass apiImpl = ReflectClass
        .forClass(
            IrisSupport.getPackagePrefix() + "iris.apiimpl.IrisApiV0Impl",
            "none",
            isIrisLoaded()
        );
    /**
     * A null parent means INSTANCE is read as a static field of the implementation class.
     */
    private static final IrisApi.IrisApiHandle apiHandle = new IrisApi.IrisApiHandle(
        null,
        apiImpl.getType(),
        "INSTANCE",
        "none",
        isIrisLoaded()
    );

    public static boolean isShaderPackInUse() {
      return apiHandle.shaderPackInUse.invokeBoolean();
    }

    public static boolean isRenderingShadowPass() {
      return apiHandle.renderingShadowPass.invokeBoolean();
    }

    public static class IrisApiHandle extends ObjectFieldAccessor {

      public final ReflectedMethod shaderPackInUse;
      public final ReflectedMethod renderingShadowPass;

      public IrisApiHandle(
          Object parent,
          Class<?> type,
          String field,
          String obfMapping,
          boolean required
      ) {
        super(parent, type, field, obfMapping, required);
        // Both methods are bound to the object read from INSTANCE, so get() only works after
        // super() has located the field.
        this.shaderPackInUse = new ReflectedMethod(get(), type, "isShaderPackInUse", "none",
            isIrisLoaded());
        this.renderingShadowPass = new ReflectedMethod(get(), type, "isRenderingShadowPass", "none",
            isIrisLoaded());
      }
    }
  }

  /**
   * Iris vertex formats, read once in the static initialiser. They stay null when Iris or its
   * formats class is missing, and glyphFormat can be null even with Iris loaded.
   */
  public static class IrisVertexFormatHolder {

    private static VertexFormat entityFormat;
    private static VertexFormat terrainFormat;
    private static VertexFormat glyphFormat;

    public static VertexFormat getTerrainFormat() {
      return terrainFormat;
    }

    public static VertexFormat getEntityFormat() {
      return entityFormat;
    }

    public static VertexFormat getGlyphFormat() {
      return glyphFormat;
    }

    static {
      try {
        // Passing false loads the class without initialising it here; the Field.get calls below
        // trigger its initialisation.
        Class irisVertexFormatHolderClass = Class.forName(
            IrisSupport.getPackagePrefix() + "iris.vertices.IrisVertexFormats",
            false, IrisSupport.class.getClassLoader()
        );
        // ENTITY and TERRAIN are both looked up before either is read. If one is missing, neither
        // format is set.
        Field entityFormatField = irisVertexFormatHolderClass.getField("ENTITY");
        Field terrainFormatField = irisVertexFormatHolderClass.getField("TERRAIN");
        entityFormat = (VertexFormat) entityFormatField.get(null);
        terrainFormat = (VertexFormat) terrainFormatField.get(null);

        // GLYPH only exists in some Iris versions
        try {
          Field glyphFormatField = irisVertexFormatHolderClass.getDeclaredField("GLYPH");
          glyphFormat = (VertexFormat) glyphFormatField.get(null);
        } catch (NoSuchFieldException ignored) {
        }
      } catch (Throwable err) {
        // Catching Throwable also covers linkage errors, so an absent or incompatible Iris never
        // fails this initialiser; the formats simply stay null.
        FeatherLog.FeatherLogger.warn("IrisMod", "IrisVertexFormats is not detected.");
      }
    }
  }
}
