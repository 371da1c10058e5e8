/*
 * Shows the codes in Settings.languages as a choice list, with a header item at id 0 and each
 * language at id index + 1. Focusing a language, or the command whose text is string 366, writes
 * the choice into the owning ContentLoadTask and BaseMidlet.currentLocale. It then either posts a
 * message through the task's owner or runs the task on a new thread. refreshSelection rebuilds the
 * commands and the header title and preselects the current locale.
 */
package unnamed;

public final class LanguageSelectScreen
    extends ChoiceList {

  private ContentLoadTask    owner;
  private String[]        languageCodes;
  private LocationPickerItem[]   languageItems;

  public LanguageSelectScreen(int id, BaseItem parent) {
    super(id, ServerConfig.appName, 2);
    this.owner = (ContentLoadTask)parent;
  }

  public final void init() {
    super.init();
    super.layoutViewport();
    this.languageCodes = Settings.languages;
    // The array has one slot more than the number of codes, to make room for the header at index
    // 0.
    this.languageItems = new LocationPickerItem[this.languageCodes.length + 1];

    LocationPickerItem headerItem = new LocationPickerItem(this, 0);
    headerItem.setFlag(16, true);
    headerItem.setFlag(15, true);
    headerItem.setFlag(8, true);
    this.languageItems[0] = headerItem;

    appendItem(headerItem);

    for (int index = 0; index < this.languageCodes.length; index++) {
      LocationPickerItem languageItem = new LocationPickerItem(this, index + 1);
      languageItem.layoutItem(1, 0, 0, 0);

      String label = TextUtil.lookupLocalized(this.languageCodes[index]);

      // Hebrew and Arabic names are reversed for right-to-left display
      if (("\u05e2\u05d1\u05e8\u05d9\u05ea".equals(label) || "\u0627\u0644\u0639\u0631\u0628\u064a\u0629".equals(label)) && ServerConfig.rtlEnabled && BaseMidlet.loaded) {
        char[] charArray = label.toCharArray();

        // Reverses the characters in place by swapping from both ends toward the middle; for
        // example "abcd" becomes "dcba".
        for (int start = 0, end = label.length() - 1; start < end; start++, end--) {
          char charCache = charArray[start];
          charArray[start] = charArray[end];
          charArray[end] = charCache;
        }

        label = new String(charArray);
      }

      languageItem.setText(label);

      this.languageItems[index + 1] = languageItem;

      appendItem(languageItem);
    }
  }

  /**
   * Entering is passed on to the base list only while the owner is both offline and running.
   */
  public final void onEnter() {
    if (this.owner.offline && this.owner.running) {
      super.onEnter();
    }
  }

  public final void refreshSelection() {
    removeAllCommands();

    addStandardCommand(12);
    if (this.owner.offline && this.owner.running) {
      addStandardCommand(6);
    } else {
      addStandardCommand(0);
    }

    String title = StringTable.getString(129);
    ((LocationPickerItem) findItemById(0)).setText(title);

    // Compares localized display names, not codes. The first match is selected and the method
    // returns; if nothing matches, the selection is left unchanged.
    for (int index = 1; index < this.languageItems.length; index++) {
      if (TextUtil.lookupLocalized(BaseMidlet.currentLocale).equals(TextUtil.lookupLocalized(this.languageCodes[index - 1]))) {
        super.selectById(index, false);
        return;
      }
    }
  }

  /**
   * zOrder 0 is the header and is ignored. zOrder n maps to languageCodes[n - 1].
   */
  protected final void onItemFocused(Element element) {
    if (element.zOrder > 0) {
      ContentLoadTask controller = this.owner;
      String newLanguage = this.languageCodes[element.zOrder - 1];
      controller.selectedLanguage = newLanguage;
      
      controller.targetLanguage = ((GameController) controller.owner).describe(true);
      BaseMidlet.currentLocale = newLanguage;

      // If the task is offline, running, and the chosen code equals the target reported by
      // describe(true), only a message entry is added; in every other case the task runs on a new
      // thread.
      if (controller.offline && controller.targetLanguage.equals(newLanguage) && controller.running) {
        controller.owner.addEntry(null, StringTable.getString(113), 2);
      } else {
        Thread thread = new Thread(controller);
        thread.start();
      }
    }
  }

  protected final void onAction(CommandItem command) {
    if (command.text.equals(StringTable.getString(366))) {
      onItemFocused(getFocusItem());
    }
  }

}
