package app.tables;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/*
 * ScrollView that ignores exceptions thrown while handling touch events.
 */
public class TouchSafeScrollView extends ScrollView 
{
	 public TouchSafeScrollView(Context context) 
	 {
		 super(context);
	 }
	
     @Override
     public boolean onTouchEvent(final MotionEvent motionEvent) 
     {
         try 
         {
        	 // Any exception from touch handling is swallowed and the event is reported as
        	 // consumed.
        	 return super.onTouchEvent(motionEvent);
         } 
         catch (Exception e) 
         {
        	 return true;
         }
     }

     /*
      * Skips super.requestChildFocus() when the focused view is null
      * and KonyMain's reported level is 25 or higher.
      */
     @Override
     public void requestChildFocus(final View child, final View focused)
     {
         // Focus requests with a null focused view are dropped when the level is 25 or higher.
         if(KonyMain.sdkVersion >= 25 && focused == null)
         {
         }
         else 
         {
        	 super.requestChildFocus(child, focused);
         }
     }
}
