/*
 * Implements a drop-down selection widget: a compact row of a label and an arrow that, when
 * tapped, moves this ListView into a dialog listing items with check marks. The row (contentLayout
 * inside listContainer) shows the chosen item's text. Item taps, selectByKey and the dialog's back
 * key update the shared selectedItems list, the label and the listeners. Skins are turned into row
 * backgrounds and colour lists by applyBackgroundPadding, and into dropdown row styling by
 * styleItem and styleItemText. setDarkText must run before items are added, since it creates the
 * adapter and the itemViews list that the row-styling methods walk.
 */
package app.tables;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public class ListBox extends ListView implements ScrollBase, Toggleable
{
    public static final String TAG = "KonyListBox";
	private Context context;
    /**
     * containerParams size listContainer; width, height, weight and gravity changes take effect
     * only when these params are reapplied by attachContent, refreshContentLayout or setFillWidth.
     */
    private LinearLayout.LayoutParams containerParams = null;
    /**
     * Layout params this list receives when it is placed as the dialog's content view.
     */
    private LinearLayout.LayoutParams matchParams = null;
    private CellStyle normalSkin = null;
    private CellStyle focusedSkin = null;

	private Drawable normalDrawable = null;
	private Drawable focusedDrawable = null;
    private Drawable disabledDrawable = null;
	private Drawable pressedDrawable = null;
    /**
     * Four inset values copied by setInnerPadding and handed to InsetsHelper for listContainer.
     */
    private int[] paddingValues = { 0,0,0,0 };
    /**
     * paddingRect is the working padding around the row backgrounds, rewritten by
     * ContentLayout.setLevel as a percentage of scaledPadding; scaledPadding keeps the base values
     * from setPaddingRects.
     */
    private Rect paddingRect = null;
    private Rect scaledPadding = null;
    
    /**
     * Gravity combinations accepted by setLabelGravity and used for the dialog title; each pairs a
     * horizontal flag with a vertical one.
     */
    public static final int GRAVITY_TOP_LEFT = Gravity.LEFT | Gravity.TOP;
    public static final int GRAVITY_TOP_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    public static final int GRAVITY_TOP_RIGHT = Gravity.RIGHT | Gravity.TOP;
    public static final int GRAVITY_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    public static final int GRAVITY_BOTTOM_LEFT = Gravity.LEFT | Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    public static final int GRAVITY_BOTTOM_RIGHT = Gravity.RIGHT | Gravity.BOTTOM;

    /**
     * Gravity of the dialog title bar, chosen by setContainerGravity from a 1, 2 or 3 code.
     */
    private int containerGravity = GRAVITY_LEFT;
    private int defaultSelectionMode = 3;
    
	private final int ACTION_SINGLE = 0x0001;
	private final int ACTION_MULTI = 0x0002;
	private final int ACTION_ANY = 0x0003;
	
    private final int ALIGN_MODE = 2;
    private final int ALIGN_DEFAULT = 1;

    /**
     * ALIGN_MODE puts the dialog icon on the right, and any other value puts it on the left;
     * dialogDirty marks an existing dialog for rebuilding on the next tap.
     */
    public int dialogFeature = ALIGN_DEFAULT;
    public boolean dialogDirty = false;
    
    public static String selectedModelKey = "selectedKeyValuesModel";

    public static final int ELLIPSIS_START = 0;
    public static final int ELLIPSIS_MIDDLE = 1;
    public static final int ELLIPSIS_END = 2;
  
    public boolean singleLine = false;
    public boolean dropdownSingleLine = false;
    /**
     * textEllipsize is applied to the label only while singleLine is true; previousEllipsize holds
     * the label's own ellipsize from buildLayout so it can be restored, and the dropdown pair
     * plays the same roles for rows.
     */
    public TruncateAt textEllipsize = TruncateAt.END;
    public TruncateAt dropdownEllipsize = TruncateAt.END;
    public TruncateAt previousEllipsize = null;
    public TruncateAt defaultDropdownEllipsize = null;

    /**
     * Selected items in selection order; the tap and selectByKey paths keep it to one item in
     * single-choice mode, and this same list object is given to the change listener.
     */
    private ArrayList<Item> selectedItems = new ArrayList<Item>();
    private LinearLayout listContainer = null;
	private ArrayAdapter<Item> adapter = null;

    public ImageView arrowImage;
    public TextView labelText;
    public LinearLayout.LayoutParams labelParams;
public Dialog dropDialog;
public ItemSelectedListener selectionListener;
	private DropDownClickListener clickListener;
	private LinearLayout contentLayout;
	private Toggleable contentScalable;
	private LinearLayout.LayoutParams contentParams;

	private String normalIconName = "ic_list_normal_icon.png";
	private String popupIconName = "ic_popup_list_icon.png";
    /**
     * The list's original selector, captured in the constructor so updateSelector can restore it.
     */
    private Drawable defaultSelector;
    private Drawable pressedBackground;
    private StateListDrawable stateBackground;
    private ColorStateList textColors;
/**
 * Every row view the adapter has built, kept so skin changes can restyle rows already on screen;
 * each new ItemAdapter replaces it with an empty list.
 */
public ArrayList<View> itemViews;
    
    private CellStyle selectedSkin;
    private CellStyle selectedFocusSkin;
/**
 * Back key restores the label to the first selected item's text, dismisses the dialog and consumes
 * the event; other keys return false so the dialog handles them. The item click handler also calls
 * this directly to close the dialog.
 */
private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				if(selectedItems.size() > 0) {
				    Item selectedItem = selectedItems.get(0);
                    labelText.setText(selectedItem.text);
				}
				dialog.dismiss();
				return true;
			}
			return false;
		}
	};
	/**
	 * Guards attachContent so the row is added to listContainer only once.
	 */
	public boolean built = false;
/**
 * Updates the selection for a tapped row, then notifies the change listener, sets the label and
 * notifies the selection listener, in that order.
 */
private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    ArrayAdapter<Item> ad = (ArrayAdapter<Item>) parent.getAdapter();
            Item item = ad.getItem(position);
            // A null row item ends the tap before any state changes.
            if (item == null) {
                return;
            }
		    // Multiple choice toggles: a selected item is removed and an unselected one appended.
		    // Single choice replaces the list with the tapped item, and re-tapping the current
		    // item leaves the list as is but still notifies.
		    if(getChoiceMode() == CHOICE_MODE_MULTIPLE) {
            	if(!selectedItems.contains(item)) {
            		selectedItems.add(item);
            	} else {
            		selectedItems.remove(item);
            	}
            } else {
            	if(!selectedItems.contains(item)) {
            		selectedItems.clear();
            		selectedItems.add(item);
            	}
            }
		    // The listener receives the live selectedItems list under selectedModelKey.
		    if (changeListener != null) {
		        changeListener.onPropertySet(selectedModelKey, selectedItems);
            }
            // In multiple mode the label shows the last tapped item's text, even when that tap
            // removed it from the selection.
            labelText.setText(item.text);
			if(selectionListener != null) {
			    selectionListener.onItemSelected(ListBox.this,item);
			}

			// Single choice closes the dialog by calling the back-key handler with a synthetic
			// event, which also resets the label to the selected item.
			if(getChoiceMode() == CHOICE_MODE_SINGLE) {
				keyListener.onKey(dropDialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}
		
	};
	
	/**
	 * Builds the row, wires item taps and row taps, and records the default selector; the adapter
	 * is not created here.
	 */
	public ListBox(Context context)
	{
		super(context);
		this.context = context;
        listContainer = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        matchParams = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		setOnItemClickListener(itemClickListener);
		setSelectionListener(selectionListener);
		// Must run before contentLayout is used below, since it creates contentLayout, labelText
		// and arrowImage.
		buildLayout();
    contentLayout.setFocusable(true);
    // The click listener must exist before setInteractive attaches it to the row views.
    clickListener = new DropDownClickListener();
    // hook up click listeners
    setInteractive(true);
    // Captured before updateSelector can replace it, so it stays the list's own selector.
    defaultSelector = getSelector();
    // On Jelly Bean and later the label and container are hidden from accessibility services,
    // leaving the content layout to carry the description from setAccessibilityLabel.
    if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {                
        labelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        listContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);        
    }
	}
	
	/**
	 * Creates the row: a ContentLayout holding the label and then the arrow image, left-aligned
	 * and vertically centred.
	 */
	private void buildLayout() 
	{
        contentLayout = new ContentLayout(context);
        contentScalable = (Toggleable) contentLayout;
        contentParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        		
        labelText = new TextView(context);
        labelParams = 
            new LinearLayout.LayoutParams(
             LayoutParams.WRAP_CONTENT,
             LayoutParams.WRAP_CONTENT);
        // A global indent flag gives the label 10 px on the left and 3 px on the right; otherwise
        // it has no margins.
        if (KonyMain.indentListBoxLabel) {
            labelParams.setMargins(10,0,3,0);
        }
        else {
            labelParams.setMargins(0,0,0,0);
        }
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        labelText.setTypeface(Typeface.SERIF, Typeface.BOLD);
        labelText.setId(1);
        labelText.setClickable(true);
        labelText.setLayoutParams(labelParams);
        // The label's default ellipsize is saved before any single-line setting so
        // setSingleLineMode can restore it.
        previousEllipsize = labelText.getEllipsize();
        labelText.setSingleLine(singleLine);
        if (singleLine) {
            labelText.setEllipsize(textEllipsize);    
        }
        arrowImage = new ImageView(context);
        arrowImage.setClickable(true);
        arrowImage.setFocusable(true);
        arrowImage.setId(2);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                   LayoutParams.WRAP_CONTENT,
                   LayoutParams.WRAP_CONTENT);

        arrowImage.setLayoutParams(params);
        // The arrow shows the normal icon until setNormalIconName replaces it; the popup icon is
        // used only for the dialog title.
        arrowImage.setBackgroundDrawable(CellStyle.loadDrawable(normalIconName));
	
        contentLayout.addView(labelText);
        contentLayout.addView(arrowImage);
        
        contentLayout.setGravity(GRAVITY_LEFT);
        
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {             
            labelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            arrowImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
	}
	
	/**
	 * Stores the skin and builds its background; a null skin keeps the previous normalDrawable. A
	 * SkinDrawable background is told to use its padding.
	 */
	public void setNormalSkin(CellStyle skin) {
		normalSkin = skin;
		if(normalSkin != null) {
			normalDrawable = normalSkin.createBackgroundDrawable();
			if(normalDrawable instanceof SkinDrawable)
				((SkinDrawable) normalDrawable).setUsePadding(true);
		}
	}
	
	/**
	 * With selected skins in use, passing null while selectedSkin is also null makes selectedSkin
	 * fall back to the focused skin. Nothing is redrawn until updateSelector or updateItemViews
	 * runs.
	 */
	public void setSelectedFocusSkin(CellStyle skin) {
	    selectedFocusSkin = skin;
	    if (useSelectedSkin) {
	        if (selectedSkin == null && selectedFocusSkin == null) {
	            selectedSkin = focusedSkin;
	        }
        }
	}
	
    /**
     * A null skin gets a SkinDrawable built from 0 instead, so focusedDrawable is non-null after
     * every call.
     */
    public void setFocusedSkin(CellStyle skin) {
        focusedSkin = skin;
        
        if(focusedSkin != null) {
            focusedDrawable = focusedSkin.createBackgroundDrawable();
            if(focusedDrawable instanceof SkinDrawable)
                ((SkinDrawable) focusedDrawable).setUsePadding(true);
        } else {
            focusedDrawable = new SkinDrawable(0);
        }
    }
    
    /**
     * Mirrors setSelectedFocusSkin: null while selectedFocusSkin is also null makes
     * selectedFocusSkin fall back to the normal skin.
     */
    public void setSelectedSkin(CellStyle skin) {
        selectedSkin = skin;
        if (useSelectedSkin) {
            if (selectedSkin == null && selectedFocusSkin == null) {
                selectedFocusSkin = normalSkin;
            }
        }       
    }
    
    public CellStyle getNormalSkin() {
        return normalSkin;
    }
    
    public CellStyle getFocusedSkin() {
        return focusedSkin;
    }
	
	/**
	 * Replaces the arrow image at once.
	 */
	public void setNormalIconName(String name) {
		normalIconName = name;
        arrowImage.setBackgroundDrawable(CellStyle.loadDrawable(normalIconName));
	}
	
	/**
	 * Read only when the dialog is next opened; if it loads as null the normal icon is shown
	 * instead.
	 */
	public void setPopupIconName(String name) {
		popupIconName = name;
	}
	
    /**
     * Copies the first four entries, so the array must hold at least four, then applies them to
     * listContainer through InsetsHelper.
     */
    public void setInnerPadding(int[] padding4) {
        for(int i = 0; i < 4; i++) {
            paddingValues[i] = padding4[i];
        }
        InsetsHelper.applyInsets(paddingValues,listContainer,containerParams);
    }
    
    /**
     * Entries are left, top, right, bottom. Two separate rects keep scaling from compounding: a
     * base of 20 scaled to 50 percent gives 10, and a later 100 percent gives 20 again because
     * scaledPadding is untouched.
     */
    public void setPaddingRects(int[] padding4) {
        paddingRect = new Rect();
        paddingRect.left = padding4[0];
        paddingRect.top = padding4[1];
        paddingRect.right = padding4[2];
        paddingRect.bottom = padding4[3];

        scaledPadding = new Rect();
        scaledPadding.left = padding4[0];
        scaledPadding.top = padding4[1];
        scaledPadding.right = padding4[2];
        scaledPadding.bottom = padding4[3];
    }
    
    /**
     * Re-applies the label skin whenever the view's drawable state changes, such as on focus.
     */
    @Override
    public void drawableStateChanged() {
    	super.drawableStateChanged();
    	updateLabelSkin();
    }
    
    /**
     * Builds the row background and label colours from the current skins and paddingRect;
     * setLevel, attachContent, refreshContentLayout and reapplyStyles call it after changing those
     * inputs.
     */
    public void applyBackgroundPadding() {
    		if(paddingRect == null) {
    		    paddingRect = new Rect();
    		}
	        // The SkinDrawable's own padding less the focused skin's border width is compared with
	        // paddingRect; when any side differs the current background is cleared before the
	        // offset is set, and a new one is assigned further down.
	        if(focusedDrawable != null && focusedDrawable instanceof SkinDrawable) {
                Rect pad = new Rect();
                focusedDrawable.getPadding(pad);
                if (focusedSkin != null) {
                    pad.set(pad.left - focusedSkin.getBorderWidth(), pad.top - focusedSkin.getBorderWidth(), 
                    pad.right - focusedSkin.getBorderWidth(), pad.bottom - focusedSkin.getBorderWidth());
                }
                    
                if (!paddingRect.equals(pad)) {
                    contentLayout.setBackgroundDrawable(null);
                }
                ((SkinDrawable) focusedDrawable).setPaddingOffset(paddingRect);
            } else {
        	    // Drawables that are not SkinDrawables take no offset, so the padding goes onto
        	    // contentLayout itself.
        	    contentLayout.setPadding(
        	        paddingRect.left,
        	        paddingRect.top,
        	        paddingRect.right,
        	        paddingRect.bottom);
            }
            if(normalDrawable != null) {
                if(normalDrawable instanceof SkinDrawable) {
                    ((SkinDrawable) normalDrawable).setPaddingOffset(paddingRect);
                } else {
            	    contentLayout.setPadding(
            	        paddingRect.left,
            	        paddingRect.top,
            	        paddingRect.right,
            	        paddingRect.bottom);
                }
                // StateListDrawable uses the first matching entry, so a focused or pressed row
                // shows normalDrawable and only a merely enabled row shows focusedDrawable; a
                // disabled row matches none.
                stateBackground = new StateListDrawable();

                stateBackground.addState(FOCUSED_STATE_SET, normalDrawable);
                stateBackground.addState(PRESSED_ENABLED_STATE_SET, normalDrawable);
                stateBackground.addState(ENABLED_STATE_SET, focusedDrawable);
                contentLayout.setBackgroundDrawable(stateBackground);
            } else {
        	// Without a normal drawable the focused drawable is the background in every state.
        	contentLayout.setBackgroundDrawable(focusedDrawable);
        }
	    int[][] states = {
	            FOCUSED_STATE_SET,
	            PRESSED_ENABLED_STATE_SET,
	            ENABLED_STATE_SET
	    };
	    // Same state order: focused and pressed take the normal skin's text colour, falling back
	    // to the focused skin's and then black; the plain enabled state takes the focused skin's
	    // colour or black.
	    int[] colors = {
	            normalSkin != null ? normalSkin.getTextColor() : (focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK),
	            normalSkin != null ? normalSkin.getTextColor() : (focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK),
	            focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK
	    };
	    textColors = new ColorStateList(states,colors);
	    labelText.setTextColor(textColors);
	    // Then applies the skin style that matches the current focus.
	    updateLabelSkin();
    }
	
	/**
	 * In touch mode only views focusable in touch mode take focus, so the flag is enabled just for
	 * the request and then cleared.
	 */
	public void focusContent() {
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();        
        contentLayout.setFocusableInTouchMode(false);
    }
	
	/**
	 * With focus the normal skin styles the label; without focus the focused skin does, or default
	 * styling when that skin is null. A focused view with no normal skin keeps its current style.
	 */
	private void updateLabelSkin() {
	    if(this.isFocused()) {
	        if(normalSkin != null) {
                normalSkin.applyStyle(labelText);
            }
	    }
	    else if (focusedSkin != null) {
            focusedSkin.applyStyle(labelText);
        } else {
	    	CellStyle.applyDefaultText(labelText,false);
	    }
	}
	
	/**
	 * Appends the non-null entries to the adapter, which setDarkText must have created, then
	 * empties the selection list; checked positions in the list itself are not cleared here.
	 */
	public void addItems(Item[] items)
	{
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    adapter.add(items[i]);                    
                }
            }  
        }      
		selectedItems.clear();
	}
	
	public void setSelectionListener(ItemSelectedListener listener) {
		selectionListener = listener;
	}
	
	/**
	 * Returns the live list, so changes made by the caller change the widget's selection.
	 */
	public ArrayList<Item> getSelectedItems() {
		return selectedItems;
	}
	
	public Item getItemAt(int position) 
	{
		return adapter.getItem(position);
	}
	
	/**
	 * Clears label, list checks, adapter rows, selection and tracked row views; itemViews must
	 * exist here, which it does not after releaseDrawables.
	 */
	public void clearItems() 
	{
	    labelText.setText("");
	    clearChoices();
		adapter.clear();
		selectedItems.clear();
		itemViews.clear();
	}

	/**
	 * Finds the first item whose key equals the given key by a linear scan and selects it like a
	 * tap, but notifies only the change listener. Returns that item, or null when nothing matches
	 * or the adapter is empty.
	 */
	public Item selectByKey(String key) 
	{
		Item item = null;
		boolean found = false;
		int i = 0;
		for(i = 0; i < adapter.getCount(); i++) {
		    item = adapter.getItem(i);
	            if(item.key.equals(key)) {
	                found = true;
	                break;
	            }
		}
		if(found) {
	        // i still holds the matched position because the loop breaks before incrementing.
	        super.setItemChecked(i, true);
	        labelText.setText(item.text);
		    // Same rules as a tap, except an already selected item is never removed in multiple
		    // mode.
		    if(getChoiceMode() == CHOICE_MODE_MULTIPLE) {
	            if(!selectedItems.contains(item)) {
	                selectedItems.add(item);
	            }
	        } else {
	            if(!selectedItems.contains(item)) {
	                selectedItems.clear();
	                selectedItems.add(item);
	            }
	        }
		    if (changeListener != null) {
		        changeListener.onPropertySet(selectedModelKey, selectedItems);
	        }
		} else {
			item = null;
		}
		return item;
	}

	/**
	 * GONE also frees the container's space in layout, unlike INVISIBLE.
	 */
	public void setListVisible(boolean visible) {
	    listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setContentVisibility(int visibility) {
	    contentLayout.setVisibility(visibility);
        listContainer.setVisibility(visibility);
    }
	
	/**
	 * Zero width with a weight lets the parent LinearLayout share spare width by weight; weights 1
	 * and 3 split it a quarter and three quarters. Applied when containerParams are next set.
	 */
	public void setContentWeight(float weight) {
	    containerParams.width = 0;
        containerParams.weight = weight;
	}
	
	/**
	 * Updates all three width params and gives the label weight 1 when filling, so it takes the
	 * width left beside the arrow and pushes the arrow to the far edge.
	 */
	public void setFillWidth(boolean fillWidth) {
        containerParams.width = fillWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		matchParams.width = fillWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		contentParams.width = fillWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		if(fillWidth) {
		    labelParams.weight = 1.0f;
		} else {
		    labelParams.weight = 0.0f;
		}
		labelText.setLayoutParams(labelParams);
        listContainer.setLayoutParams(containerParams);
        contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Only matchParams change, so the height applies when the list is next placed in the dialog.
	 */
	public void setFillHeight(boolean fillHeight) {
		matchParams.height = fillHeight ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
	}
	
	public void setContentGravity(int gravity) {
        containerParams.gravity = gravity;
        listContainer.setGravity(gravity);
    }
	
	/**
	 * Adds the row to listContainer and builds its backgrounds on the first call only; later calls
	 * return at once.
	 */
	public void attachContent() {
		if(built) return;
		listContainer.addView(contentLayout,contentParams);
        listContainer.setLayoutParams(containerParams);
		applyBackgroundPadding();
		built = true;
	}
	
	public View getListContainer() {
		return listContainer;
	}
	
	/**
	 * Switches to fill width as a side effect before returning the row.
	 */
	public View getContent() {
		setFillWidth(true);
		return contentLayout;
	}
	
	/**
	 * Re-applies container params and rebuilds the backgrounds after size or padding changes.
	 */
	public void refreshContentLayout() {
		listContainer.setLayoutParams(containerParams);
		applyBackgroundPadding();
	}
	
	/**
	 * Dismisses any open dialog and detaches and recycles each drawable held here; itemViews
	 * becomes null, so the row-styling methods need a fresh adapter from setDarkText before they
	 * run again.
	 */
	public void releaseDrawables() {
	    if (itemViews != null) {
            itemViews.clear();
            itemViews = null;
        }
	    if(dropDialog != null) {
	        dropDialog.dismiss();
	    }
	    // Clearing a drawable's callback drops its reference back to the view it was drawn in.
	    if(stateBackground != null) stateBackground.setCallback(null);
	    stateBackground = null;
	    if(focusedDrawable != null) focusedDrawable.setCallback(null);
	    CellStyle.recycleDrawable(focusedDrawable);
	    if(pressedDrawable != null) pressedDrawable.setCallback(null);
	    CellStyle.recycleDrawable(pressedDrawable);
	    if(normalDrawable != null) normalDrawable.setCallback(null);
	    CellStyle.recycleDrawable(normalDrawable);
	    if(disabledDrawable != null) disabledDrawable.setCallback(null);
	    CellStyle.recycleDrawable(disabledDrawable);
	    if(checkMarkNormal != null) checkMarkNormal.setCallback(null);
        CellStyle.recycleDrawable(checkMarkNormal);
        if(checkMarkSelected != null) checkMarkSelected.setCallback(null);
        CellStyle.recycleDrawable(checkMarkSelected);
    }
    
    private Drawable checkMarkNormal = null;
    private Drawable checkMarkSelected = null;
    
    /**
     * Loaded at once by name and applied to rows by getDropDownView and applyCheckMark.
     */
    public void setCheckMarkNormal(String name) {
        checkMarkNormal = CellStyle.loadDrawable(name);
    }
    
    public void setCheckMarkSelected(String name) {
        checkMarkSelected = CellStyle.loadDrawable(name);
    }
    
    /**
     * A row whose key matches a selected item's key, ignoring case, gets checkMarkNormal; other
     * rows get checkMarkSelected. With checkMarkNormal null every row takes checkMarkSelected, and
     * with both null the row keeps its current drawable.
     */
    public void applyCheckMark(CheckedTextView check,String key) {
        boolean set = false;
        Iterator<Item> values = selectedItems.iterator();
        if (checkMarkNormal != null) {
            while (values.hasNext()) {
                Item cur = values.next();
                if (key.equalsIgnoreCase(cur.key)) {
                    check.setCheckMarkDrawable(checkMarkNormal);
                    set = true;
                    break;
                }
            }            
        }        
        if (set ==false && checkMarkSelected != null) {
            check.setCheckMarkDrawable(checkMarkSelected);
        }
    }
    
    /**
     * Turning interaction off clears clickability and focusability of the parts but leaves the
     * listeners attached; contentLayout's focusability is not changed here.
     */
    public void setInteractive(boolean isInteractive) {
        arrowImage.setFocusable(isInteractive);
        labelText.setFocusable(isInteractive);
        contentLayout.setClickable(isInteractive);
        arrowImage.setClickable(isInteractive);
        labelText.setClickable(isInteractive);
        if (isInteractive) {
            contentLayout.setOnClickListener(clickListener);
            arrowImage.setOnClickListener(clickListener);
            labelText.setOnClickListener(clickListener);
        }
    }
    // add default selection skin option.
    private boolean useSelectedSkin = true;
    /**
     * useDarkText selects black row text and a white enabled-state background; otherwise rows get
     * white text and no background.
     */
    private boolean useDarkText = false;
    
    /**
     * Turning selected skins on with neither set makes selectedSkin the focused skin and
     * selectedFocusSkin the normal skin, then refreshes the selector and every tracked row.
     */
    public void setUseSelectedSkin(boolean useSelectedSkin) {
        this.useSelectedSkin = useSelectedSkin;
        if (this.useSelectedSkin) {
            if (selectedSkin == null && selectedFocusSkin == null) {
                selectedSkin = focusedSkin;
                selectedFocusSkin = normalSkin;
            }    
        }
        updateSelector();
        updateItemViews();
    }
    
    /**
     * With selected skins on and selectedFocusSkin set, the selector is built from that skin;
     * otherwise the default selector is restored. Only row text colours are refreshed afterwards,
     * not row backgrounds.
     */
    public void updateSelector() {
        if (useSelectedSkin) {
            if (selectedFocusSkin != null) {
                Drawable bg =selectedFocusSkin.createBackgroundDrawable();
                setSelector(bg);
            } else {
                setSelector(defaultSelector);
            }
        } else {
            setSelector(defaultSelector);
        }
        // update items if skin changes.
        Iterator<View> items = itemViews.iterator();
        while (items.hasNext()) {
            styleItemText(items.next());
        }
    }
    
    /**
     * Restyles backgrounds and text of every row built so far.
     */
    public void updateItemViews() {
        Iterator<View> items  = itemViews.iterator();
        while (items.hasNext()) {
            styleItem(items.next());
        }
        
    }

    /**
     * With a selected skin and a selectedFocusSkin, a row is transparent when selected or pressed
     * so the selector from updateSelector shows through, and has selectedSkin's background
     * otherwise; without selectedFocusSkin it always has selectedSkin's background.
     */
    private void styleItem(View view) {
        if (useSelectedSkin && selectedSkin != null) {
            if (selectedFocusSkin != null) {
                StateListDrawable stateBackground = new StateListDrawable();
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                stateBackground.addState(SELECTED_STATE_SET, transparent);
                stateBackground.addState(PRESSED_ENABLED_STATE_SET, transparent);
                stateBackground.addState(ENABLED_STATE_SET, selectedSkin.createBackgroundDrawable());
                view.setBackgroundDrawable(stateBackground);
            } else {
                view.setBackgroundDrawable(selectedSkin.createBackgroundDrawable());
            }
            selectedSkin.applyStyle((CheckedTextView)view.findViewById(android.R.id.text1));
        } else {
            // Without selected skins, dark text gives the same transparent-when-active pattern
            // over white, and light text leaves the row with no background.
            if (useDarkText) {
                StateListDrawable stateBackground = new StateListDrawable();
                ColorDrawable white = new ColorDrawable(Color.WHITE);
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                stateBackground.addState(SELECTED_STATE_SET, transparent);
                stateBackground.addState(PRESSED_ENABLED_STATE_SET, transparent);
                stateBackground.addState(ENABLED_STATE_SET, white);
                view.setBackgroundDrawable(stateBackground);
            } else {
                view.setBackgroundDrawable(null);    
            }            
            CellStyle.applyDefaults((CheckedTextView)view.findViewById(android.R.id.text1));
        }
        styleItemText(view);
    }
    
    /**
     * Chooses row text colours. Selected and pressed rows take selectedFocusSkin's colour whenever
     * it is set; selectedSkin alone styles the text through its own applyStyle; with neither skin,
     * or with selected skins off, text is plain black or white by useDarkText.
     */
    private void styleItemText(View view) {
        if (useSelectedSkin) {
            if (selectedSkin != null) {
                if (selectedFocusSkin != null) {
                    // For example, a selected row shows selectedFocusSkin's colour, while an
                    // unselected enabled row falls through to the third entry and shows
                    // selectedSkin's colour.
                    int[] textColors = {
                            selectedFocusSkin.getTextColor(),
                            selectedFocusSkin.getTextColor(),
                            selectedSkin.getTextColor()
                    };
                    int[][] textStates = {
                            SELECTED_STATE_SET,
                            PRESSED_ENABLED_STATE_SET,
                            ENABLED_STATE_SET
                    };
                    ColorStateList colors = new ColorStateList(textStates,textColors);
                    ((CheckedTextView)view.findViewById(android.R.id.text1)).setTextColor(colors);
                } else {
                    selectedSkin.applyStyle((CheckedTextView)view.findViewById(android.R.id.text1));
                }
            } else {
                if (selectedFocusSkin != null) {
                    CheckedTextView check = (CheckedTextView)view.findViewById(android.R.id.text1);
                    // Without selectedSkin, the plain enabled state uses black or white by
                    // useDarkText.
                    int[] textColors = {
                            selectedFocusSkin.getTextColor(),
                            selectedFocusSkin.getTextColor(),
                            useDarkText ? Color.BLACK : Color.WHITE,
                    };
                    int[][] textStates = {
                            SELECTED_STATE_SET,
                            PRESSED_ENABLED_STATE_SET,
                            ENABLED_STATE_SET
                    };
                    ColorStateList colors = new ColorStateList(textStates,textColors);
                    check.setTextColor(colors);
                } else {
                    CheckedTextView check = (CheckedTextView)view.findViewById(android.R.id.text1);
                    if (useDarkText) {
                        check.setTextColor(Color.BLACK);    
                    } else {
                        check.setTextColor(Color.WHITE);    
                    }
                }
            }
        } else {
            CheckedTextView check = (CheckedTextView)view.findViewById(android.R.id.text1);
            if (useDarkText) {
                check.setTextColor(Color.BLACK);    
            } else {
                check.setTextColor(Color.WHITE);    
            }
        }
    }
    
    /**
     * Used as the dialog title; setLabelHint is separate and sets the hint on the row label.
     */
    private String hintText = "Select";
    /**
     * Stored as given for dropdown rows; the label itself gets a reduced form in setLabelGravity.
     */
    private int labelGravity = GRAVITY_LEFT;
    
    public void setHintText(String hint) {
        hintText = hint;
    }
    
    /**
     * When set, parsed as a colour for the dialog title bar.
     */
    private Object tagData = null;
    
    public void setTagData(Object data) {
        tagData = data;
    }
    
    public void setLabelHint(String hintText) {
        labelText.setHint(hintText);
    }
    
    public void clearLabelText() {
        labelText.setText("");
    }
    public void setLabelHintColor(int color) {
        labelText.setHintTextColor(color);
    }
    /**
     * Creates a fresh adapter whose row layout depends on darkText, copies the existing items
     * across in order and installs it, then re-selects the previous selection by key so the new
     * list's checked positions match. Creating the ItemAdapter also resets itemViews to an empty
     * list.
     */
    public void setDarkText(boolean darkText) {
        useDarkText = darkText;
        ItemAdapter newAdapter = darkText ? new ItemAdapter(context, android.R.layout.simple_spinner_dropdown_item)
                                          : new ItemAdapter(context,android.R.layout.simple_list_item_checked);
        if(adapter != null && !adapter.isEmpty()) {
            int cnt = adapter.getCount();
            for(int i = 0; i < cnt; i++) {
                newAdapter.add(adapter.getItem(i));
            }
        }
        adapter = newAdapter;
        setAdapter(adapter);
        // In single mode only the first selected item is re-selected; in multiple mode each one
        // is.
        if (selectedItems != null && selectedItems.size() > 0) {
            if(getChoiceMode() == CHOICE_MODE_SINGLE) {
                selectByKey(selectedItems.get(0).key);
            } else {
                int cnt = selectedItems.size();
                for(int i = 0; i < cnt; i++) {
                    selectByKey(selectedItems.get(i).key);
                }
            }
        }
    }
    
    /**
     * Rebuilds each skin-derived drawable from the stored skins, then the row background from
     * those new drawables, then the selector and rows; itemViews must exist for the last step.
     */
    public void reapplyStyles() {
        setFocusedSkin(focusedSkin);
        setNormalSkin(normalSkin);
        setSelectedSkin(selectedSkin);
        setSelectedFocusSkin(selectedFocusSkin);
        applyBackgroundPadding();
        setUseSelectedSkin(useSelectedSkin);
    }
    
    /**
     * Dropdown rows get the gravity as given on their next bind, triggered by
     * notifyDataSetChanged. The label gets a vertically centred form, so GRAVITY_TOP_RIGHT becomes
     * GRAVITY_RIGHT; values not listed pass through unchanged.
     */
    public void setLabelGravity(int gravity) {
        labelGravity = gravity;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        switch(gravity) {
            case GRAVITY_CENTER:
            case GRAVITY_TOP_CENTER:
            case GRAVITY_BOTTOM_CENTER:
                gravity =  GRAVITY_CENTER;
                break;
            case GRAVITY_LEFT:
            case GRAVITY_TOP_LEFT:
            case GRAVITY_BOTTOM_LEFT:
                gravity =  GRAVITY_LEFT;
                break;
            case GRAVITY_RIGHT:
            case GRAVITY_TOP_RIGHT:
            case GRAVITY_BOTTOM_RIGHT:
                gravity =  GRAVITY_RIGHT;
                break;
            
            default:
                break;
        }        
        labelText.setGravity(gravity);
    }
    
    /**
     * Raw width and height for listContainer, applied when its params are next set.
     */
    public void setContentWidth(int width) {
    	containerParams.width = width;
	}
	
	public void setContentHeight(int height) {
		containerParams.height = height;
	}

    /**
     * A non-null description goes on the row and, on Jelly Bean and later, marks it important for
     * accessibility. Null hides the row from accessibility there, or blanks its description on
     * older versions where that flag is not available.
     */
    @SuppressLint("NewApi")
    public void setAccessibilityLabel(String description) {
        if (description != null) {
            contentLayout.setContentDescription(description);
            if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {                
                contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {   
                contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                contentLayout.setContentDescription("");
            }        
        }
    }

    /**
     * Turning single line on applies the stored ellipsize; turning it off restores the label's
     * original one.
     */
    public void setSingleLineMode(boolean singleLine) {
        this.singleLine = singleLine;
        if (labelText != null) {
            labelText.setSingleLine(this.singleLine);    
            if (this.singleLine) {
                labelText.setEllipsize(textEllipsize);
            } else {
                labelText.setEllipsize(previousEllipsize);
            }
        }        
    }
    
    /**
     * Takes effect as rows are next bound in getDropDownView.
     */
    public void setDropdownSingleLine(boolean singleLine) {
        dropdownSingleLine = singleLine;
    }
    
    /**
     * Maps 0, 1 and 2 to start, middle and end truncation; any other value yields END.
     */
    private TruncateAt toTruncateAt(int truncateType) {
        TruncateAt type = TruncateAt.END;
        switch(truncateType) {
        
            case ELLIPSIS_START:
                type = TruncateAt.START;
                break;
            case ELLIPSIS_MIDDLE:
                type = TruncateAt.MIDDLE;
                break;
            case ELLIPSIS_END:
                type = TruncateAt.END;
                break;
        }
        return type;
    }
    
    /**
     * Values outside 0 to 2 are ignored. The label changes at once only in single-line mode;
     * otherwise the value waits for setSingleLineMode(true).
     */
    public void setTextEllipsize(int ellipsize) {
        if (ellipsize >= ELLIPSIS_START && ellipsize <= ELLIPSIS_END) {
            textEllipsize = toTruncateAt(ellipsize);
            if (singleLine && labelText != null) {                
                labelText.setEllipsize(textEllipsize);    
            }    
        }        
    }
    
    /**
     * Out-of-range values are ignored; rows use the value on their next bind while dropdown single
     * line is on.
     */
    public void setDropdownEllipsize(int ellipsize) {
        if (ellipsize >= ELLIPSIS_START && ellipsize <= ELLIPSIS_END) {
            dropdownEllipsize = toTruncateAt(ellipsize);   
        }        
    }
    
    private PropertyCallback changeListener = null;
    
    /**
     * Receives selectedModelKey and the live selection after each tap or successful selectByKey.
     */
    public void setChangeListener(PropertyCallback listener) {
        changeListener = listener;
    }
    
	/**
	 * One entry: key identifies it for selectByKey and check marks, text is shown in the label and
	 * rows, and description becomes the row's content description.
	 */
	public static class Item
	{
		public String key;
		public String text;
		public String description = "";
		
		public Item(String key, String text)
		{
			this.key = key;
			this.text = text;
		}
		
		public void setDescription(String description) {
		    this.description = description;
		}
		
		/**
		 * Returns the display text, which ArrayAdapter's default rows show.
		 */
		@Override
		public String toString()
		{
			return text.toString();
		}
	}
	
	/**
	 * The Toggleable methods all forward to the row's ContentLayout.
	 */
	@Override
	public void reset() {
	    contentScalable.reset();
	}

	@Override
	public void setLevel(int level) {
	    contentScalable.setLevel(level);
	}
	
	@Override 
	public void setEnabled2(boolean enabled) {
	    contentScalable.setEnabled2(enabled);
	}
	
	@Override 
	public boolean isEnabled2() {
	    return contentScalable.isEnabled2();
    }
	
	/**
	 * Row layout that scales its padding: setLevel applies a percentage and reset re-applies the
	 * last one.
	 */
	public class ContentLayout extends LinearLayout implements Toggleable {
	    
	    private int scalePercent;
	    private boolean scaleLocked = false;

	    public ContentLayout(Context context) {
	        super(context);
	    }
	    public void reset() {
	        setLevel(scalePercent);
	    }

	    // scales the base padding by the given percentage
	    public void setLevel(int percents) {
	        // Example: a base left of 15 at 50 percent gives 15*50/100 = 7, since integer division
	        // drops the fraction.
	        scalePercent = percents;
	        // Without rects from setPaddingRects only the backgrounds are rebuilt.
	        if (scaledPadding != null) {
        	    int scaleLeft = scaledPadding.left;
	            int scaleTop = scaledPadding.top;
	            int scaleRight = scaledPadding.right;
	            int scaleBottom = scaledPadding.bottom;
	            
	            paddingRect.left = (scaleLeft * percents) / 100;
	            paddingRect.top = (scaleTop * percents) / 100;
	            paddingRect.right = (scaleRight * percents) / 100;
	            paddingRect.bottom = (scaleBottom * percents) / 100;
	        }
	        applyBackgroundPadding();
	    }
	    
	    /**
	     * Only records the flag, which isEnabled2 returns.
	     */
	    @Override
	    public void setEnabled2(boolean enabled) {
	        scaleLocked = enabled;
	    }
	    
	    @Override
	    public boolean isEnabled2() {
	        return scaleLocked;
        }
	}
    
	/**
	 * Called after a row tap with the tapped item; selectByKey does not call it.
	 */
	public static interface ItemSelectedListener {
		public void onItemSelected(ListBox listBox, Item item);
	}
	
	/**
	 * Builds dropdown rows; the list and the dialog get the same styled view because getView
	 * delegates to getDropDownView.
	 */
	private class ItemAdapter extends ArrayAdapter<Item> {
        public ItemAdapter(Context context, int id) {
            super(context, id);
            // Each new adapter starts a fresh list of tracked rows, dropping the previous
            // adapter's views.
            itemViews = new ArrayList<View>();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = null;
            CheckedTextView check = null;
            // New rows get the base check mark, the skin styling and a record of the layout's own
            // ellipsize; recycled rows already carry these and are only rebound.
            if (convertView == null) {
                view = super.getDropDownView(position, convertView, parent);                
                check = (CheckedTextView)view.findViewById(android.R.id.text1);
                if(checkMarkSelected != null) {
                    check.setCheckMarkDrawable(checkMarkSelected);
                }
                styleItem(view);
                defaultDropdownEllipsize = check.getEllipsize();
            } else {
                view = convertView;
                check = (CheckedTextView)view.findViewById(android.R.id.text1);
            }
            
            // Gravity, single line and ellipsize are set on every bind so changes made since the
            // row was built take effect.
            check.setGravity(labelGravity);
            check.setSingleLine(dropdownSingleLine);
            if (dropdownSingleLine) {    
                check.setEllipsize(dropdownEllipsize);
            } else {
                check.setEllipsize(defaultDropdownEllipsize);
            }
            // Items are read from the adapter the ListBox holds, which is this adapter once
            // setDarkText has installed it.
            Item item = (Item) getItemAdapter(ListBox.this).getItem(position);
            check.setText(item.text);
           applyCheckMark(check,item.key);
            // Recycled views are already tracked, so the check keeps each view in the list once.
            if (itemViews.contains(view) == false) {
               			itemViews.add(view);
            }
            // Descriptions default to an empty string, so the else branch runs only after a null
            // description was set.
            if (item.description != null) {
                view.setContentDescription(item.description);
            }
            else if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {    
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            return view;
         }
    }
	
	 /**
	  * Only an existing dialog is marked dirty; the next tap discards it and builds a new one,
	  * since a window feature must be requested before content is set.
	  */
	 public void setDialogFeature(int feature) {
	        if (dialogFeature != feature) {
	            dialogFeature = feature;
	            if (dropDialog != null) {
	                dialogDirty = true;
	            }
	        }
	    }
	 /**
	  * Code 2 centres the title, 3 right-aligns it, and 1 or any other value left-aligns it.
	  */
	 public void setContainerGravity(int gravity) 
		{
			switch(gravity) 
			{	
				case ALIGN_MODE:
					containerGravity = GRAVITY_CENTER;
					break;
				case 3:
					containerGravity = GRAVITY_RIGHT;
					break;
				case ALIGN_DEFAULT:
				default:
					containerGravity = GRAVITY_LEFT;
					break;
			}
		}
	 
	 /**
	  * Opens the dropdown when the row, label or arrow is tapped, but only when the adapter has
	  * items.
	  */
	 private class DropDownClickListener implements OnClickListener {

	        @Override
	        public void onClick(View v) {
	            if (!getItemAdapter(ListBox.this).isEmpty()) {
	                int feature = Window.FEATURE_LEFT_ICON;                                                                                
	                if (dialogFeature == ALIGN_MODE) {
	                    feature = Window.FEATURE_RIGHT_ICON;
	                }
	                
	                if (dialogDirty) {
	                    dropDialog = null;
	                    dialogDirty = false;
	                }
	                
	                // A new dialog requests the icon feature first, captures its title bar's
	                // background as the fallback title background, and asks the row for a new
	                // layout when dismissed.
	                if (dropDialog == null) {
	                    dropDialog = new Dialog(getHostContext(ListBox.this));
	                    dropDialog.getWindow().requestFeature(feature);
	                    LinearLayout mainLayout = (LinearLayout) dropDialog.findViewById(android.R.id.title).getParent();
	                    setDropdownBackground(ListBox.this,mainLayout.getBackground());
	                    dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                        @Override
	                        public void onDismiss(DialogInterface dialog) {
	        					getContentLayout(ListBox.this).requestLayout();
	                        }
	                    });
	                }
	                
	                // Setup runs only for a hidden dialog, so a tap while it is showing does
	                // nothing.
	                if (!dropDialog.isShowing())
	                {
	                	// A view can have only one parent, so the list is detached from its
	                	// current one before becoming the dialog's content.
	                	if (getParent() != null) {
	                        ((ViewGroup)getParent()).removeView(ListBox.this);
	                    }                	
	                    dropDialog.setContentView(ListBox.this, getMatchParams(ListBox.this));
	                        
	                    // The popup icon is preferred; if it loads as null the normal icon is
	                    // used.
	                    Drawable featureIcon = CellStyle.loadDrawable(getPopupIconName(ListBox.this));
	                    if(featureIcon != null) {
	                        dropDialog.getWindow().setFeatureDrawable(feature, featureIcon);
	                    } else {
	                        dropDialog.getWindow().setFeatureDrawable(feature, CellStyle.loadDrawable(getNormalIconName(ListBox.this)));
	                    }
	                    
	                    dropDialog.setCancelable(true);
	                    dropDialog.setTitle(getHintText(ListBox.this));
	                    View titleView = dropDialog.findViewById(android.R.id.title);
	                    if (titleView != null) {
	                        LinearLayout parent = (LinearLayout)titleView.getParent();
	                        parent.setGravity(getContainerGravity(ListBox.this));
	                        // A colour parsed from tagData takes precedence over the captured
	                        // background for the title bar.
	                        Integer color = null;
	                        if (getTagData(ListBox.this) != null) {
	                            color = ColorParser.parseColor(getTagData(ListBox.this));
	                        }
	                        if (color != null) {
	                            parent.setBackgroundColor(color);
	                        } else {
	                            parent.setBackgroundDrawable(getDropdownBackground(ListBox.this));
	                        }                            
	                    }
	                    dropDialog.setOnKeyListener(getDialogKeyListener(ListBox.this));
	                    // The dialog is owned by the host activity, and the soft keyboard is
	                    // hidden before it shows.
	                    dropDialog.setOwnerActivity(KonyMain.getActContext());
                    	KonyMain.getActContext().hideKeyboard();
	                    dropDialog.show();
	                }
	            }
	        }
	    }
	 
	/**
	 * Static accessors over private state, through which the inner click listener reads the dialog
	 * settings; the list and adapter getters return the live objects.
	 */
	public static int getLabelGravity(ListBox listBox) {
		return listBox.labelGravity;
	}
	
	public static ArrayList getSelectedList(ListBox listBox) {
		return listBox.selectedItems;
	}

	public static PropertyCallback getChangeListener(ListBox listBox) {
		return listBox.changeListener;
	}

	public static Rect getScaledPadding(ListBox listBox) {
		return listBox.scaledPadding;
	}

	public static Rect getPaddingRect(ListBox listBox) {
		return listBox.paddingRect;
	}

	public static ArrayAdapter getItemAdapter(ListBox listBox) {
		return listBox.adapter;
	}

	public static Context getHostContext(ListBox listBox) {
		return listBox.context;
	}

	public static Drawable getDropdownBackground(ListBox listBox) {
		return listBox.dropdownBackground;
	}

	public static Drawable setDropdownBackground(ListBox listBox, Drawable dropdownBackground) {
		listBox.dropdownBackground = dropdownBackground;
		return dropdownBackground;
	}

	public static LinearLayout getContentLayout(ListBox listBox) {
		return listBox.contentLayout;
	}

	public static LinearLayout.LayoutParams getMatchParams(ListBox listBox) {
		return listBox.matchParams;
	}

	public static String getPopupIconName(ListBox listBox) {
		return listBox.popupIconName;
	}

	public static String getNormalIconName(ListBox listBox) {
		return listBox.normalIconName;
	}

	public static String getHintText(ListBox listBox) {
		return listBox.hintText;
	}

	public static int getContainerGravity(ListBox listBox) {
		return listBox.containerGravity;
	}

	public static Object getTagData(ListBox listBox) {
		return listBox.tagData;
	}

	public static Drawable getCheckMarkSelected(ListBox listBox) {
		return listBox.checkMarkSelected;
	}

	public static void styleItemView(ListBox listBox, View v) {
		listBox.styleItem(v);
	}

	public static DialogInterface.OnKeyListener getDialogKeyListener(ListBox listBox) {
		return listBox.keyListener;
	}

	/**
	 * Title-bar background captured each time a new dialog is built, used when tagData gives no
	 * colour.
	 */
	private Drawable dropdownBackground;
}
