/*
 * Holds a single InterpolatedAnimation, null until one is set, behind a public field and plain
 * accessors.
 */
package app.tables;

public class AnimationHolder {

	public InterpolatedAnimation animation = null;

	public void setAnimation(InterpolatedAnimation animation) {
		this.animation = animation;
	}

	public InterpolatedAnimation getAnimation() {
		return this.animation;
	}

}
