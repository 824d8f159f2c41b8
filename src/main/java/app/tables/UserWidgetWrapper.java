/*
 * A LuaWidget that passes its properties and calls on to an ItemLayout delegate. The constructor
 * copies chosen keys from the first argument table into the delegate, and layout keys from an
 * optional second table. Most overrides just forward to the delegate. setTable and setParent
 * update both this object and the delegate, but getTable reads only from the delegate. The native
 * View is fetched from the delegate on first use and cached until cleanup resets it.
 */
package app.tables;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class UserWidgetWrapper extends LuaWidget {
	
	private static final String widgetTypeName = "KonyUserWidget";

	public static Object KEY_NAMESPACE =  "namespace";
	public static Object KEY_CLASSNAME =  "classname";
	public static Object KEY_NAME = "name";
	/**
	 * KEY_ADD_WIDGETS, KEY_INIT and KEY_INFO are among the keys loadProperties copies from the
	 * first argument table.
	 */
	public static String KEY_ADD_WIDGETS = "addwidgets";
	public static String KEY_INIT = "init";
	public static String KEY_INFO = "info";
	
	/**
	 * Receives nearly every property write and call made on this wrapper; it is set once, in the
	 * constructor.
	 */
	private ItemLayout delegate = null;
	
	/**
	 * The cached view from delegate.getWidget(); cleanup sets it back to null.
	 */
	public View widget = null;

	/** The handle of the JavaScript object that stands for this widget (see KonyJSVM), 0 while there is none. */
	private long jsObject = 0;

	public void setJSObject(long handle) {
		this.jsObject = handle;
	}
	
	/**
	 * The delegate must be assigned before loadProperties runs, because every copy writes into it;
	 * params must hold a LuaTable at index 0, or the cast or index fails.
	 */
	public UserWidgetWrapper(ItemLayout _delegate, Object[] parameters) {
		this.delegate = _delegate;
		loadProperties(parameters);
	}

	private void loadProperties(Object[] params) {
		LuaTable g0Args = ( LuaTable )params[ 0 ];
		Object g = null;
		// The id is copied unconditionally, even when it is LuaNil.nil, unlike every key after it.
		delegate.setTable(LuaWidget.KEY_ID, g0Args.getTable(LuaWidget.KEY_ID));
		// Each guarded copy skips keys whose value is the LuaNil.nil sentinel, so absent keys
		// leave the delegate's own value untouched.
		if((g = g0Args.getTable(LuaWidget.KEY_IS_VISIBLE)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.KEY_IS_VISIBLE, g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_SKIN)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.KEY_SKIN, g);
		}
		if((g = g0Args.getTable(KEY_INFO)) != LuaNil.nil ){
			delegate.setTable(KEY_INFO, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042F042FЯ042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042F042FЯ042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042FЯЯЯЯ042FЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042FЯЯЯЯ042FЯ, g);
		}		
		if((g = g0Args.getTable(LuaWidget.bЯ042FЯЯЯ042FЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯ042FЯЯЯ042FЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯЯЯЯЯ042FЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯЯЯЯЯ042FЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042F042F042FЯ042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042F042F042FЯ042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯЯЯ042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯЯЯ042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯ042F042F042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯ042F042F042F042FЯЯ, g);
		}	
		if((g = g0Args.getTable(LuaWidget.b042F042F042F042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042F042F042F042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯЯ042F042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯЯ042F042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042FЯ042F042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042FЯ042F042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042FЯЯ042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042FЯЯ042F042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯ042F042FЯ042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯ042F042FЯ042FЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.bЯ042FЯ042F042FЯЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.bЯ042FЯ042F042FЯЯ, g);
		}	
		if((g = g0Args.getTable(LuaWidget.b042F042FЯЯЯ042FЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042F042FЯЯЯ042FЯ, g);
		}
		// The three touch handlers are looked up by literal string keys rather than LuaWidget
		// constants.
		if((g = g0Args.getTable("onTouchStart")) != LuaNil.nil ){
			delegate.setTable("onTouchStart", g);
		}
		if((g = g0Args.getTable("onTouchMove")) != LuaNil.nil ){
			delegate.setTable("onTouchMove", g);
		}
		if((g = g0Args.getTable("onTouchEnd")) != LuaNil.nil ){
			delegate.setTable("onTouchEnd", g);
		}
		if((g = g0Args.getTable(LuaWidget.b042F042F042FЯЯ042FЯ)) != LuaNil.nil ){
			delegate.setTable(LuaWidget.b042F042F042FЯЯ042FЯ, g);
		}
		if((g = g0Args.getTable(KEY_ADD_WIDGETS)) != LuaNil.nil ){
			delegate.setTable(KEY_ADD_WIDGETS, g);
		}
		if((g = g0Args.getTable(KEY_INIT)) != LuaNil.nil ){
			delegate.setTable(KEY_INIT, g);
		}
		
		// The remaining properties come from the second table when one is given
		if(params.length > 1 && params[1] != null){
			// With a one-element params array or a null second element, g0Args stays the first
			// table, so the layout keys below are read from params[0]; with two tables, weight,
			// margin and padding come only from params[1].
			g0Args = ((LuaTable)params[1]);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_WEIGHT)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_WEIGHT, g);
		}
		if((g = g0Args.getTable(LuaWidget.bИ04180418И041804180418)) != LuaNil.nil){
			delegate.setTable(LuaWidget.bИ04180418И041804180418, g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_CLIP_CHILDREN)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_CLIP_CHILDREN, g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_MARGIN)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_MARGIN, g);
		}
		if((g = g0Args.getTable(LuaWidget.bИ041804180418041804180418)) != LuaNil.nil){
			delegate.setTable(LuaWidget.bИ041804180418041804180418, g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_PADDING)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_PADDING, g);
		}
		if((g = g0Args.getTable(LuaWidget.b042FЯЯЯЯЯЯ)) != LuaNil.nil){
			delegate.setTable(LuaWidget.b042FЯЯЯЯЯЯ, g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_MATCH_PARENT_HEIGHT)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_MATCH_PARENT_HEIGHT , g);
		}
		if((g = g0Args.getTable(LuaWidget.KEY_CONTENT_ALIGNMENT)) != LuaNil.nil){
			delegate.setTable(LuaWidget.KEY_CONTENT_ALIGNMENT, g);
		}		
	}
	
	@Override
	public void setTable(Object key, Object val) {
		// Writing to both keeps the base widget's state and the delegate's in step, although
		// getTable below answers only from the delegate.
		super.setTable(key, val);
		delegate.setTable(key, val);
	}

	@Override
	public Object getTable(Object key){
		return delegate.getTable(key);
	}
	
	@Override
	public void setVisibilityAnimated(boolean visibility, Object actionKeys){
		delegate.setVisibilityAnimated(visibility, actionKeys);
	}
	
	@Override
	public void setVisibility(boolean canBeVisible) {
		delegate.setVisibility(canBeVisible);
	}
	@Override
	public void setEnabled(boolean canBeEnabled) {
		delegate.setEnabled(canBeEnabled);
	}
	@Override
	public void setFontColor(Object[] params) {
		delegate.setFontColor(params);
	}
	@Override
	public void setFocus() {
		delegate.setFocus();
	}
	@Override
	public View getWidget() {
		// The view is fetched at most once per build cycle: if viewState already says built while
		// widget is null, no fetch happens and null is returned.
		if(widget != null){
			return widget;
		}
		else{
			if(viewState == VIEW_NOT_BUILT){
				fetchWidget();
				// Marked built even if the delegate returned null, so later calls do not fetch
				// again until cleanup resets viewState.
				viewState = VIEW_BUILT;
			}
			
		}
		return widget;
	}
	private void fetchWidget() {
		widget = delegate.getWidget();
	}
	@Override
	public void setWeight() {
		delegate.setWeight();
	}
	@Override
	public LuaWidget getParent() {
		return delegate.getParent();
	}
	@Override
	public int getWidth() {
		return delegate.getWidth();
	}

	@Override
	public Object getProperty(String propertyName) {
		return delegate.getProperty(propertyName);
	}

	@Override
	public Hashtable getProperties() {
		return delegate.getProperties();
	}
	
	@Override
	public LuaWidget getChildWidget(String id) {
		//Not Really Implemented
		return null;
	}
	
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}
	
	@Override
	public String getType() {
		return delegate.getType();
	}

	@Override
	public String getID() {
		return delegate.getID();
	}

	@Override
	public void setViewWidth(int top) {
		delegate.setViewWidth(top);
	}

	
	@Override
	public void setViewHeight(int bottom) {
		delegate.setViewHeight(bottom);		
	}
	
	@Override
	public void handleOrientationChange(int orientationMode) {
		delegate.handleOrientationChange(orientationMode);
		
	}

	@Override
	public void setParent(LuaWidget parent){
		// Both sides get the parent so that getParent, which asks the delegate, agrees with the
		// base widget.
		super.setParent(parent);
		delegate.setParent(parent);
	}

	public void setCallback(Object opcode, Object callback){
		// Stores the callback on the delegate only, under the given key; unlike setTable, the base
		// widget does not see it.
		delegate.setTable(opcode, callback);
	}
	
	@Override
	public void cleanup() {
		// Base cleanup runs first, then the delegate's if present; resetting widget and viewState
		// makes the next getWidget fetch a fresh view.
		super.cleanup();
		if(delegate != null){
			delegate.cleanup();
		}
		widget = null;
		viewState = VIEW_NOT_BUILT;
	}
	
	@Override
	public String toString() {
		
		// The id shown is read from the delegate, so it reflects whatever loadProperties or
		// setTable stored there.
		return "UserWidget: " + delegate.getTable(LuaWidget.KEY_ID);
	}
	
	@Override
	public void playAnimation(Object isTopParent, Object key, Object value){
		delegate.playAnimation(isTopParent, key, value);
	}

	public void setExtra(Object opcode){
		// Passes the key to delegate.removeGesture.
		delegate.removeGesture(opcode);
	}
	
	public Object invokeMethod(int methodNo, Object namespace, Object argList){
		// Passes the arguments to delegate.addGesture and returns whatever it returns.
		return delegate.addGesture(methodNo, namespace, argList);
	}
	
	@Override
	public LuaWidget detachFromParent(){
		// Only the base widget is detached; the delegate's parent is not changed here.
		return super.detachFromParent();
	}
	
	@Override
	public LuaTable convertPointTo(Object group, Object opcode){
		return delegate.convertPointTo(group, opcode);
	}
	
	@Override
	public LuaTable convertPointFrom(Object showFilters, Object group){
		return delegate.convertPointFrom(showFilters, group);
	}
	
	public FlexLayout.FlexLayoutParams getStateNode(){
		// Casts the delegate's flexParams, so it fails if that field holds another type.
		return (FlexLayout.FlexLayoutParams) delegate.flexParams;
	}

	@Override
	public void updateFlexParams(){
		// The delegate's params are updated before the base widget's.
		delegate.updateFlexParams();
		super.updateFlexParams();
	}
	
	public void reloadView() {
		// Runs the delegate's recursive pre-show step.
		delegate.invokePreShowRecursive();
	}

	public void applyStyle() {
		// Runs the delegate's recursive post-show step.
		delegate.invokePostShowRecursive();

	}
	
	public void updateState() {
		// Runs the delegate's recursive hide step.
		delegate.invokeHideRecursive();
	}

	public void resetState() {
		// Runs the delegate's recursive destroy step.
		delegate.invokeDestroyRecursive();
	}

	public void flushChanges() {
		// Releases the delegate's resources.
		delegate.releaseResources();
	}
	
}
