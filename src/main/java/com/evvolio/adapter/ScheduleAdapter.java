/*
 * Binds a list of ScheduleItem objects to schedule rows, choosing for each item between a state
 * icon, a rating display and a rate button from its type, score, rating and attendance flags.
 * getView formats the schedule string through DateTimeFormat and attaches click handlers that pass
 * the item to an optional OnScheduleClickListener set through setOnScheduleClickListener. The
 * constructor stores the list itself, so getCount and getView read it directly.
 */
package com.evvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvolio.R;
import com.evvolio.library.util.DateTimeFormat;
import com.evvolio.model.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	OnScheduleClickListener listener;
	
	List<ScheduleItem> scheduleItemList;
	DateTimeFormat dtf;

	/**
	 * The boolean is true when the row's state button was tapped and false when the row itself was
	 * tapped.
	 */
	public static interface OnScheduleClickListener {
		public void onClick(ScheduleItem item, boolean isAccessoryButtonClicked);
	}
	public ScheduleAdapter(Context context, List<ScheduleItem> scheduleItemList) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scheduleItemList = scheduleItemList;
		dtf = new DateTimeFormat(context);
	}
	
	@Override
	public int getCount() {
		return scheduleItemList.size();
	}

	@Override
	public ScheduleItem getItem(int position) {
		return scheduleItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ScheduleItem scheduleItem = scheduleItemList.get(position);
		View v = convertView;
		
        if (mInflater == null) {
        	mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (v == null) {
        	v = mInflater.inflate(R.layout.row_schedule, parent, false);
        }

        TextView txvDay = (TextView)v.findViewById(R.id.txv_day);
        TextView txvYoil = (TextView)v.findViewById(R.id.txv_yoil);
        TextView txvTitle = (TextView)v.findViewById(R.id.txv_title);
        TextView txvScore = (TextView)v.findViewById(R.id.txv_score);
        TextView txvSchedule = (TextView)v.findViewById(R.id.txv_schedule);
        TextView txvStadium = (TextView)v.findViewById(R.id.txv_stadium);
        ImageView imvState = (ImageView)v.findViewById(R.id.imv_state);
        Button btnState = (Button)v.findViewById(R.id.btn_state);
        LinearLayout linState = (LinearLayout)v.findViewById(R.id.lin_state);
        TextView txvRate = (TextView)v.findViewById(R.id.txv_rate);
        RatingBar ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);

        String schedule = scheduleItem.getSchedule();
        txvDay.setText(dtf.getDay(schedule));
        txvYoil.setText(dtf.getWeekDay(12, schedule));
        txvSchedule.setText(dtf.getYearWithDateAndWeekDayAndTime(schedule));
        txvTitle.setText(scheduleItem.getTitle());
        txvStadium.setText(scheduleItem.getLocation());
        
        // Team events, and matches whose ga is the text "null", show only an icon; every other
        // item shows its score as gf:ga.
        if(scheduleItem.getType().equals("team") || scheduleItem.getGa().equals("null")) {
        	imvState.setVisibility(View.VISIBLE);
        	linState.setVisibility(View.GONE);
        	btnState.setVisibility(View.GONE);
    		if(scheduleItem.getType().equals("team")) {
    			//team event
    			imvState.setImageResource(R.drawable.schedule_ic_event);
    		} else {
    			//match but not entered the score
    			imvState.setImageResource(R.drawable.schedule_ic_match);
    		}
    		txvScore.setVisibility(View.GONE);
        } else {
        	// Each branch below sets the state views' visibility explicitly, because a recycled
        	// row still carries the previous item's state.
        	imvState.setVisibility(View.GONE);
        	txvScore.setVisibility(View.VISIBLE);
        	txvScore.setText(scheduleItem.getGf()+":"+scheduleItem.getGa());
        	
    		// An item that has a rating shows its rate to two decimals, and half of it on the bar.
    		if(scheduleItem.getIsRate()) {
    			linState.setVisibility(View.VISIBLE);
            	btnState.setVisibility(View.GONE);
            	txvRate.setText(String.format("%.2f", scheduleItem.getRate()));
            	ratingBar.setRating(scheduleItem.getRate()/2);
    		} else {
    			// For an attended match: once finished, a rate count of zero shows the fulltime
    			// icon and any other count shows the rate; before that, only the button shows, and
    			// it reports true to the listener.
    			if(scheduleItem.getIsAttend()) { //I participated in the match
    				if(scheduleItem.getIsFinished()) { 
    					//unrated
    					if(scheduleItem.getRateCnt() == 0) {
    						imvState.setVisibility(View.VISIBLE);
    						imvState.setImageResource(R.drawable.schedule_ic_fulltime);
    						linState.setVisibility(View.GONE);
    						btnState.setVisibility(View.GONE);
    					} else {
    						linState.setVisibility(View.VISIBLE);
    		            	btnState.setVisibility(View.GONE);
    		            	txvRate.setText(String.format("%.2f", scheduleItem.getRate()));
    		            	ratingBar.setRating(scheduleItem.getRate()/2);
    					}
    				} else { 
    					//have not finished rating yet -> rate now
    					linState.setVisibility(View.GONE);
    		        	btnState.setVisibility(View.VISIBLE);
    		        	imvState.setVisibility(View.GONE);
    				}
    			} else {
    				// For a match not attended, the schedule is parsed as "yyyy-MM-dd HH:mm:ss" in
    				// the device's default time zone.
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    				Date date = null;
					try {
						date = sdf.parse(scheduleItem.getSchedule());
					} catch (ParseException e) {
						e.printStackTrace();
					}
    				long sch = date.getTime();
    				// cha is the milliseconds elapsed since the scheduled start, positive once
    				// that time has passed.
    				long cha = System.currentTimeMillis() - sch;

    				// All three state views are hidden first, so only the fulltime icon can
    				// appear.
    				linState.setVisibility(View.GONE);
    	        	btnState.setVisibility(View.GONE);
    	        	imvState.setVisibility(View.GONE);
    				if(cha>0 || !scheduleItem.getGa().equals("null")) {
    					imvState.setVisibility(View.VISIBLE);
    					imvState.setImageResource(R.drawable.schedule_ic_fulltime);
    				}
    			}
    		}
        }
        // The listeners are replaced on every bind so that a recycled view reports the item bound
        // now; the final scheduleItem is captured by each handler.
        btnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(scheduleItem, true);
				}
			}
		});
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(scheduleItem, false);
				}
			}
		});
        
        return v;
	}

	/**
	 * The listener is read at click time, so it can be set after binding; while it is null, clicks
	 * are ignored.
	 */
	public void setOnScheduleClickListener(OnScheduleClickListener l) {
		listener = l;
	}
}
