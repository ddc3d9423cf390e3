/*
 * Holds the "removeSponsored" settings key as a shared constant.
 */
package net.selvotro.feather;

public class SponsoredSettings {

    public static final String REMOVE_SPONSORED_KEY = "removeSponsored";
}
