package unnamed;

import javax.microedition.lcdui.Display;

public final class StartupScreen extends ListScreen2 {

    private LabelItem titleLabel;
    private FixedSizeBox spacer;
    private HistoryItem historyItem;
    private CommandMenu2 layoutManager;

    public StartupScreen() {
        this.layoutManager = new CommandMenu2(new Widget2(this.title));
        this.historyItem = new HistoryItem(null, null);
        this.historyItem.centered = true;
        int width = AppCanvas.canvas.getWidth();
        int historyItemHeight = this.historyItem.getItemHeight(width);
        // The spacer above and below the title centers the text vertically
        if (this.showHeader) {
           this.titleLabel = new LabelItem(null, null, null, this.header + "\n" + this.message, true, null);
           this.titleLabel.alignment = 1;
           this.titleLabel.centered = true;
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getWidth(), ((AppCanvas.canvas.getHeight() >> 1) - (historyItemHeight >> 1) - this.titleLabel.getItemHeight(width)) >> 1);
        } else {
           this.titleLabel = new LabelItem(null, null, null, this.message, true, null);
           this.titleLabel.alignment = 1;
           this.titleLabel.centered = true;
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getWidth(), ((AppCanvas.canvas.getHeight() >> 1) - (historyItemHeight >> 1) - this.titleLabel.getItemHeight(width)) >> 1);
        }
        this.layoutManager.append(this.spacer);
        this.layoutManager.append(this.titleLabel);
        this.layoutManager.append(this.spacer);
        this.layoutManager.append(this.historyItem);
        this.layoutManager.addCommand(this.defaultCommand, false);
    }

    @Override
    public final boolean handleSelect() {
    this.layoutManager.setTitle(this.title);
    if (this.showHeader) {
       this.titleLabel.setText(this.header + "\n" + this.message);
    } else {
       this.titleLabel.setText(this.message);
    }
    this.historyItem.historyView.start();
      return true;
    }
 
    @Override
    public final boolean handleBack() {
    this.historyItem.historyView.stop();
      return true;
    }

    @Override
    public final void showOn(Display display) {
        this.layoutManager.show(display);
    }
}
