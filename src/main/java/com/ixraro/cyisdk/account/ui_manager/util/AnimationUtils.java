package com.ixraro.cyisdk.account.ui_manager.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows and hides the dialogs' notice bar. The dialogs ask for both at once: STATE_SHOW fades the
 * bar in over the given time, STATE_HIDDEN fades it out once the given time has passed. A new show
 * cancels a hide still waiting, so each notice stays up for its full time.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    private static final long FADE_OUT = 300;
    private static final Map<View, Runnable> pendingHides = new WeakHashMap<View, Runnable>();

    public static void showAndHiddenAnimation(final View view, AnimationState state, long millis) {
        Runnable pending = pendingHides.remove(view);
        if (pending != null) {
            view.removeCallbacks(pending);
        }
        if (state == AnimationState.STATE_SHOW) {
            view.animate().cancel();
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(millis);
            return;
        }
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                pendingHides.remove(view);
                view.animate().alpha(0f).setDuration(FADE_OUT).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        };
        pendingHides.put(view, hide);
        view.postDelayed(hide, millis);
    }
}
