package app.tables;

/**
 * Marks the views that scroll their own content: the flex container, the label, the list box, the
 * image gallery, the map and the browsers. It declares nothing: those views share no method, each
 * one scrolls through its own platform class.
 */
public interface ScrollBase {
}
