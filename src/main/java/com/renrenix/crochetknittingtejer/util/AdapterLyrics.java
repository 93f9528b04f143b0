/*
 * Shows Lyric entries as rows with their title, a lyric icon and 0.89 alpha. Clicking a row's
 * image area hands the whole Lyric object to DetailActivity.showLyric.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class AdapterLyrics extends ArrayAdapter<Lyric> {
	
	ArrayList<Lyric> items = new ArrayList<Lyric>();
	Typeface custom_font;
	public SharedPreferences sp;
	
	private final Activity context;
	AdapterLyrics adapter = this;
	
	public AdapterLyrics(Activity context, ArrayList<Lyric> items2) {
	    super(context, R.layout.list_cate, items2);
	    this.context = context;
	    custom_font=DetailActivity.getDefaultTypeface(context);
	    items = items2;
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

	/**
	 * Builds a new row per call, reusing the list_cate layout and its tv_cate, list_image and img
	 * views from the category adapter.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
	    View rowView= context.getLayoutInflater().inflate(R.layout.list_cate, null, true);
	    
	    ((TextView) rowView.findViewById(R.id.tv_cate)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_cate)).setText(items.get(position).title);
		
		// If click on lyric
		rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// The item is read from items at click time, so the tap shows whatever Lyric
            	// occupies that index then.
            	DetailActivity.showLyric(items.get(position), context);
            	
            }});
		
		// Put icon on list
        ImageView img = (ImageView) rowView.findViewById(R.id.img);
        // The icon is the same for every lyric.
        img.setImageDrawable(context.getResources().getDrawable(R.drawable.lyric));
        
		
        // Apply alpha
        rowView.setAlpha(0.89f);
		
	    return rowView;
	};
	
}
