// Stand-in for the SVProgressHUD widget (com.bigkoo:svprogresshud), which no registry serves.
// A HUD built in code: an overlay added to the activity's content view (not a Dialog, so Back
// still reaches the Activity) with a box holding an icon, a spinner or a 0..100 progress bar,
// and a status text. The info/success/error forms dismiss themselves after 1.5 s.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    /** None lets touches through, Black dims and blocks them, GradientCancel: a tap dismisses. */
    public enum SVProgressHUDMaskType {
        /**
         * The library's enum also has Clear, Gradient, ClearCancel and BlackCancel; this stub has
         * only these three, so code that uses any of the others will not compile against it.
         */
        None, Black, GradientCancel
    }

    private static final long AUTO_DISMISS_MS = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout overlay;
    private final TextView icon;
    private final ProgressBar spinner;
    private final ProgressBar progressBar;
    private final TextView status;
    private SVProgressHUDMaskType maskType = SVProgressHUDMaskType.None;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        this.context = context;
        overlay = new FrameLayout(context);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (maskType == SVProgressHUDMaskType.None) {
                    return false;
                }
                if (maskType == SVProgressHUDMaskType.GradientCancel
                        && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        GradientDrawable boxBg = new GradientDrawable();
        boxBg.setColor(0xE6333333);
        boxBg.setCornerRadius(dp(8));
        box.setBackground(boxBg);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        icon = new TextView(context);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        icon.setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, dp(8), 0, 0);
        box.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(160),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Indeterminate spinner with text; stays until dismiss(). Touches pass through. */
    public void showWithStatus(String text) {
        show(null, spinner, text, SVProgressHUDMaskType.None, false);
    }

    public void showInfoWithStatus(String text, SVProgressHUDMaskType maskType) {
        show("i", null, text, maskType, true);
    }

    public void showSuccessWithStatus(String text) {
        show("\u2713", null, text, SVProgressHUDMaskType.None, true);
    }

    public void showErrorWithStatus(String text, SVProgressHUDMaskType maskType) {
        show("\u2715", null, text, maskType, true);
    }

    /** Shows the bar from getProgressBar() at its current value; stays until dismiss(). */
    public void showWithProgress(String text, SVProgressHUDMaskType maskType) {
        show(null, progressBar, text, maskType, false);
    }

    /** The determinate bar of the progress form: max 100, getProgress() returns the last value set. */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setText(String text) {
        status.setText(text);
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }

    private void show(String iconText, View indicator, String text, SVProgressHUDMaskType mask,
            boolean autoDismiss) {
        handler.removeCallbacks(dismissRunnable);
        maskType = mask == null ? SVProgressHUDMaskType.None : mask;
        icon.setText(iconText);
        icon.setVisibility(iconText == null ? View.GONE : View.VISIBLE);
        spinner.setVisibility(indicator == spinner ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(indicator == progressBar ? View.VISIBLE : View.GONE);
        status.setText(text);
        status.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        switch (maskType) {
            case Black:
                overlay.setBackgroundColor(0x99000000);
                break;
            case GradientCancel:
                overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0x33000000, 0x99000000, 0x33000000}));
                break;
            default:
                overlay.setBackground(null);
                break;
        }
        ViewGroup host = host();
        if (host != null && overlay.getParent() != host) {
            dismiss();
            host.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (host != null) {
            overlay.bringToFront();
        }
        if (autoDismiss) {
            handler.postDelayed(dismissRunnable, AUTO_DISMISS_MS);
        }
    }

    private ViewGroup host() {
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        View decor = activity.getWindow().getDecorView();
        return decor instanceof ViewGroup ? (ViewGroup) decor : null;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
