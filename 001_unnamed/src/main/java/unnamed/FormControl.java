/*
 * Base for form controls that subclasses turn into a Marker through createNode. The constructor
 * stores name as text, type as index, enabled as editable and width as maxLength. Label and hint
 * are set afterwards, and kind stays 9 unless a subclass changes it.
 */
package unnamed;

import java.io.IOException;

public abstract class FormControl {

   public abstract Marker createNode() throws IOException;

   public FormControl(String name, int type, boolean enabled, boolean visible, int width) {
      this.text = name;
      this.index = type;
      this.visible = visible;
      this.editable = enabled;
      this.maxLength = width;
   }

   protected String label;
   protected String hint;
   protected int index;
   public String text;
   public boolean visible;
   public boolean editable;
   public int maxLength;
   protected int kind = 9;
   public final void setLabel(String s) {
      this.label = s;
   }
   public final void setHint(String s) {
      this.hint = s;
   }

   public final int getKind() {
      return kind;
   }
}
