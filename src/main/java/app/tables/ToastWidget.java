/*
 * Script-facing widget that shows a toast message instead of a view. The constructor reads text
 * and duration from the script table, normalises them and stores them in the widget table.
 * updateToast shows the stored values, while applyTable shows values passed in directly and
 * changes only the fields. Most LuaWidget view methods are overridden as no-ops or return null or
 * 0, since no view stands behind this widget.
 */
package app.tables;

import android.view.View;
import android.widget.Toast;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class ToastWidget extends LuaWidget {
    public static final String TEXT_KEY = "text";
    public static final String DURATION_KEY = "duration";
    
    public CustomToast toast;
    
    /**
     * Fallback text, a single space, used when the script gives no text or the text coerces to
     * null.
     */
    public String defaultText = " ";
    public String text = defaultText;
    
    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
    public int duration = DEFAULT_DURATION;
    
    public ToastWidget(LuaTable table) {
        super(0, ((table != null) ? table.map.size() : 0), 1.0f, true);
        Object obj = null;
        
        if ((obj = table.getTable(TEXT_KEY)) != LuaNil.nil) {
            // Kind 2 coercion; the result's toString becomes the text.
            Object textObj = CommonUtil.coerceValue(obj, 2);
            
            if (textObj != null) {
                text = textObj.toString();
            } else {
                text = defaultText;
            }
            super.setTable(TEXT_KEY, text);
        } else {
            text = defaultText;
            super.setTable(TEXT_KEY, text);
        }
        
        if ((obj = table.getTable(DURATION_KEY)) != LuaNil.nil) {
            // Kind 1 coercion must yield a Double. Only script value 1 maps to LENGTH_LONG; 0 or
            // any other number falls back to LENGTH_SHORT, so 2 gives a short toast.
            Object durObj = CommonUtil.coerceValue(obj, 1);
            
            if (durObj != null) {
                duration = ((Double)durObj).intValue();
                if (duration == 0) {
                    duration = DEFAULT_DURATION;
                } else if (duration == 1) {
                    duration = Toast.LENGTH_LONG;
                } else {
                    duration = DEFAULT_DURATION;
                }
            } else {
                duration = DEFAULT_DURATION;
            }
        } else {
            duration = DEFAULT_DURATION;
        }
        // Stored as a boxed Integer, which updateToast relies on when it casts the value back.
        super.setTable(DURATION_KEY, duration);
        
        // The toast is created once, with the activity context current at construction time.
        toast = new CustomToast(KonyMain.getActContext());
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        
    }
    
    @Override
    public String getType() {
        return null;
    }
    
    @Override
    public String getID() {
        return null;
    }
    
    @Override
    public void setFontColor(Object[] numbers) {
        
    }
    
    @Override
    public Object getProperty(String name) {
        return null;
    }
    
    @Override
    public View getWidget() {
        return null;
    }
    
    @Override
    public void setWeight() {
        
    }
    
    @Override
    public com.solvavo.api.ui.LuaWidget getParent() {
        return null;
    }
    
    @Override
    public void setFocus() {
        
    }
    
    @Override
    public Hashtable getProperties() {
        return null;
    }
    
    @Override
    public com.solvavo.api.ui.LuaWidget getChildWidget(String id) {
        return null;
    }
    
    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }
    
    @Override
    public void setVisibility(boolean isVisible) {
        
    }
    
    @Override
    public int getWidth() {
        return 0;
    }
    
    @Override
    public void setViewWidth(int i) {
        
    }
    
    @Override
    public void setViewHeight(int i) {
        
    }
    
    @Override
    public void handleOrientationChange(int orientation) {
        
    }
    
    public void updateToast() {
        // Calls super.getTable directly and bypasses the override below, so it reads the stored
        // String and Integer instead of the field values.
        text = super.getTable(TEXT_KEY).toString();
        duration = ((Integer)super.getTable(DURATION_KEY)).intValue();
        
        toast.showMessage(text, duration);
    }
    
    /**
     * Applies the same defaults and duration mapping as the constructor but writes only the
     * fields, not the widget table, so a later updateToast shows the table values rather than
     * these.
     */
    public void applyTable(Object text2, Object duration2) {
        String text3;
        
        if (text2 != LuaNil.nil) {
            Object textObj = CommonUtil.coerceValue(text2, 2);
            
            if (textObj != null) {
                text3 = textObj.toString();
            } else {
                text3 = defaultText;
            }
        } else {
            text3 = defaultText;
        }
        
        int duration3;
        if (duration2 != LuaNil.nil) {
            Object durObj = CommonUtil.coerceValue(duration2, 1);
            
            if (durObj != null) {
                duration3 = ((Double)durObj).intValue();
                if (duration3 == 0) {
                    duration3 = DEFAULT_DURATION;
                } else if (duration3 == 1) {
                    duration3 = Toast.LENGTH_LONG;
                } else {
                    duration3 = DEFAULT_DURATION;
                }
            } else {
                duration3 = DEFAULT_DURATION;
            }
        } else {
            duration3 = DEFAULT_DURATION;
        }
        
        text = text3;
        duration = duration3;
        
        toast.showMessage(text, duration);
    }
    
    @Override
    public Object getTable(Object key) {
        // A key that is not a String fails the cast. text and duration come from the fields, with
        // duration boxed as a Double, and any other key falls through to the widget table.
        String k = ((String)key).intern();
        
        if (k.equals(TEXT_KEY)) {
            return text;
        } else if (k.equals(DURATION_KEY)) {
            return new Double(duration);
        }
        
        return super.getTable(k);
    }
}
