package net.selvotro.feather;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

/**
 * Base of the mixin config plugins. Every hook does nothing by default; shouldApplyMixin applies a
 * mixin only when the condition of its {@link ModuleId} (if any) holds. The mixin configs without
 * a plugin of their own name this class directly.
 */
public class AbstractMixinPlugin implements IMixinConfigPlugin {

    static {
        // Runs once, when the first config plugin loads, before any mixin is prepared.
        Mixins.registerErrorHandlerClass(LoggingMixinErrorHandler.class.getName());
        DropdownRenderRemapper.install();
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        try {
            ClassNode mixin = MixinService.getService().getBytecodeProvider().getClassNode(mixinClassName, false);
            AnnotationNode moduleId = Annotations.getInvisible(mixin, ModuleId.class);
            return moduleId == null || matches(Annotations.getValue(moduleId, "id"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read mixin " + mixinClassName, e);
        }
    }

    /**
     * A condition is "true", "false" or terms "key==0" / "key==1" joined by "&&". The keys are
     * "mac" (the OS), "feather_debug" and "profiling" (the debug flags), else a mod id.
     */
    static boolean matches(String condition) {
        for (String term : condition.split("&&")) {
            term = term.trim();
            if (term.equals("true") || term.equals("false")) {
                if (term.equals("false")) return false;
                continue;
            }

            String[] parts = term.split("==");
            if (isSet(parts[0].trim()) != parts[1].trim().equals("1")) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSet(String key) {
        return switch (key) {
            case "mac" -> System.getProperty("os.name", "").toLowerCase().startsWith("mac");
            case "feather_debug" -> WishFlags.isDebug();
            case "profiling" -> WishFlags.isProfiling();
            default -> FabricLoader.getInstance().isModLoaded(key);
        };
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
