/*
 * Banner inflated once and inserted at index 0 of the root. show can be called again to change its
 * text, and remove takes it out.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrozo.netschool.R;

/**
 * A warning shown at the top of a screen's root layout. Type 2 (a network failure) carries a retry
 * action that calls back the screen.
 */
public class Warning {

    public interface callback {
        void retry();
    }

    private final LinearLayout root;
    private final View view;

    public Warning(Context context, LinearLayout root, final callback callback) {
        this.root = root;
        // Inflated with attachToRoot false, so nothing is added until show.
        view = LayoutInflater.from(context).inflate(R.layout.warning, root, false);
        view.findViewById(R.id.warning_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.retry();
            }
        });
    }

    public void show(String title, String description, int type) {
        ((TextView) view.findViewById(R.id.warning_title)).setText(title);
        ((TextView) view.findViewById(R.id.warning_description)).setText(description);
        // Any type other than 2 hides the retry action.
        view.findViewById(R.id.warning_retry).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // A second show only updates the text and does not add the view twice.
        if (view.getParent() == null) {
            root.addView(view, 0);
        }
    }

    public void remove() {
        // After remove, a later show adds the view back at the top.
        root.removeView(view);
    }
}
