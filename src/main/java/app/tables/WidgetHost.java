/*
 * Declares how a widget's view is resized in dp, detached, shown, titled and activated.
 */
package app.tables;

public interface WidgetHost {
    void resize(int widthDp, int heightDp);
    void detachView(CellStyle style);
    void setVisible(boolean visible);
    void setTitle(String title, int alignmentBadge);
    void setActive(boolean active);
}
