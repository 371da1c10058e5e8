/*
 * Top-level application controller. It plugs this app's item, progress bar, popup and scroll bar
 * factories into the shared framework, maps numeric screen ids to new screen instances, and builds
 * the help and exit dialogs from configuration strings. Action 29 is handled here by showing a
 * dialog and every other action goes to the superclass; each action is followed by a garbage
 * collection request.
 */
package unnamed;

import wmmg.MIDletBoot;

public final class MainController extends AppController {

    public MainController(MIDletBoot midlet) {
        super(midlet, new ItemFactory(), new ProgressBarFactory());
        // Registers this controller as the shared canvas's popup handler, so AppCanvas.canvas must
        // already exist when the controller is built.
        AppCanvas.canvas.popups = this;
        ScrollBarProvider.getInstance().setCreator(new ScrollBarFactory());
    }

    public final WordWrapper newTextItem(String s, int w, int h) {
        return new MultiLineTooltip(s, w, h);
    }

    /**
     * Only a Drawable or null changes the screen; any other WordWrapper is ignored.
     */
    public final void setCurrentItem(WordWrapper t) {
        if (t instanceof Drawable) {
            AppCanvas.setScreen((Drawable) t);
        } else if (t == null) {
            AppCanvas.setScreen((Drawable) null);
        }
    }

    /**
     * Several ids share one screen class (1 and 30; 2 and 38 to 43). Ids 7, 15 to 17, 21 to 23, 26
     * and 29, and any id outside the listed cases, throw IllegalArgumentException. Each call
     * builds a new instance.
     */
    protected final BaseScreen4 createScreen(int id) {
        switch (id) {
            case 0:
                return new HomeScreen();
            case 1:
            case 30:
                return new FavoriteListScreen();
            case 2:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                return new MapScreen();
            case 3:
                return new RoutePlannerScreen();
            case 4:
                return new AppSettingsScreen();
            case 5:
                return new OptionsScreen();
            case 6:
                return new FavoriteEditForm();
            case 8:
                return new NoteEditorForm();
            case 9:
                return new IconListScreen();
            case 10:
                return new SearchScreen();
            case 11:
                return new MenuScreen();
            case 12:
                return new SearchHitListScreen();
            case 13:
                return new StartupScreen();
            case 14:
                return new PoiInfoScreen();
            case 18:
                return new MyPositionScreen();
            case 19:
                return new BluetoothDeviceListScreen();
            case 20:
                return new JourneyInfoScreen();
            case 24:
                return new SendWizard();
            case 25:
                return new InboxScreen();
            case 27:
                return new CanvasSelectHitList();
            case 28:
                return new RouteProgressScreen();
            case 31:
                return new SearchAreaListScreen();
            case 32:
                return new TextEntryScreen();
            case 33:
                return new MessageScreen2();
            case 34:
                return new MainScreen();
            case 35:
                return new PositionSourceScreen();
            case 36:
                return new SearchRegionScreen();
            case 37:
                return new RecentSearchesScreen();
            default:
                throw new IllegalArgumentException();
        }
    }

    public final void handleAction(int op, boolean longWait) {
        if (op == 29) {
            // Labels are refreshed from the current action before title and helpText are read into
            // the dialog.
            updateLabels(getCurrentAction());
            show(DialogFactory.getInstance().createDialog(title, helpText, ViewController.DEFAULT_VIEW, false));
        } else {
            super.handleAction(op, longWait);
        }
        // Runs after both branches, so every handled action ends with a collection request.
        System.gc();
    }

    /** Flips the shared mark state and applies it to the host's model with the host's view. */
    public static void toggleMark(ViewHost cmd) {
        CommandMenu2 owner = cmd.getModel();
        WidgetModel selected = cmd.getView();
        // Without both a model and a view nothing changes, not even the shared mark state.
        if (owner != null && selected != null) {
            BaseScreen.markState = !BaseScreen.markState;
            owner.setActive(BaseScreen.markState, selected);
            cmd.update2();
            owner.repaintScreen();
        }
    }

    public final void onBack() {
        // If a form is on the stack, it receives DEFAULT_VIEW and the canvas refreshes; if none
        // is, the current action's screen is shown again.
        FormBase f = super.peek(false);
        if (f != null) {
            f.deliver(ViewController.DEFAULT_VIEW);
            AppCanvas.refresh();
        } else {
            showScreen(getCurrentAction());
        }
    }

    /**
     * Builds a page with a title, an emphasised intro label and a check item. The first button
     * hands the check item to ApplyAction, and the second dismisses and exits. It always returns
     * false.
     */
    public final boolean showHelpDialog() {
        String s1 = config.get((short) 867);
        String s2 = config.get((short) 868);
        String s3 = config.get((short) 869);
        String s4 = config.get((short) 128);
        String s5 = config.get((short) 714);
        String s6 = config.get((short) 706);
        String s7 = config.get((short) 713);

        DialogPage page = new DialogPage(new DialogTitle(s1), null, null);
        FormItemList mgr = page.screenManager;
        LabelItem intro = new LabelItem(null, null, null, s2, true, Styles.emphasisStyle);
        intro.focusable = true;
        CheckItem cb = new CheckItem(null, s6, s7, s3, false, Styles.smallHeadingStyle);
        mgr.addItem(intro, true);
        mgr.addItem(cb, true);
        page.setChildren(new ChildItem[]{
                new ChildItem(s4, 4, 1, new ApplyAction(this, cb)),
                new ChildItem(s5, 7, 2, new DismissAndExitAction(this))
        });

        show(page);
        AppCanvas.refresh();
        return false;
    }

    /**
     * Builds a page with no title whose single focusable body joins two config strings with a
     * newline, with buttons for ReturnAction and ExitAction. It always returns false.
     */
    public final boolean showExitDialog() {
        String s1 = config.get((short) 865);
        String s2 = config.get((short) 866);
        String s3 = config.get((short) 128);
        String s4 = config.get((short) 714);

        DialogPage page = new DialogPage(null, null, null);
        FormItemList mgr = page.screenManager;
        LabelItem body = new LabelItem(null, null, null,
                s1 + "\n" + s2, true, Styles.emphasisStyle);
        body.focusable = true;
        mgr.addItem(body, true);
        page.setChildren(new ChildItem[]{
                new ChildItem(s3, 4, 1, new ReturnAction(this)),
                new ChildItem(s4, 7, 1, new ExitAction(this))
        });

        show(page);
        AppCanvas.refresh();
        return false;
    }
}
