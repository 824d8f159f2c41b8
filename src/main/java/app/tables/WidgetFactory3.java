/*
 * Creates one of three view controls by type code: 1 gives SegmentView, 2 SegPageView and 3
 * DockListView.
 */
package app.tables;

import android.content.Context;

public class WidgetFactory3
{
  public static final int TYPE_FIRST = 1;
  public static final int TYPE_SECOND = 2;
  public static final int TYPE_THIRD = 3;
  
  public static ViewControl createWidget(Context context, int type)
  {
    ViewControl control = null;
    // Any other code matches no case and returns null.
    switch (type)
    {
      case TYPE_FIRST:
        control = new SegmentView(context);
        break;
      case TYPE_SECOND:
        control = new SegPageView(context);
        break;
      case TYPE_THIRD:
        control = new DockListView(context);
        break;
    }

    return control;
  }
}
