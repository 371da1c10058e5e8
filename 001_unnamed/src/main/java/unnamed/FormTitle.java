/*
 * Title bar that registers with the navigation controller's status setter and swaps its icon: the
 * OK placeholder when the state is 3, the bad placeholder for any other value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class FormTitle extends TitleBar implements IntListener {

        public FormTitle(String isCheckForUpdatesAvailable) {
                this(isCheckForUpdatesAvailable, null);
        }

        public FormTitle(String isCheckForUpdatesAvailable, Image img) {
                super(isCheckForUpdatesAvailable, img);
                NavigationController.getInstance().getStatusSetter().addListener(this);
                // Applies the current state once at construction, so the icon matches it before
                // any notification arrives.
                accept(NavigationController.getInstance().getStatusSetter().state);
        }

        public final void accept(int val) {
                if (val == 3) {
                        setIcon((Image) LaneImageFactory.PLACEHOLDER_OK_ICON.getPixels());
                } else {
                        setIcon((Image) LaneImageFactory.PLACEHOLDER_BAD_ICON.getPixels());
                }
                // A canvas refresh is needed for the new icon to be seen.
                AppCanvas.refresh();
        }
}
