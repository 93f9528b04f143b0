/*
 * Lists Video entries as course rows, labelled by title when it is non-empty and by name
 * otherwise, each with the same course icon. Clicking a row whose position field is zero or more
 * asks the hosting DetailActivity to go to that list position. Rows with a negative position get
 * no click handler.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;

import java.util.ArrayList;
import java.util.Random;

public class AdapterCourse extends ArrayAdapter<Video> {
	
	ArrayList<Video> items = new ArrayList<Video>();
	Typeface custom_font;
	public SharedPreferences sp;
	boolean ad_placed = false;
	
	int selected_pos = 4;
	boolean connected = false;
	int img_dimen = 0;
	boolean type_ad = false;
	
	private final Activity context;
	AdapterCourse adapter = this;
	
	public AdapterCourse(Activity context, ArrayList<Video> items2) {
	    super(context, R.layout.list_letras, items2);
	    this.context = context;
	    custom_font=DetailActivity.getDefaultTypeface(context);
	    items = items2;
	    
	    img_dimen = context.getResources().getDimensionPixelOffset(R.dimen.icon_dimen);
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    connected = PathsAndUtils.isOnline(context);
	    type_ad=new Random().nextBoolean();
	}

	/**
	 * A fresh row is inflated per call, and it gets a white background and the default typeface
	 * before any item data is read.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
	    View rowView= context.getLayoutInflater().inflate(R.layout.list_letras, null, true);
	    
	    rowView.findViewById(R.id.list_image).setBackgroundColor(Color.WHITE);
		((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
		
		// With an empty list the row is returned with only its background and typeface set.
		if(items.size()>0) {
			
			((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));
			((TextView) rowView.findViewById(R.id.tv_letra_views)).setTypeface(custom_font);
			
			// If click on entry, go to its position in the list
			if(items.get(position).position >=0) {
				rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            
		        	    	// The list is checked again because the handler reads it at click
		        	    	// time, not when the row was built.
		        	    	if(items!=null && items.size()>0) {
		        	    		Video token = items.get(position);
		        		    	if(token!=null) {
		        		    		((DetailActivity) context).goto_list_position(token.position);
		        		    	}
		        	    	}
		            	
		            }});
			}
			
			// A non-empty title replaces the name set above; for example name "Lesson" with title
			// "Chains" shows "Chains".
			if(items.get(position).title.length()>0) {
				((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).title));
			}
			
			ImageView img = (ImageView) rowView.findViewById(R.id.img_icon);
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.course2));
			
		}
		
	    return rowView;
	};

}
