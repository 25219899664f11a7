package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a single child, measures it at the full width and scales it down until its height fits,
 * widening it so that it still fills the width; the scaled child is centred vertically.
 */
public final class ScaledFitLayout extends ViewGroup {
    /**
     * Set during onMeasure and applied during onLayout. Values range from 0.5 up to 1; 1 means no
     * scaling.
     */
    public float fitScale = 1f;

    public ScaledFitLayout(Activity activity) {
        super(activity);
        setClipChildren(false);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildAt(0);
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (child == null || child.getVisibility() == View.GONE) {
            setMeasuredDimension(width, height);
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        int childHeight = child.getMeasuredHeight();
        fitScale = 1f;
        // Measuring at a wider width can change the child's height, so the fit is repeated a few times.
        for (int i = 0; i < 4 && height > 0 && childHeight * fitScale > height + 1; i++) {
            // The scale is floored at 0.5, so a very tall child may still overflow. For example,
            // height 600 and child 1000 give 0.6, and a 1080 width is measured as 1800.
            float scale = Math.max(0.5f, height / (float) childHeight);
            fitScale = scale;
            int contentWidth = Math.round(width / scale);
            child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), unspecified);
            childHeight = child.getMeasuredHeight();
        }
        // With no height bound, the layout takes the child's scaled height.
        setMeasuredDimension(width, height > 0 ? height : Math.round(childHeight * fitScale));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child == null) return;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        child.layout(0, 0, width, height);
        // A top-left pivot keeps the scaled child anchored at x 0, so the widened content maps
        // back onto the full width.
        child.setPivotX(0f);
        child.setPivotY(0f);
        child.setScaleX(fitScale);
        child.setScaleY(fitScale);
        float scaledHeight = height * fitScale;
        // Centring is clamped at 0; when the child still overflows, it hangs from the top.
        float translationY = Math.max(0, (bottom - top - scaledHeight) / 2f);
        child.setTranslationY(translationY);
    }
}
