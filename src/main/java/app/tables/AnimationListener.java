/*
 * Callback pair signalled when an animation starts and when it ends.
 */
package app.tables;

public interface AnimationListener {

    public void onAnimationStart();

    public void onAnimationEnd();
}
