package unnamed;

/**
 * Handler of the connection-problem panes 216 (retry) and 217 (support): both are created under
 * the fixed id 216 and reach the controller through this handler's owner.
 */
public final class FixedIdScreen extends BaseItem
{
    public FixedIdScreen( int id, AppController controller )
    {
        super( id, controller );
    }
}
