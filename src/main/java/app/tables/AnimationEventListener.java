/*
 * Callback contract notified when an animation starts and when it ends.
 */
package app.tables;

public interface AnimationEventListener
{
    void onEnd();

    void onStart();
}
