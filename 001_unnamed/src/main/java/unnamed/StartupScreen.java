/*
 * Wait screen showing a centred title (the label alone or label and sub-label) above a progress
 * bar, with an exit command. canGoBack refreshes the header and title and starts the bar;
 * needsData stops the bar; both return true.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class StartupScreen extends CancellableWaitScreen {

    private LabelItem titleLabel;
    private FixedSizeBox spacer;
    private ProgressBarItem progressItem;
    private CommandMenu2 layoutManager;

    public StartupScreen() {
        this.layoutManager = new CommandMenu2(new TitleBar(this.header));
        this.progressItem = new ProgressBarItem(null, null);
        this.progressItem.centered = true;
        int width = AppCanvas.canvas.getScreenWidth();
        int progressItemHeight = this.progressItem.getItemHeight(width);
        // The spacer above and below the title centers the text vertically
        if (this.isAlternate) {
           this.titleLabel = new LabelItem(null, null, null, this.label + "\n" + this.subLabel, true, null);
           this.titleLabel.align = 1;
           this.titleLabel.highlightEnabled = true;
           // With screen height 320, bar height 20 and title height 40, the spacer is (160 - 10 -
           // 40) >> 1 = 55, so 55 + 40 + 55 = 150 puts the bar's middle at the screen's middle.
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getScreenWidth(), ((AppCanvas.canvas.getScreenHeight() >> 1) - (progressItemHeight >> 1) - this.titleLabel.getHeight(width)) >> 1);
        } else {
           this.titleLabel = new LabelItem(null, null, null, this.label, true, null);
           this.titleLabel.align = 1;
           this.titleLabel.highlightEnabled = true;
           this.spacer = new FixedSizeBox(AppCanvas.canvas.getScreenWidth(), ((AppCanvas.canvas.getScreenHeight() >> 1) - (progressItemHeight >> 1) - this.titleLabel.getHeight(width)) >> 1);
        }
        // The same spacer object is appended both above and below the title.
        this.layoutManager.appendItem(this.spacer);
        this.layoutManager.appendItem(this.titleLabel);
        this.layoutManager.appendItem(this.spacer);
        this.layoutManager.appendItem(this.progressItem);
        this.layoutManager.addCommand(this.exitCommand);
    }

    @Override
    public final boolean canGoBack() {
    this.layoutManager.setAlertText(this.header);
    // The title is set again from the label fields, so changes made since construction are shown.
    if (this.isAlternate) {
       this.titleLabel.setText(this.label + "\n" + this.subLabel);
    } else {
       this.titleLabel.setText(this.label);
    }
    this.progressItem.progressBar.start();
      return true;
    }
 
    @Override
    public final boolean needsData() {
    this.progressItem.progressBar.stop();
      return true;
    }

    @Override
    public final void onDisplay(Display display) {
        this.layoutManager.setDisplay(display);
    }
}
