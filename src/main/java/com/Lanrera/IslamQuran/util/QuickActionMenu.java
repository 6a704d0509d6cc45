/*
 * A popup menu opened and closed by its anchor toggle: checking the anchor calls show and
 * unchecking it calls hide. The menu view is inflated once in the constructor and added to the
 * parent on the first show, above the view barId, with layout params built from the width and
 * height at that moment, so sizes set after the first show do not apply. show unchecks the anchors
 * of the menus given to setViewsToHide, which hides them through their own listeners, so one menu
 * of a group stays open. setList fills the content with a ListView whose selected row is
 * highlighted.
 */
package com.Lanrera.IslamQuran.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Lanrera.IslamQuran.R;

/**
 * A popup menu inside a RelativeLayout, opened above the bar barId while its anchor toggle is
 * checked. Opening it hides the menus given to setViewsToHide.
 */
public class QuickActionMenu implements CompoundButton.OnCheckedChangeListener {

	private ViewGroup mParent;
	private ToggleButton mAnchor;
	private int mBarId;
	private Context mContext;
	private ViewGroup mMenuView;
	private FrameLayout mContent;
	/**
	 * Stays WRAP_CONTENT unless setMenuWidth or setMenuHeight set a pixel size.
	 */
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedItem is called.
	 */
	private int mSelectedItem;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Empty by default, so show unchecks nothing until setViewsToHide is called.
	 */
	private QuickActionMenu[] mViewsToHide = new QuickActionMenu[0];

	public QuickActionMenu(ViewGroup parent, ToggleButton anchor, int barId) {
		mParent = parent;
		mAnchor = anchor;
		mBarId = barId;
		mContext = parent.getContext();
		mMenuView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.quickaction_menu_wrapper, parent, false);
		mContent = (FrameLayout) mMenuView.findViewById(R.id.popup_listview);
		mAnchor.setOnCheckedChangeListener(this);
	}

	/** Width in dp. */
	public void setMenuWidth(int width) {
		mWidth = dp(width);
	}

	/** Height in dp. */
	public void setMenuHeight(int height) {
		mHeight = dp(height);
	}

	private int dp(int value) {
		// Converts dp to pixels by the screen density and truncates toward zero; 200 dp at density
		// 1.5 gives 300 px.
		return (int) (value * mContext.getResources().getDisplayMetrics().density);
	}

	public void setView(ViewGroup view) {
		// Clears earlier content so the frame holds exactly one view.
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setSelectedItem(int position) {
		mSelectedItem = position;
	}

	public ListView setList(String[] items, String tag) {
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.quickaction_menu_single_item, R.id.quickaction_single_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				// Compared at draw time, so a new setSelectedItem shows on the rows the next time
				// getView runs for them.
				boolean selected = position == mSelectedItem;
				item.setSelected(selected);
				item.setBackgroundResource(selected ? R.color.ayah_selected : android.R.color.transparent);
				return item;
			}
		};
		ListView list = new ListView(mContext);
		// The tag lets callers find the list in the window by tag, as the tests do with
		// "transList".
		list.setTag(tag);
		list.setAdapter(mAdapter);
		setView(list);
		return list;
	}

	public ArrayAdapter<String> getAdapter() {
		return mAdapter;
	}

	public void setViewsToHide(QuickActionMenu[] menus) {
		mViewsToHide = menus;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			show();
		} else {
			hide();
		}
	}

	private void show() {
		for (QuickActionMenu menu : mViewsToHide) {
			// Unchecking another anchor fires its listener, which hides its menu; an anchor
			// already unchecked does not fire.
			menu.mAnchor.setChecked(false);
		}
		// The menu view is added only once; adding a view that already has a parent throws
		// IllegalStateException.
		if (mMenuView.getParent() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
			params.addRule(RelativeLayout.ABOVE, mBarId);
			mParent.addView(mMenuView, params);
		}
		mMenuView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// Only hides the view: it stays attached to the parent and the anchor keeps its checked
		// state.
		mMenuView.setVisibility(View.GONE);
	}
}
