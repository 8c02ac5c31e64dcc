/*
 * Adapter for rows holding three text views and an icon; the text comes from each map's First,
 * Second and Third keys, and tapping the icon passes the row position to the MyInterface listener
 * supplied by the owner. Row views are inflated only when no recycled view is supplied, and the
 * list is held by reference.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.menshawy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter_fav extends BaseAdapter 
{

	public final Activity activity;
	public final ArrayList<HashMap<String, String>> list;
	/**
	 * Called from each row's icon click handler with that row's position in the list.
	 */
	public MyInterface listener;

	public ListViewAdapter_fav(Activity activity, ArrayList<HashMap<String, String>> list,MyInterface listener){

		this.activity = activity;
		this.list=list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		
		return this.list.size();
	}
	

	@Override
	public Object getItem(int position) {
		
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		return position;
	}
	
	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A row view is built once and then reused for other positions, so everything below is
			// set again on every call.
			convertView = inflater.inflate(R.layout.song_down_layout3, null);
		}

		TextView title = convertView.findViewById(R.id.english);
		TextView arabic = convertView.findViewById(R.id.arabic);
		TextView Juz = convertView.findViewById(R.id.Juz);
		ImageView fav = convertView.findViewById(R.id.img_songs_fav);
		
		// A missing key gives null, which setText shows as empty text.
		HashMap<String,String> row = this.list.get(position);
		title.setText(row.get("First"));
		arabic.setText(row.get("Second"));
		Juz.setText(row.get("Third"));

		// A new click listener is set on every bind, so a recycled row reports its current
		// position rather than the one it was first built for.
		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickPosition(position);
			}
		});

		return convertView;
	}
}
