/*
 * Declares operations for a text target that can be read back, cleared, appended to, printed,
 * written, flushed and closed; implementations define the behavior.
 */
package app.tables;

public interface  TextSink {
  public abstract String readText();
  
  public abstract void clear();
  
  public abstract void append2(String paramString);
  
  public abstract void appendLine(String paramString, boolean paramBoolean);
  
  public abstract void print(String paramString);
  
  public abstract void write(String paramString);
  
  public abstract void flush2();
  
  public abstract void close();
}
