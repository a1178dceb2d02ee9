/*
 * Stand-in for the LabelsView widget library (not served by any registry): labels laid out in wrapping
 * rows, each tap toggling its selection (several may be selected); the click listener hears every tap.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private static final int GAP = 16;
    private final List<Integer> selected = new ArrayList<>();
    private OnLabelClickListener listener;

    /**
     * This stub passes the attributes only to ViewGroup and reads none of its own, so label text
     * size, colours, background, margins and selection type cannot be set from the layout, unlike
     * the LabelsView library, which takes them from XML attributes; the gap between labels and
     * rows here is always GAP.
     */
    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the labels and clears the selection. */
    public void setLabels(List<String> labels) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setPadding(32, 16, 32, 16);
            int position = i;
            label.setOnClickListener(v -> {
                if (!selected.remove(Integer.valueOf(position))) selected.add(position);
                paint(label, selected.contains(position));
                if (listener != null) listener.onLabelClick(label, labels.get(position), position);
            });
            paint(label, false);
            addView(label);
        }
    }

    public List<Integer> getSelectLabels() {
        return new ArrayList<>(selected);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    private void paint(TextView label, boolean on) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(48);
        background.setColor(on ? Color.rgb(0x79, 0x6A, 0xFF) : Color.rgb(0x42, 0x42, 0x42));
        label.setBackground(background);
        label.setTextColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + GAP;
            width = Math.max(width, x - GAP);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l, x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
