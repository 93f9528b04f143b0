/*
 * Builds the category menu rows: each Categoria becomes a row with its name in bold, an icon
 * chosen by its key_cate, and a click handler that routes that key to a DetailActivity screen.
 * Clicks re-check connectivity when they happen. The constructor's connectivity snapshot only
 * decides whether the fourth row carries an ad banner. When it places that banner, the code casts
 * the activity to DetailActivity, so this adapter expects to be hosted by that activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.ads.AdsDuhnn;
import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;

import java.util.ArrayList;

public class AdapterCate extends ArrayAdapter<Categoria> {
	
	ArrayList<Categoria> items = new ArrayList<Categoria>();
	Typeface custom_font;
	public SharedPreferences sp;
	/**
	 * Connectivity is read once in the constructor, and rows drawn later still use this value even
	 * if the network state changes.
	 */
	boolean connected = false;
	
	private final Activity context;
	AdapterCate adapter = this;
	
	public AdapterCate(Activity context, ArrayList<Categoria> items2) {
	    super(context, R.layout.list_cate, items2);
	    this.context = context;
	    custom_font=DetailActivity.getDefaultTypeface(context);
	    items = items2;
	    sp = PreferenceManager.getDefaultSharedPreferences(context);
	    connected = PathsAndUtils.isOnline(context);
	}

	/**
	 * Inflates a new row on every call and ignores the view argument, so the text, click handler
	 * and icon are set from scratch for the item at position.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
	    View rowView= context.getLayoutInflater().inflate(R.layout.list_cate, null, true);
	    
	    ((TextView) rowView.findViewById(R.id.tv_cate)).setTypeface(custom_font, Typeface.BOLD);
		((TextView) rowView.findViewById(R.id.tv_cate)).setText(items.get(position).name);
		final String key_cate = items.get(position).key_cate;
		
		// If click on category
		rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				
            	// Branches are tried in order and the first match wins: exact text keys, then list
            	// keys, then keys containing images, info or cantaor, then apps. For example
            	// "videos3" fails the equals checks, contains "videos", and so opens the list for
            	// "videos3" titled with the row's name. A key matching no branch does nothing.
            	if (items.get(position).key_cate.equals("bio") || items.get(position).key_cate.equals("origin") ||
            			items.get(position).key_cate.equals("disc") ) {
            		// Read
        			DetailActivity.setTitle(items.get(position).name, context);
        			DetailActivity.showText(items.get(position).key_cate, context);
        			
            	} else if (items.get(position).key_cate.equals("letras") || items.get(position).key_cate.equals("docu") ||
            			items.get(position).key_cate.contains("videos") || 
            			items.get(position).key_cate.equals("audio")) {
            		// List
    					DetailActivity.setList(items.get(position).key_cate, context);
        				
        				DetailActivity.setTitle(items.get(position).name, context);
        			
        		} else if (items.get(position).key_cate.contains("images")) {
        			
        			// Image categories need the network; offline the user only sees the
        			// no-connection message and the title stays unchanged.
        			if(PathsAndUtils.isOnline(context)) {
        				// Display preference: 0, also the default when unset, opens the image
        				// view, and any other value shows the images as a plain list.
        				int list_type = sp.getInt("list_type", 0);
        				if(list_type==0) {
        					DetailActivity.showImgs(context, items.get(position).key_cate);
        				} else {
        					DetailActivity.setList(items.get(position).key_cate, context);
        				}
            			
            			DetailActivity.setTitle(items.get(position).name, context);
            			
            		} else {
            			DetailActivity.showMessage(context.getResources().getString(R.string.no_connection_message), context);
        				
        			}
            		
            		
        		} else if(items.get(position).key_cate.contains("info")) {
        			// Open wikipedia (if net)
        			if(CallPhpServer.isOnline(context)) {
        				
        				// Only "es" selects the Spanish article; every other value, including the
        				// default "en", gets the English one.
        				String lang_app = PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en");
        				if(lang_app.equals("es")) {
        					DetailActivity.showPDFCate("https://es.wikipedia.org/wiki/Ganchillo", context);
        				} else {
        					DetailActivity.showPDFCate("https://en.wikipedia.org/wiki/Crochet", context);
        				}
            			
        			} else {
        				// Offline, the info key falls back to the text screen, the same path used
        				// by bio, origin and disc.
        				DetailActivity.showText(items.get(position).key_cate, context);
        			}
        			
        		} else if(items.get(position).key_cate.contains("cantaor")) {
        			// List
        			DetailActivity.setList(items.get(position).key_cate, context);
        			DetailActivity.setTitle(items.get(position).name, context);
        		
            	} else if(items.get(position).key_cate.equals("apps")) {
        			UtilDuhnn.showApps(UtilDuhnn.getDuhnnApps(), context);
        			DetailActivity.setTitle(items.get(position).name, context);
            	}
	        		
            	
        		
        	}});
		
		// Put icon on list
        ImageView img = (ImageView) rowView.findViewById(R.id.img);
		
        // Icons match keys exactly, unlike the contains checks in the click handler, so a key such
        // as "images3" gets no icon here and keeps whatever the layout defines.
        if(key_cate.equals("videos")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.video));
		} else if(key_cate.equals("videos2")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small2));
		} else if(key_cate.equals("videos3")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.computer));
		} else if(key_cate.equals("videos4")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.video4));
		} else if(key_cate.equals("videos5")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.video5));
		} else if(key_cate.equals("videos6")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.video6));
		} else if(key_cate.equals("videos7")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.video7));
			
		} else if(key_cate.equals("audio")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));
		} else if(key_cate.equals("images")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.knot));
		} else if(key_cate.equals("images2")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.meme));
			
		} else if(key_cate.equals("docu")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.docu));
		} else if(key_cate.equals("info")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.wiki));
		
		} else if(key_cate.equals("origin")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.text));
		} else if(key_cate.equals("letras")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.lyric));
		} else if(key_cate.equals("disc")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.disc));
		} else if(key_cate.equals("bio")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.quotes));
			
		} else if(key_cate.equals("apps")) {
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.play));

		}
        
        // Only if the adapter was created online does the row at index 3 get an ad banner in its
        // container, and the activity's ad_types is set to 1; with fewer than four items no banner
        // is placed.
        if(connected && position==3) {
        	((DetailActivity) context).ad_types = 1;
        	// Place ad banner
        	LinearLayout frame_ads = (LinearLayout) rowView.findViewById(R.id.layout_container);
        	AdsDuhnn ads_duhnn = new AdsDuhnn();
        	ads_duhnn.showAdDuhnn(context, frame_ads);
        }
		
        // Apply alpha
        rowView.setAlpha(0.92f);
		
	    return rowView;
	};
	
}
