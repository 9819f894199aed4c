/*
 * Supplies country rows for both the closed view and the drop-down view, since getView and
 * getDropDownView both go through createItemView. That method inflates phonenumber_listitem only
 * when no recycled view is given, and caches the row's three child views in a CountryViewHolder
 * tag. Each row's text and flag are bound from the activity's arrays at the row position.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Renders rows from the activity's parallel arrays. countryNames, countryCodes and countryFlags
 * must share indices with the objects passed in.
 */
public final class CountryCodeAdapter extends ArrayAdapter {
	
	final RegisterWizardActivity activity;
	
			    
	public CountryCodeAdapter(RegisterWizardActivity activity0, Context context, String[] objects) { 		 	
		
		// objects sets the row count, so it must not be longer than the activity arrays, or
		// binding throws ArrayIndexOutOfBoundsException.
		super(context, R.layout.phonenumber_listitem, objects);
		
		activity = activity0;
		
	}
	
	   
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		  return createItemView(position, convertView, parent);
	
    }
  
    
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		             
		 return createItemView(position, convertView, parent);
		     
	}

	 private View createItemView(int position, View convertView, ViewGroup parent) {
	    	    	
			View view;	
		    CountryViewHolder holder;	

		    if (convertView == null) {
		    	
		        final LayoutInflater layoutInflater = activity.getLayoutInflater();
		        // attachToRoot is false so the parent's layout params apply while the adapter
		        // still returns the view itself.
		        view = layoutInflater.inflate(R.layout.phonenumber_listitem, parent, false);
		       
		        holder = new CountryViewHolder();
		        
		        holder.countryName = (TextView) view.findViewById(R.id.countries);
		        holder.countryCode = (TextView) view.findViewById(R.id.countrycodes);
		        holder.flag = (ImageView) view.findViewById(R.id.flags);
		        
		        view.setTag(holder);
		        
		    } else {
		        view = convertView;
		        // A recycled view carries the holder set in the branch above.
		        holder = (CountryViewHolder) view.getTag();
		        
		    }

		    holder.countryName.setText(activity.countryNames[position]);
		    holder.countryCode.setText(activity.countryCodes[position]);
		    holder.flag.setImageResource(activity.countryFlags[position]);
    		    	
		    return view;
		 
	 }

}
