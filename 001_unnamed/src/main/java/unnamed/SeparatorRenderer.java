package unnamed;

/**
 * The list canvas the screens build their lists on: a CommandMenu2 with a title widget (or none)
 * and the style its rows are drawn in.
 */
public class SeparatorRenderer extends CommandMenu2 {

    public SeparatorRenderer(TitleBar title, WidgetModel style) {
        super(title, style);
    }
}
