package unnamed;

/**
 * Holds an event and its target; fire sends it through the screen dispatcher, while fireEvent
 * calls the target directly.
 */
public class MessageSender implements Listener
{
    ResponseListener target;

    Request message;

    private MessageSender( byte b )
    {
    }

    public final void fire()
    {
        // Needs message and target to be set first; 50 is passed on to submit.
        MessageDialogs.screen.getNetwork().submit( message, target, 50 );
    }

    public final void fireEvent( Request event, byte kind, String text )
    {
        target.responseError( event, kind, text );
    }

    public MessageSender()
    {
        this( (byte)0 );
    }
}
