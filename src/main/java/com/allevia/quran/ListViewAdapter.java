/*
 * Adapter that shows each map in the list as one row of three text views, filled from the keys
 * First, Second and Third. Rows are inflated from a layout only when no recycled view is supplied,
 * and the list is held by reference, so the adapter reads whatever the owner has put in it.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevia.menshawy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter 
{

	public final Activity activity;
	public final ArrayList<HashMap<String, String>> list;
	 

	public ListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> list){

		this.activity = activity;
		this.list=list;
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
			// With a null parent the layout_ attributes on the row's root view are not applied,
			// since no parent layout params are generated.
			convertView = inflater.inflate(R.layout.song_down_layout2, null);
		}

		TextView title = convertView.findViewById(R.id.english);
		TextView arabic = convertView.findViewById(R.id.arabic);
		TextView Juz = convertView.findViewById(R.id.Juz);
		
		// A missing key gives null, which setText shows as empty text.
		HashMap<String,String> row = this.list.get(position);

		title.setText(row.get("First"));
		arabic.setText(row.get("Second"));
		Juz.setText(row.get("Third"));

		return convertView;
	}

}
