/*
 * Holds named char constants for icon glyphs in a class that cannot be instantiated, so they are
 * only read statically and inline as compile-time constants. Every value except PLUS lies in the
 * Unicode Private Use Area, which has no standard meaning. How each one looks depends on the font
 * used to render it.
 */
package net.selvotro.feather;

public final class Icons {

    /**
     * The private constructor keeps the class from being instantiated; it exists only to host the
     * constants.
     */
    private Icons() {}

    /**
     * Each constant is a single UTF-16 unit inside the Basic Multilingual Plane. It can be
     * appended to a String or compared with a char directly, with no surrogate pair involved.
     */
    public static final char ANGLE_DOWN = '\uf107';
    public static final char ANGLE_LEFT = '\uf104';
    public static final char ANGLE_RIGHT = '\uf105';
    public static final char ANGLE_DOUBLE_LEFT = '\uf100';
    public static final char ANGLE_DOUBLE_RIGHT = '\uf101';

    public static final char ARROW_DOWN = '\uf063';
    public static final char ARROW_LEFT = '\uf060';
    /**
     * SIGN_OUT and SIGN_OUT_ALT hold different code points, so they are not interchangeable.
     */
    public static final char SIGN_OUT = '\uf08b';
    public static final char ARROW_UP = '\uf062';
    public static final char EXTERNAL_LINK = '\uf08e';

    public static final char ARROWS_ALT = '\uf047';
    public static final char BAN = '\uf05e';
    public static final char BARS = '\uf0c9';
    public static final char BORDER_ALL = '\uf84c';
    public static final char CALENDAR_ALT = '\uf073';
    public static final char CARET_DOWN = '\uf0d7';
    public static final char CARET_UP = '\uf0d8';

    public static final char CHECK = '\uf00c';
    public static final char CHEVRON_DOWN = '\uf078';
    public static final char CHEVRON_LEFT = '\uf053';
    public static final char CHEVRON_RIGHT = '\uf054';
    public static final char CHEVRON_UP = '\uf077';
    public static final char CHECK_CIRCLE = '\uf058';
    public static final char EXCLAMATION_CIRCLE = '\uf06a';

    public static final char INFO_CIRCLE = '\uf05a';
    public static final char MINUS_CIRCLE = '\uf056';
    public static final char CIRCLE_NOTCH = '\uf1ce';
    public static final char QUESTION_CIRCLE = '\uf059';
    public static final char CLOCK = '\uf017';
    public static final char HISTORY = '\uf1da';

    public static final char COPY = '\uf0c5';
    public static final char COUCH = '\uf4b8';
    public static final char CROWN = '\uf521';
    public static final char DOWNLOAD = '\uf019';
    public static final char EYE = '\uf06e';
    public static final char EYE_DROPPER = '\uf1fb';

    public static final char EYE_SLASH = '\uf070';
    public static final char SMILE = '\uf118';
    public static final char FILE_IMPORT = '\uf56f';
    public static final char COG = '\uf013';
    public static final char GRIP_LINES_VERTICAL = '\uf7a5';
    public static final char HEART = '\uf004';

    public static final char HOME = '\uf015';
    public static final char ID_CARD = '\uf2c2';
    public static final char LAYER_GROUP = '\uf5fd';
    public static final char LIGHTBULB = '\uf0eb';
    public static final char LIST = '\uf03a';
    public static final char LOCK = '\uf023';

    public static final char LOCK_OPEN = '\uf3c1';
    public static final char COMMENT_ALT = '\uf27a';
    public static final char MOON = '\uf186';
    public static final char PENCIL_ALT = '\uf303';
    public static final char PLAY = '\uf04b';
    /**
     * PLUS is the only value outside the Private Use Area. It is an ordinary ASCII character, so
     * it renders in any font that has that character.
     */
    public static final char PLUS = '\u002b';

    public static final char REPLY = '\uf3e5';
    public static final char SIGN_OUT_ALT = '\uf2f5';
    public static final char UNDO_ALT = '\uf2ea';
    public static final char REDO_ALT = '\uf2f9';
    public static final char SERVER = '\uf233';
    public static final char SHARE_ALT = '\uf1e0';

    public static final char TSHIRT = '\uf553';
    public static final char SLIDERS_H = '\uf1de';
    public static final char SORT_DOWN = '\uf0dd';
    public static final char SORT_UP = '\uf0de';
    public static final char SPINNER = '\uf110';

    public static final char STAR = '\uf005';
    public static final char SUN = '\uf185';
    public static final char TH = '\uf00a';
    public static final char TH_LARGE = '\uf009';
    public static final char TH_LIST = '\uf00b';
    /**
     * TABLE_CELLS has the same value as TH, so both names give the identical glyph and compare
     * equal.
     */
    public static final char TABLE_CELLS = '\uf00a';

    public static final char THUMBTACK = '\uf08d';
    public static final char TIMES = '\uf00d';
    public static final char TRASH = '\uf1f8';
    public static final char TROPHY = '\uf091';

    public static final char LONG_ARROW_ALT_UP = '\uf30c';

    public static final char USER = '\uf007';
    public static final char USER_FRIENDS = '\uf500';

    public static final char USER_PLUS = '\uf234';
    public static final char WINDOW_MAXIMIZE = '\uf2d0';
    public static final char WINDOW_MINIMIZE = '\uf2d1';

    /**
     * XMARK equals TIMES, so either name gives the same glyph. A switch over these chars cannot
     * use both as case labels, because duplicate constant labels do not compile.
     */
    public static final char XMARK = '\uf00d';

    public static final char DISCORD = '\uf392';
}
