/*
 * Callback contract for a cover-flow host: toggle scrolling, set selection and tooltip text, and
 * register a flat-index listener.
 */
package app.tables;

public interface CoverFlowCallbacks {

    public void setScrollingEnabled(boolean disable);
    public void setSelectionText(String text);
    public void setTooltip(String text);

    public interface OnIndexChangedListener {
       public void onIndexChanged(int flatIndex);
    }
    public void setOnIndexChangedListener(OnIndexChangedListener listener);
}
