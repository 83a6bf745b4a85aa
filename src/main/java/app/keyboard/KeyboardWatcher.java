/*
 * Detects the soft keyboard opening and closing by watching the window's visible frame on each
 * global layout pass, and resizes the activity's content view to match. The constructor hooks a
 * layout listener on the first child of android.R.id.content, and that listener calls
 * checkKeyboardHeight. checkKeyboardHeight compares the visible bottom with the display height,
 * tells the listener the result, sets the child's FrameLayout height and requests a new layout.
 * lastHeight is the only state kept between passes, so nothing happens until the visible bottom
 * changes.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardWatcher {

    public View contentView;

    public int lastHeight;

    public Activity activity;

    public KeyboardWatcher.KeyboardListener listener;

    public FrameLayout.LayoutParams contentParams;

    public KeyboardWatcher(Activity context, final boolean fullScreen, KeyboardWatcher.KeyboardListener listener) {
        activity = context;
        this.listener = listener;

        // The activity's content must already be set, because the first child of the content frame
        // is read here and the cast at the end of the constructor relies on that frame's layout
        // params.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                KeyboardWatcher.this.checkKeyboardHeight(fullScreen);
            }
        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity context, boolean fullScreen, KeyboardWatcher.KeyboardListener listener) {
        // No reference is kept here; the watcher stays reachable through the layout listener
        // registered on the view.
        new KeyboardWatcher(context, fullScreen, listener);
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Only the bottom edge is used, so the visible height is measured from the top of the
        // screen down to where the keyboard begins.
        int currentHeight = r.bottom;

        return currentHeight;
    }

    public final void checkKeyboardHeight(boolean fullScreen) {
        int visibleHeight = getVisibleHeight();
        // lastHeight starts at 0, so the first layout pass always runs this block and reports a
        // state to the listener.
        if (visibleHeight != this.lastHeight) {
            int screenHeight = this.activity.getWindowManager().getDefaultDisplay().getHeight();
            int keyboardHeight = screenHeight - visibleHeight;

            // A gap larger than a quarter of the display counts as the keyboard. Example: display
            // 2400, visible bottom 1400, gap 1000 > 600, so the keyboard is reported shown.
            int threshold = screenHeight / 4;
            if (keyboardHeight > threshold) {
                this.listener.onKeyboardChanged(true);

                if (fullScreen) {
                    // screenHeight minus keyboardHeight equals the visible bottom, so in
                    // full-screen mode the content ends exactly at the keyboard's top edge.
                    contentParams.height = screenHeight - keyboardHeight;
                } else {
                    // Outside full-screen mode the height is the display height minus a fixed 200
                    // pixels, whatever the keyboard's size.
                    contentParams.height = screenHeight - 200;
                }
            } else {
                this.listener.onKeyboardChanged(false);
                contentParams.height = screenHeight;
            }

            this.contentView.requestLayout();
            // The new bottom is recorded after the layout request, so the pass that requestLayout
            // triggers sees an unchanged value and does not repeat the work.
            this.lastHeight = visibleHeight;
        }
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown);
    }
}
