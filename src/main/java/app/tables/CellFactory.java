/*
 * Creates a new list cell view for an integer type code. An unknown code gets a DefaultCell, and
 * TYPE_MODERN picks its class by the running platform's SDK version.
 */
package app.tables;

import android.content.Context;

import com.solvavo.android.KonyMain;

public class CellFactory {
	public static int TYPE_LEGACY = 1;
	public static int TYPE_SIMPLE = 2;
	public static int TYPE_DEFAULT = 3;
	public static int TYPE_MODERN = 4;
	
	public static ListControl createCell(Context c, int cellType) {
		ListControl cell = null;
		if (cellType == TYPE_SIMPLE) {
			cell = new SimpleCell(c);
		} else if (cellType == TYPE_LEGACY) {
			cell = new LegacyCell(c);
		} else if (cellType == TYPE_MODERN) {
			// GalleryView is used only on ECLAIR_MR1 or later; older platforms get a LegacyCell
			// switched to modern transform mode.
			if (KonyMain.sdkVersion >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				cell = new GalleryView(c);				
			} else {
				cell = new LegacyCell(c);
				((LegacyCell)cell).setTransformMode(CellFactory.TYPE_MODERN);
			}
		} else {
			cell = new DefaultCell(c);
		}
		return cell;
	}
}
