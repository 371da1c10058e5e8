package unnamed;

public abstract class ProgressAccessory
{
}
