/*
 * Shows Scheme entries as rows with a name, a meme or knot icon and a favourite marker. Favourites
 * are kept in the default SharedPreferences under favs_scheme. Tapping the icon area adds or
 * removes the item's key in that string and updates both the item's fav flag and this row's
 * marker. Tapping elsewhere on the row opens the scheme dialog in the hosting DetailActivity when
 * online. The use_higher_font and night_mode preferences change the text size and colours.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;

import java.util.ArrayList;

public class AdapterScheme extends ArrayAdapter<Scheme> {
	
	ArrayList<Scheme> items = new ArrayList<>();
	Typeface custom_font;
	Bitmap bmp;
	public SharedPreferences sp;
	boolean connected = false;
	
	private final Activity context;
	AdapterScheme adapter = this;
	
	public AdapterScheme(Activity context, ArrayList<Scheme> items2) {
	    super(context, R.layout.list_letras, items2);
	    this.context = context;
	    custom_font=DetailActivity.getDefaultTypeface(context);
	    items = items2;
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
	    connected = PathsAndUtils.isOnline(context);
    }

	/**
	 * With use_higher_font set, the text size is the textSizeInfo dimension in pixels divided by
	 * screen density; for example 36 px at density 2 gives 18, which setTextSize takes as scaled
	 * pixels.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
	    View rowView= context.getLayoutInflater().inflate(R.layout.list_letras, null, true);
	    
	    ((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
		((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));
		
		// The marker is only made visible here; non-favourites keep the layout's own visibility
		// for img_fav.
		if(items.get(position).fav) {
			items.get(position).fav = true;
			rowView.findViewById(R.id.img_fav).setVisibility(View.VISIBLE);
		}
        
		// If higher font
		if(sp.getBoolean("use_higher_font", false)) {
			((TextView) rowView.findViewById(R.id.tv_letra)).setTextSize((context.getResources().getDimension(R.dimen.textSizeInfo))/(context.getResources().getDisplayMetrics().density));
		}
		
		// Set click on fav
		rowView.findViewById(R.id.layout_imgs_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	try {
            		
            		String favs = sp.getString("favs_scheme", "");
                	// Favourites form one string of such keys run together; for example type
                	// "meme" and id 12 give "a00ameme12--".
                	String fav_key = "a00a"+items.get(position).type+items.get(position).id+"--";
                	
                	if(favs.contains(fav_key)) {
                		// Remove
                		Log.d(CallPhpServer.tag, "Removing fav");
                		// replaceAll reads fav_key as a regular expression and removes every
                		// match, so a key stored twice is removed entirely.
                		favs = favs.replaceAll(fav_key, "");
                		// commit writes synchronously, so the stored string is updated before the
                		// flag and marker change.
                		sp.edit().putString("favs_scheme", favs).commit();
                		
                		items.get(position).fav = false;
                		// Only this row view is updated; other rows pick up the state when they
                		// are rebuilt from the item's fav flag.
                		rowView.findViewById(R.id.img_fav).setVisibility(View.GONE);
                		rowView.invalidate();
                		
                	} else {
                		// Add
                		Log.d(CallPhpServer.tag, "Adding fav");
                		favs = favs + fav_key;
                		sp.edit().putString("favs_scheme", favs).commit();
                		
                		items.get(position).fav = true;
                		rowView.findViewById(R.id.img_fav).setVisibility(View.VISIBLE);
                		rowView.invalidate();
                		
                	}
                	
            	} catch(Exception e) {
            		e.printStackTrace();
            		Log.d(CallPhpServer.tag, "Exception fav: " + e.getMessage());
            	}
            	
            }});
		
		ImageView img_icon = ((ImageView) rowView.findViewById(R.id.img_icon));
		
		// Any type containing "meme" gets the meme icon; every other type gets the knot icon.
		if(items.get(position).type.contains("meme")) {
			img_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.meme));
		} else {
			img_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.knot));
		}
		
		
		
		rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        
            	// Connectivity is checked on each tap instead of using the constructor's snapshot.
            	if(PathsAndUtils.isOnline(context)) {
            		((DetailActivity) context).showDialogScheme(items.get(position), items);
            		
            	} else {
        			DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
        			
        		}
            	
        	}});
		
		
		// If night mode
		if(sp.getBoolean("night_mode", false)) {
			
			// Night mode inverts the icon colours with UtilDuhnn.NEGATIVE and switches to white
			// text on a grey background.
			img_icon.setColorFilter(new ColorMatrixColorFilter(UtilDuhnn.NEGATIVE));
			((TextView) rowView.findViewById(R.id.tv_letra)).setTextColor(context.getResources().getColor(R.color.white));
			rowView.setBackgroundColor(context.getResources().getColor(R.color.grey_high));
			
		}
		
        // Apply alpha
        rowView.setAlpha(0.92f);
		
	    return rowView;
	};
	
	public void replace_bitmaps() {
	}
	
}
