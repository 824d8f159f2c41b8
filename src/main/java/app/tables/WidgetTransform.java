/*
 * Records scale, translate and rotate requests and turns them into an android Matrix for a
 * LuaWidget. getMatrix copies the widget's baseTransform and computeMatrix appends the ops to it.
 * The result is cached until another widget is passed or invalidateMatrix runs. computeMatrix also
 * decomposes the matrix into the rotation, scale and translation the getters return, or, with
 * useCamera, reads them from the view instead. A nonzero jsHandle is a persistent VM handle that
 * finalize releases.
 */
package app.tables;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public class WidgetTransform extends KonyJSObject
{
	/**
	 * type is one of the *_TYPE constants, and args ends up as the caller's array itself.
	 */
	public class TransformOp
	{
		public int type;
		public Object[] args;

		public TransformOp(int t, Object[] arg)
		{
			args = new Object[2];
			type = t;
			args = arg;
		}
	}

	public boolean isPivotSet()
	{
		return pivotSet;
	}

	/**
	 * Wraps the VM value l in a persistent handle; the rotation fields keep 0 and cameraDistance
	 * keeps its NaN initializer.
	 */
	public WidgetTransform(long l)
	{
		jsHandle = KonyJSVM.createPersistent(l);
		useCamera = false;
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();

	}

	public WidgetTransform()
	{
	jsHandle = 0;
		useCamera = false;
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();

	}

	public WidgetTransform(boolean usecamera)
	{
		jsHandle = 0;
		useCamera = usecamera;
		this.cameraDistance = Float.NaN;
		this.pivotSet = false;
		this.rotation = 0.0F;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		this.translationX = 0.0F;
		this.translationY = 0.0F;
		this.rotationX = 0.0F;
		this.rotationY = 0.0F;
		this.rotationZ = 0.0F;
		rotateOps = new ArrayList<TransformOp>();
		scaleOps = new ArrayList<TransformOp>();
		translateOps = new ArrayList<TransformOp>();
		matrix = null;
	}

	/**
	 * Takes its own persistent handle to the JS value of other and copies its op lists, so later
	 * add calls on either object don't affect the other. The widget is cleared so the first
	 * getMatrix rebuilds.
	 */
	public WidgetTransform(Object other)
	{
		long otherHandle = ((WidgetTransform) other).jsHandle;
		jsHandle = otherHandle != 0L ? KonyJSVM.createPersistent(otherHandle) : 0L;
		widget = null;
		useCamera = ((WidgetTransform) other).useCamera;

		// The pivot flag, rotation axes, camera distance and matrix are not copied, so they start
		// from the field initializers.
		translateOps = new ArrayList<TransformOp>(((WidgetTransform) other).translateOps);
		scaleOps = new ArrayList<TransformOp>(((WidgetTransform) other).scaleOps);
		rotateOps = new ArrayList<TransformOp>(((WidgetTransform) other).rotateOps);
	}

	public void addScale(Object x, Object y)
	{
		Object args[] =
		{
			x, y
		};
		TransformOp t = new TransformOp(SCALE_TYPE, args);
		// Each op list keeps at most one entry, so a later addScale replaces the earlier one
		// instead of composing with it.
		if (scaleOps.size() > 0)
			scaleOps.remove(0);
		scaleOps.add(t);
	}

	public void addRotate(Object angle)
	{
		Object args[] =
		{
			angle, Float.valueOf(0.0F)
		};
		TransformOp t = new TransformOp(ROTATE_TYPE, args);
		if (rotateOps.size() > 0)
			rotateOps.remove(0);
		rotateOps.add(t);
	}

	public void addTranslate(Object x, Object y)
	{
		Object args[] =
		{
			x, y
		};
		TransformOp t = new TransformOp(TRANSLATE_TYPE, args);
		if (translateOps.size() > 0)
			translateOps.remove(0);
		translateOps.add(t);
	}

	private float dpToPx(float f)
	{
		// The cast truncates before conversion, so 1.7 is treated as 1.
		return CellStyle.dpToPx((int) f + 0);
	}

	/**
	 * Returns the measured width times f/100: width 300 and f 50 give 150. Before the view is
	 * measured, the result is 0.
	 */
	private float percentOfWidth(LuaWidget luawidget, float f, int i)
	{
		int j = 0;
		int k = 0;
		j = luawidget.getWidget().getMeasuredWidth();
		k = luawidget.getWidget().getMeasuredWidth();
		if (i == RELATIVE_TO_PARENT)
			return j * (f / 100F);
		else
			return k * (f / 100F);
	}

	private float getParentLayoutMode(LuaWidget luawidget)
	{
		PageItem container = (PageItem) luawidget.getParent();
		return ((float) (container.getDefaultUnitSize()));

	}

	/**
	 * Compares the parent's default unit size with three fixed values. The first converts f with
	 * dpToPx and the second as a percentage of width; any other value returns f unchanged.
	 */
	private float resolveDimension(LuaWidget luawidget, float f, int i)
	{
		if (getParentLayoutMode(luawidget) == 2.6843546E08F)
			return dpToPx(f);
		if (getParentLayoutMode(luawidget) == 5.368709E08F)
			return percentOfWidth(luawidget, f, i);
		if (getParentLayoutMode(luawidget) == 8.053064E08F)
			return f;
		return f;

	}

	/**
	 * LuaNil gives 0 and numbers are read as dp. Strings are lowercased and read by suffix: "12px"
	 * gives 12, "50%" on a 300-wide view gives 150, and "8dp" or a bare "8" go through dpToPx. If
	 * coerceValue yields null, the result is 0.
	 */
	private float parseDimension(LuaWidget luawidget, Object value, int i)
	{
		if (value == LuaNil.nil)
			return 0.0f;
		if (value instanceof Double)
		{
			return dpToPx(((Double) CommonUtil.coerceValue(value, 1)).floatValue());
		}
		if (value instanceof Float)
			return dpToPx((Float) value);
		if (value instanceof Integer)
		{
			return dpToPx(((Integer) value).floatValue());
		}
		String s = ((String) value).toLowerCase();
		if (s.endsWith("dp"))
		{
			s = s.substring(0, s.length() - 2);
			Double number = (Double) CommonUtil.coerceValue(s, 1);
			if (number != null)
			{
				return dpToPx(number.floatValue());
			}
		}
		else if (s.endsWith("%"))
		{
			s = s.substring(0, s.length() - 1);

			Double number = (Double) CommonUtil.coerceValue(s, 1);
			if (number != null)
			{
				return percentOfWidth(luawidget, number.floatValue(), i);
			}
		}
		else if (s.endsWith("px"))
		{
			s = s.substring(0, s.length() - 2);
			Double number = (Double) CommonUtil.coerceValue(s, 1);
			if (number != null)
				return number.floatValue();
		}
		else
		{
			Double number = (Double) CommonUtil.coerceValue(s, 1);
			if (number != null)
			{
				return dpToPx(number.floatValue());
			}
		}
		return 0;
	}

	public Matrix getMatrix(LuaWidget w)
	{

		View v = w.getWidget();
		// A different widget discards the cached matrix. The new widget is recorded even when its
		// view is null and null is returned.
		if (w != widget)
			matrix = null;
		widget = w;
		if (v == null)
		{
			return null;
		}
		if (matrix == null)
		{
			// Below API 11 no matrix is built, so null keeps being returned.
			if (KonyMain.sdkVersion >= 11)
			{
				// The copy keeps the widget's baseTransform untouched while ops are appended.
				matrix = new Matrix(w.baseTransform);
				computeMatrix(w);

			}
		}
		return matrix;
	}

	private void computeMatrix(LuaWidget w)
	{
		View v = w.getWidget();
		// Camera mode puts no ops into the matrix. It stores the view's rotations negated, so the
		// negating getters return the view's values, and it overwrites whatever setPivot stored.
		if (useCamera)
		{
			translationX = v.getTranslationX();
			translationY = v.getTranslationY();
			rotation = v.getRotation();
			scaleX = v.getScaleX();
			scaleY = v.getScaleY();
			rotationX = -v.getRotationX();
			rotationY = -v.getRotationY();
			rotationZ = -v.getRotation();
			if (KonyMain.sdkVersion >= 16)// min required android
			// 4.1
			{
				cameraDistance = v.getCameraDistance();
			}
		}
		else
		{
			rotation = 0.0f;
			scaleX = 1.0f;
			scaleY = 1.0f;
			translationX = 0.0f;
			translationY = 0.0f;
			for (TransformOp t : scaleOps)
			{
				if (t.type == SCALE_TYPE)
				{
					float sX = 1.0f;
					float sY = 1.0f;
					// LuaNil keeps the factor at 1. A Double or Float gives the factor; any other
					// type is cast to String, so an Integer throws ClassCastException.
					if (t.args[0] != LuaNil.nil)
					{
						if (t.args[0] instanceof Double)
							sX = ((Double) CommonUtil.coerceValue(t.args[0], 1)).floatValue();
						else if (t.args[0] instanceof Float)
							sX = ((Float) t.args[0]);
						else
							sX = ((Double) CommonUtil.coerceValue((((String) t.args[0]).toLowerCase()), 1)).floatValue();
					}
					if (t.args[1] != LuaNil.nil)
					{
						if (t.args[1] instanceof Double)
							sY = ((Double) CommonUtil.coerceValue(t.args[1], 1)).floatValue();
						else if (t.args[1] instanceof Float)
							sY = ((Float) t.args[1]);
						else
							sY = ((Double) CommonUtil.coerceValue((((String) t.args[1]).toLowerCase()), 1)).floatValue();
					}
					matrix.preScale(sX, sY);
				}
			}

			for (TransformOp t : translateOps)
			{
				if (t.type == TRANSLATE_TYPE)
				{
					float transX = parseDimension(w, t.args[0], RELATIVE_TO_SELF);
					float transY = parseDimension(w, t.args[1], RELATIVE_TO_PARENT);
					matrix.preTranslate(transX, transY);
				}
			}

			for (TransformOp t : rotateOps)
			{
				if (t.type == ROTATE_TYPE)
				{
					float angle = 0.0f;
					if (t.args[0] != LuaNil.nil)
					{
						if (t.args[0] instanceof Double)
							angle = ((Double) CommonUtil.coerceValue(t.args[0], 1)).floatValue();
						else if (t.args[0] instanceof Float)
							angle = ((Float) t.args[0]);
						else
							angle = ((Double) CommonUtil.coerceValue((((String) t.args[0]).toLowerCase()), 1)).floatValue();
					}
					matrix.preRotate(angle);
				}
			}
			// Each pre* call multiplies on the right, so the matrix is base, scale, translate,
			// rotate, and points are rotated first. With an identity base, scale 2 and translate
			// 10 give translationX 20.
			float[] mat = new float[9];
			matrix.getValues(mat);
			// With an identity base and a lone 30-degree rotate, MSKEW_X is -0.5 and MSCALE_X
			// about 0.866, so rotation is -30.
			rotation = (float) Math.toDegrees(Math.atan2(mat[Matrix.MSKEW_X], mat[Matrix.MSCALE_X]));
			float mscx = mat[Matrix.MSCALE_X];
			float mskx = mat[Matrix.MSKEW_X];
			float mscy = mat[Matrix.MSCALE_Y];
			float msky = mat[Matrix.MSKEW_Y];
			// Row lengths give the scale whatever the rotation: scale 2 with a 30-degree rotate
			// gives sqrt((2cos30)^2 + (2sin30)^2) = 2.
			scaleX = Double.valueOf(Math.sqrt(mscx * mscx + mskx * mskx)).floatValue();
			scaleY = Double.valueOf(Math.sqrt(mscy * mscy + msky * msky)).floatValue();
			translationX = mat[Matrix.MTRANS_X];
			translationY = mat[Matrix.MTRANS_Y];
		}

	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public float getTranslationX()
	{
		return translationX;
	}

	public float getTranslationY()
	{
		return translationY;
	}

	public float getRotation()
	{
		return rotation;
	}

	public void invalidateMatrix()
	{
		// Makes the next getMatrix call, even for the same widget, rebuild from baseTransform and
		// the current ops.
		matrix = null;
	}

	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
	// The release is posted to the VM handler rather than done on the finalizer thread. Zero
	// handles, from the no-arg and boolean constructors, are skipped.
	if (jsHandle != 0L)
	{
		KonyMain.getVmHandler().post(new HandleReleaser(jsHandle));
		}
	}

	public void setPivot(Object angle, Object xAxis, Object yAxis, Object zAxis)
	{
		// pivotSet is set before any argument is parsed. Each axis whose flag coerces to at least
		// 1 gets the angle: setPivot(45, 1, 0, 1) sets rotationX and rotationZ to 45, and their
		// getters return -45.
		pivotSet = true;
		float xFlag = (((Double) CommonUtil.coerceValue(xAxis, 1)).floatValue());
		float yFlag = (((Double) CommonUtil.coerceValue(yAxis, 1)).floatValue());
		float zFlag = (((Double) CommonUtil.coerceValue(zAxis, 1)).floatValue());

		float value = (((Double) CommonUtil.coerceValue(angle, 1)).floatValue());
		if (xFlag >= 1)
			rotationX = value;
		if (yFlag >= 1)
			rotationY = value;
		if (zFlag >= 1)
			rotationZ = value;
	}

	public float getRotationX()
	{
		return -rotationX;
	}

	public float getRotationY()
	{
		return -rotationY;
	}

	public float getRotationZ()
	{
		return -rotationZ;
	}

	public void setCameraDistance(Object distance)
	{
		// On API 16 and above, a camera-mode computeMatrix overwrites this with the view's
		// distance.
		cameraDistance = (((Double) CommonUtil.coerceValue(distance, 1)).floatValue());
	}

	public float getCameraDistance()
	{
		return cameraDistance;
	}

	private LuaWidget widget;
	private boolean useCamera = false;
	public boolean pivotSet = false;
	public float translationX = 0.0F;
	public float translationY = 0.0F;
	public float rotation = 0.0F;
	public float rotationX;
	public float rotationY;
	public float rotationZ;
	public float scaleX = 1.0F;
	public float scaleY = 1.0F;
	public float cameraDistance = Float.NaN;
	private Matrix matrix;

	public ArrayList<TransformOp> rotateOps;
	public ArrayList<TransformOp> scaleOps;
	public ArrayList<TransformOp> translateOps;

	public static int ROTATE_TYPE = 0;
	public static int SCALE_TYPE = 1;
	public static int TRANSLATE_TYPE = 2;

	public static int RELATIVE_TO_SELF = 0;
	public static int RELATIVE_TO_PARENT = 1;

}
