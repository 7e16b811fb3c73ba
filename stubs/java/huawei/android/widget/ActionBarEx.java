// Stand-in for the phone maker's framework class ActionBarEx; puts start and end icon buttons into the platform's Toolbar.
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toolbar;

public class ActionBarEx {
    /**
     * Ids of the icon buttons in the toolbar, so they can be found with findViewById.
     */
    private static final int START_ICON_ID = android.R.id.icon1;
    private static final int END_ICON_ID = android.R.id.icon2;

    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        setIcon(getIcon(toolbar, START_ICON_ID, Gravity.START), isVisible, icon, listener);
    }

    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        setIcon(getIcon(toolbar, END_ICON_ID, Gravity.END), isVisible, icon, listener);
    }

    public static void setEndContentDescription(Toolbar toolbar, CharSequence description) {
        getIcon(toolbar, END_ICON_ID, Gravity.END).setContentDescription(description);
    }

    private static void setIcon(ImageButton button, boolean isVisible, Drawable icon, View.OnClickListener listener) {
        button.setImageDrawable(icon);
        button.setOnClickListener(listener);
        button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's icon button with this id, added at the given side when it is not there yet.
     */
    private static ImageButton getIcon(Toolbar toolbar, int id, int gravity) {
        ImageButton button = toolbar.findViewById(id);
        if (button == null) {
            button = new ImageButton(toolbar.getContext(), null, android.R.attr.actionButtonStyle);
            button.setId(id);
            toolbar.addView(button, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
        }
        return button;
    }
}
