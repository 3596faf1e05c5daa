/*
 * Supplies an action-bar item with no custom view that always reports a submenu, which is rebuilt
 * with three fixed entries sharing the click listener given at construction.
 */
package com.quametor.shj.ui;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public class MyActionProvider extends ActionProvider {

	public MenuItem.OnMenuItemClickListener listener;

	public MyActionProvider(Context context, MenuItem.OnMenuItemClickListener listener) {
		super(context);
		this.listener = listener;
	}

	public View onCreateActionView() {

		return null;

	}

	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first keeps repeated preparations from stacking duplicate entries; with a null
		// listener the submenu stays empty.
		subMenu.clear();
		if(listener != null)
		{

			subMenu.add("北京").setOnMenuItemClickListener(listener);
			subMenu.add("上海").setOnMenuItemClickListener(listener);
			subMenu.add("成都").setOnMenuItemClickListener(listener);
		}

	}

	public boolean hasSubMenu() {

		return true;

	}

}
