package unnamed;

public final class CallFrame {
    public ItemGroup procedure;
    public int returnAddress;
    public int mark;

}
