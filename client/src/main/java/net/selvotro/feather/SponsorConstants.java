/*
 * Shares the string key "removeSponsored" as a single constant.
 */
package net.selvotro.feather;

public class SponsorConstants {

    public static final String REMOVE_SPONSORED = "removeSponsored";
}
