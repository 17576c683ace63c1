/*
 * Inflates the settings layout, turns on the options menu and passes each row's tap to the hosting
 * ActivityMain. The fragment keeps nothing beyond the two row references.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The language switch (the drawer's row 7, which also stores the choice for a signed-in user) and
 * sign out (screen 7), both done by ActivityMain.
 */
public class FragmentSettings extends Fragment
{
	public RelativeLayout rl_Language;
	public RelativeLayout rl_SignOut;

	public FragmentSettings()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores 4 under BackScreenFragment each time the screen stops. 4 is the number that
	 * selectItem opens this screen with; the settings-screen test calls selectItem(4).
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// Without this call the framework never calls onCreateOptionsMenu below.
		setHasOptionsMenu(true);

		rl_Language = (RelativeLayout) view.findViewById(R.id.rl_Language);
		rl_SignOut = (RelativeLayout) view.findViewById(R.id.rl_SignOut);

		// Both listeners cast getActivity() to ActivityMain, so hosting this fragment in any other
		// activity throws ClassCastException on the first tap.
		rl_Language.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).selectDrawerItem(7);
			}
		});

		rl_SignOut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).selectItem(7);
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		// removeItem does nothing when the menu holds no such id.
		menu.removeItem(R.id.action_search_main_menu);
	}
}
