package app.tables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

/**
 * A BitmapDrawable over a loaded bitmap whose constant state makes new BitmapHolderDrawables, so
 * the drawables that CellStyle's cache builds from a shared state can be cast back to this class.
 */
public class BitmapHolderDrawable extends BitmapDrawable {
    /**
     * Replaced whenever getBitmap returns a different bitmap, so shared states never outlive the
     * bitmap they were made for.
     */
    private HolderState holderState;

    public BitmapHolderDrawable(Bitmap bitmap) {
        super(appResources(), bitmap);
    }

    private static Resources appResources() {
        Context context = KonyMain.getAppContext();
        // Null until the app context is set; BitmapDrawable is then built with null Resources.
        return context == null ? null : context.getResources();
    }

    /** The state to share this bitmap through, or null once the bitmap is gone or recycled. */
    public Drawable.ConstantState getConstantStateSafe() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A state made for an earlier bitmap would hand out drawables of that bitmap, so a new one
        // is made.
        if (holderState == null || holderState.bitmap != bitmap) {
            holderState = new HolderState(bitmap);
        }
        return holderState;
    }

    private static final class HolderState extends Drawable.ConstantState {
        final Bitmap bitmap;

        HolderState(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Drawable newDrawable() {
            return new BitmapHolderDrawable(bitmap);
        }

        @Override
        public int getChangingConfigurations() {
            // No configuration change makes this state stale.
            return 0;
        }
    }
}
