/*
 * Groups two enums, JoinPolicy and AudienceScope, each with two constants.
 */
package net.selvotro.feather;

public final class VoiceProto {

	public enum JoinPolicy {
		PROXIMITY,
		PARTY
	}

	public enum AudienceScope {
		PARTY_ONLY,
		EVERYONE
	}
}
