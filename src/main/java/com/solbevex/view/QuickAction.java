/*
 * A popup menu built on PopupWindow that shows a vertical list of action rows beside an anchor
 * view and reports which row was tapped. Rows are either inflated from ActionItem data or added as
 * ready-made views, into an inner LinearLayout inside the inflated root. show toggles the popup.
 * When it is hidden, show runs computeDisplayPosition, which stores the anchor's screen position
 * and the screen size in fields, and then preShow, which reads those fields to compute the
 * top-left corner. The direction is always LEFT, so the popup sits left of the anchor, vertically
 * centered on it and kept within the screen height.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Torlalia.R;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindow {
	
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private LayoutInflater mInflater;
	
	/**
	 * Holds the anchor's screen x and y. computeDisplayPosition fills it and preShow reads it, so
	 * the two must run in that order.
	 */
	private int[] mAnchorLocations;
	
	/**
	 * 显示方向
	 */
	public enum Direction{LEFT, RIGHT, TOP, BOTTOM};
	

	private int mScreenWidth;

	private int mScreenHeight;

	private Display mDefaultDisplay;

	private ViewGroup mRootView;

	private LinearLayout mQuickActionLayout;

	private BitmapDrawable mBackground;
	
	/** 监听点击一个快捷键 */
	private OnClickQuickActionListener mClickListener;
	
	public QuickAction(Context context) {
		super(context);
		WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mDefaultDisplay = windowMgr.getDefaultDisplay();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initParams();
		initQuickAction(context);
	}
	
	/**
	 * 显示弹出框,已在显示时则关闭
	 */
	public void show(View anchor) {
		
		// 如果没有在展示
		if (!this.isShowing()) {
			// 准备显示
			Direction showDirection = computeDisplayPosition(anchor);
			
			Log.e("QuickAction", "showDirection = "+test(showDirection));
			
			
			// preShow returns null only for a null direction, and in that case nothing is shown.
			int[]locations = preShow(anchor, showDirection);
			
			// 显示popWindow
			if(locations != null){
				this.showAtLocation(anchor, Gravity.NO_GRAVITY, locations[0], locations[1]);
			}
		} else {
			// A second call while the popup is visible closes it, so tapping the same anchor again
			// toggles the popup.
			this.dismiss();
		}

	}

	/**
	 * 添加快捷按钮的布局
	 * @param quickAction 用户自己写一个布局添加到这个弹出框
	 */
	public void addQuickAction(View quickAction){
		// Views added here stack with the inflated rows in the same layout, but this class gives
		// them no click handling.
		mQuickActionLayout.addView(quickAction);
	}
	
	/**
	 * 添加一个快捷键
	 * @param actionItem 
	 */
	public void addQuickActionItem(ActionItem actionItem) {
		
		mActionItems.add(actionItem);
		
		// 加载布局
		View layout = mInflater.inflate(R.layout.quickaction_item_vertical,null);
		
		// 获取控件
		ImageView icon = (ImageView) layout.findViewById(R.id.iv_icon);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		
		// 获取数据
		Drawable drawable = actionItem.getIcon();
		
		// 设置数据
		if(drawable != null){
			icon.setImageDrawable(drawable);
		}else{
			// A missing icon or title is set to GONE, so that widget takes no space in the row.
			icon.setVisibility(View.GONE);
		}
		
		String actionTitle = actionItem.getTitle();
		if(actionTitle != null){
			title.setText(actionTitle);
		}else{
			title.setVisibility(View.GONE);
		}
		
		// Captured as a final local so that the click handler reports the id this row was added
		// with.
		final int actionId = actionItem.getActionId();
		// 添加点击监听
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 处理item的点击事件
				if(mClickListener != null){
					// Without a listener, a tap on a row does nothing and does not close the popup
					// either.
					mClickListener.OnClickQuickAction(actionId);
					dismiss();
				}
					
			}
		});
		
		mQuickActionLayout.addView(layout);
		
		
	}
	
	
	public void setOnClickQuickActionListener(OnClickQuickActionListener l){
		mClickListener = l;
	}
	
	/**
	 * 点击一个快捷键时的接口,itemId是点击的快捷键的itemId
	 */
	public interface OnClickQuickActionListener{
		public void OnClickQuickAction(int itemId);
	}
	
	/**
	 * 初始化点击外部监听,点击除窗口以外的区域就取消PopupWindow
	 */
	private void initParams(){
		// 设置点击监听
		this.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With outside touches enabled, touches beyond the popup arrive as ACTION_OUTSIDE.
				// These are consumed and close the popup, while every other touch passes on to the
				// content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);

		// 设置动画
		this.setAnimationStyle(R.style.activityAnimation);

		// 设置大小
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

	}
	
	/**
	 * 设置布局
	 * @param context
	 */
	private void initQuickAction(Context context){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.quickaction_vertical, null);
		mQuickActionLayout = (LinearLayout) mRootView.findViewById(R.id.layout_quickaction);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 设置显示视图
		this.setContentView(mRootView);
	
	}
	
	
	
	/**
	 * Maps a direction to its name for logging; null gives an empty string.
	 */
	private String test(Direction direction){
		
		String result = new String();
		
		if(null == direction){
			return result;
		}
		
		switch (direction) {
		case LEFT:
			result = "LEFT";
			break;
		case RIGHT:
			result = "RIGHT";
			break;

		case TOP:
			result = "TOP";
			break;
			
		case BOTTOM:
			result = "BOTTOM";
			break;
		}
		
		return result;
	}
	
	/**
	 * 计算PopWindow的显示方向
	 * @return
	 */
	private	Direction computeDisplayPosition(View anchor){
			
		// 获取anchor的位置
		mAnchorLocations = new int[2];
		anchor.getLocationOnScreen(mAnchorLocations);
		
		// 得到屏幕的宽度
		mScreenWidth = mDefaultDisplay.getWidth();
		mScreenHeight = mDefaultDisplay.getHeight();
		
		// 根据孩子节点的所需大小测量父容器的大小
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int popWidth = mRootView.getMeasuredWidth();
		
		// 始终在左边显示
		Direction result = Direction.LEFT;
		

		Log.e("Test", "right -- ax = "+mAnchorLocations[0]+" , aw = "+anchor.getWidth()+" , pw = "+popWidth+" , sw = "+mScreenWidth);
		
		// Every call returns LEFT whatever the measured width; the screen width and popup width
		// are only logged.
		return result;
	}
	
	/**
	 * 准备显示
	 * @param showDirection 显示方向
	 * @return 显示位置的xy坐标,方向为空时返回null
	 */
	private int[] preShow(View anchor,Direction showDirection){
		
		// 设置背景
		if(mBackground == null){
			// The background is set on every show: the stored mBackground when present, otherwise
			// an empty BitmapDrawable.
			this.setBackgroundDrawable(new BitmapDrawable());
		} else {
			this.setBackgroundDrawable(mBackground);
		}
		int[] showLocations = null;
		
		if (showDirection == null) {
			showLocations = null;
		} else {
			
			// 存储显示位置的xy坐标
			showLocations = new int[2];
			
			// The cast requires the action layout's parent in the inflated layout to be a
			// RelativeLayout. The LEFT case gives it a right margin of -3 pixels.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mQuickActionLayout.getLayoutParams();

			// 根据显示方向移动控件
			switch (showDirection) {
			case LEFT:	// 左边显示
				param.setMargins(0, 0, -3, 0);
				// 获取anchor的中间的坐标
				int centerY = mAnchorLocations[1] + anchor.getHeight() / 2;
				
				// 根据孩子设置的大小测量父容器的大小
				mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// 显示在左边,设置xy轴
				showLocations[0] = mAnchorLocations[0] - mRootView.getMeasuredWidth();
				
				// x puts the popup's right edge at the anchor's left edge, and y centers the popup
				// on the anchor.
				showLocations[1] = centerY - mRootView.getMeasuredHeight() / 2;
				// 越界处理
				if (showLocations[1] <= 0) {
					// Example: an anchor at y 100 with height 40 centers at 120. A 300-high popup
					// then gives 120 - 150 = -30, which is raised to 0.
					showLocations[1] = 0;
				} else if(showLocations[1] + mRootView.getMeasuredHeight() >= mScreenHeight){
						// Example: a center of 1820 on a 1920-high screen gives 1670. The popup's
						// bottom at 1970 passes the screen, so y becomes 1920 - 300 = 1620.
						showLocations[1] = mScreenHeight - mRootView.getMeasuredHeight();
				}

				break;
			}
			
			
			

		}
		// Only LEFT fills the array; any other non-null direction returns it with both coordinates
		// 0.
		return showLocations;
	}
	
	
}
