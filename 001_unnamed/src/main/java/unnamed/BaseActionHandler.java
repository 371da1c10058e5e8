/*
 * Abstract base for handlers that process a PacketQueue on behalf of an owning Overlay.
 */
package unnamed;

public abstract class BaseActionHandler
{
    public Overlay  owner;
    BaseActionHandler(Overlay owner)
    {
        this.owner = owner;
    }
    public abstract void handle(PacketQueue msg) throws HardwareKeyException;
}
