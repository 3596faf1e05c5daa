package com.quametor.shj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrera.xianshi.R;

/**
 * The place of an event: its address (argument "text") and city (argument "city"). The map SDK
 * can't be had, so the map area of the layout is a plain stand-in view.
 */
public class MapFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		((TextView) view.findViewById(R.id.map_text)).setText(getArguments().getString("text"));
		((TextView) view.findViewById(R.id.map_city)).setText(getArguments().getString("city"));
		return view;
	}
}
