/*
 * Gives a guest two tappable rows and leaves the navigation itself to ActivityMain, which receives
 * the target screen number through selectItem. The fragment keeps no state beyond the two row
 * views. When it stops, it records 21 under BackScreenFragment in the activity's settings.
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
* Where a guest who asks for an account goes: it offers login (22) and registration (23).
*/
public class FragmentLoginOrRegister extends Fragment
{
	public RelativeLayout rl_GoToLogin;
	public RelativeLayout rl_GoToRegister;

	public FragmentLoginOrRegister()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Runs on every stop, including when a tap on either row replaces this screen.
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 21);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_login_or_register, container, false);

		// Without this call the fragment's onCreateOptionsMenu below is never invoked.
		setHasOptionsMenu(true);

		rl_GoToLogin = (RelativeLayout)view.findViewById(R.id.rl_GoToLogin);
		rl_GoToRegister = (RelativeLayout)view.findViewById(R.id.rl_GoToRegister);

		rl_GoToLogin.setOnClickListener(new OnClickListener()
		{
			// The cast assumes an ActivityMain host; any other host fails with ClassCastException
			// on tap.
			@Override
			public void onClick(View v)
			{
				((ActivityMain)getActivity()).selectItem(22);
			}
		});

		rl_GoToRegister.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain)getActivity()).selectItem(23);
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		// removeItem does nothing if the inflated menu has no item with this id.
		menu.removeItem(R.id.action_search_main_menu);
	}
}
