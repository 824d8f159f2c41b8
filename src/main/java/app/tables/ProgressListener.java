/*
 * Callback pair for reporting integer progress and then signalling completion.
 */
package app.tables;

public abstract interface ProgressListener
{
  public abstract void onProgress(int progress);
  
  public abstract void onComplete();
}
