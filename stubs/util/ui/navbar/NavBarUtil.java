// Small replacement for the host program's navigation-bar helper: hides the navigation bar with
// the immersive system-UI flags on the activity's decor view.
package util.ui.navbar;

import android.app.Activity;
import android.view.View;

public class NavBarUtil {
    public static void hideNavbar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
