/*
 * Captures the generic type of a rankings map so that it can be deserialized.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.util.Map;

class RankingsTypeToken extends TypeToken<Map<String, PlayerProfile.Ranking>> {}
