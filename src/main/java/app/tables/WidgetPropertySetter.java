/*
 * Setter contract for a widget's model listener, focus, click and selected state, and its title,
 * hint, text and description.
 */
package app.tables;

public interface WidgetPropertySetter {
    void setModel(EdgeListener followupListener);

    void setFocusable2(boolean selectable);

    void setClickable(boolean enabled);

    void setTitle(String name);

    void setHint(String hint);

    void setSelected(boolean selected);

    void setText(String text);

    void setContentDescription(String description);
}
