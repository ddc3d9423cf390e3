/*
 * Supplies the world time for the time changer, either as a fixed time derived from a percentage
 * setting or as a time interpolated from the real clock between local sunrise and sunset. When
 * real-world time is on, onLoad and onReload schedule fetchSunTimes in the background.
 * fetchSunTimes gets a location from GeoLocationApi, queries a public sunrise-sunset service and
 * stores both times as seconds of the local day. getTime picks between the two modes, and
 * getInterpolatedTime maps the current second of the day onto game ticks.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

/**
 * Time Changer module
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.TIME_CHANGER,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.timechanger",
                iconUrl = "https://assets.feathercdn.net/game/mods/timechanger.svg",
                description = "feather.moduledescription.timechanger",
                sides = {}
        )
)
public class TimeChanger extends ModBase<TimeChanger.TimeChangerSettings> {
    private static final int TIME_RANGE = 21000;

    private final TaskScheduler scheduler;

    private boolean sunTimesFetched;
    // Defaults are 06:00 and 18:00 in seconds of the day, and they stay in use until a fetch
    // succeeds.
    private long sunriseSecond = 21600L, sunsetSecond = 64800L;
    private int fixedTime;

    private static final int SECONDS_PER_DAY = 86400;
    private static final long NANOS_PER_SECOND = 1000_000_000L;

    @Inject
    TimeChanger(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onLoad() {
        if (this.config.useRealWorldTime) {
            this.scheduler.runInBackground(this::fetchSunTimes);
        }
    }

    @Override
    public void onReload() {
        // Higher percentages give earlier times: 100 gives 0, 50 gives 21000 - 10500 = 10500, and
        // 0 gives 21000.
        this.fixedTime = TIME_RANGE - (int) (this.config.percentage / 100f * TIME_RANGE);

        if (this.config.useRealWorldTime && !this.sunTimesFetched) {
            this.scheduler.runInBackground(this::fetchSunTimes);
        }
    }

    /**
     * Fetches the current sunrise & sunset times for the player location
     */
    public void fetchSunTimes() {
        if (this.sunTimesFetched) {
            return;
        }

        // The flag is set before the request, so only one attempt is made per instance even if it
        // fails, and onReload does not retry.
        this.sunTimesFetched = true;

        try {
            final GeoLocationApi.GeoLocation location = GeoLocationApi.getLocation();
            final String apiUrl =
                    "http://api.sunrise-sunset.org/json?lat=" + location.latitude + "&lng=" + location.longitude + "&formatted=0";
            final String result =
                    Sources.fromUrlString(apiUrl).readString();

            final JsonObject json = new JsonParser().parse(result).getAsJsonObject().get("results").getAsJsonObject();

            final Calendar calendar1 = Calendar.getInstance();

            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);

            // The X pattern accepts an ISO 8601 offset or Z, so each parsed Date is an absolute
            // instant, which is then converted to the system zone.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
            final Date sunrise = format.parse(json.get("sunrise").getAsString());
            final Date sunset = format.parse(json.get("sunset").getAsString());

            this.sunriseSecond = toLocalTime(sunrise.toInstant(), ZoneId.systemDefault()).toSecondOfDay();
            this.sunsetSecond = toLocalTime(sunset.toInstant(), ZoneId.systemDefault()).toSecondOfDay();
        } catch (Exception e) {
            // On any failure, the previous sunrise and sunset seconds stay in use.
            Loggers.LOGGER.info("Failed to fetch sunrise & sunset time for TimeChanger", e);
        }
    }

    // Converts an instant to the time of day in the given zone
    private static LocalTime toLocalTime(Instant instant, ZoneId zone) {
        // floorMod keeps the result within 0..86399 even when the local seconds are negative; for
        // example, epoch second 90000 with offset -7200 gives 82800, which is 23:00.
        final ZoneOffset offset = zone.getRules().getOffset(instant);
        return LocalTime.ofNanoOfDay(
                Math.floorMod(instant.getEpochSecond() + offset.getTotalSeconds(), (long) SECONDS_PER_DAY)
                        * NANOS_PER_SECOND + instant.getNano()
        );
    }

    /**
     * Returns the current interpolated time if {@link TimeChangerSettings#useRealWorldTime}
     * is enabled, or the custom set time otherwise
     *
     * @return the expected time
     */
    public long getTime() {
        return this.config.useRealWorldTime ? getInterpolatedTime() : this.fixedTime;
    }

    /**
     * Returns an interpolated time
     *
     * @return the interpolated time
     */
    public long getInterpolatedTime() {
        final long currentTime = LocalTime.now().toSecondOfDay();
        long time;

        // before sunrise (18000 -> 24000)
        if (currentTime < this.sunriseSecond) {
            // Midnight to sunrise maps onto 18000..24000; with the defaults, 03:00 (10800 s) gives
            // 18000 + 10800 × 6000 / 21600 = 21000.
            time = (long) (18_000.0 + currentTime * (6_000.0 / this.sunriseSecond));
        }

        // day (0 -> 12000)
        else if (currentTime < this.sunsetSecond) {
            // This branch is reached only when sunrise <= now < sunset; at noon with the defaults,
            // (43200 - 21600) × 12000 / 43200 = 6000.
            final long dayDuration = Math.abs(this.sunsetSecond - this.sunriseSecond);

            time = (long) (0.0 + (currentTime - this.sunriseSecond) * (12_000.0 / dayDuration));
        }

        // night (12000 -> 18000)
        else {
            // Sunset to midnight maps onto 12000..18000 and meets the pre-sunrise segment at
            // 18000; with the defaults, 21:00 gives 12000 + 10800 × 6000 / 21600 = 15000.
            final long nightDuration = TimeUnit.DAYS.toSeconds(1) - this.sunsetSecond;

            time = (long) (12_000.0 + (currentTime - this.sunsetSecond) * (6_000.0 / nightDuration));
        }

        return time;
    }

    public static class TimeChangerSettings extends ModuleConfig {
        @SettingInfo(key = "percentage", translationKey = "feather.modules.timechanger.percentage", defaultValue = "100", order = @Order(value = 1))
        @Range(min = 0, max = 100)
        public int percentage;

        @SettingInfo(key = "useRealWorldTime", translationKey = "feather.modules.timechanger.useRealWorldTime", defaultValue = "false", order = @Order(value = 3))
        public boolean useRealWorldTime;
    }
}
