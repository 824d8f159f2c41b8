/*
 * A RelativeLayout that reports its width and height as the long values ConfigReader holds under
 * the NativeContainerWidth and NativeContainerHeight keys.
 */
package app.tables;

import android.content.Context;
import android.widget.RelativeLayout;

public class NativeContainer extends RelativeLayout implements Measurable2
{
   public NativeContainer(Context context)
   {
    super(context);
   }

   public long getWidthValue()
   {
    return ConfigReader.getLong("NativeContainerWidth");
   }

   public long getHeightValue()
   {
    return ConfigReader.getLong("NativeContainerHeight");
   }
}
