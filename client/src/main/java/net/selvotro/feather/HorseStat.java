/*
 * Each instance describes one horse stat: how to read it from a HorseStatSource, its symbol, its
 * maximum, and its good and bad thresholds taken from settings. describeStats walks the four stats
 * in ALL_STATS order and appends each one's colour code, symbol and value to one string.
 * HorseStatsModule uses that string both for the screen text and, with spaced set, for the
 * tooltip.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class HorseStat {

    private static final DecimalFormat DECIMAL_FORMAT = DecimalUtil.createFormat("#.##");
    /**
     * The max values match the limit constants in HorseStatsModule.
     */
    public static HorseStat SPEED = new HorseStat(HorseStatSource::feather$getSpeed, '➟', 20, a -> a.goodSpeed, a -> a.badSpeed);
    public static HorseStat MAX_HEALTH = new HorseStat(HorseStatSource::feather$getMaxHealth, '♥', 40, a -> a.goodHealth, a -> a.badHealth);
    public static HorseStat JUMP_STRENGTH = new HorseStat(HorseStatSource::feather$getJumpStrength, '⇮', 6, a -> a.goodJump, a -> a.badJump);
    public static HorseStat CARRY_STRENGTH = new HorseStat(HorseStatSource::feather$getCarryStrength, '▦', 16, a -> a.goodCarry, a -> a.badCarry);

    /**
     * Display order is health, jump, speed, carry, which differs from the declaration order.
     */
    public static final List<HorseStat> ALL_STATS = Arrays.asList(HorseStat.MAX_HEALTH, HorseStat.JUMP_STRENGTH, HorseStat.SPEED, HorseStat.CARRY_STRENGTH);

    private final StatGetter statGetter;
    private final int maxStat;
    public final QualityGetter goodThreshold, badThreshold;
    private final char symbol;

    public HorseStat(StatGetter statGetter, char symbol, int maxStat, QualityGetter goodThreshold, QualityGetter badThreshold) {
        this.statGetter = statGetter;
        this.maxStat = maxStat;
        this.goodThreshold = goodThreshold;
        this.badThreshold = badThreshold;
        this.symbol = symbol;
    }

    public float getStat(HorseStatSource stats) {
        return this.statGetter.getStat(stats);
    }

    public boolean hasStat(HorseStatSource stats) {
        // A stat of zero counts as absent and is left out of the text.
        return this.getStat(stats) != 0;
    }

    public void appendStat(StringBuilder builder, HorseStatSource stats, HorseStatsModule.HorseStatsConfig settings, boolean spaced) {
        if (!this.hasStat(stats)) return;
        float stat = this.getStat(stats);
        builder.append(this.colorFor(stat, settings, spaced).toString)
                .append(this.symbol)
                .append(" ")
                .append(DECIMAL_FORMAT.format(stat));
        // Appends a slash and maxStat after the value, for example 20 for speed.
        if (settings.showStatMax) {
            builder.append("/").append(DECIMAL_FORMAT.format(this.maxStat));
        }
    }

    public static String describeStats(HorseStatSource stats, HorseStatsModule.HorseStatsConfig settings, boolean spaced) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < HorseStat.ALL_STATS.size(); i++) {
            // The separator is written before appendStat's hasStat check, so a zero stat still
            // leaves its space or newline. In spaced mode the first stat gets a space and each
            // later one a newline.
            if (i > 0 && spaced) text.append("\n");
            else text.append(" ");
            HorseStat.ALL_STATS.get(i).appendStat(text, stats, settings, spaced);
        }
        return text.toString();
    }

    public ChatColor colorFor(double stat, HorseStatsModule.HorseStatsConfig settings, boolean spaced) {
        // Good is tested first, so it wins if the thresholds overlap. Both bounds are inclusive:
        // speed 11 with goodSpeed 11 is good, and 7 with badSpeed 7 is bad.
        if (!settings.colorHorseStats) return spaced ? ChatColor.WHITE : ChatColor.BLACK;
        if (stat >= this.goodThreshold.getStatQuality(settings)) return settings.goodStatColor;
        if (stat <= this.badThreshold.getStatQuality(settings)) return settings.badStatColor;
        return spaced ? settings.altNeutralStatColor : settings.neutralStatColor;
    }

    public interface StatGetter {
        float getStat(HorseStatSource stats);
    }

    public interface QualityGetter {
        double getStatQuality(HorseStatsModule.HorseStatsConfig settings);
    }
}
