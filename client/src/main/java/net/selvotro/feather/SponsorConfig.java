/*
 * Holds the constant key string for the remove-sponsored option.
 */
package net.selvotro.feather;

public class SponsorConfig {
    public static final String removeSponsoredKey = "removeSponsored";
}
