/*
 * Shows Letra entries as simple rows: the letra text in the default typeface, a fixed audio icon
 * and slight transparency, with no click handling of its own.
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

public class AdapterList extends ArrayAdapter<Letra> {
	
	ArrayList<Letra> items = new ArrayList<>();
	Typeface custom_font;
	public SharedPreferences sp;
	
	private final Activity context;
	AdapterList adapter = this;
	
	public AdapterList(Activity context, ArrayList<Letra> items2) {
	    super(context, R.layout.list_letras, items2);
	    this.context = context;
	    custom_font=DetailActivity.getDefaultTypeface(context);
	    items = items2;
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

	/**
	 * Inflates a new row on each call and ignores the passed view; because the text goes through
	 * String.valueOf, a null letra shows as "null" instead of throwing.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
	    View rowView= context.getLayoutInflater().inflate(R.layout.list_letras, null, true);
	    
	    ((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).letra));
		
		ImageView img = (ImageView) rowView.findViewById(R.id.img_icon);
		// Every row gets the same audio icon, whatever the item.
		img.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));
		
        // Apply alpha
        rowView.setAlpha(0.89f);
		
	    return rowView;
	};

}
