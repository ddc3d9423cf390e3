/*
 * Gson adapter that turns an AnchoredPosition into a flat JSON object and back; read and write
 * only delegate to readConfig and writeConfig. The five keys written are the same five that are
 * read, so written output reads back into the same values.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class HudElementConfigTypeAdapter extends TypeAdapter<AnchoredPosition> {

    public void writeConfig(JsonWriter jsonWriter, AnchoredPosition elementConfig) throws IOException {
        if (elementConfig == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        jsonWriter.name("hudEnabled").value(elementConfig.enabled);
        // The anchor is stored as its enum constant name, so it must be non-null here.
        jsonWriter.name("anchorPoint").value(elementConfig.anchor.name());
        jsonWriter.name("relX").value(elementConfig.relativeX);
        jsonWriter.name("relY").value(elementConfig.relativeY);
        jsonWriter.name("scale").value(elementConfig.scale);
        jsonWriter.endObject();
    }

    public AnchoredPosition readConfig(JsonReader jsonReader) throws IOException {
        // Unlike writeConfig, this does not accept a JSON null, because beginObject requires an
        // object.
        jsonReader.beginObject();
        // Keys missing from the JSON leave the values that the AnchoredPosition constructor set.
        AnchoredPosition hudElementConfig = new AnchoredPosition();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "hudEnabled":
                    hudElementConfig.enabled = jsonReader.nextBoolean();
                    break;
                case "anchorPoint":
                    // valueOf throws for a name that matches no Anchor constant, which ends the
                    // whole read.
                    hudElementConfig.anchor = Anchor.valueOf(jsonReader.nextString());
                    break;
                case "relX":
                    hudElementConfig.relativeX = jsonReader.nextDouble();
                    break;
                case "relY":
                    hudElementConfig.relativeY = jsonReader.nextDouble();
                    break;
                case "scale":
                    hudElementConfig.scale = jsonReader.nextDouble();
                    break;
                default:
                    // Unrecognised keys are skipped, so extra fields do not stop the read.
                    jsonReader.skipValue();
                    break;
            }
        }

        jsonReader.endObject();
        return hudElementConfig;
    }

    @Override
    public AnchoredPosition read(JsonReader reader) throws IOException {
        return this.readConfig(reader);
    }

    @Override
    public void write(JsonWriter writer, AnchoredPosition element) throws IOException {
        this.writeConfig(writer, element);
    }

}
