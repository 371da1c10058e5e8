/*
 * Immutable record of a type code with value, label and detail strings, all set once in the
 * constructor.
 */
package unnamed;

public final class SearchArea {

   public final int      type;
   public final String   value;
   public final String   label;
   public final String   detail;

   public SearchArea(int type, String value, String label, String detail) {
      this.type = type;
      this.value = value;
      this.label = label;
      this.detail = detail;

   }
}
