package net.selvotro.feather;

/**
 * Clock format of the chat timestamps: each key is the date-format pattern it stands for.
 */
public enum TimeFormatOption {
    @EnumOption(key = "HH:mm", translationKey = "wish.module.config.type.TimeFormatOption.HH:mm") HOURS_MINUTES_24("HH:mm"),
    @EnumOption(key = "HH:mm:ss", translationKey = "wish.module.config.type.TimeFormatOption.HH:mm:ss") HOURS_MINUTES_SECONDS_24("HH:mm:ss"),
    @EnumOption(key = "hh:mm a", translationKey = "wish.module.config.type.TimeFormatOption.hh:mm a") HOURS_MINUTES_12("hh:mm a"),
    @EnumOption(key = "hh:mm:ss a", translationKey = "wish.module.config.type.TimeFormatOption.hh:mm:ss a") HOURS_MINUTES_SECONDS_12("hh:mm:ss a");

    /**
     * The SimpleDateFormat pattern.
     */
    public final String pattern;

    TimeFormatOption(String pattern) {
        this.pattern = pattern;
    }
}
