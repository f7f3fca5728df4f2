/*
 * Lets the user pick one of eleven languages from a list of flags and names and returns the choice
 * to the calling activity as a locale code in the "lang" extra with RESULT_OK. The adapter fills a
 * shared static name array and its own flag array by index, and the click handler maps the same
 * positions to codes, so all three must stay in the same order.
 */
package com.ixdalio.horoscopelib;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListLang extends ListActivity {
		
	/**
	 * Static and refilled by each adapter construction; index is the list position.
	 */
	private static String[] LANGUES;
	/**
	 * Row count used for both arrays and getCount; it must match the entries filled in the adapter
	 * and the cases in the click switch.
	 */
	private static int LIST_SIZE = 11;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_lang);
        
        setListAdapter(new EfficientAdapter(this));

        ListView listView = getListView();
        
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				Intent i = new Intent();
				
				// Codes follow the same order as the names and flags; a position with no case
				// returns an intent without a "lang" extra.
				switch(position) {
				case 0: i.putExtra("lang", "de_DE"); break;
				case 1: i.putExtra("lang", "en_US"); break;
				case 2: i.putExtra("lang", "es_ES"); break;
				case 3: i.putExtra("lang", "fr_FR"); break;
				case 4: i.putExtra("lang", "it_IT"); break;
				case 5: i.putExtra("lang", "ja_JP"); break;
				case 6: i.putExtra("lang", "zh_TW"); break;
				case 7: i.putExtra("lang", "pt_BR"); break;
				case 8: i.putExtra("lang", "hi_IN"); break;
				case 9: i.putExtra("lang", "ru_RU"); break;
				case 10: i.putExtra("lang", "ar_AR"); break;
				
				}

		  	    // The result is set before finish so the calling activity receives it when this
		  	    // screen closes.
		  	    setResult(RESULT_OK, i);
				finish();
				
	    	}
    	});    	
        
        // Single-choice mode with unfocusable items so a tap on the row itself triggers the click
        // listener.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
	}

	private static class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Bitmap[] mIcons;
        private Typeface mTypeface;

        public EfficientAdapter(Context context) {
        
            mInflater = LayoutInflater.from(context);
            
            // One typeface from the app assets, loaded once here and applied to every row's text.
            mTypeface = Typeface.createFromAsset (context.getAssets (), "DroidHindi.ttf");
            
            // Names come from string resources, so they follow the device's resource language.
            LANGUES = new String[LIST_SIZE];

            LANGUES[0] = context.getResources().getString(R.string.lang_de);
            LANGUES[1] = context.getResources().getString(R.string.lang_en);
            LANGUES[2] = context.getResources().getString(R.string.lang_es);
            LANGUES[3] = context.getResources().getString(R.string.lang_fr);
            LANGUES[4] = context.getResources().getString(R.string.lang_it);
            LANGUES[5] = context.getResources().getString(R.string.lang_ja);
            LANGUES[6] = context.getResources().getString(R.string.lang_zh);
            LANGUES[7] = context.getResources().getString(R.string.lang_br);
            LANGUES[8] = context.getResources().getString(R.string.lang_in);
            LANGUES[9] = context.getResources().getString(R.string.lang_ru);
            LANGUES[10] = context.getResources().getString(R.string.lang_ar);

            mIcons = new Bitmap[LIST_SIZE];

            // Bitmaps are decoded once per adapter; English uses the uk flag and Chinese the cn
            // flag.
            mIcons[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_de);
            mIcons[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_uk);
            mIcons[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_es);
            mIcons[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_fr);
            mIcons[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_it);
            mIcons[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_jp);
            mIcons[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_cn);
            mIcons[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_br);
            mIcons[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_in);
            mIcons[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ru);
            mIcons[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_ar);
            
        }


        public int getCount() {
            return LIST_SIZE;
        }

        /**
         * No data object backs a row; the position itself serves as item and id.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged ViewHolder so child views are looked up only when a
         * row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_flags, null);
                
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(LANGUES[position]);
            holder.icon.setImageBitmap(mIcons[position]);
            holder.text.setTypeface(mTypeface);
            return convertView;
        }

        /**
         * Caches a row's two child views in the row's tag.
         */
        static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }

}
