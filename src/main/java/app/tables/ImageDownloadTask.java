/*
 * Looks up an image for a URL off the UI thread and reports each stage to an optional LabelSink: a
 * hint before the lookup, the drawable with its label afterward, or only the label if cancelled.
 * Every stage does nothing while no callback is set, so setCallback should come before execute.
 */
package app.tables;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solvavo.android.KonyMain;

public class ImageDownloadTask extends AsyncTask<String,Void,Drawable>{
	
	private static final String TAG ="ImageDownloadAsyncTask";
	private LabelSink callback;
	private String url;
	
	public ImageDownloadTask(String url){
		this.url = url;
	}
	public void setCallback(LabelSink callback){
		this.callback =callback;
	}

	@Override
	public void onCancelled(){
		if(callback != null){
			callback.setLabel(url);
		}
	}
	
	@Override
	public void onPostExecute(Drawable result) {
		if(callback != null){
			callback.setImageWithLabel(url, result);
		}
	}
	@Override
	public void onPreExecute(){
		if(callback != null){
			callback.setHint(url);
		}
	}
	@Override
	public Drawable doInBackground(String... params) {
		KonyMain mainActObj = KonyMain.getActContext();
        if(mainActObj!= null) {
            mainActObj.beginImageLoad();
        }
		
        
		// The params passed to execute are ignored; the constructor's URL is the cache key, and a
		// cache miss returns null.
		Object bmp = CellStyle.getCachedImage(url);
		BitmapHolderDrawable bmp_drawable = null;
		if(bmp != null && bmp instanceof BitmapDrawable){
			bmp_drawable =(BitmapHolderDrawable) bmp; 
		}
		
		if(mainActObj!= null) {
			mainActObj.endImageLoad();	
		}
		
		return bmp_drawable;
	}

}
