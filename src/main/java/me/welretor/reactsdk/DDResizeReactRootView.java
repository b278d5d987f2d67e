package me.welretor.reactsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.ReactRootView;

import javax.annotation.Nullable;

/**
 * A React ReactRootView class used to retrieve the onMeasure being called
 * for use as meaning the full expanded size of the JS bundle of elements required within React Native
 * and then use this ability to determine the height that this must be stretched to automatically.
 */

public class DDResizeReactRootView extends ReactRootView {

    /**
     * Starts at -1 so the first measure with a child always differs and notifies the listener,
     * with -1, -1 as the original size.
     */
    private int mDesiredHeight = -1;
    private int mDesiredWidth = -1;
    private @Nullable OnDesiredSizeChangedListener mOnDesiredSizeChangedListener;

    public DDResizeReactRootView(Context context) {
        super(context);
    }

    public DDResizeReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDResizeReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDesiredSizeChangedListener(OnDesiredSizeChangedListener onDesiredSizeChangedListener) {
        mOnDesiredSizeChangedListener = onDesiredSizeChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure normally first; the first child's current size is then used as the desired size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            View child = getChildAt(0);

            // These are the child's sizes from its last layout, so they can be 0 before the first
            // layout pass.
            int desiredHeight = child.getHeight();
            int desiredWidth = child.getWidth();

            if (desiredHeight != mDesiredHeight || desiredWidth != mDesiredWidth) {
                if (mOnDesiredSizeChangedListener != null) {
                    mOnDesiredSizeChangedListener
                            .onDesiredSizeChanged(desiredWidth, desiredHeight, mDesiredWidth, mDesiredHeight);
                }

                mDesiredHeight = desiredHeight;
                mDesiredWidth = desiredWidth;
            }

            // Overrides the size from the measure specs with the child's size. With no child, the
            // measurement from super stays.
            setMeasuredDimension(mDesiredWidth, mDesiredHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public interface OnDesiredSizeChangedListener {
        /**
         * The original values are the previous desired size, or -1 on the first report.
         */
        void onDesiredSizeChanged(int width, int height, int originalWidth, int originalHeight);
    }
}
