/*
 * Sizes a ListView to the full height of its rows, so the list never needs to scroll inside its
 * parent.
 */
package com.app.wjbaat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility
{
	/**
	 * A list inside a ScrollView gets the height of all its rows and dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// With no convertView to reuse, each position's row is built and measured anew on
			// every call.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 50 px with 2 px dividers give 150 + 2 × 2 = 154 px; an empty
		// adapter gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
