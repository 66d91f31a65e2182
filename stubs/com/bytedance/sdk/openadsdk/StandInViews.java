// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shared helpers of the stand-in: main-thread posting and the plain views its ads show. */
final class StandInViews {
    /** The SDK's no-ad answer, given for an empty or missing code id. */
    static final int NO_AD_CODE = 40006;
    static final String NO_AD_MESSAGE = "no ad";

    private StandInViews() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static boolean noAd(AdSlot slot) {
        return slot == null || slot.codeId() == null || slot.codeId().isEmpty();
    }

    static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The slot's accepted size in px: the express size (dp) when given, else the image size (px);
     * a side of 0 means none was given.
     */
    static int[] sizePx(Context context, AdSlot slot) {
        float d = density(context);
        int w = slot.expressWidth() > 0 ? Math.round(slot.expressWidth() * d) : slot.imageWidth();
        int h = slot.expressHeight() > 0 ? Math.round(slot.expressHeight() * d) : slot.imageHeight();
        return new int[] {Math.max(0, w), Math.max(0, h)};
    }

    /**
     * A FrameLayout on a solid background with a centred label naming the slot and the word 广告.
     * width/height are layout sizes (px, or MATCH_PARENT / WRAP_CONTENT).
     */
    static FrameLayout adFrame(Context context, String label, int background, int textColor,
            int width, int height) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(background);
        frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        if (width > 0) {
            frame.setMinimumWidth(width);
        }
        if (height > 0) {
            frame.setMinimumHeight(height);
        }
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density(context));
        text.setPadding(pad, pad, pad, pad);
        frame.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        return frame;
    }

    /** Layout size for one side: the px value when given, else WRAP_CONTENT. */
    static int sideOrWrap(int px) {
        return px > 0 ? px : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Adds a small tappable text control to a corner of the frame. */
    static TextView control(FrameLayout frame, String text, int gravity) {
        Context context = frame.getContext();
        TextView control = new TextView(context);
        control.setText(text);
        control.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x99000000);
        int pad = Math.round(4 * density(context));
        control.setPadding(2 * pad, pad, 2 * pad, pad);
        control.setClickable(true);
        frame.addView(control, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return control;
    }

    static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** The activity's content view (android.R.id.content), or null. */
    static ViewGroup content(Activity activity) {
        if (activity == null) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        return content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    /** Runs the action each time the view is attached to a window. */
    static void onAttach(View view, final Runnable action) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
