/*
 * Plain mutable holder for a row's label, tag, view, style and flag.
 */
package app.tables;

import android.view.View;

public class RowState
{
    public String label = null;
    public String tag = null;
    public View itemView;
    public CellStyle target;
    public boolean enabled;
}
