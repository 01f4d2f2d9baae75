/*
 * Creates a Snackbar whose background and message text take the app's snack bar colors. The caller
 * still has to call show.
 */
package se.pridatro.market.v2.gui.util;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.pridatro.market.core.R;

public class SnackBarMaker {

    public static Snackbar make(View view, @StringRes int resId, int duration){
        Snackbar snackBar = Snackbar.make(view, resId, duration);

        ViewGroup group = (ViewGroup) snackBar.getView();
        int snackBarBackgroundColor = view.getResources().getColor(R.color.colorSnackBarBackground);
        group.setBackgroundColor(snackBarBackgroundColor);

        int textColor = view.getResources().getColor(R.color.colorSnackBarTextColor);
        TextView textView = group.findViewById(android.support.design.R.id.snackbar_text);
        // If the support library's text view id is not found, the message keeps its default color.
        if(textView != null){
            textView.setTextColor(textColor);
        }

        return snackBar;
    }
}
