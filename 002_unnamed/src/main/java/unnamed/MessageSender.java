package unnamed;

/**
 * Holds an event and its target; fire sends it through the screen dispatcher, while fireEvent
 * calls the target directly.
 */
public class MessageSender implements Listener
{
    ResponseListener target;

    Event message;

    private MessageSender( byte b )
    {
    }

    public final void fire()
    {
        // Needs message and target to be set first; 50 is passed on to dispatch.
        MessageDialogs.screen.getDispatcher().dispatch( message, target, 50 );
    }

    public final void fireEvent( Event event, byte kind, String text )
    {
        target.handleEvent( event, kind, text );
    }

    public MessageSender()
    {
        this( (byte)0 );
    }
}
