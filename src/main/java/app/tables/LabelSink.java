/*
 * Receives label text, label text with a drawable, or hint text.
 */
package app.tables;

import android.graphics.drawable.Drawable;

public interface LabelSink {
  void setLabel(String s);
  void setImageWithLabel(String s, Drawable d);
  void setHint(String s);
}
