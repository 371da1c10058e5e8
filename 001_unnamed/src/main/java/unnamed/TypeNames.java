package unnamed;

/*
 * Names of the map label languages as they appear in the keys of map format descriptions
 * ("DX-<name>-..."), indexed by the map language id of Language.getCharsetId(); id 12 is unused.
 */
public final class TypeNames {

    private static final String[] NAMES = {
        "ces_cze", "dan_dnk", "deu_deu", "ell_grc", "eng_gbr", "spa_esp", "fin_fin", "fra_fra",
        "hun_hun", "ita_ita", "nld_nld", "nor_nor", "", "pol_pol", "por_prt", "rus_rus",
        "slv_svn", "swe_swe", "tur_tur", "yue_chn", "yue_hkg", "cmn_chn", "cmn_twn"
    };

    private TypeNames() {
    }

    /* The name of a map language id; unknown ids fall back to English. */
    public static String getName(int id) {
        if (id < 0 || id >= NAMES.length || NAMES[id].length() == 0) {
            return NAMES[4];
        }
        return NAMES[id];
    }
}
