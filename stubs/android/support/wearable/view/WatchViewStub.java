// Stand-in for the wearable support library's WatchViewStub: when attached to its window it
// inflates its round layout on a round screen and its square layout otherwise, then tells its
// listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are declared with this stand-in and compiled into the app's resources.
        String pkg = context.getPackageName();
        int[] attrIds = {
                getResources().getIdentifier("rectLayout", "attr", pkg),
                getResources().getIdentifier("roundLayout", "attr", pkg)};
        TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
        mRectLayout = a.getResourceId(0, 0);
        mRoundLayout = a.getResourceId(1, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated) {
            mInflated = true;
            // Roundness comes from the configuration here; the library reads it from the window
            // insets.
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
