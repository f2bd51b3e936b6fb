/*
 * Builds a toast with a custom layout that shows a caption, an optional sub-caption, and a
 * background colour and position chosen by the type constant. The two shorter constructors pass
 * null for the missing parts to the full one. The full constructor inflates the layout and fills
 * its text views. It then applies colour and gravity, and finally sets the duration and the view.
 */
package sk.aldadex.gox;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class ToastGox extends Toast {
    /**
     * Values for the constructor's type argument; any other value leaves the background colour and
     * the toast's gravity at their defaults.
     */
    public static final int NEGATIVE = -1;
    public static final int NEUTRAL = 0;
    public static final int POSITIVE = 1;

    public ToastGox(Activity activity, int duration, int type, String captionPart1) {
        this(activity, duration, type, captionPart1, null, null);
    }

    public ToastGox(Activity activity, int duration, int type, String captionPart1, String captionPart2) {
        this(activity, duration, type, captionPart1, captionPart2, null);
    }

    public ToastGox(Activity activity, int duration, int type, String captionPart1, String captionPart2, String subCaption) {
        // The toast is built on the application context, while the activity supplies the inflater,
        // the colours and the resources.
        super(activity.getApplicationContext());

        // inflate custom toast layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, activity.findViewById(R.id.toast_layout_root));

        // set caption
        TextView textView = layout.findViewById(R.id.textViewCaption);
        // With a second part, both parts are joined by one space, e.g. "Saved" and "3 items" give
        // "Saved 3 items".
        textView.setText(captionPart2 != null ? captionPart1 + " " + captionPart2 : captionPart1);

        // set subCaption
        TextView textViewSub = layout.findViewById(R.id.textViewSubCaption);
        if (subCaption == null) {
            // GONE rather than INVISIBLE, so the missing sub-caption takes up no space.
            textViewSub.setVisibility(View.GONE);
        } else {
            textViewSub.setVisibility(View.VISIBLE);
            textViewSub.setText(subCaption);
        }

        // set background and gravity
        switch (type) {
            case NEGATIVE:
                layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_background_negative));
                // Negative and positive toasts appear at the top and neutral ones at the bottom;
                // all span the full width and sit one app-icon size from that edge.
                setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                        activity.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size));
                break;
            case NEUTRAL:
                layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_background_neutral));
                setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0,
                        activity.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size));
                break;
            case POSITIVE:
                layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_background_positive));
                setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                        activity.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size));
                break;
        }

        setDuration(duration);
        setView(layout);
    }
}
