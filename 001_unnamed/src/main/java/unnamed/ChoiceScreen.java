/*
 * Screen base class that turns commands and result codes into calls on the shared context and
 * navigator. It keeps two labels in step with the start and end points held in screenState. When
 * the context has no current screen, handleCommand shows a dialog instead of navigating.
 * Subclasses supply the two label setters and the handler used by the dialog in sendRequest.
 */
package unnamed;

public abstract class ChoiceScreen extends BaseCanvas {

  private Action responseHandler;

  protected final void handleCommand(int command) {
    if (context.getCurrentScreen() != null) {
      int target = command;
      // Command 2 is remapped by the current state: 0 gives 39, 1 gives 38 and 2 gives 40. Any
      // other state leaves the target as 2.
      if (command == 2) {
        int phase = context.getState();

        switch (phase) {
          case 0: target = 39; break;
          case 1: target = 38; break;
          case 2: target = 40; break;
        }

      }

      // The state is read for the remap above before it is overwritten with 3 here, so the remap
      // sees the state from before this command.
      context.setState(3);
      context.setCommand(target);
      navigator.handleAction(target, true);
    } else {
      String title = StringTable.get((short)852);
      String message = StringTable.get((short)67);
      DialogFactory dialogs = DialogFactory.getInstance();
      // The handler is built once and reused by every later dialog from this screen.
      if (this.responseHandler == null) {
        this.responseHandler = new UiHandler(this);
      }

      showDialog(dialogs.createDialog(title, message, this.responseHandler, false));
    }
  }

  public void reload() {
    this.screenState.clearRoute();
    this.updateLabels();
  }

  protected void updateLabels() {
    // A null start point and a null end point both show this same fallback text.
    String fallback = StringTable.get((short)61);
    Place first = this.screenState.getStartPoint();
    if (first != null) {
      this.setLeftLabel(first.getTitle());
    } else {
      this.setLeftLabel(fallback);
    }

    Place second = this.screenState.getEndPoint();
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
    context.setSelectionMode(0);
    super.goBackAction();
  }

  protected static boolean hasFormItems() {
    return context.getCurrentScreen() != null;
  }

  protected final void sendRequest() {
    String title = StringTable.get((short)219);
    String message = StringTable.get((short)739);
    DialogFactory dialogs = DialogFactory.getInstance();
    Action responseEvent = createResponseHandler();
    this.showDialog(dialogs.createDialog(title, message, responseEvent, ViewController.DEFAULT_VIEW, ViewController.DEFAULT_VIEW, false));
  }

  protected abstract Action createResponseHandler();

  protected final void handleResult(int result) {
    // Result 0 resets the start point to screenState.unsetPoint. Any other result sets selection
    // mode 1 and goes to dispatchAction, where only 1, 2 and 3 have an effect.
    if (result == 0) {
      this.screenState.setStartPoint(this.screenState.unsetPoint);
    } else {
      context.setSelectionMode(1);
      dispatchAction(result);
    }
  }

  protected final void handleError(int errorCode) {
    context.setSelectionMode(2);
    dispatchAction(errorCode);
  }

  private static void dispatchAction(int action) {
    switch (action) {
      case 1:
        context.resetSelection();
        return;
      case 2:
        navigator.handleAction(1, true);
        return;
      case 3:
        navigator.handleAction(42, true);
        return;
      default:
    }
  }
}
