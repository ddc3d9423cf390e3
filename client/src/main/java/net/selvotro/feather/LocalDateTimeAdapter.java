/*
 * Converts LocalDateTime values to and from JSON strings in ISO local date-time form, with JSON
 * null and a null value mapping to each other both ways. Gson calls read and write, which delegate
 * to readDateTime and writeDateTime.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime>
{

    public void writeDateTime(JsonWriter out,
        LocalDateTime value) throws IOException
    {
        if (value == null)
        {
            out.nullValue();
        }
        else
        {
            // Fractional seconds are written only when the nano-of-second is non-zero.
            String formattedDate = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value);
            out.value(formattedDate);
        }
    }

    public LocalDateTime readDateTime(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL)
        {
            // The null token must be consumed, or the reader stays on it.
            in.nextNull();
            return null;
        }

        String dateStr = in.nextString();
        // A string with an offset or zone suffix fails with DateTimeParseException.
        return LocalDateTime.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    @Override
    public LocalDateTime read(JsonReader reader) throws IOException
    {
        return readDateTime(reader);
    }

    @Override
    public void write(JsonWriter writer, LocalDateTime value) throws IOException
    {
        writeDateTime(writer, value);
    }

}
