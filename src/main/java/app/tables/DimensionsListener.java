/*
 * Callback that receives a view's new width, height and full-size flag.
 */
package app.tables;

public interface DimensionsListener {
  public void onDimensionsChanged(int viewWidth, int viewHeight, boolean fullSizeAvailable);
}
