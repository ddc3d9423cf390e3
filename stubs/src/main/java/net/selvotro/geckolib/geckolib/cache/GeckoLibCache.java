// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.core.animation.Animation;

/**
 * The loaded files, by model id: baked geometry and animations (shared by every cache), and the
 * metadata of this cache's type, read from JSON into that type.
 */
public class GeckoLibCache<M> {
    private static final Map<String, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Animation>> BAKED_ANIMATIONS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private final Map<String, M> metas = new ConcurrentHashMap<>();

    public static Map<String, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }

    public static Map<String, Map<String, Animation>> getBakedAnimations() {
        return BAKED_ANIMATIONS;
    }

    /** Reads and bakes a .geo.json file under the id; false (and nothing kept) if it is missing or unreadable. */
    public static boolean loadGeo(String id, Path path) {
        JsonElement json = readJson(path);
        if (json == null) {
            return false;
        }
        try {
            BAKED_MODELS.put(id, GeoModelLoader.bake(json.getAsJsonObject()));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Reads a .animation.json file under the id; false if it is missing or unreadable. */
    public static boolean loadAnimation(String id, Path path) {
        JsonElement json = readJson(path);
        if (json == null) {
            return false;
        }
        try {
            BAKED_ANIMATIONS.put(id, AnimationLoader.load(json.getAsJsonObject()));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Reads a metadata file into the given type under the id; false if it is missing or unreadable. */
    public boolean loadMeta(String id, Path path, Class<? extends M> type) {
        JsonElement json = readJson(path);
        if (json == null) {
            metas.remove(id);
            return false;
        }
        try {
            M meta = GSON.fromJson(json, type);
            if (meta == null) {
                metas.remove(id);
                return false;
            }
            metas.put(id, meta);
            return true;
        } catch (RuntimeException e) {
            metas.remove(id);
            return false;
        }
    }

    public M getMeta(String id) {
        return metas.get(id);
    }

    private static JsonElement readJson(Path path) {
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
