package app.tables;

/**
 * Scroll directions of the scroll wrapper (ContainerLayout.setScrollDirection: 1 horizontal, 2
 * vertical, 3 both, 4 none), by the name that PagerWidget gives the one of its pages.
 */
public final class ScrollDirection {

	/** A pager's page: the pager swipes between pages, so a page's content scrolls vertically. */
	public static final int PAGE = 2;

	private ScrollDirection() {
	}
}
