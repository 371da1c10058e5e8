package unnamed;

public abstract class ChoiceScreen extends BaseCanvas {

  private Action responseHandler;

  protected final void handleCommand(int command) {
    if (AppContext.getState() != null) {
      int target = command;
      if (command == 2) {
        int phase = AppContext.getPhase();

        switch (phase) {
          case 0: target = 39; break;
          case 1: target = 38; break;
          case 2: target = 40; break;
        }

      }

      AppContext.setStep(3);
      AppContext.setTarget(target);
      SoundPlayer.play(target, true);
    } else {
      String title = StringTable.get((short)852);
      String message = StringTable.get((short)67);
      DialogFactory dialogs = DialogFactory.getInstance();
      if (this.responseHandler == null) {
        this.responseHandler = new UiHandler(this);
      }

      handleResult(dialogs.create(title, message, this.responseHandler, false));
    }
  }

  public void reload() {
    this.screenState.reset();
    this.updateLabels();
  }

  protected final void updateLabels() {
    String fallback = StringTable.get((short)61);
    ListItem3 first = this.screenState.getFirstItem();
    if (first != null) {
      this.setLeftLabel(first.getTitle());
    } else {
      this.setLeftLabel(fallback);
    }

    ListItem3 second = this.screenState.getSecondItem();
    if (second != null) {
      this.setRightLabel(second.getTitle());
    } else {
      this.setRightLabel(fallback);
    }
  }

  protected abstract void setLeftLabel(String label);

  protected abstract void setRightLabel(String label);

  public final void onEnter() {
  }

  public void goBackAction() {
    AppContext.setMode(0);
    super.goBackAction();
  }

  protected static boolean hasFormItems() {
    return AppContext.getState() != null;
  }

  protected final void sendRequest() {
    String title = StringTable.get((short)219);
    String message = StringTable.get((short)739);
    DialogFactory dialogs = DialogFactory.getInstance();
    Action responseEvent = createResponseHandler();
    this.handleResult(dialogs.create(title, message, responseEvent, ViewController.DEFAULT_VIEW, ViewController.DEFAULT_VIEW, false));
  }

  protected abstract Action createResponseHandler();

  protected final void handleResult(int result) {
    if (result == 0) {
      this.screenState.select(this.screenState.lock);
    } else {
      AppContext.setMode(1);
      dispatchAction(result);
    }
  }

  protected final void handleError(int errorCode) {
    AppContext.setMode(2);
    dispatchAction(errorCode);
  }

  private static void dispatchAction(int action) {
    switch (action) {
      case 1:
        AppContext.reset();
        return;
      case 2:
        SoundPlayer.play(1, true);
        return;
      case 3:
        SoundPlayer.play(42, true);
        return;
      default:
    }
  }
}
