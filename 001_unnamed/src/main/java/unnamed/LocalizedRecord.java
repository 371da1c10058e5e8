/*
 * Search hit that also carries an index starting at -1, plus a language and a translation table;
 * its acceptData and setLanguage always return true.
 */
package unnamed;

public class LocalizedRecord
        extends SearchHit {

    public int index;
    public String language;
    public String[][] translations;

    public LocalizedRecord(final String s, final String s2, final String s3, final int n, final int n2) {
        super(s, s2, s3, n, n2);
        this.index = -1;
    }

    public final synchronized boolean acceptData(final byte[] array) {
        return true;
    }

    public final synchronized boolean setLanguage(final String s, final String language, final String[][] translations) {
        this.language = language;
        this.translations = translations;
        return true;
    }

}
