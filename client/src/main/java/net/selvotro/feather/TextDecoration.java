package net.selvotro.feather;

public enum TextDecoration {

	/// No decoration applied
	NONE,

	/// Underline the rendered text
	UNDERLINE

}
