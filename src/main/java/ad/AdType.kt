package ad

/**
 * The ad kinds a script's adtype names.
 */
enum class AdType(val value: Int) {
    // GDT (Tencent 优量汇) and Kuaishou
    GDT_SPLASH(11),
    GDT_NATIVE(12),
    GDT_NATIVE2(13),
    GDT_TEMPLATE(14),
    GDT_TEMPLATE2(15),
    GDT_REWARD_VIDEO(16),
    GDT_INTERSTITIAL(17),
    KS_SPLASH(31),
    KS_NATIVE(32),
    KS_NATIVE2(33),
    KS_TEMPLATE(34),
    KS_INTERSTITIAL(35),
    TT_SPLASH(1),
    TT_FEED(2),
    TT_BANNER(3),
    TT_TEMPLATE(4),
    TT_INTERSTITIAL(5),
    TT_INTERSTITIAL_VIDEO(6),
    TT_FULL_SCREEN_VIDEO(7),
    TT_REWARD_VIDEO(8),
    TT_DRAW_FEED(9),
    TUIA_FOX_WALL(21),
    // Baidu, iFlytek, Tuia, the DSP SDKs and the self-run ads
    TUIA_INTERSTITIAL(22),
    TUIA_TEMPLATE(23),
    TUIA_SELF_RENDER(24),
    // the DSP SDK (android.magic.sdk)
    DSP_TEMPLATE(81),
    DSP_ICON(82),
    DSP_INTERSTITIAL(83),
    DSP_REWARD_VIDEO(84),
    BAIDU_SPLASH(41),
    BAIDU_FEED(42),
    BAIDU_INTERSTITIAL(43),
    IFLY_SPLASH(61),
    IFLY_NATIVE(62),
    IFLY_REWARD_VIDEO(63),
    LINK(71),
    LINK_BIG_IMAGE(72),
    ZM_REWARD_VIDEO(73),
}
