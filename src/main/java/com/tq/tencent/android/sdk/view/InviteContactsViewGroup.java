/*
 * Lays its children out left to right in rows, starting a new row when the next child would cross
 * the right padding edge. onMeasure works out a rectangle for every child and stores it in map,
 * keyed by the child view. onLayout then places each child at its stored rectangle, so a measure
 * pass must come before layout. Horizontal and vertical gaps come from XML attributes.
 */
package com.tq.tencent.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.sdk.R;

import java.util.Hashtable;

/**
 * 编辑邀请联系人显示控件
 */
public class InviteContactsViewGroup extends RelativeLayout{
	
	/**
	 * Pixel gaps between neighbours in a row and between rows; they stay 0 with the one-argument
	 * constructor, which reads no attributes.
	 */
	private int childMarginH = 0;
	private int childMarginV = 0;
	/**
	 * Extra insets added to the view's own padding; nothing here assigns them, so they stay 0.
	 */
	private int mForegroundPaddingLeft = 0;
	private int mForegroundPaddingTop = 0;
	private int mForegroundPaddingRight = 0;
	private int mForegroundPaddingBottom = 0;
	
	Hashtable map = new Hashtable();//保存每一个对象的位置关系
	public InviteContactsViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	public InviteContactsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);	
	}

	public InviteContactsViewGroup(Context context) {
		super(context);
	}
	
	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.InviteContactsViewGroup);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
            case R.styleable.InviteContactsViewGroup_childMarginH://横向间距
            	childMarginH = a.getDimensionPixelSize(attr, 10);
                break;     
            case R.styleable.InviteContactsViewGroup_childMarginV://纵向间距
            	childMarginV = a.getDimensionPixelSize(attr, 10);
            default:
                break;
            }
        }
        a.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A child without a stored rectangle, for example one added since the last measure, is
		// only logged and not placed.
		int nCount = getChildCount();
		for(int i = 0; i< nCount; i++){
			View child = this.getChildAt(i);
			Rect rt = (Rect) map.get(child);
			if(rt != null){
				child.layout(rt.left, rt.top, rt.right, rt.bottom);
			}else{
				Logger.error("MyLayout", "error");
			}
			
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// RelativeLayout measures the children here, so the sizes read below are current.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureHeight = 0;
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int nCount = getChildCount();
		int x1 = getPaddingLeft() + mForegroundPaddingLeft;
		int x2 = measureWidth-getPaddingRight()-mForegroundPaddingRight;
		int y1 = getPaddingTop() + mForegroundPaddingTop;
		int x = x1;
		int y = 0;
		for(int i = 0; i < nCount; i++){
			View child = this.getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// Example: usable width 300, margin 10, three children 100 wide: they end at 100 and
			// 210, then 220+100 > 300 wraps the third to row 1 at 0..100.
			if(x + width > x2){
				y++;
				 x = x1+ width; 
			}else{
				x=x+width;
			}
			int ey;
			if(child.getBackground() == null){
				//无背景时加上子控件顶部内边距
				ey = (y1)+(height+childMarginV)*y + child.getPaddingTop();
			}else{
				ey = (y1)+(height+childMarginV)*y;
			}
			Rect rt = new Rect(x-width, ey, x, ey+height);
			map.put(child, rt);
			x = x+childMarginH;
			if(i == nCount - 1){
				// The height comes from the last child's bottom; with no children it stays 0.
				measureHeight = ey+height+getPaddingBottom() + mForegroundPaddingBottom;
			}

		}

		setMeasuredDimension(measureWidth, measureHeight);
	} 
	
	

}
