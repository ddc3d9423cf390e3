// Stand-in for the game class net.minecraft.class_3283 (intermediary name), the game's resource pack manager: a plain stand-in written from the
// client's uses of it. Its profiles are the packs of the client's resource pack folder (a folder holding pack.mcmeta, or a zip), read at its
// scan (which makes the folder where there is none), each "file/NAME" titled with its name and described by its pack.mcmeta; those enabled are the ids set, in order; no game logic.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public class class_3283 {
    private Map<String, class_3288> field_14226 = new TreeMap<>();
    private List<class_3288> field_14225 = new ArrayList<>();
    public Collection<class_3288> method_14441() { return field_14226.values(); }
    public Collection<class_3288> method_14444() { return field_14225; }
    public void method_14445() {
        Collection<String> enabled = method_29210();
        Map<String, class_3288> profiles = new TreeMap<>();
        try (Stream<Path> packs = Files.list(Files.createDirectories(class_310.method_1551().method_1479()))) {
            for (Path pack : (Iterable<Path>) packs::iterator) {
                String description = description(pack);
                if (description != null) {
                    String name = pack.getFileName().toString();
                    profiles.put("file/" + name, new class_3288("file/" + name, class_2561.method_43470(name), class_2561.method_43470(description)));
                }
            }
        } catch (IOException e) {
            // a folder that cannot be made or read: no packs
        }
        field_14226 = profiles;
        method_14447(enabled);
    }
    // The description in a pack's pack.mcmeta, or null where it holds none.
    private static String description(Path pack) throws IOException {
        if (Files.isDirectory(pack)) {
            if (!Files.isRegularFile(pack.resolve("pack.mcmeta"))) {
                return null;
            }
            try (InputStream in = Files.newInputStream(pack.resolve("pack.mcmeta"))) {
                return description(in);
            }
        }
        if (!pack.getFileName().toString().endsWith(".zip")) {
            return null;
        }
        try (ZipFile zip = new ZipFile(pack.toFile())) {
            if (zip.getEntry("pack.mcmeta") == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(zip.getEntry("pack.mcmeta"))) {
                return description(in);
            }
        }
    }
    private static String description(InputStream in) throws IOException {
        JsonObject meta = JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement description = meta.has("pack") ? meta.getAsJsonObject("pack").get("description") : null;
        return description == null ? "" : description.isJsonPrimitive() ? description.getAsString() : description.toString();
    }
    public void method_14447(Collection<String> a0) { field_14225 = new ArrayList<>(a0.stream().map(field_14226::get).filter(Objects::nonNull).toList()); }
    public Collection<String> method_29206() { return field_14226.keySet(); }
    public Collection<String> method_29210() { return field_14225.stream().map(class_3288::method_14463).toList(); }
}
