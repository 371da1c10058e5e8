/*
 * Command menu whose model is a MenuController, kept in layer so that setMenu, setSelected,
 * rebuild, handleUp and handleDown can reach the menu-specific type without casts.
 */
package unnamed;

public final class ListController extends CommandMenu2 {

        public MenuController layer;

        public ListController(TitleBar isCheckForUpdatesAvailable) {
                super(isCheckForUpdatesAvailable);
        }

        protected final FormItemList createModel(WidgetModel overlay) {
               // This runs from the superclass constructor, before this class's field
               // initializers. Because layer has no initializer, the assignment made here
               // survives.
               return layer = new MenuController(this, overlay);
        }

        public final void showScreen(WidgetGroup isCheckForUpdatesAvailable) {
            layer.setMenu(isCheckForUpdatesAvailable, false);
        }

        public final void removeItem(Item command) {
                layer.setSelected(command);
        }

        public final void invalidateLayout() {
            layer.rebuild();
        }

        public final void selectIndex(int index) {
            layer.handleUp(index);
        }

        protected final void activateIndex(int val) {
            layer.handleDown(val);
        }
}
