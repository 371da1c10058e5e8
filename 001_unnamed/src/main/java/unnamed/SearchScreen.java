/*
 * Shows a paged list of region entries with a search icon, scrolled near the entry matching the
 * selected language's text. The right command takes the entry at the form's computeColumns index
 * and passes it to handleEvent, and the left command goes back through the navigator. Until
 * canGoBack has loaded the list, allCategory is null and the right command does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class SearchScreen extends DualCommandScreen {

    private TextEntryForm form = new TextEntryForm(new TitleBar(resources.get((short)16)), rightCommand, Styles.pressedButtonStyle);

    private NamedKey[] allCategory;

    public SearchScreen() {


        form.addCommand(leftCommand, false);
        form.addCommand(rightCommand, false);

        form.paged = true;
    }

    public final void onDisplay(Display display) {
        form.setDisplay(display);
    }

    public final void commandAction(Command command, Displayable displayable) {


        if (command == rightCommand) {

            if (allCategory != null) {

                NamedKey category = allCategory[form.computeColumns()];

                handleEvent(category);
            }

        } else if (command == leftCommand) {
            //--- cancel

            navigator.handleAction(screenMode, false);
        }
    }

    public final boolean needsData() {
        return true;
    }

    public final boolean canGoBack() {

        //--- load categories
        allCategory = context.getRegionKeys();

        NamedKey[] result = allCategory;

        //--- icon
        IconLoader.setIcon(form, "/search.png");


        //--- load list

        if (result == null) {

            // With no region keys, a single message label stands in for the list.
            form.addItem(new WrappedTextLabel(null, resources.get((short)253), null));

        } else {

            for(int i = 0; i < result.length; i++) {

                NamedKey key = result[i];

                WrappedTextLabel item = new WrappedTextLabel(null, key.text, Styles.smallStyle);
                item.tag = 3;
                form.addItem(item);
            }
        }


        //--- select language

        NamedKey language = context.getSelectedLanguage();

        form.textBox.setText(language.text);

        if (form.textBox == form.textBox) {

            NamedMenu textBox = form.textBox;

            String text = textBox.getText().toLowerCase();

            //--- find the first entry that does not sort before the text
            int n = form.size() - 1;
            // Only indices 0 to n-1 are compared, so when nothing matches, i ends at n, the last
            // item, and an empty form gives n = -1 and no paging. Example: with items alpha, beta,
            // gamma and text "b", beta at index 1 is the first match, so pages 0 then 1 are shown.
            int i;

            for (i = 0; i < n; i++) {

                WrappedTextLabel label = (WrappedTextLabel) form.getItem(i);

                if (label.getText().toLowerCase().compareTo(text) >= 0) break;
            }

            if (i >= n)
                i = n;

            if (i >= 0) {

                if (i > 0) form.gotoPage(i - 1);

                form.gotoPage(i);
            }
        }

        // Clears the language text placed in the text box for the comparison above.
        form.textBox.setText("");


        return true;
    }
}
