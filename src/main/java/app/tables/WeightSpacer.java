package app.tables;

import android.view.View;
import android.widget.LinearLayout;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//File : WeightSpacer.java
//
//File Action:
//This calss will create a empty view and add it with appropriate weights in the parent layout
//to make child views occupy the fixed width in the parent layout
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class WeightSpacer {
    private AdaptiveLinearLayout parentLayout = null;
    private View spacer = null;

    public WeightSpacer(AdaptiveLinearLayout LayoutToAddChild) {
        parentLayout = LayoutToAddChild;
    }

    //This function will assign weight to space in the parentlayout to fix the child views to the left 
    public void updateSpacerWeight() {
        int childCount = this.parentLayout.getChildCount();
        float spacerWeight = 0.0f, childWeight = 0.0f;
        for (int i = 0; i < childCount; i++) {
            if (spacer != this.parentLayout.getChildAt(i)) //skip the spacer's own weight
                childWeight += ((LinearLayout.LayoutParams) this.parentLayout.getChildAt(i).getLayoutParams()).weight;
        }
        // A sum of zero or of 1 and more leaves nothing to fill, so the spacer is removed and
        // forgotten.
        if(childWeight > 0.0f && childWeight < 1.0f) { //only when the children leave part of the weight unused
            if(spacer == null) {
                spacer = new View(this.parentLayout.getContext()); // creating spacer if not created already
            }
            spacerWeight = (float) 1.0f - childWeight;//calculating and assigning weight to space
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);//create new layoutparams
            p.weight = spacerWeight;//assign weight
            if (spacer != null) {
                // Removing before adding keeps a single spacer, always placed last in the layout.
                this.parentLayout.removeView(spacer);
                this.parentLayout.addView(spacer, p);//add spacer with new weight
            }
        }else{
            if(spacer != null) {
                this.parentLayout.removeView(spacer);//remove spacer already assigned
            }
            spacer = null;
        }
    }
}
