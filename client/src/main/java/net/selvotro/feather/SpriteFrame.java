/*
 * Maps two-letter region codes to the top-left offsets of their icons in one sprite sheet,
 * together with whether each icon gets a border. The constants fill the sheet in the order listed,
 * left to right and top to bottom, sixteen to a row at 64-pixel steps. A constant's position
 * therefore fixes its offsets: the n-th constant, counting from zero, sits at x = (n % 16) * 64
 * and y = (n / 16) * 64.
 */
package net.selvotro.feather;

/**
 * Sprite sheet offsets of the icon for each region code.
 */
public enum SpriteFrame {
    /**
     * Entry 0 is the first cell of the sheet, at the origin.
     */
    AD(0, 0),
    AE(64, 0),
    AF(128, 0),
    AG(192, 0),
    AI(256, 0),
    AL(320, 0),
    AM(384, 0),
    AN(448, 0),
    AO(512, 0),
    AQ(576, 0),
    AR(640, 0),
    AS(704, 0),
    AT(768, 0),
    AU(832, 0),
    AW(896, 0),
    /**
     * Entry 15 has x = 15 * 64 = 960, the last column, so the next entry wraps to a new row.
     */
    AX(960, 0),
    /**
     * Entry 16 = 1 * 16 + 0, so x = 0 and y = 64.
     */
    AZ(0, 64),
    BA(64, 64),
    BB(128, 64),
    BD(192, 64),
    BE(256, 64),
    BF(320, 64),
    BG(384, 64),
    BH(448, 64),
    BI(512, 64),
    BJ(576, 64),
    BL(640, 64),
    BM(704, 64),
    BN(768, 64),
    BO(832, 64),
    BR(896, 64),
    BS(960, 64),
    /**
     * Entry 32 begins the third row, since 32 / 16 = 2 gives y = 128.
     */
    BT(0, 128),
    BW(64, 128),
    BY(128, 128),
    BZ(192, 128),
    CA(256, 128),
    CC(320, 128),
    CD(384, 128),
    CF(448, 128),
    CG(512, 128),
    CH(576, 128),
    CI(640, 128),
    CK(704, 128),
    CL(768, 128),
    CM(832, 128),
    CN(896, 128),
    CO(960, 128),
    CR(0, 192),
    CU(64, 192),
    CV(128, 192),
    CW(192, 192),
    CX(256, 192),
    CY(320, 192),
    CZ(384, 192),
    DE(448, 192),
    DJ(512, 192),
    DK(576, 192),
    DM(640, 192),
    DO(704, 192),
    DZ(768, 192),
    EC(832, 192),
    EE(896, 192),
    EG(960, 192),
    EH(0, 256),
    ER(64, 256),
    ES(128, 256),
    ET(192, 256),
    EU(256, 256),
    FI(320, 256),
    FJ(384, 256),
    FK(448, 256),
    FM(512, 256),
    FO(576, 256),
    FR(640, 256),
    GA(704, 256),
    GB(768, 256),
    GD(832, 256),
    GE(896, 256),
    GG(960, 256),
    GH(0, 320),
    GI(64, 320),
    GL(128, 320),
    GM(192, 320),
    GN(256, 320),
    GQ(320, 320),
    GR(384, 320),
    GS(448, 320),
    GT(512, 320),
    GU(576, 320),
    GW(640, 320),
    GY(704, 320),
    HK(768, 320),
    HN(832, 320),
    HR(896, 320),
    HT(960, 320),
    HU(0, 384),
    IC(64, 384),
    ID(128, 384),
    IE(192, 384),
    IL(256, 384),
    IM(320, 384),
    IN(384, 384),
    IQ(448, 384),
    IR(512, 384),
    IS(576, 384),
    IT(640, 384),
    JE(704, 384),
    JM(768, 384),
    JO(832, 384),
    JP(896, 384),
    KE(960, 384),
    KG(0, 448),
    KH(64, 448),
    KI(128, 448),
    KM(192, 448),
    KN(256, 448),
    KP(320, 448),
    KR(384, 448),
    KW(448, 448),
    KY(512, 448),
    KZ(576, 448),
    LA(640, 448),
    LB(704, 448),
    LC(768, 448),
    LI(832, 448),
    LK(896, 448),
    LR(960, 448),
    LS(0, 512),
    LT(64, 512),
    LU(128, 512),
    LV(192, 512),
    LY(256, 512),
    MA(320, 512),
    MC(384, 512),
    MD(448, 512),
    ME(512, 512),
    MF(576, 512),
    MG(640, 512),
    MH(704, 512),
    MK(768, 512),
    ML(832, 512),
    MM(896, 512),
    MN(960, 512),
    MO(0, 576),
    MP(64, 576),
    MQ(128, 576),
    MR(192, 576),
    MS(256, 576),
    MT(320, 576),
    MU(384, 576),
    MV(448, 576),
    MW(512, 576),
    MX(576, 576),
    MY(640, 576),
    MZ(704, 576),
    NA(768, 576),
    NC(832, 576),
    NE(896, 576),
    NF(960, 576),
    NG(0, 640),
    NI(64, 640),
    NL(128, 640),
    NO(192, 640),
    /**
     * NP is one of two entries built with borderEnabled false, the other being VA. Every other
     * entry uses the two-argument constructor and gets a border.
     */
    NP(256, 640, false),
    NR(320, 640),
    NU(384, 640),
    NZ(448, 640),
    OM(512, 640),
    PA(576, 640),
    PE(640, 640),
    PF(704, 640),
    PG(768, 640),
    PH(832, 640),
    PK(896, 640),
    PL(960, 640),
    PN(0, 704),
    PR(64, 704),
    PS(128, 704),
    PT(192, 704),
    PW(256, 704),
    PY(320, 704),
    QA(384, 704),
    RO(448, 704),
    RS(512, 704),
    RU(576, 704),
    RW(640, 704),
    SA(704, 704),
    SB(768, 704),
    SC(832, 704),
    SD(896, 704),
    SE(960, 704),
    /**
     * Entry 192 = 12 * 16, so SG opens the row at y = 768.
     */
    SG(0, 768),
    SH(64, 768),
    SI(128, 768),
    SK(192, 768),
    SL(256, 768),
    SM(320, 768),
    SN(384, 768),
    SO(448, 768),
    SR(512, 768),
    SS(576, 768),
    ST(640, 768),
    SV(704, 768),
    SY(768, 768),
    SZ(832, 768),
    TC(896, 768),
    TD(960, 768),
    TF(0, 832),
    TG(64, 832),
    TH(128, 832),
    TJ(192, 832),
    TK(256, 832),
    TL(320, 832),
    TM(384, 832),
    TN(448, 832),
    TO(512, 832),
    TR(576, 832),
    TT(640, 832),
    TV(704, 832),
    TW(768, 832),
    TZ(832, 832),
    UA(896, 832),
    UG(960, 832),
    US(0, 896),
    UY(64, 896),
    UZ(128, 896),
    /**
     * Entry 227 = 14 * 16 + 3, which gives x = 192 and y = 896, with its border turned off.
     */
    VA(192, 896, false),
    VC(256, 896),
    VE(320, 896),
    VG(384, 896),
    VI(448, 896),
    VN(512, 896),
    VU(576, 896),
    WF(640, 896),
    WS(704, 896),
    YE(768, 896),
    YT(832, 896),
    ZA(896, 896),
    ZM(960, 896),
    /**
     * Entry 240 begins row 15 and is the only entry in that row, at (0, 960).
     */
    ZW(0, 960);

    /**
     * Current x coordinate of this icon.
     */
    private final int offsetX;

    /**
     * Current y coordinate of this icon.
     */
    private final int offsetY;

    /**
     * A flag for if this icon should have a border
     */
    private final boolean borderEnabled;

    /**
     * Offsets are stored as given, with no check that they lie on the 64-pixel grid or inside the
     * sheet.
     */
    SpriteFrame(int offsetX, int offsetY, boolean borderEnabled) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.borderEnabled = borderEnabled;
    }

    /**
     * Used by all constants except two; it sets borderEnabled to true.
     */
    SpriteFrame(int offsetX, int offsetY) {
        this(offsetX, offsetY, true);
    }

    /**
     * Check if this sprite frame uses border.
     *
     * @return the border flag
     */
    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    /**
     * Obtain the current x coordinate of this icon.
     *
     * @return the current x coordinate of this icon
     */
    public int getOffsetX() {
        return this.offsetX;
    }

    /**
     * Obtain the current y coordinate of this icon.
     *
     * @return the current y coordinate of this icon
     */
    public int getOffsetY() {
        // Together with getOffsetX this gives the icon's top-left corner; the icon's size is not
        // stored here.
        return this.offsetY;
    }
}
