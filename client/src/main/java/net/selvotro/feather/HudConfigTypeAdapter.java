/*
 * Gson adapter that writes a HudLayout as a flat object with hudEnabled, anchorPoint, relX, relY
 * and scale, and reads the same keys back. ItemCounterModule registers it for its config list.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class HudConfigTypeAdapter extends TypeAdapter<HudLayout> {
    @Override
    public void write(JsonWriter out, HudLayout value) throws IOException {
        // A null layout is written as a JSON null rather than an object.
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("hudEnabled").value(value.enabled);
            // The anchor is stored as its constant name, which read turns back into an Anchor
            // through valueOf.
            out.name("anchorPoint").value(value.anchor.name());
            out.name("relX").value(value.relativeX);
            out.name("relY").value(value.relativeY);
            out.name("scale").value(value.scale);
            out.endObject();
        }
    }

    /**
     * Keys absent from the object keep HudLayout's defaults. An anchor name that is not a
     * Anchor constant makes valueOf throw.
     */
    @Override
    public HudLayout read(JsonReader in) throws IOException {
        in.beginObject();
        HudLayout hud = new HudLayout();

        while(in.hasNext()) {
            switch(in.nextName()) {
            case "hudEnabled":
                hud.enabled = in.nextBoolean();
                break;
            case "anchorPoint":
                hud.anchor = Anchor.valueOf(in.nextString());
                break;
            case "relX":
                hud.relativeX = in.nextDouble();
                break;
            case "relY":
                hud.relativeY = in.nextDouble();
                break;
            case "scale":
                hud.scale = in.nextDouble();
                break;
            default:
                // Unrecognized keys are skipped, so an object with extra fields still reads.
                in.skipValue();
                break;
            }
        }

        in.endObject();
        return hud;
    }
}
