/*
 * Replacement for the unserved library co.ceryle.segmentedbutton: a horizontal row of child
 * buttons of which one is selected. Each child is a segment; a click on a child selects it and
 * reports its position to the OnClickedButtonListener. Written from the app's call sites.
 */
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    /**
     * Told the position of the segment the user clicked.
     */
    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    private int position = 0;
    private OnClickedButtonListener onClickedButtonListener;

    public SegmentedButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Selects the segment at position. Only a user's click reports to the listener, as the
     * callers set positions from stored values without wanting a click. No animation is drawn.
     */
    public void setPosition(int position, boolean animated) {
        this.position = position;
        updateSelection();
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int clicked = indexOfChild(view);
                setPosition(clicked, true);
                if (onClickedButtonListener != null) {
                    onClickedButtonListener.onClickedButton(clicked);
                }
            }
        });
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
