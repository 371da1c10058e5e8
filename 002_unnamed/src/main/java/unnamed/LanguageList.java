package unnamed;

/***
 * Список языков - enuk, nl, es, fr
 */
public class LanguageList extends Marker {
    /**
     * The array index is the language index.
     */
    public static final String[] LANGUAGE_CODES = new String[]{"enuk", "nl", "es", "fr"};

}
