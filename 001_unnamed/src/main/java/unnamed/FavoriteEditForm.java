/*
 * Builds an input form with two framed text fields and OK/Cancel commands. Its title is one of two
 * string-table entries, chosen by isAlternateMode(). The title and status text are stored as the
 * subtitles of the first and second fields, and showMessage appends an emphasised label to the
 * same form. onDisplay picks the title text again on every display, so the shown title follows the
 * current mode rather than the one at construction.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class FavoriteEditForm extends BaseForm {

   private CommandMenu2 form;
   private TextFieldItem hostField;
   private TextFieldItem portField;

   public FavoriteEditForm() {
      String defaultHost = pickDefaultHost();
      this.form = new CommandMenu2(new FormTitle(defaultHost), Styles.inputStyle);
      // Both fields share this header string and differ only in their labels.
      String headerText = StringTable.get((short)703);
      String tileLabel = StringTable.get((short)779);
      this.hostField = new TextFieldItem(headerText, tileLabel, "", 0, Styles.framedStyle);
      this.form.appendItem(this.hostField);
      String portLabel = StringTable.get((short)1);
      this.portField = new TextFieldItem(headerText, portLabel, "", 0, Styles.framedStyle);
      this.form.appendItem(this.portField);
      this.form.addCommand(this.okCommand, false);
      this.form.addCommand(this.cancelCommand, false);
   }

   public final void onDisplay(Display display) {
      String defaultHost = pickDefaultHost();
      this.form.setAlertText(defaultHost);
      this.form.setDisplay(display);
   }

   public final boolean needsData() {
      return true;
   }

   protected final void setTitle(String title) {
      // The title is kept in the first field's subtitle, not in the form's title.
      this.hostField.subtitle = title;
   }

   protected final String getTitle() {
      return this.hostField.subtitle;
   }

   protected final void setStatus(String status) {
      this.portField.subtitle = status;
   }

   protected final String getStatus() {
      return this.portField.subtitle;
   }

   protected final void showMessage(String text, String extra) {
      LabelItem item = new LabelItem(null, null, text, extra, Styles.emphasisStyle);
      this.form.appendItem(item);
   }

   /**
    * Chooses string 524 in alternate mode and 17 otherwise; used both at construction and on each
    * display.
    */
   private static String pickDefaultHost() {
      String defaultHost;
      if (isAlternateMode()) {
         defaultHost = StringTable.get((short)524);
      } else {
         defaultHost = StringTable.get((short)17);
      }

      return defaultHost;
   }
}
