package unnamed;

public abstract class ConnectionContext
{
}
