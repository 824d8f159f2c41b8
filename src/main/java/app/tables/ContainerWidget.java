package app.tables;

/**
 * A widget, other than a form or a box, that holds child widgets (getChildWidgets). A box that
 * joins one registers its children, by id, with it.
 */
public interface ContainerWidget {
}
