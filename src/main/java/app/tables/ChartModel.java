/*
 * Plain public holder pairing a CellItem engine with a Vector of ItemRef series.
 */
package app.tables;

import java.util.Vector;

public class ChartModel {

	public CellItem engine;
	
	public Vector<ItemRef> series; 
	
	public ChartModel(){}
	
	public ChartModel(CellItem engine){
		this.engine = engine;
	}
}
