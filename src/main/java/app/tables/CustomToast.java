/*
 * Wraps a Context so a caller can show a one-off toast; showMessage builds and shows a new Toast
 * each call, not this instance.
 */
package app.tables;

import android.content.Context;
import android.widget.Toast;

public class CustomToast
  extends Toast
{
  private Context context;
  
  public CustomToast(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
  }
  
  public void showMessage(String paramString, int paramInt)
  {
    Toast.makeText(this.context, paramString, paramInt).show();
  }
}
