package unnamed;

import javax.microedition.lcdui.Display;

public final class StartupScreen extends CancellableWaitScreen {

    private LabelItem titleLabel;
    private FixedSizeBox spacer;
    private ProgressBarItem historyItem;
    private CommandMenu2 layoutManager;

    public StartupScreen() {
        this.layoutManager = new CommandMenu2(new TitleBar(this.header));
        this.historyItem = new ProgressBarItem(null, null);
        this.historyItem.centered = true;
        int width = AppCanvas.canvas.getScreenWidth();
        int historyItemHeight = this.historyItem.getItemHeight(width);
        // The spacer above and below the title centers the text vertically
        if (this.isAlternate) {
           this.titleLabel = new LabelItem(null, null, null, this.label + "\n" + this.subLabel, true, null);
           this.titleLabel.align = 1;
           this.titleLabel.highlightEnabled = true;
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getScreenWidth(), ((AppCanvas.canvas.getScreenHeight() >> 1) - (historyItemHeight >> 1) - this.titleLabel.getHeight(width)) >> 1);
        } else {
           this.titleLabel = new LabelItem(null, null, null, this.label, true, null);
           this.titleLabel.align = 1;
           this.titleLabel.highlightEnabled = true;
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getScreenWidth(), ((AppCanvas.canvas.getScreenHeight() >> 1) - (historyItemHeight >> 1) - this.titleLabel.getHeight(width)) >> 1);
        }
        this.layoutManager.appendItem(this.spacer);
        this.layoutManager.appendItem(this.titleLabel);
        this.layoutManager.appendItem(this.spacer);
        this.layoutManager.appendItem(this.historyItem);
        this.layoutManager.addCommand(this.exitCommand);
    }

    @Override
    public final boolean canGoBack() {
    this.layoutManager.setAlertText(this.header);
    if (this.isAlternate) {
       this.titleLabel.setText(this.label + "\n" + this.subLabel);
    } else {
       this.titleLabel.setText(this.label);
    }
    this.historyItem.historyView.start();
      return true;
    }
 
    @Override
    public final boolean needsData() {
    this.historyItem.historyView.stop();
      return true;
    }

    @Override
    public final void onDisplay(Display display) {
        this.layoutManager.setDisplay(display);
    }
}
