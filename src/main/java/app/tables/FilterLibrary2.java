/*
 * Exposes an image filter object to a script runtime under a fixed namespace. createInstance
 * builds the filter for an id, and execute dispatches on a method index that follows the order of
 * the METHODS array.
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class FilterLibrary2 extends JSLibrary {
	
	private static final String APPLY_FILTER_METHOD = "applyFilter";
	private static final String OUTPUT_IMAGE_METHOD = "getOutputImage";
	private static final String CLEAR_FILTER_METHOD = "clearFilterData";
	private static final String[] METHODS = {APPLY_FILTER_METHOD, OUTPUT_IMAGE_METHOD, CLEAR_FILTER_METHOD};
	
    @Override
	public String[] getMethods() {
		return METHODS;
	}

    @Override
	public Object[] execute(int i, Object[] paramValues) {
		KonyImage image = null;
		// The filter instance is always the first argument; a null or empty argument array yields
		// null, and a first argument of another type throws ClassCastException.
		ImageFilter filter = (paramValues == null || paramValues.length == 0 ? null : (ImageFilter)paramValues[0]);
		if(filter == null){
			return null;
		}
		switch (i) {
    		// applyFilter passes the map of the second argument, a script table, to the filter.
    		case 0:filter.apply(((LuaTable)paramValues[1]).map);break;
    		case 1:image = filter.getOutputImage();break;
    		case 2:filter.reset();break;
    		default:break;
		}
		return image != null ? new Object[]{image} : null;
	}

	@Override
	public Object createInstance(Object[] args, long Id) {
		return new ImageFilter(Id);
	}

	@Override
	public String getNameSpace() {
		return "kony.filter.Filter";
	}
}
