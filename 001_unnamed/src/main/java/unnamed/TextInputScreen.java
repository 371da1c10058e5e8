/*
 * Text label that can be edited. Numeric fields are edited in place from digit keys. Other fields
 * hand editing to a native TextBox and go back to the app canvas when a command is chosen.
 * Password fields display asterisks while the real text is kept separately, and applyText keeps
 * the label and the TextBox in step.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInputScreen extends WrappedTextLabel
  implements CommandListener
{
  /**
   * Holds the real text of a password field, because the label text only contains asterisks.
   */
  private String text2;
  private int maxSize;
  private int constraints;
  private char maskChar='|';
  private boolean password;
  private boolean numeric;
  private String title;
  private TextBox textBox;
  private int savedX, savedY;
  /** The screen shown before the text box: the current screen, else the one owning this field. */
  private BaseScreen returnScreen;

  public TextInputScreen(String title, String text, int maxSize, int constraints, WidgetModel style) {
    super(title, text, 3, style);
    this.constraints = constraints;
    this.maxSize = maxSize;
    this.title = (title != null) ? title : "Input";

    // Only a password field runs applyText here, so that its initial text is masked at once.
    if((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
      password = true;
      applyText(text);
    }
    // The constraint type is taken with CONSTRAINT_MASK so that modifier bits such as PASSWORD do
    // not hide NUMERIC.
    if((constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC) {
      numeric = true;
    }
  }

  /**
   * For a password, "abc" is stored in text2 and shown as "***". The TextBox always receives the
   * real text, never the asterisks.
   */
  private void applyText(String text) {
    StringBuffer temp;

    if(password) {
      text2 = text;
      if(text != null) {
        int length = text.length();
        temp = new StringBuffer(length);
        for(int i = 0; i < length; i++)
          temp.append('*');
        text = temp.toString();
      }
    }
    setText(text);
    if(textBox != null) {
      if(password) {
        textBox.setString(text2);
      }
      else {
        textBox.setString(text);
      }
    }
  }

  public final void paintContent(int x, int y, int w, int h, Graphics graphics) {
    if(!this.replacing)
      super.paintContent(x, y, w, h, graphics);
    else
      super.paintContent(x, y, w, h, graphics);
  }

  protected final void layoutContent(int w, int h) {
    super.layoutContent(w, h);

    // The minimum height is raised to at least one font line. savedX and savedY keep the values
    // from before clamping, except that savedY also follows the raise to font height.
    if(font == null) font = Font.getDefaultFont();
    savedX = minWidth;
    savedY = minHeight;
    if(minWidth < 0) minWidth = 0;
    if(minHeight < 0)
      minHeight = 0;
    else if(minHeight < font.getHeight()) minHeight = savedY = font.getHeight();
  }

  public final void applyStyle(WidgetModel style) {
    super.applyStyle(style);
  }

  public synchronized boolean handleKey(int key, int type) {
    // Navigation actions that do not come from the matching digit keys are not handled here
    if((type == 1 && key != 50) ||
       (type == 6 && key != 56) ||
       (type == 2 && key != 52) ||
       (type == 5 && key != 54)) {
      return false;
    }

    // Numeric editing bypasses the TextBox. Key codes 48 to 57 are the digit keys, so key 55
    // appends 7, but only while the length is below maxSize.
    if(numeric) {
      String cur = password ? text2 : text;
      int len = (cur == null) ? 0 : cur.length();
      if(len < maxSize && key >= 48 && key <= 57) {
        applyText(((cur == null) ? "" : cur) + (key - 48));
        return true;
      }
      else if(len > 0 && (key == -8 || type == 2)) {
        applyText(cur.substring(0, len - 1));
        return true;
      }
    }
    else if(key >= 48 && key <= 57 || key == -8 || type == 8) {
      // The TextBox is created once, from the real text, and reused by later edits.
      if(textBox == null) {
        textBox = new TextBox(this.title, password ? text2 : this.getText(), this.maxSize, this.constraints);
        textBox.addCommand(Styles.okCommand);
        textBox.addCommand(Styles.cancelCommand);
        textBox.setCommandListener(this);
      }
      // The screen behind the box is the current screen when one is set, otherwise the owning
      // screen. The owner is looked up only once.
      if(Styles.localizedStrings != null)
        returnScreen = Styles.localizedStrings;
      else if(returnScreen == null)
        returnScreen = getOwner();

      Styles.display.setCurrent(textBox);
      return true;
    }
    return false;
  }

  public void commandAction(Command command, Displayable displayable) {
    // Cancel resets the box to the stored text, so the next edit starts from it. Any other command
    // applies the box's string.
    if(command == Styles.cancelCommand) {
      textBox.setString(password ? text2 : this.text);
    }
    else {
      applyText(textBox.getString());
      if(returnScreen instanceof ComponentListScreen) {
        this.detach();
      }
    }
    // Both paths return the display to the app canvas.
    Styles.display.setCurrent(AppCanvas.canvas);
  }
}
