package unnamed;

/**
 * A UI language: its code (used in the names of the "/strings_" + code text table and the
 * "/" + code + ".syn" voice syntax), its locale and display name, the region key selected by
 * default for it and the language id of the map labels.
 */
public final class Language {
    public static final Language CZECH = fromAll("CS", "ces_cze", "\u010ce\u0161tina", -1, 0, "CS", "cz", "cz");
    public static final Language DANISH = fromAll("DA", "dan_dnk", "Dansk", -1, 1, "DA", "dk", "dk");
    public static final Language GERMAN = fromAll("DE", "deu_deu", "Deutsch", -1, 2, "DE", "de", "de");
    public static final Language GREEK = fromAll("EL", "ell_grc", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", -1, 3, "EL", "gr", "gr");
    public static final Language ENGLISH = fromAll("EN", "eng_gbr", "English", -1, 4, "EN", "uk", "uk");
    public static final Language SPANISH = fromAll("ES", "spa_esp", "Espa\u00f1ol", -1, 5, "ES", "es", "es");
    public static final Language FINNISH = fromAll("FI", "fin_fin", "Suomi", -1, 6, "FI", "fi", "fi");
    public static final Language FRENCH = fromAll("FR", "fra_fra", "Fran\u00e7ais", -1, 7, "FR", "fr", "fr");
    public static final Language HUNGARIAN = fromAll("HU", "hun_hun", "Magyar", -1, 8, "HU", "hu", "hu");
    public static final Language ITALIAN = fromAll("IT", "ita_ita", "Italiano", -1, 9, "IT", "it", "it");
    public static final Language DUTCH = fromAll("NL", "nld_nld", "Nederlands", -1, 10, "NL", "nl", "nl");
    public static final Language NORWEGIAN = fromAll("NO", "nor_nor", "Norsk", -1, 11, "NO", "no", "no");
    public static final Language POLISH = fromAll("PL", "pol_pol", "Polski", -1, 13, "PL", "pl", "pl");
    public static final Language PORTUGUESE = fromAll("PT", "por_prt", "Portugu\u00eas", -1, 14, "PT", "pt", "pt");
    public static final Language RUSSIAN = fromAll("RU", "rus_rus", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", -1, 15, "RU", "ru", "ru");
    public static final Language SLOVENIAN = fromAll("SL", "slv_svn", "Sloven\u0161\u010dina", -1, 16, "SL", "si", "si");
    public static final Language SWEDISH = fromAll("SV", "swe_swe", "Svenska", -1, 17, "SV", "se", "se");
    public static final Language TURKISH = fromAll("TR", "tur_tur", "T\u00fcrk\u00e7e", -1, 18, "TR", "tr", "tr");
    public static final Language CHINESE_YUE_HANS = fromAll("YS", "yue_chn", "\u7ca4\u8bed", -1, 19, "YS", "cn", "cn");
    public static final Language CHINESE_YUE_HANT_HK = fromAll("YT", "yue_hkg", "\u7cb5\u8a9e", -1, 20, "YT", "hk", "hk");
    public static final Language CHINESE_CMN_HANS = fromAll("ZS", "cmn_chn", "\u666e\u901a\u8bdd", -1, 21, "ZS", "cn", "cn");
    public static final Language CHINESE_CMN_HANT = fromAll("ZT", "cmn_twn", "\u570b\u8a9e", -1, 22, "ZT", "tw", "tw");

    private final String code;
    private final String locale;
    private final String name;
    // Region key chosen when no region is stored yet; -1 selects the first region offered
    private final int regionKey;
    // Language id of the map labels
    private final int mapLanguage;
    private final String baseCode;
    private final String country;
    private final String domain;

    private Language(String code, String locale, String name, int regionKey, int mapLanguage,
            String baseCode, String country, String domain) {
        this.code = code;
        this.locale = locale;
        this.name = name;
        this.regionKey = regionKey;
        this.mapLanguage = mapLanguage;
        this.baseCode = baseCode;
        this.country = country;
        this.domain = domain;
    }

    /**
     * The given language under another code.
     */
    public Language(Language base, String code) {
        this(code, base.locale, base.name, base.regionKey, base.mapLanguage, base.baseCode,
                base.country, base.domain);
    }

    public static Language fromAll(String code, String locale, String name, int regionKey,
            int mapLanguage, String baseCode, String country, String domain) {
        return new Language(code, locale, name, regionKey, mapLanguage, baseCode, country, domain);
    }

    public final String getCode() {
        return code;
    }

    public final int getSortKey() {
        return regionKey;
    }

    public final int getCharsetId() {
        return mapLanguage;
    }
}
