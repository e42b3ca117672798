/*
 * Scroll view that caps its own height at a maxHeight set in XML. The first child is measured
 * normally. If its height is above both the suggested minimum and maxHeight, the view takes
 * maxHeight and the rest scrolls; otherwise the normal size stands.
 */
package com.tq.tencent.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.tq.tencent.sdk.R;

/**
 * 最大高度的scrollview，如果内部的控件高度小于最大高度，直接显示全部，否则固定高度
 */

public class MaxHeightScrollView extends ScrollView{
	
	/**
	 * Cap in pixels; 0, as with the one-argument constructor, turns the cap off.
	 */
	private int maxHeight = 0;
	
	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.MaxHeightScrollView);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
            case R.styleable.MaxHeightScrollView_maxHeight://最大高度
            	maxHeight = a.getDimensionPixelSize(attr, 100);
                break;     
            default:
                break;
            }
        }
        a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = this.getChildCount();
		if(childCount > 0 ){
			//见到的第一个childview,其他忽略，只考虑竖向的
			View view = this.getChildAt(0);
			int height = view.getMeasuredHeight();
			// Example: maxHeight 200 and a child 350 tall gives a height of 200; a child 150 tall
			// keeps the size from super.
			if(maxHeight > 0 && height > this.getSuggestedMinimumHeight() && height > maxHeight){
				//设置成最大高度
				setMeasuredDimension(measureWidth, maxHeight);
			}
		}
		
	}

}
