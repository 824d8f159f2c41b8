/*
 * Builds one app screen as a RelativeLayout holding a title bar, top and bottom slots, a content
 * holder, a progress overlay and an optional side drawer. The constructor makes the fixed views,
 * but setHeaderMode must run before content is added, because it creates the content holder and
 * attaches it along with the progress bar; setHasBackground(false) attaches the slots. Added views
 * go to a slot or to the content holder according to their AdaptiveLinearLayout flags.
 * refreshLayout applies padding, backgrounds, menu and drawer toggle, then has the activity show
 * the form. Touches reach the children first, then every registered gesture detector.
 */
package app.tables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.Vector;

/**
 * Also serves as its own context-menu listener and menu-item click listener; see
 * onCreateContextMenu and onMenuItemClick.
 */
public class FormLayout extends RelativeLayout implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener
{
	//=================================================================================================================
	// CONSTANTS
	//=================================================================================================================
	
	public static final int ANIM_NONE			= 0;
	public static final int ANIM_OPT_1			= 1;
	public static final int ANIM_OPT_2			= 2;
	public static final int ANIM_OPT_3			= 3;
	public static final int ANIM_OPT_4			= 4;
	public static final int ANIM_OPT_5			= 5;
	public static final int ANIM_OPT_6			= 6;
	public static final int ANIM_OPT_7			= 7;
	public static final int ANIM_OPT_8			= 8;
	public static final int ANIM_OPT_9			= 9;
	public static final int ANIM_OPT_10			= 10;
	
	/**
	 * The identifier to assign to the layout holding the text representing the title of the form. 
	 */
	public static final int titleLayoutId = KonyMain.getViewId("TITLE_LAYOUT");
	
	/**
	 * The identifier of the container which holds the actual content of the form and is 
	 * responsible for scrolling that content.
	 */
	public static final int scrollLayoutId = KonyMain.getViewId("SCROLL_LAYOUT");
	
	/**
	 * These are also the view ids of topSlot and bottomSlot, so the RelativeLayout rules added in
	 * setContentMarginStart and setContentMarginEndFlag can place the content below and above
	 * them.
	 */
	public static final int TOP_SLOT_INDEX = 3;
	public static final int BOTTOM_SLOT_INDEX = 4;
	
	public static final int ANIM_IN_CHILD_BOTTOM	= 1;
	public static final int ANIM_IN_LEFT		= 2;
	public static final int ANIM_IN_RIGHT		= 3;
	public static final int ANIM_OUT_LEFT		= 4;
	public static final int ANIM_OUT_RIGHT		= 5;
	public static final int ANIM_GROW_CENTER	= 6;
	public static final int ANIM_GROW_TOP_RIGHT	= 7;
	public static final int ANIM_GROW_BOTTOM_LEFT	= 8;
	public static final int ANIM_FANCY				= 9;
	public static final int ANIM_SLIDE_DOWN			= 10;
	/**
	 * Durations in milliseconds for startAnimation: the slide animations use the long one and
	 * animations loaded from resources use the short one.
	 */
	public final static int ANIM_SHORT_DURATION = 400;
	public final static int ANIM_LONG_DURATION = 800;
	
	public static int POSITION_0 = 0, POSITION_1 = 1, POSITION_2 = 2, POSITION_3 = 3;
	
	public final static int CONTAINER_MODE_1 = 1;
	public final static int containerMode = 0;
	
	public final static int TITLE_GRAVITY_CENTER	= Gravity.CENTER_VERTICAL;
	public final static int GRAVITY_32 = 32;
	public final static int GRAVITY_256 = 256;
	
	public static final int HEADER_MODE_0 = 0;
	public static final int HEADER_MODE_1 = 1;	
	public static final int HEADER_MODE_2 = 2;
	public static final int HEADER_MODE_3 = 3;
	
	//=================================================================================================================
	// FIELDS
	//=================================================================================================================
	
	/**
	 * Padding of the container
	 */
	private Rect contentPadding = new Rect(0,0,0,0); 
	
	/**
	 * The default padding of the content holder.
	 */
	private Rect basePadding = new Rect(0,0,0,0);
	
	public int displayMode = 1;
	
	/**
	 * A raw Vector whose elements onMenuItemClick casts to MenuItem2, so only that type may be
	 * stored here.
	 */
	private Vector menuItems = new Vector();
	
	private Context context = null;
	
	private ValueCallback2 menuItemListener = null;
	
	/**
	 * The style used for the background of the form.
	 */
	private CellStyle headerStyle;
	
	/**
	 * Static, so a default set through either setter is shared by every FormLayout instance.
	 */
	public static CellStyle defaultTitleStyle;
	public static CellStyle	defaultFooterStyle;

	/**
	 * Background built from headerStyle; refreshLayout or applyHeaderStyle draws it on
	 * backgroundView, not on the title layout.
	 */
	private Drawable titleBackground;
	
	private FrameLayout.LayoutParams contentParams;
	
	private String titleText;
	
	/**
	 * Holder of the form content: a ScrollLayout or a FlexLayout depending on the header mode.
	 */
	private ViewContainer contentHolder; 
	
	private LinearLayout titleLayout;
	private TextView titleView;
	private View backgroundView;
	
	public ProgressBar progressBar;
	
	public LinearLayout topSlot; 
	
	/**
	 * Footer area, aligned to the bottom of the form.
	 */
	public LinearLayout bottomSlot;
	
	/**
	 * Count the views placed through addTopSlotView and addBottomSlotView; addViewToLayoutAt
	 * offsets or caps its insertion index with them.
	 */
	private int topSlotCount = 0;
	private int bottomSlotCount = 0;
	
	/**
	 * The style chosen by the user for the title.
	 */
	private CellStyle titleStyle;
	
	/**
	 * Set by setHeaderBackground; once it is true, setTitle and setTitleStyle no longer put
	 * titleBackgroundDrawable on the title layout.
	 */
	private boolean titleStyleApplied;
	
	private Drawable titleBackgroundDrawable;
	
	private PaintDrawable progressBackground = null;
	
	/**
	 * Shape of this form
	 */
	public int formType = 0;
	
	public boolean scrollEnabled;
	
	private int drawerLockMode;
	
	private ScrollableListener scrollCallback;
	private RefreshListener refreshListener;
	private BackPressListener pageListener;
	
	/**
	 * Only isScrollEnabled and setScrollEnabledFlag in this class read or write it.
	 */
	private boolean titleVisible = true;
	
	private ContentListener contentListener;
	private PageShowListener showListener;
	private PageEmptyListener emptyListener;
	
	/**
	 * Created in setHeaderMode and shared by the scroll container, the unwrapped view group in
	 * setFormType and the widget from replaceContent, so rules added by the margin setters apply
	 * to whichever of these is attached.
	 */
	private RelativeLayout.LayoutParams contentParamsLayout = null;
	
	public int contentMargin = 0;
	
	private String drawerTagText = null;
	
	private int contentGravity = Gravity.CENTER_VERTICAL;
	
	private boolean hasBackground;
	
	private String contentDescriptionText = null;
	
	private int progressColor = 0;
	private boolean hasBackgroundColor = false;
	
	/**
	 * Mode to layout the content in the scrollable pages.
	 */
	private int headerMode = HEADER_MODE_0;
	
	public boolean contentMarginStart = false; 
	public boolean contentMarginEnd = false; 
	
	private DrawerLayout.LayoutParams drawerLayoutParams;
	
	/**
	 * Static, so setDrawerType on any form changes it for every FormLayout; -1 matches no case in
	 * refreshLayout's switch and counts as "not 2" in initDrawerLayout.
	 */
	private static byte drawerType  = -1;
	
	private String drawerScrimColor;
	
	private String drawerTitle;
	
	private String drawerAlign;
	
	private LuaWidget drawerWidget;
	
	private int drawerWidth;
	
	/**
	 * setDrawerWidget sets it to true, and refreshLayout builds the drawer toggle only while it is
	 * true.
	 */
	private boolean drawerWidthPercent = false;
	
	private DrawerCallback drawerCallback;
	
	private DrawerLayout drawerLayout = null;
	
	private CustomScrollView.ScrollPositionListener contentHeightListener;
	
	private GestureDetector gestureDetector = null;
	
	/**
	 * The outer key is the caller's gesture id; each inner array holds that id's detectors under
	 * keys 0, 1, 2 and so on, assigned by addGestureDetector.
	 */
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
	private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();
	
	private FlexLayout.ScrollChangeListener scrollChangeListener;
	
	private PropertyCallback pageEventListener;
	
	private TouchListener sidebarListener;
	
	/**
	 * Creates the form layout.
	 */
	public FormLayout(Context context)
	{
		// The context is stored before buildViews because every view built there is created with
		// it.
		super(context);
		this.context = context;
		buildViews();
	}

	
	/**
	 * Builds the form's Title and backgrounds
	 */
	private void buildViews()
	{
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		// Create the title text area and its container. It contains the text, height is as big as needed.
		titleLayout = new LinearLayout(context);
		
		// Grey is only the starting colour; setTitleStyle, setTitle or setHeaderBackground may
		// replace it.
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.setGravity(TITLE_GRAVITY_CENTER | Gravity.CENTER_HORIZONTAL);
		LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setId(titleLayoutId);
	
		titleView = new TextView(context);
		// Stays hidden until setTitle receives non-null text while the action bar is not in use.
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = CellStyle.dpToPx(5);
		layoutParams.bottomMargin = CellStyle.dpToPx(5);
		// Weight 1 lets the text take the whole row inside the title layout, which keeps
		// LinearLayout's default horizontal orientation.
		layoutParams.weight = 1.0f;
		titleView.setLayoutParams(layoutParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
	
		titleLayout.addView(titleView);
	
		progressBar = new ProgressBar(context);
		// WRAP_CONTENT in both directions. The bar is attached by setHeaderMode after the content
		// holder, so it draws on top of the content.
		LayoutParams progressParams = new LayoutParams(-2, -2);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, scrollLayoutId);
	    // A half-transparent grey rounded backdrop drawn behind the spinning indicator.
	    progressBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
	    progressBackground.setCornerRadius(6);
	    progressBar.setBackgroundDrawable(progressBackground);
	    progressBar.setIndeterminate(true);
	    progressBar.setMinimumWidth(CellStyle.dpToPx(8));
	    progressBar.setMinimumHeight(CellStyle.dpToPx(8));
	    progressBar.setVisibility(View.GONE);
	    progressBar.setLayoutParams(progressParams);
	
	    bottomSlot = new LinearLayout(context);
	    bottomSlot.setOrientation(LinearLayout.VERTICAL);
	    // Its id BOTTOM_SLOT_INDEX lets the content be laid out ABOVE it; it stays hidden until a
	    // view is added.
	    bottomSlot.setId(FormLayout.BOTTOM_SLOT_INDEX);
	    LayoutParams footerLayoutParams  = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    bottomSlot.setLayoutParams(footerLayoutParams);
		bottomSlot.setVisibility(View.GONE);
		
		topSlot = new LinearLayout(context);
		topSlot.setId(FormLayout.TOP_SLOT_INDEX);
		topSlot.setOrientation(LinearLayout.VERTICAL);
		LayoutParams topSlotlayoutParams  = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sits below the title layout; its id TOP_SLOT_INDEX lets the content be laid out BELOW
		// it.
		topSlotlayoutParams.addRule(RelativeLayout.BELOW, FormLayout.titleLayoutId);
		topSlot.setLayoutParams(topSlotlayoutParams);
	
		// Added first so it draws behind everything else. It fills the form from the top, and
		// refreshLayout puts the header background on it, inset below the title when the title is
		// visible.
		backgroundView = new View(context);
		RelativeLayout.LayoutParams paramsl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(backgroundView, paramsl);
		addView(titleLayout);
	
		// When the action bar is in use, the form's own title bar is hidden and the title text and
		// background go to the action bar instead.
		if( ActionBarController.isEnabled()){
			setTitleLayoutVisible( false );
			ActionBarController.setHomeAsUpEnabled(false);
			ActionBarController.setBackground(null);
		}
	}

	
	public void setFormId( String formName )
	{
		drawerTagText = formName;
	}
	
	public String getFormId()
	{
		return drawerTagText;
	}
	
	/**
	 * Shows the spinner and keeps the screen on while inProgress is true. The MULTIPLY tint is
	 * applied only after setProgressColor has been called; otherwise any earlier tint is cleared.
	 */
	public void setLoading(boolean inProgress) 
	{
		progressBar.setKeepScreenOn(inProgress);
		progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
		if(inProgress)
			if(hasBackgroundColor){
				progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
			}
			else{
				progressBar.getIndeterminateDrawable().clearColorFilter();
			}	
	}
	
	/**
	 * Only records the tint for the next setLoading(true); it does not recolour a spinner that is
	 * already showing.
	 */
	public void setProgressColor(int color)
	{
		progressColor = color;
		hasBackgroundColor = true;
	}

	/**
	 * Writes a static field, so the style applies to every form.
	 */
	public void setDefaultTitleStyle(CellStyle theStyle)
	{
		defaultTitleStyle = theStyle;
	}
	
	public void setDefaultFooterStyle(CellStyle theStyle)
	{
		defaultFooterStyle = theStyle;
	}
	
	public CellStyle getDefaultTitleStyle()
	{
		return defaultTitleStyle;

	}
	
	public CellStyle getDefaultFooterStyle()
	{
		return defaultFooterStyle;
	} 
	
	/**
	 * Checks whether the view is already showing/added somewhere, if it is then it removes it from the parent. 
	 */
	private void setPadding(View view) {
		// Changes no padding: it detaches the view from its current parent, because
		// ViewGroup.addView throws IllegalStateException for a child that already has one.
		ViewGroup viewParent = (ViewGroup) view.getParent();
		if (viewParent != null) {
			// The child being added already has a parent so remove it.
			Log.d("KonyForm", "The child being added already has a parent so removing it");
			viewParent.removeView(view);
		}
	}

	/**
	 * Adds the view straight to the content holder, with none of the slot routing in
	 * addViewToLayout; contentHolder must already exist, which means setHeaderMode has run.
	 */
	public void addContentView(View callingView)
	{
		contentHolder.addView3(callingView);
	}
	
	/**
	 * isInteractive is checked before isPressable. Interactive views go to the top slot, pressable
	 * ones to the bottom slot, and anything else goes to the content holder. A slot becomes
	 * visible when it receives a view.
	 */
	public void addViewToLayout(View child) {
			setPadding(child);
	
			if(child instanceof AdaptiveLinearLayout || child instanceof ContainerLayout ){
				AdaptiveLinearLayout c = null;
				if(child instanceof AdaptiveLinearLayout){
					c = (AdaptiveLinearLayout)child;
				}else{
					ContainerLayout cl = (ContainerLayout)child;
					// getChildAt(0) is null for an empty ContainerLayout and fails instanceof, so
					// such a layout ends up in the content holder.
					if( cl.getChildAt(0) instanceof AdaptiveLinearLayout) {
						c = (AdaptiveLinearLayout)cl.getChildAt(0);
					}
				}
	
				if(c != null){
					if(c.isInteractive()) {
						topSlot.addView(child);
						topSlot.setVisibility(View.VISIBLE);
					}
					else if(c.isPressable()) {
						bottomSlot.addView(child);
						bottomSlot.setVisibility(View.VISIBLE);
					}
					else {
						contentHolder.addView3(child);
					}
				}else{
					contentHolder.addView3(child);
				}
			}else{
				contentHolder.addView3(child);
			}
		}
	
	/**
	 * Uses the same routing as addViewToLayout, but position is clamped so it never passes the end
	 * of the target group.
	 */
	public void addViewToLayoutAt(View view, int position) 
	{
		setPadding(view);
		
		if(view instanceof AdaptiveLinearLayout || view instanceof ContainerLayout ){
			AdaptiveLinearLayout aLLview = null;
			if(view instanceof AdaptiveLinearLayout){
				aLLview = (AdaptiveLinearLayout)view;
			}else{
				ContainerLayout cl = (ContainerLayout)view;
				// A ContainerLayout whose first child is not an AdaptiveLinearLayout goes to
				// the content holder, as in addViewToLayout.
				if( cl.getChildAt(0) instanceof AdaptiveLinearLayout) {
					aLLview = (AdaptiveLinearLayout)cl.getChildAt(0);
				}
			}
	
			if(aLLview != null && aLLview.isInteractive()) {
				// Routed views are placed after the topSlotCount counted views. Example: with
				// topSlotCount 2, position 1 becomes index 3; with only 2 children it is clamped
				// to 2.
				position+=topSlotCount;
				int childCount = topSlot.getChildCount();
				if(position>childCount){
					position = childCount;
				}
	
				topSlot.addView(view, position);
				topSlot.setVisibility(View.VISIBLE);
			} else if(aLLview != null && aLLview.isPressable()) {
				// The index is capped at the child count minus bottomSlotCount. Example: 5
				// children and bottomSlotCount 2 give a maximum of 3, so position 4 becomes 3.
				int maxPosition = bottomSlot.getChildCount() - bottomSlotCount;
				if(position>maxPosition){
					position = maxPosition;
				}
				bottomSlot.addView(view, position);
				bottomSlot.setVisibility(View.VISIBLE);
			} else {
				// Clamped to the current child count of the holder's view group.
				int childCount = contentHolder.getViewGroup().getChildCount();
				if(position>childCount){
					position = childCount;
				}
	
				contentHolder.addViewAt(view, position);
			}
		}else{
			int childCount = contentHolder.getViewGroup().getChildCount();
			if(position>childCount){
				position = childCount;
			}
			contentHolder.addViewAt(view, position);
		}
	}

	/**
	 * Unlike addViewToLayout, this always puts the view in the top slot and marks it: an
	 * AdaptiveLinearLayout becomes interactive and a FlexLayout gets top inline mode. Each call
	 * raises topSlotCount, which offsets positions in addViewToLayoutAt.
	 */
	public void addTopSlotView(View view) {
		ViewGroup oldParent = (ViewGroup) view.getParent();
		
		if (oldParent != null) {
			oldParent.removeView(view);
		}
		topSlot.addView(view);
	
		topSlot.setVisibility(View.VISIBLE);
	
		topSlotCount++;
		if(view instanceof AdaptiveLinearLayout) {
			((AdaptiveLinearLayout)view).setInteractive(true);
		} else if(view instanceof FlexLayout) {
			((FlexLayout)view).setTopInlineMode( true );
		}
		
	}

	/**
	 * Always puts the view in the bottom slot and marks it pressable or in bottom inline mode.
	 * Each call raises bottomSlotCount, which caps positions in addViewToLayoutAt.
	 */
	public void addBottomSlotView(View view) {
		ViewGroup oldParent = (ViewGroup) view.getParent();
		
		if (oldParent != null) {
			oldParent.removeView(view);
		}
		bottomSlot.addView(view);
	
		bottomSlot.setVisibility(View.VISIBLE);
	
		bottomSlotCount++;
		if(view instanceof AdaptiveLinearLayout) {
			((AdaptiveLinearLayout)view).setPressable(true);
		} else if(view instanceof FlexLayout) {
			((FlexLayout)view).setBottomInlineMode( true );
		}
	
	}

	/**
	 * Passes position to the holder unchanged, with no clamping and no slot routing.
	 */
	public void addContentViewAt( View view, int position )
	{
		contentHolder.addViewAt(view, position);
	}
	
	public void addContentViewAtWithParams(View view, int position,
			ViewGroup.LayoutParams layoutparams) {
		contentHolder.addViewAtWithParams(view, position, layoutparams);
	}
	
	public void addContentViewWithParams(View view, ViewGroup.LayoutParams layoutparams) {
		 contentHolder.addViewWithParams(view, layoutparams);
	}

	/**
	 * The text is stored even in action-bar mode, because refreshLayout later sends titleText to
	 * the action bar. Without the action bar, null hides the title view and any other value shows
	 * it; the style's drawable is applied only if setTitleStyle was called and setHeaderBackground
	 * was not.
	 */
	public void setTitle( String text )
	{
	    titleText = text;
    	if(!ActionBarController.isEnabled())
		{    	
        	if( text != null ){
        		titleView.setText(text);
    			titleView.setVisibility(View.VISIBLE);
    			
    			if( titleStyle != null ) {
    			    
    			    if( !titleStyleApplied && titleBackgroundDrawable != null )
    				    titleLayout.setBackgroundDrawable(titleBackgroundDrawable);		    
    			}
    
    			// The title is announced for accessibility only when setContentDescriptionValue
    			// has not stored a note; that method announces its own text.
    			if(contentDescriptionText == null){
    			    com.solvavo.api.ui.LuaWidget.announceForAccessibility(text, null);
    			}
    		}else {
    			titleView.setVisibility( View.GONE );
    		}
		}
    	else if( titleBackgroundDrawable != null ){
    		// In action-bar mode only the background changes here; the text reaches the action bar
    		// in refreshLayout.
    		ActionBarController.setBackground( titleBackgroundDrawable );
    	}
	}

	public String getTitle(){
		return titleText;
	}
	
	/**
	 * Appends to the existing items instead of replacing them; a null or empty vector is the only
	 * way to clear the list. Passing the same vector twice produces duplicate entries.
	 */
	public void setMenuItems( Vector itemsVector )
	{
		if( itemsVector == null || itemsVector.size() == 0 )
			menuItems.removeAllElements();
		else
			menuItems.addAll(itemsVector);
	}

	public Vector getMenuItems(){
		return menuItems;
	}
	
	public void addMenuItem( MenuItem2 menuitem )
	{
		menuItems.add(menuitem);
	}
	
	/**
	 * Only rebuilds titleBackground, which is drawn when refreshLayout or applyHeaderStyle runs.
	 * The style's border width also feeds into applyContentPadding.
	 */
	public void setHeaderStyle(CellStyle theStyle)
	{   
		headerStyle = theStyle;
		
		if (headerStyle != null) {
			titleBackground = theStyle.createBackgroundDrawable();
		}else {
			titleBackground = null;
		}

	}

	/**
	 * Every context menu built through this listener gets one fixed item.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		menu.add("Context Menu");
	}


	/**
	 * Padding is applied before the title layout is measured, and the menu items are pushed to the
	 * activity. showFormLayout runs last, so the form is shown only after all of this state is in
	 * place.
	 */
	public void refreshLayout() {
		applyContentPadding();
		
		KonyMain.setOptionsMenuItems(menuItems);
		
		int left, right, bottom;
		left = right = bottom = 0;
		
		int titleLayoutHeight = 0;
		
		if (titleBackground != null) {
			
			if( titleLayout.getVisibility() == View.VISIBLE ) {
				
				// measure(0, 0) uses UNSPECIFIED specs and so gives the title's natural height.
				// Example: a 56 px title yields an InsetDrawable with a top inset of 56, so the
				// header background starts just below the title.
				titleLayout.measure(0, 0);
				titleLayoutHeight = titleLayout.getMeasuredHeight();

				// Shift the title background down, right below the title text.
				backgroundView.setBackgroundDrawable(new InsetDrawable(titleBackground, left, titleLayoutHeight, right, bottom));
			} else {

				// With the title hidden, the background covers the form from the very top.
				backgroundView.setBackgroundDrawable(titleBackground);
			}
		}
		
		// A missing title is sent as an empty string.
		ActionBarController.setTitle2( titleText != null ? titleText : "", titleStyle);
		
		// Runs only after setDrawerWidget has set drawerWidthPercent; the drawerLayout it uses is
		// created there if it does not exist yet.
		if(isDrawerWidthPercent()){
			// Add Drawer
			String pkg = context.getPackageName();
			Resources res = context.getResources();
	
			KonyMain act = KonyMain.getActContext();
			// The previous toggle is removed as a drawer listener before a new one is built, so a
			// repeated refreshLayout does not leave the old toggle receiving drawer events.
			ActionBarDrawerToggle toggle = act.getDrawerToggle();
			if(toggle!=null){
				getDrawerLayout().removeDrawerListener(toggle);
			} 
			
			// The icon and both hint strings are found by resource name; getIdentifier returns 0
			// when a name does not exist.
			act.setDrawerToggle(new FormDrawerToggle(KonyMain.getActContext(), getDrawerLayout(), KonyMain.getAppContext().getResources().getIdentifier("icon", "drawable", KonyMain.getAppContext().getPackageName()) , res.getIdentifier("open_drawer_hint", "string", pkg), res.getIdentifier("close_drawer_hint", "string", pkg)));
	
			ActionBarDrawerToggle formDrawerToggle = act.getDrawerToggle();
			getDrawerLayout().setDrawerListener(formDrawerToggle);
	
			// Temporary and persistent drawers (0 and 1) enable the toggle indicator. A permanent
			// drawer (2) is locked open with a transparent scrim, and the content is narrowed to
			// sit beside it.
			switch(drawerType){
			case 0:
				formDrawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 1:
				formDrawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 2:
				getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				getDrawerLayout().setScrimColor(Color.TRANSPARENT);
	
				// Needs drawerAlign to be set. Example: on a 1080 px wide display with drawerWidth
				// 300, a left drawer shifts the container 300 px to the right, and either
				// alignment makes the container 780 px wide.
				if ( drawerAlign.equalsIgnoreCase("left")) {
					getContainerView().setTranslationX( drawerWidth );
				}
				
				getContainerView().getLayoutParams().width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels - drawerWidth; 
				getContainerView().requestLayout();
	
				break;
			default:
				break;
			}
		}
		
		KonyMain.getActContext().showFormLayout(this);
	}

	/**
	 * Types with no case, ANIM_NONE among them, leave the animation unchanged. Slide types use
	 * ANIM_LONG_DURATION; resource animations keep ANIM_SHORT_DURATION and are skipped when the
	 * resource does not exist.
	 */
	public void startAnimation(int animType) {
		Animation anim = null;
		int duration = ANIM_SHORT_DURATION;
		switch (animType) {
			case ANIM_IN_CHILD_BOTTOM:
			{
				duration = ANIM_LONG_DURATION;
				anim = AnimationUtils.makeInChildBottomAnimation(context);
			}
			break;
			case ANIM_IN_LEFT:
			{
				duration = ANIM_LONG_DURATION;
				anim = AnimationUtils.makeInAnimation(context, true);
			}
			break;
			case ANIM_IN_RIGHT:
			{
				duration = ANIM_LONG_DURATION;
				anim = AnimationUtils.makeInAnimation(context, false);
			}
			break;
			case ANIM_OUT_LEFT:
			{
				duration = ANIM_LONG_DURATION;
				anim = AnimationUtils.makeOutAnimation(context, true);
			}
			break;
			case ANIM_OUT_RIGHT:
			{
				duration = ANIM_LONG_DURATION;
				anim = AnimationUtils.makeOutAnimation(context, false);
			}
			break;
			case ANIM_GROW_CENTER: {
				anim = loadNamedAnimation("grow_fade_from_center");
			}
			break;
			case ANIM_GROW_TOP_RIGHT: {
				anim = loadNamedAnimation("grow_fade_from_topright");
			}
			break;
			case ANIM_GROW_BOTTOM_LEFT: {
				anim = loadNamedAnimation("grow_fade_from_bottomleft");
			}
			break;
			case ANIM_FANCY: {
				anim = loadNamedAnimation("fancy_anim");
			}
			break;
			case ANIM_SLIDE_DOWN: {
				anim = loadNamedAnimation("slide_in_down");
			}
			break;
			
		}
		if(anim == null) {
			return;
		}
		
		anim.setDuration(duration);
		setAnimation(anim);
	}
	
	/**
	 * Looks the animation up by name among the app's own anim resources. getIdentifier returns 0
	 * for an unknown name, and null is then returned instead of loading anything.
	 */
	private Animation loadNamedAnimation(String animName) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		
		int animResId = res.getIdentifier(animName, "anim", pkg);
		if(animResId > 0) {
			return AnimationUtils.loadAnimation(context, animResId);
		}
		return null;
	}

	public View getView()
	{
		return this;
	}
	
	public void setContentGravity(int gravity)
	{
		contentGravity = gravity;
	}
	
	public int getContentGravity()
	{
		return contentGravity;
	}

	/**
	 * Finds the MenuItem2 by comparing title strings, and the first equal title wins, so items
	 * that share a title always report the first one. Returns false when no listener is set or no
	 * title matches, which leaves the click unhandled.
	 */
	public boolean onMenuItemClick( MenuItem item )
	{
		if( menuItemListener != null )
		{
			MenuItem2 menuitem2 = null;
			for( int i = 0; i < menuItems.size(); i++ )
			{
				menuitem2 = (MenuItem2)menuItems.elementAt(i);
				if( item.getTitle().toString().compareTo(menuitem2.title) == 0 )
				{
					menuItemListener.onResult(menuitem2);
					return true;
				}
			}
		}
		return false;
	}
	
	public void setMenuListener( ValueCallback2 listener )
	{
		menuItemListener = listener;
	}

	/**
	 * Can only hide the title layout; passing true leaves it as it is.
	 */
	public void setTitleLayoutVisible( boolean isVisible ) {
		if( !isVisible ) {
			titleLayout.setVisibility( View.GONE );
		}
		
	}
	
	/**
     * Set the style of a title bar.
     *
     * @param theStyle The style to apply the title bar.
     */
	public void setTitleStyle( CellStyle theStyle ){
		titleStyle = theStyle;
		
		if (titleStyle != null) {
			
			// The drawable is built even in action-bar mode, where it goes to the action bar
			// rather than the title layout; setTitle reuses the stored drawable later.
			titleBackgroundDrawable = titleStyle.createBackgroundDrawable();

			if(!ActionBarController.isEnabled()){
			
				titleView.setTextColor(titleStyle.getTextColor());
	
				titleView.setTextSize( titleStyle.getFontSize() );
				titleView.setBackgroundColor(Color.TRANSPARENT);
	
				titleView.setTypeface(titleStyle.getTypeface(), titleStyle.getFontStyle() );
	
				// With no gradient end colour set, one is derived from the background colour. This
				// changes the shared style object after titleBackgroundDrawable has been built, so
				// it affects only drawables made from the style later.
				if( titleStyle.getGradientEndColor() == 0 ){
	
					titleStyle.setBackgroundColor(titleStyle.getBackgroundColor());
					titleStyle.setGradientEndColor(titleStyle.getBackgroundColor()+0x00FFFFFF);
	
				}
	
				// Skipped after setHeaderBackground has supplied its own drawable.
				if(!titleStyleApplied && titleBackgroundDrawable != null)
					titleLayout.setBackgroundDrawable(titleBackgroundDrawable);
			} else if(titleBackgroundDrawable != null){
				ActionBarController.setBackground(titleBackgroundDrawable);
			}
		}
	
	}
	
	/**
	 * An explicit drawable takes priority: titleStyleApplied stops setTitle and setTitleStyle from
	 * replacing it later.
	 */
	public void setHeaderBackground( Drawable theDrawable )
	{
		titleStyleApplied = true;
		
		if( !ActionBarController.isEnabled()) 
			titleLayout.setBackgroundDrawable(theDrawable);
		else
			ActionBarController.setBackground(theDrawable);
	}

	/**
	 * Types 5 to 10 take the content view group out of its scroll container and put it in the
	 * container's place; type 0 wraps it back, and other types are only stored. Nothing moves
	 * while the header mode is not 0, but formType is still updated.
	 */
	public void setFormType( int type ) {
		if(formType == type) {
			return;
		}
		formType = type;

		// When a header mode is set, the parent does not change.
		if(headerMode != 0) {
			return;
		}
		// changing parents based on form types.
		if((formType == 5 || formType == 6 || formType == 7 || formType == 8 || formType == 9 || formType == 10) && contentHolder.getViewGroup().getParent() != this) {
			ViewGroup viewGroup = contentHolder.getScrollContainer();
			int index = indexOfChild(viewGroup);
			removeView(viewGroup);
			// The unwrapped view group takes contentParamsLayout so it keeps its rules relative to
			// the title and slots; reusing the same child index keeps the drawing order.
			contentHolder.getViewGroup().setLayoutParams(contentParamsLayout);
			viewGroup.removeView(contentHolder.getViewGroup());
			addView(contentHolder.getViewGroup(), index, contentParamsLayout);
		} else if(formType == 0) {
			// The reverse step: the view group goes back inside the scroll container, and the
			// container returns at the same index with its own layout params.
			int index = indexOfChild(contentHolder.getViewGroup());
			removeView(contentHolder.getViewGroup());
			contentHolder.getScrollContainer().addView(contentHolder.getViewGroup());
			addView(contentHolder.getScrollContainer(), index);
		}
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	/**
	 * Maps the caller's mode to a stored value. Modes 0 and 1 store different values below
	 * Gingerbread and from Gingerbread on; unknown modes keep the previous value.
	 */
	public void setDrawerLockModeValue(int mode) {
		switch (mode) {
		case 0:
			if(KonyMain.sdkVersion < Build.VERSION_CODES.GINGERBREAD)
				drawerLockMode = 1;
			else
				drawerLockMode = 7;
			break;
		case 1:
			if(KonyMain.sdkVersion < Build.VERSION_CODES.GINGERBREAD)
				drawerLockMode = 0;
			else
				drawerLockMode = 6;
			break;
		case 2:
			drawerLockMode = 2;
			break;
		default:
			break;
		}
		
	}

	public int getDrawerLockModeValue() {
		return drawerLockMode;
	}
	
	/**
	 * Only state 2 is reported as true; every other state is reported as false.
	 */
	public void notifyRefresh( int state )
	{
		if( refreshListener != null )
		{
			refreshListener.onRefresh( state == 2 );
		}
	}
	
	public void setRefreshListener(RefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}
	
	public boolean hasRefreshListener()
	{
		return refreshListener != null;
	}

	/**
	 * Only toState 2 is reported as scrollable; without a listener the call does nothing.
	 */
	public void setDrawerLockState( int toState )
	{
		if( scrollCallback != null )
		{
			boolean isScrollable = toState == 2;
			scrollCallback.onScrollableChanged( isScrollable );
		}
	}
	
	public void setScrollableListener( ScrollableListener scrollListener )
	{
		scrollCallback = scrollListener;
	}
	
	public boolean hasScrollableListener()
	{
		return scrollCallback != null;
	}
	
	public void setContentListener(ContentListener contentListener)
	{
		this.contentListener = contentListener;
	}
	
	public ContentListener getContentListener()
	{
		return contentListener;
	}
	
	public void setShowListener(PageShowListener showListener)
	{
		this.showListener = showListener;
	}
	
	public void setEmptyListener(PageEmptyListener emptyListener)
	{
		this.emptyListener = emptyListener;
	}
	
	/**
	 * With fromRedraw, the result of the listener's onContentBack is returned; otherwise
	 * onContentShow runs and the result is true. Without a listener the result is false.
	 */
	public boolean handleContentListener(boolean fromRedraw)
	{
		if (contentListener != null) {
			if(fromRedraw) {
				return contentListener.onContentBack();
			}
			else {
				contentListener.onContentShow();
				return true;
			}
		}
		return false;
	}
	
	public void notifyPageShow()
	{
		if (showListener != null) {
			showListener.onPageShow();
		}
	}
	
	public void notifyEmpty()
	{
		if (emptyListener != null) {
			emptyListener.onPageEmpty();
		}
	}
	
	/**
	 * Returns the flag set by setScrollEnabledFlag, not the scrollEnabled field written by
	 * setScrollEnabled.
	 */
	public boolean isScrollEnabled(){
		return titleVisible;
	}
	
	public void setScrollEnabledFlag(boolean flag) {
		titleVisible = flag;
	}
	
	/**
	 * Drawable callbacks are cleared before recycling so the drawables no longer point back at
	 * views. removeAllViews then detaches every direct child of the form: background view, title
	 * layout, slots and content.
	 */
	public void clearContent() {
		contentHolder.getViewGroup().removeAllViews();
					
		if( titleBackground != null )
			titleBackground.setCallback(null);
		CellStyle.recycleDrawable(titleBackground);	
		
		if( titleBackgroundDrawable != null )
			titleBackgroundDrawable.setCallback(null);
		CellStyle.recycleDrawable(titleBackgroundDrawable);
		
		backgroundView.setBackgroundDrawable(null);
		
		titleBackground = null;
		titleLayout.setBackgroundDrawable(null);
		removeAllViews();
		topSlot.removeAllViews();
		bottomSlot.removeAllViews();
		contentDescriptionText = null;
	}
	
	/**
	 * Delegates to the holder's resetScroll; unlike clearContent, it removes no views here.
	 */
	public void clearAllViews() {
		contentHolder.resetScroll();
	}
	
	private void applyTitleBackground() {
		if(titleBackground != null)
			backgroundView.setBackgroundDrawable(titleBackground);
	}
	
	/**
	 * Rebuilds titleBackground from the style and draws it on backgroundView at full size, without
	 * the title inset that refreshLayout applies.
	 */
	public void applyHeaderStyle(CellStyle theStyle) {
		setHeaderStyle(theStyle);
		applyTitleBackground();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and Menu return false without going through this view's children, so none of them
		// can consume those keys here.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
		
	/**
	 * Detectors added under the same gestureId accumulate, and each one receives every touch in
	 * dispatchTouchEvent.
	 */
	public void addGestureDetector(GestureDetector gestureDetector, int gestureId) {
		SparseArray<GestureDetector> gestureCollection = null;
		if(gestureDetectors.indexOfKey(gestureId) < 0) {
			gestureCollection = new SparseArray<GestureDetector>();
		} else {
			gestureCollection = gestureDetectors.get(gestureId);
		}
		// The new key is one above the highest key in use, e.g. with keys 0 and 2 present the
		// next detector goes under key 3.
		gestureCollection.put(gestureCollection.size() == 0 ? 0 : gestureCollection.keyAt(gestureCollection.size() - 1) + 1, gestureDetector);
		gestureDetectors.put(gestureId, gestureCollection);
	}
	
	/**
	 * Finds the detector by identity and removes it. When a gesture id has no detectors left, its
	 * entry is dropped, so the next add for that id starts again at key 0.
	 */
	public void removeGestureDetector(GestureDetector gestureDetector, int gestureId){
		SparseArray<GestureDetector> gestureCollection = gestureDetectors.get(gestureId);
		if(gestureCollection!=null){
			// Removing a middle detector leaves a key gap; later adds use keys above the highest
			// one, so no existing detector is overwritten.
			// If the detector is not in the collection, indexOfValue returns -1 and keyAt(-1)
			// fails.
			int externalId = gestureCollection.keyAt(gestureCollection.indexOfValue(gestureDetector));
			gestureCollection.remove(externalId);
			if(gestureCollection.size()==0){
				gestureDetectors.remove(gestureId);
			}
		}
	}

	/**
	 * Uses the same keying as addGestureDetector, in a separate map whose detectors are fed after
	 * the plain ones.
	 */
	public void addScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int gestureId) {
		SparseArray<ScaleGestureDetector> scaleGestureCollection = null;
		if(scaleGestureDetectors.indexOfKey(gestureId) < 0) {
			scaleGestureCollection = new SparseArray<ScaleGestureDetector>();
		} else {
			scaleGestureCollection = scaleGestureDetectors.get(gestureId);
		}
		scaleGestureCollection.put(scaleGestureCollection.size() == 0 ? 0 : scaleGestureCollection.keyAt(scaleGestureCollection.size() - 1) + 1, scaleGestureDetector);
		scaleGestureDetectors.put(gestureId, scaleGestureCollection);
	}
	
	public void removeScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int gestureId){
		SparseArray<ScaleGestureDetector> scaleGestureCollection = scaleGestureDetectors.get(gestureId);
		if(scaleGestureCollection!=null){
			int externalId = scaleGestureCollection.keyAt(scaleGestureCollection.indexOfValue(scaleGestureDetector));
			scaleGestureCollection.remove(externalId);
			if(scaleGestureCollection.size()==0){
				scaleGestureDetectors.remove(gestureId);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Starts as true, so an event whose exception is swallowed below is still reported as
		// handled.
		boolean handled = true;
		try {
			handled = super.dispatchTouchEvent(event);
			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
				// Below Froyo, every event seen by the form-wide detector is reported as handled.
				if (KonyMain.sdkVersion < Build.VERSION_CODES.FROYO) {
					handled = true;
				}
			}
		} catch (Exception e) {
			// Only script errors are passed on, other failures are swallowed.
			if (e instanceof LuaError) {
				throw (LuaError) e;
			}
		}
		// The sidebar listener and all registered detectors receive every event whether or not a
		// child handled it, and nothing they return changes the result.
		if (sidebarListener != null) {
			sidebarListener.onTouch(event);
		}
		int count = gestureDetectors.size();
		for (int i = 0; i < count; i++) {
			SparseArray<GestureDetector> gestureCollection = gestureDetectors.valueAt(i);
			for (int j = 0; j < gestureCollection.size(); j++) {
				gestureCollection.valueAt(j).onTouchEvent(event);
			}
		}
		int scaleCount = scaleGestureDetectors.size();
		for (int i = 0; i < scaleCount; i++) {
			SparseArray<ScaleGestureDetector> scaleGestureCollection = scaleGestureDetectors.valueAt(i);
			for (int j = 0; j < scaleGestureCollection.size(); j++) {
				scaleGestureCollection.valueAt(j).onTouchEvent(event);
			}
		}
		return handled;
	}
	
	public void setContentHeightListener(CustomScrollView.ScrollPositionListener contentHeightListener) {
		this.contentHeightListener = contentHeightListener;
	}
	
	/**
	 * Reports the height left for content to contentHeightListener, which must be set by the time
	 * the condition below holds. Example: a 1920 px root and a 1600 px parent differ by 320,
	 * within 480, so the height is sent; a 1100 px parent differs by 820 and nothing is sent.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		View parent = (View) getParent();
		if (parent != null && parent.getRootView() != null) {
			int rootHeight = parent.getRootView().getHeight();
			// Report only while the parent covers at least three quarters of the root view.
			if (rootHeight - parent.getHeight() <= rootHeight / 4) {
				// Below platform version 7000 both slot heights are always subtracted; from 7000
				// on, each slot is subtracted only when its content-margin flag is false. Example:
				// form 1600, title 100, top 80, bottom 120 gives 1300, or 1380 when
				// contentMarginStart is true.
				if (KonyMain.platformVersion < 7000) {
					contentHeightListener.onScrollPosition(getMeasuredHeight()
							- titleLayout.getMeasuredHeight() - topSlot.getMeasuredHeight()
							- bottomSlot.getMeasuredHeight());
				} else {
					int contentHeight = getMeasuredHeight() - titleLayout.getMeasuredHeight();
					if (!contentMarginStart) {
						contentHeight -= topSlot.getMeasuredHeight();
					}
					if (!contentMarginEnd) {
						contentHeight -= bottomSlot.getMeasuredHeight();
					}
					contentHeightListener.onScrollPosition(contentHeight);
				}
			}
		}
	}
	
	/**
	 * Expects at least four values in left, top, right, bottom order; nothing is applied until
	 * applyContentPadding runs.
	 */
	public void setContentPadding(int[] padding) {
		contentPadding.left = padding[0];
		contentPadding.top = padding[1];
		contentPadding.right = padding[2];
		contentPadding.bottom = padding[3];
	}
	
	/**
	 * Applies the default, the configured and the header style border padding to the scroll container.
	 */
	public void applyContentPadding() {
		// Each side is rebuilt from basePadding on every call, so repeated calls do not pile up.
		// Example: base left 4, configured left 10 and a header border of 2 give a left padding of
		// 16.
		int borderWidth = 0;
		if (headerStyle != null) {
			borderWidth = headerStyle.getBorderWidth();
		}
		int bottom = basePadding.bottom + contentPadding.bottom + borderWidth;
		int left = basePadding.left + contentPadding.left + borderWidth;
		int right = basePadding.right + contentPadding.right + borderWidth;
		int top = basePadding.top + contentPadding.top + borderWidth;
		contentHolder.getScrollContainer().setPadding(left, top, right, bottom);
	}
	
	public void setContentMargin(int contentMargin) {
		this.contentMargin = contentMargin;
	}
	
	public void reapplyHeaderStyle() {
		applyHeaderStyle(headerStyle);
	}
	
	/**
	 * Only false adds a rule, which lays the content out below the top slot. contentParamsLayout
	 * must already exist, so setHeaderMode has to run first; the flag also changes the height
	 * computed in onSizeChanged.
	 */
	public void setContentMarginStart(boolean contentMarginStart){
		this.contentMarginStart = contentMarginStart;
	    if(!contentMarginStart){
	    	contentParamsLayout.addRule(RelativeLayout.BELOW, FormLayout.TOP_SLOT_INDEX);
	    }
	}

	public void setContentMarginEndFlag(boolean contentMarginEnd){
		this.contentMarginEnd = contentMarginEnd;
	    if(!contentMarginEnd){
	    	contentParamsLayout.addRule(RelativeLayout.ABOVE, FormLayout.BOTTOM_SLOT_INDEX);
	    }
	}

	/**
	 * The top and bottom slots become children of the form only through a false value here;
	 * bottomSlot is added before topSlot.
	 */
	public void setHasBackground(boolean hasBackground) {
		this.hasBackground = hasBackground;
		if (!this.hasBackground) {
			addView(bottomSlot);
			addView(topSlot);
		}
		
	}

	public boolean isHasBackground() {
		return hasBackground;
	}
	public View getTopSlot(){
		return topSlot;
	}

	public View getBottomSlot(){
		return bottomSlot;
	}

	public void removeFromTopSlot( View v ){
		if(topSlot!=null){
			topSlot.removeView(v);
		}
	}
	
	public void removeFromBottomSlot( View v ){
		if(bottomSlot!=null){
			bottomSlot.removeView(v);
		}
	}

	/**
	 * Swaps the scroll container for a NativeContentWidget at the same child index with
	 * contentParamsLayout, so the widget keeps the container's place relative to the title and
	 * slots. The removed container is handed to the widget as its parent view.
	 */
	public void replaceContent(SensorCallback2 cw) {
		int index = indexOfChild(contentHolder.getScrollContainer());
		removeView(contentHolder.getScrollContainer());
		
		NativeContentWidget nc = new NativeContentWidget(context, cw.isActive(), cw.isBusy(), null);
		addView(nc, index, contentParamsLayout);
		
		nc.setParentView(contentHolder.getScrollContainer());
		nc.setSensorCallback(cw);
	}
	
	
	public void setActionBarShown(boolean isShown) {
		ActionBarController.setShown(isShown);
	}
	
	public void setHomeButtonEnabled(boolean isEnabled) {
		ActionBarController.setHomeButtonEnabled(isEnabled);
	}
	
	public void setHomeIcon(String icon) {
		ActionBarController.setIcon(icon);
	}

	/**
	 * A non-null listener turns on the action bar's home-as-up button; null leaves that setting as
	 * it was.
	 */
	public void setBackPressListener(BackPressListener listener) {
		this.pageListener = listener;
		if(pageListener != null) {
			ActionBarController.setHomeAsUpEnabled(true);
		}
	}

	/**
	 * The boolean returned by the listener is ignored.
	 */
	public void handleBackPress() {
		if(pageListener != null) {
			pageListener.onBackPress();
		}
	}

	/**
	 * Has no effect at Cupcake or below. A null description marks the form as not important for
	 * accessibility on Jelly Bean and later; below that it sets the description to an empty
	 * string.
	 */
	public void setAccessibilityDescription(String accesibilityDescription) {
		if(KonyMain.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
			if(accesibilityDescription != null) {
				setContentDescription(accesibilityDescription);
				if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {

					setContentDescription("");
				}
			}
		}
	}

	/**
	 * Storing a note also silences the title announcement in setTitle until
	 * clearContentDescription or clearContent resets it.
	 */
	public void setContentDescriptionValue(String note) {
		contentDescriptionText = note;
		if(note != null ){
			com.solvavo.api.ui.LuaWidget.announceForAccessibility(note, null);
		}
	}

	public void clearContentDescription() {
		contentDescriptionText = null;
		setContentDescription(null);
	}

	/**
	 * Enabling puts the content back inside its scroll container through form type 0. Disabling
	 * switches a type-0 form to type 10, which takes the content out; any other type is left
	 * alone.
	 */
	public void setSlideEnabled(boolean flag) {
		if(flag){
			if(formType != 0){	
				setFormType(0);
			}
		} else {
			if(formType == 0){
				setFormType(10);
			}
		}		
	}
	
	/**
	 * Mode of the container to be chosen. The possible values are HEADER_MODE_0, HEADER_MODE_1, HEADER_MODE_2,...
	 */
	public void setHeaderMode(int headerMode){
		// Must run before any content method because it creates contentHolder. Modes 1 and 3 build
		// an animated, scrollable FlexLayout; any other value builds a ScrollLayout.
		this.headerMode = headerMode;
		switch (this.headerMode) {
		case HEADER_MODE_0:
			contentHolder = new ScrollLayout( context );
			break;
		case HEADER_MODE_1:
		case HEADER_MODE_3:
			contentHolder = new FlexLayout( context );
			contentHolder.setAnimated(true);
			contentHolder.setScrollable(true);
			contentHolder.setScrollDirection(2);
			contentHolder.setLayoutType(headerMode);
			contentHolder.setRefreshing(false);
			break;
		default:
			contentHolder = new ScrollLayout( context );
			break;
		}

		// Listeners set before this call are handed over now; setters called afterwards forward to
		// the holder directly.
		contentHolder.setScrollListener(scrollChangeListener);
		contentHolder.setPropertyCallback(pageEventListener);
		contentHolder.setOrientation(LinearLayout.VERTICAL);

		contentParams =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentHolder.getViewGroup().setLayoutParams( contentParams );
		// The container takes scrollLayoutId so other views can be positioned relative to it.
		contentHolder.getScrollContainer().setId( scrollLayoutId );

		contentParamsLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentHolder.getScrollContainer().setLayoutParams( contentParamsLayout );

	    // The container is added before the progress bar, so the bar draws on top of the content.
	    addView( contentHolder.getScrollContainer());

	    addView(progressBar);
		//Store the initial default padding for the container
		basePadding.left = contentHolder.getScrollContainer().getPaddingLeft();
		basePadding.right = contentHolder.getScrollContainer().getPaddingRight();
		basePadding.top = contentHolder.getScrollContainer().getPaddingTop();
		basePadding.bottom = contentHolder.getScrollContainer().getPaddingBottom();

	}

	public void resetContainer() {
		if(contentHolder!=null) {
			contentHolder.resetLayout();
		}
	}

	public void setContainerSize(int width, int height) {
		if(contentHolder!=null) {
			contentHolder.scrollContainerTo(width, height);
		}
	}

	public int getContainerScrollX() {
		if(contentHolder!=null) {
			return contentHolder.getScrollContainer().getScrollX();
		}
		return 0;
	}

	public int getContainerScrollY() {
		if(contentHolder!=null) {
			return contentHolder.getScrollContainer().getScrollY();
		}
		return 0;
	}
	
	public View getContainerView() {
		if (contentHolder != null) {
			return contentHolder.getScrollContainer();
		} else {
			return null;
		}
	}

	/**
	 * Casts the holder object itself to ViewGroup, not its scroll container or its view group.
	 */
	public ViewGroup getContainerAsViewGroup() {
		return (ViewGroup)this.contentHolder;
	}

	public void setLayoutListener(FlexLayout.LayoutListener listener) {
		if(contentHolder!=null) {
			contentHolder.setLayoutListener(listener);
		}
	}
	
	public void animateContainer(long duration, long delay, boolean animated) {
		if(contentHolder!=null) {
			contentHolder.animate(duration, delay, animated);
		}
	}

	/**
	 * In header mode 0, scrolling is switched by moving the content in or out of its scroll
	 * container through setSlideEnabled; in other modes the holder's own scrollable flag is used.
	 */
	public void setScrollableEnabled(boolean flag) {
		if(headerMode==0){
			setSlideEnabled(flag);
		}
		else if(contentHolder!=null) {
			contentHolder.setScrollable(flag);
		}
	}

	/**
	 * The gravity value is passed to the holder as its scroll direction.
	 */
	public void setContainerGravity(int gravity) {
		if(contentHolder!=null) {
			contentHolder.setScrollDirection(gravity);
		}
		
	}

	public void setContainerClickable(boolean flag) {
		if(contentHolder!=null) {
			contentHolder.setClickableState(flag);
		}
	}

	public void setContainerFocusable(boolean flag) {
		if(contentHolder!=null) {
			contentHolder.setFocusableState(flag);
		}
	}

	public void setContainerEnabled(boolean flag) {
		if(contentHolder!=null) {
			contentHolder.setEnabledState(flag);
		}
	}
	
	public void setScrollChangeListener(FlexLayout.ScrollChangeListener scrollChangeListener) {
		this.scrollChangeListener = scrollChangeListener;
		if(contentHolder!=null) {
			contentHolder.setScrollListener(this.scrollChangeListener);
		}
	}

	public void setEventHandler(PropertyCallback pageAdapter) {
		this.pageEventListener = pageAdapter;
		if(contentHolder!=null) {
			contentHolder.setPropertyCallback(pageEventListener);
		}
	}

	public void setAnimationDuration(long duration) {
		if(contentHolder!=null) {
			contentHolder.setDuration(duration);
		}
	}

	public void requestContentLayout() {
		if(contentHolder!=null) {
			contentHolder.getViewGroup().requestLayout();
		}
	}
	
	public void setTouchListener(TouchListener sidebarListener) {
		this.sidebarListener = sidebarListener;
	}

	/**
	 * A permanent drawer (type 2) gets a BlockingDrawerLayout, whose onInterceptTouchEvent always
	 * returns false, so touches go to its children instead of being taken for dragging. Other
	 * types get a TouchDrawerLayout. This call also resets drawerLayoutParams to full size, which
	 * setDrawerWidget guards against.
	 */
	public void initDrawerLayout() {
		// Allows home button as up and replaces it with the drawer toggle icon
		ActionBarController.setHomeAsUpEnabled(true);

		if(drawerType != 2) {
		    drawerLayout = new TouchDrawerLayout(KonyMain.getActContext());
		}
		else {
		    drawerLayout = new BlockingDrawerLayout(KonyMain.getActContext());
		}
		drawerLayoutParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	
	private void createDrawerLayoutParams() {
		drawerLayoutParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
	}
	
	public DrawerLayout.LayoutParams getDrawerLayoutParams() {
		return drawerLayoutParams;
	}

	/**
	 * A trailing % gives a share of the display width, so "50%" on 1080 px is 540. Otherwise the
	 * last two characters are cut as a unit and the number is rounded and scaled by density plus
	 * 0.5, so "300dp" at density 2.0 is 600. drawerLayoutParams must already exist.
	 */
	public void setDrawerWidth( String value ) { 		
		if(value.endsWith("%")){
			Double dWidth = ((Double) CommonUtil.convertType(value.substring(0, value.length()-1),1)).doubleValue();
			drawerWidth = (int) ( KonyMain.getActContext().getDisplayWidth() * (dWidth) / 100.0 );
		}else{
			Double dWidth = (double) Math.round(((Double) CommonUtil.convertType(value.substring(0, value.length()-2),1)).doubleValue());
			float scale = getContext().getResources().getDisplayMetrics().density;
		    drawerWidth = (int) (dWidth*scale + 0.5);
		}
		drawerLayoutParams.width =  drawerWidth;
	} 

	public void setDrawerWidthPercent(boolean isPercent) { 
		drawerWidthPercent = isPercent;
	}

	public boolean isDrawerWidthPercent() {
		return drawerWidthPercent;
	}

	/**
	 * Marks the form for drawer setup in refreshLayout, detaches the widget's view from any parent
	 * and puts it in the drawer layout. If the layout already has more than one child, the child
	 * at index 1 is removed and the new view goes in at index 1; otherwise it goes in at index 0.
	 */
	public void setDrawerWidget(LuaWidget widget) {

		setDrawerWidthPercent(true);
		ActionBarController.setHomeAsUpIcon(getDrawerTitle());

		widget.updateFlexParams();
		View drawerView = widget.getWidget();

		//Remove this view from any parents it may have
		ViewGroup parent = (ViewGroup) drawerView.getParent();
		if(parent != null)
			parent.removeView(drawerView);

		int drawerPosition = 0;
		if (drawerLayout != null) {
			if (drawerLayout.getChildCount() > 1) {
				drawerLayout.removeViewAt(++drawerPosition);
			}
		}

		drawerWidget = widget;

		// Creating the layout here would reset drawerLayoutParams, so the width and gravity
		// configured earlier are saved and restored.
		if(drawerLayout == null) {
			DrawerLayout.LayoutParams configuredParams = drawerLayoutParams;
			initDrawerLayout();
			if(configuredParams != null) {
				drawerLayoutParams = configuredParams;
			}
		}

		drawerView.setOnTouchListener((new View.OnTouchListener() {
			/**
			 * Stop all touches below this point.
			 */
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		}));

		drawerLayout.addView(drawerView, drawerPosition, drawerLayoutParams);
	}

	public LuaWidget getDrawerWidget() {
		return drawerWidget;
	}

	/**
	 * Creates the layout params if needed, since this may run before the drawer layout exists.
	 * Left maps to START and right to END, ignoring case; any other value throws a LuaError.
	 */
	public void setDrawerAlign( String alignment ) {
		drawerAlign = alignment;
		if(drawerLayoutParams==null){
			createDrawerLayoutParams();
		}
		if ( drawerAlign.equalsIgnoreCase("left") ) {
			drawerLayoutParams.gravity = Gravity.START;
		} else if ( drawerAlign.equalsIgnoreCase("right") ) {
			drawerLayoutParams.gravity = Gravity.END;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerAlign' value passed: '" + drawerAlign + "'. Valid values are 'left' or 'right'");
		}
	}

	private String getDrawerAlign() {
		return drawerAlign;
	}

	/**
	 * Must run before initDrawerLayout or setDrawerWidget to choose the drawer layout class, and
	 * it writes the static drawerType shared by all forms.
	 */
	public void setDrawerType( String type ) {
		if ( type.equalsIgnoreCase("temporary")) {
			drawerType = 0;
		} else if ( type.equalsIgnoreCase("persistent")){
			drawerType = 1;
		} else if ( type.equalsIgnoreCase("permanent")){
			drawerType = 2;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerType' value passed: '" + type + "'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
		}
	}
	
	private byte getDrawerType() {
		return drawerType;
	}
	
	/**
	 * Needs drawerLayout to exist; Color.parseColor throws IllegalArgumentException for text it
	 * cannot parse.
	 */
	public void setDrawerScrimColor(String drawerScrimColor){
		drawerLayout.setScrimColor(Color.parseColor(drawerScrimColor));
	}
	
	/**
	 * Only stores the text; the drawer toggle later hands it to the action bar as the home-as-up
	 * icon while the drawer is open.
	 */
	public void setDrawerScrimColorText(String drawerScrimColorText){
		this.drawerScrimColor = drawerScrimColorText;
	}
	
	private String getDrawerScrimColorText(){
		return drawerScrimColor;
	}
	
	public void setDrawerTitle( String text ) {
		drawerTitle = text;
	}
	
	private String getDrawerTitle(){
		return drawerTitle;
	}
	
	public void notifyDrawerOpened() {
		if(drawerCallback != null) {
			drawerCallback.onOpen();
		}
	}
	
	public void notifyDrawerClosed() {
		if(drawerCallback != null) {
			drawerCallback.onClose();
		}
	}

	public void notifyDrawerSlide(float slideOffset) {
		if(drawerCallback != null) {
			drawerCallback.onSlide(slideOffset);
		}
	}

	public void notifyDrawerState(int slidestate) {

		if(drawerCallback != null) {
			drawerCallback.onStateChanged(slidestate);
		}
	}
	
	public void setDrawerCallback(DrawerCallback drawerCallback) {
		this.drawerCallback = drawerCallback;
	}

	/**
	 * Does nothing when drawerAlign is unset or is neither left nor right; otherwise drawerLayout
	 * must exist.
	 */
	public void openDrawer() {
		if(drawerAlign != null) {
			if ( drawerAlign.equalsIgnoreCase("left") ) {
				drawerLayout.openDrawer(Gravity.START);
			} else if ( drawerAlign.equalsIgnoreCase("right") ) {
				drawerLayout.openDrawer(Gravity.END);
			}
		}
	}
	
	public void closeDrawer() {
		if(drawerAlign != null) {
			if ( drawerAlign.equalsIgnoreCase("left") ) {
				drawerLayout.closeDrawer(Gravity.START);
			} else if ( drawerAlign.equalsIgnoreCase("right") ) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		}
	}

	/**
	 * False when no alignment has been set.
	 */
	public boolean isDrawerOpen() {
		boolean isOpen = false;
		if(drawerAlign != null) {
			if ( drawerAlign.equalsIgnoreCase("left") ) {
				isOpen = drawerLayout.isDrawerOpen(Gravity.START);
			}
			if ( drawerAlign.equalsIgnoreCase("right") ) {
				isOpen = drawerLayout.isDrawerOpen(Gravity.END);
			}
		}
		return isOpen;
	}

	/**
	 * Static accessors used by FormDrawerToggle. getTitleTextOf returns the stored scrim colour
	 * text and getFormIdOf returns the drawer alignment.
	 */
	public static String getDrawerOf(FormLayout formLayout) {
		return formLayout.getDrawerTitle();
	}

	public static String getTitleTextOf(FormLayout formLayout) {
		return formLayout.getDrawerScrimColorText();
	}

	public static byte getDrawerTypeOf() {
		return drawerType;
	}

	public static String getFormIdOf(FormLayout formLayout) {
		return formLayout.drawerAlign;
	}

	public static DrawerLayout getDrawerLayoutOf(FormLayout formLayout) {
		return formLayout.drawerLayout;
	}

	/**
	 * Relays drawer events to the form's DrawerCallback and swaps the home-as-up icon, using the
	 * drawer title text while closed and the scrim colour text while open.
	 */
	public class FormDrawerToggle extends ActionBarDrawerToggle {

		public KonyMain activity;
		public DrawerLayout drawerLayout;
		public int iconRes;
		public int openHintRes;
		public int closeHintRes;

		public FormDrawerToggle(KonyMain activity, DrawerLayout drawerLayout, int iconRes, int openHintRes, int closeHintRes) {
			super(activity, drawerLayout, iconRes, openHintRes, closeHintRes);
			this.activity = activity;
			this.drawerLayout = drawerLayout;
			this.iconRes = iconRes;
			this.openHintRes = openHintRes;
			this.closeHintRes = closeHintRes;

			ActionBarController.setHomeAsUpIcon(getDrawerOf(FormLayout.this));
		}

		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			notifyDrawerClosed();
			ActionBarController.setHomeAsUpIcon(getDrawerOf(FormLayout.this));
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Raises the drawer view to the top of the drawer layout's drawing order so it draws
			// over the content.
			drawerView.bringToFront();
			notifyDrawerOpened();
			ActionBarController.setHomeAsUpIcon(getTitleTextOf(FormLayout.this));
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);

			// A persistent drawer pushes the form aside while it slides.
			if(getDrawerTypeOf() == 1) {
				// Example: slideOffset 0.5 with a 600 px drawer moves the form 300 px right for a
				// left drawer, or 300 px left for a right one. The toggle is not a view, so
				// setTranslationX is the form's own.
				if ( getFormIdOf(FormLayout.this).equalsIgnoreCase("left")) {
					setTranslationX( slideOffset * drawerView.getWidth() );
				}
				if ( getFormIdOf(FormLayout.this).equalsIgnoreCase("right")) {
					setTranslationX( - (slideOffset * drawerView.getWidth()) );
				}
				drawerLayout.requestLayout();
			}
			notifyDrawerSlide(slideOffset);

		}

		@Override
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
			// A permanent drawer is locked open again on every state change, with its indicator
			// hidden and its icon reset.
			if(getDrawerTypeOf() == 2) {
				getDrawerLayoutOf(FormLayout.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				setDrawerIndicatorEnabled(false);
				ActionBarController.setHomeAsUpIcon(getDrawerOf(FormLayout.this));
				syncState();
			}

			// While settling, the icon of a non-permanent drawer follows whether the drawer is
			// currently open.
			if(newState == DrawerLayout.STATE_SETTLING && getDrawerTypeOf() != 2 ) {
				if(isDrawerOpen()) {
					ActionBarController.setHomeAsUpIcon(getTitleTextOf(FormLayout.this));
				}else {
					ActionBarController.setHomeAsUpIcon(getDrawerOf(FormLayout.this));
				}
			}

			notifyDrawerState(newState);
		}
	}

	/**
	 * Callbacks for the drawer of the form.
	 */
	protected interface DrawerCallback	{

		public void onOpen();

		public void onClose();

		public void onSlide(float slideOffset);

		public void onStateChanged(int newState);

	}
	
	protected class BlockingDrawerLayout extends DrawerLayout {

		public BlockingDrawerLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}
		
	}
	
	protected class TouchDrawerLayout extends DrawerLayout{

		public boolean touchEnabled = false;
		public View touchedView = null;
		public TouchDrawerLayout(Context context) {
			super(context);
		}

		/**
		 * Passes events through unchanged; touchEnabled and touchedView are not read anywhere in
		 * this class.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
				
	}
	
	public interface PageEmptyListener {
		public void onPageEmpty();
	}
	
	/** 
	 * Call Back interface used to pass the back press request from the Form.
	 */
	public interface BackPressListener {
		public boolean onBackPress();
	}
	
	public interface PageShowListener {
		public void onPageShow();
	}	

	public interface ContentListener {
		public void onContentShow();
		public boolean onContentBack();
	}
	
	public interface ScrollableListener {
		public void onScrollableChanged(boolean isScrollable);
	}

	public interface RefreshListener {
		public void onRefresh(boolean isDown);
	}
}
