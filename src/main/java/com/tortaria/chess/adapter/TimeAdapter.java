package com.tortaria.chess.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortaria.chess.DateFormatter;

import java.util.List;

/**
 * Spinner adapter whose items are durations in milliseconds, shown through an "mm:ss" formatter
 * with " m" appended.
 */
public class TimeAdapter
		extends ArrayAdapter<Integer>
{
	private static final String PATTERN_MM_SS = "mm:ss";

	private final DateFormatter dateFormatter = new DateFormatter(PATTERN_MM_SS);

	public TimeAdapter(Context context, int resource, List<Integer> items)
	{
		super(context, resource, items);
	}

	private void findAndSetText(View v, int milliseconds)
	{
		// The row layout must hold a TextView with id android.R.id.text1. super.getView first
		// fills it with the item's toString(), and this overwrites it.
		TextView tvName = v.findViewById(android.R.id.text1);
		tvName.setText(dateFormatter.timeToString(milliseconds) + " m");
	}

	/**
	 * Lets the parent build or reuse the row, then replaces its default text. Unboxing getItem
	 * throws a NullPointerException if the list holds a null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Get the View from Parent
		View v = super.getView(position, convertView, parent);

		//noinspection ConstantConditions
		int time = getItem(position);
		// Find Name TV and set text
		findAndSetText(v, time);

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Get the View from Parent
		View v = super.getView(position, convertView, parent);

		//noinspection ConstantConditions
		int time = getItem(position);
		// Find Name TV and set text
		findAndSetText(v, time);

		return v;
	}
}
