/*
 * Process-wide singleton that turns each createDialog overload into one call on the installed
 * ItemFactory, choosing the factory method by the argument types. setDialogHandler must run before
 * any createDialog, because every overload dereferences dialogHandler.
 */
package unnamed;

public final class DialogFactory
{

    private static final DialogFactory instance = new DialogFactory();
    private ItemFactory dialogHandler;

    private DialogFactory()
    {
    }

    public static DialogFactory getInstance()
    {
        return instance;
    }

    public final void setDialogHandler(ItemFactory dialoghandler)
    {
        dialogHandler = dialoghandler;
    }

    public final FormBase createDialog(String s, String s1, Picture abstractpicture, ChildItem achilditem[], boolean flag)
    {
        return dialogHandler.createItem(s, s1, null, achilditem, null);
    }

    /**
     * The two-action form passes null as the third action and shares createDualItem with the
     * three-action form.
     */
    public final FormBase createDialog(String s, String s1, Action action, Action action1, boolean flag)
    {
        return dialogHandler.createDualItem(s, s1, action, action1, null);
    }

    public final FormBase createDialog(String s, String s1, Action action, Action action1, Action action2, boolean flag)
    {
        return dialogHandler.createDualItem(s, s1, action, action1, action2);
    }

    /**
     * Without an explicit int, this overload passes 0 to createCommandItem; the next one forwards
     * the caller's value.
     */
    public final FormBase createDialog(String s, String s1, Action action, boolean flag)
    {
        return dialogHandler.createCommandItem(s, s1, action, 0);
    }

    public final FormBase createDialog(String s, String s1, Action action, int i, boolean flag)
    {
        return dialogHandler.createCommandItem(s, s1, action, i);
    }

    /**
     * With one action, the factory receives null as the second one; the six-argument form below
     * forwards both.
     */
    public final FormBase createDialog(String s, String s1, ProgressAccessory connectioncontext, Action action, boolean flag)
    {
        return dialogHandler.createCheckItem(s, s1, connectioncontext, action, null);
    }

    public final FormBase createDialog(String s, String s1, ProgressAccessory connectioncontext, Action action, Action action1, boolean flag)
    {
        return dialogHandler.createCheckItem(s, s1, connectioncontext, action, action1);
    }
}
