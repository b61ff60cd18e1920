/*
 * Grows a view to one and a half times its size and shrinks it back. Each change runs over 150 ms
 * with an ease-in-out curve. Each animator is built with only an end value, so it starts from the
 * view's current scale.
 */
package fm.nassifzeytoun.chat.recorderSlide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleAnim {
    private View view;

    public ScaleAnim(View view) {
        this.view = view;
    }

    /**
     * Animates scaleX and scaleY together to 1.5.
     */
    void start() {
        AnimatorSet scaleDown = new AnimatorSet();
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.5f);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.5f);
        scaleDown.setDuration(150);
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.playTogether(scaleDownY, scaleDownX);
        scaleDown.start();
    }

    /**
     * Returns both axes to 1, the view's normal size.
     */
    void stop() {
        AnimatorSet scaleDown = new AnimatorSet();
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        scaleDown.setDuration(150);
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.playTogether(scaleDownY, scaleDownX);
        scaleDown.start();
    }
}
