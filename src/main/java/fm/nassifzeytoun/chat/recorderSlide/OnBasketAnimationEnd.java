/*
 * Single-method callback signalling that an animation has finished.
 */
package fm.nassifzeytoun.chat.recorderSlide;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
