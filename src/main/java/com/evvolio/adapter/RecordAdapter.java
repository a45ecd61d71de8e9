/*
 * Renders one row holding a player's per-season statistics table, attendance win rates and best
 * and worst rated matches, all parsed from one JSON response string. setItem stores the string and
 * calls notifyDataSetChanged, which makes the list call getView again. getView parses the string
 * again on every bind and rebuilds the season cells inside six column layouts, then appends a
 * totals cell to each column. The response field is the only shared state, and until it is
 * non-null getView returns the inflated row unfilled. A parse failure in the table block is logged
 * and keeps any cells already added; failures in the best and worst blocks are ignored.
 */
package com.evvolio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvolio.R;
import com.evvolio.library.util.DateTimeFormat;
import com.evvolio.ui.GraphView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Raw JSON text from the last setItem call; while it is null, rows come back inflated but
	 * empty.
	 */
	String response = null;
	/**
	 * Formats the schedule strings of max_rating and min_rating for display.
	 */
	DateTimeFormat dtf;
	

	
	public RecordAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dtf = new DateTimeFormat(context);
	}
	
	@Override
	public int getCount() {
		// The whole record is one row whatever the response holds, even before setItem, so the
		// list only ever asks for position 0.
		return 1;
	}

	@Override
	public String getItem(int position) {
		// Every position returns the same raw response string.
		return response;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // The constructor already sets mInflater, so this lookup only runs if the field has been
        // cleared.
        if (mInflater == null) {
        	mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (v == null) {
        	// Passing the parent with false gives the row its layout params without attaching it,
        	// which ListView requires.
        	v = mInflater.inflate(R.layout.row_record, parent, false);
        }
        
        if(response != null) {
        	LinearLayout linYear = (LinearLayout)v.findViewById(R.id.lin_year);
        	LinearLayout linPld = (LinearLayout)v.findViewById(R.id.lin_pld);
        	LinearLayout linGoal = (LinearLayout)v.findViewById(R.id.lin_goal);
        	LinearLayout linAssist = (LinearLayout)v.findViewById(R.id.lin_assist);
        	LinearLayout linMom = (LinearLayout)v.findViewById(R.id.lin_mom);
        	LinearLayout linRate = (LinearLayout)v.findViewById(R.id.lin_rate);
        	// A recycled row still holds the cells of its last bind, so they are cleared first.
        	linYear.removeAllViews();
        	linPld.removeAllViews();
        	linGoal.removeAllViews();
        	linAssist.removeAllViews();
        	linMom.removeAllViews();
        	linRate.removeAllViews();
        	
        	try {
				// The result object must hold the arrays stat, goal_cnt and assist_cnt and the
				// object attending; a missing key throws JSONException and skips everything below,
				// including the totals cells.
				JSONObject o = new JSONObject(response);
				JSONObject result = o.getJSONObject("result");
				JSONArray stat = result.getJSONArray("stat");
				JSONArray goal_cnt = result.getJSONArray("goal_cnt");
				JSONArray assist_cnt = result.getJSONArray("assist_cnt");
				JSONObject attending = result.getJSONObject("attending");
				
				int total_pld = 0;
				int total_goal = 0;
				int total_assist = 0;
				int total_mom = 0;
				// total_rate sums each season's rate weighted by matches played, so tr is a
				// per-match average. Example: rate 7.0 over 4 matches and 5.0 over 1 gives 33 / 5
				// = 6.60, not 6.00.
				float total_rate = 0;
				int total_rate_cnt = 0;
				
				if(stat.length()>0) {
					// These cursors walk goal_cnt and assist_cnt alongside stat and advance only
					// when an entry's season matches the current stat season.
					int goal_position = 0;
					int assist_position = 0;
					
	        		for(int i=0; i<stat.length(); i++) {
	        			JSONObject c = stat.getJSONObject(i);
	        			String stat_season = c.getString("season");
		        		
						// Inflating with a null root means each cell gets default layout params
						// from the LinearLayout it is added to.
						TextView txvYear = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						txvYear.setGravity(Gravity.LEFT);
						txvYear.setText(c.getString("season"));
						linYear.addView(txvYear);
						TextView txvPld = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						txvPld.setText(c.getString("attend_cnt"));
						linPld.addView(txvPld);
						
						TextView txvMom = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						txvMom.setText(c.getString("mom"));
						linMom.addView(txvMom);
						
						TextView txvRate = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						String rate = c.getString("rate");
						// A JSON null comes back from getString as the text "null"; it is treated
						// as 0 so that parseFloat gets a number.
						if(rate==null || rate.equals("null"))
							rate = "0";
						txvRate.setText(String.format("%.2f", Float.parseFloat(rate)));
						linRate.addView(txvRate);
						
						// getInt is used for the totals, so attend_cnt and mom must be numbers or
						// numeric text.
						total_pld += c.getInt("attend_cnt");
						total_mom += c.getInt("mom");
						total_rate += Float.parseFloat(rate)*c.getInt("attend_cnt");
						total_rate_cnt += c.getInt("attend_cnt");
						
						TextView txvGoal = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						TextView txvAssist = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
						
						// With no goal entries left at the cursor, this season shows 0.
						if(goal_cnt.length()==0 || goal_position > goal_cnt.length()-1) {
							txvGoal.setText("0");
						} else {
							JSONObject g = goal_cnt.getJSONObject(goal_position);	
							String season = g.getString("season");
							
							if(season.equals(stat_season)) {
								txvGoal.setText(g.getString("cnt"));
								++goal_position;
								total_goal += g.getInt("cnt");
							} else {
								// When goal_cnt has more entries than stat, the entry one ahead is
								// also tried. Example: stat [2023], goal_cnt [2022, 2023]: 2022
								// does not match, 2023 at index 1 does, so its count is shown and
								// the cursor moves up by one.
								if(goal_cnt.length() > stat.length() ) {
									JSONObject g2 = goal_cnt.getJSONObject(goal_position+1);
									String season2 = g2.getString("season");
									
									if(season2.equals(stat_season)) {
										txvGoal.setText(g2.getString("cnt"));
										++goal_position;
										total_goal += g2.getInt("cnt");
									} else {
										txvGoal.setText("0");
									}										
								} else {
									txvGoal.setText("0");
								}
							}
						}
						
						// Assists use the same cursor matching as goals, with their own position
						// in assist_cnt.
						if(assist_cnt.length()==0 || assist_position > assist_cnt.length()-1) {
							txvAssist.setText("0");
						} else {
							JSONObject a = assist_cnt.getJSONObject(assist_position);
							String season = a.getString("season");
							
							if(season.equals(stat_season)) {
								txvAssist.setText(a.getString("cnt"));
								++assist_position;
								total_assist += a.getInt("cnt");
							} else {
								if(assist_cnt.length() > stat.length() ) {
									JSONObject a2 = assist_cnt.getJSONObject(assist_position+1);
									String season2 = a2.getString("season");
									
									if(season2.equals(stat_season)) {
										txvAssist.setText(a2.getString("cnt"));
										++assist_position;
										total_assist += a2.getInt("cnt");
									} else {
										txvAssist.setText("0");
									}										
								} else {
									txvAssist.setText("0");
								}
							}
						}
						// Goal and assist cells are added once per season, like the other columns,
						// so row i of every column belongs to the same season.
						linGoal.addView(txvGoal);
						linAssist.addView(txvAssist);    
	        		} //end of for(int i=0; i<stat.length(); i++) {
				} else {
					// With no seasons, one placeholder row for the current calendar year, with
					// zeros, keeps every column filled.
					Log.d("stat", "0");
					TextView txvYear = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvYear.setGravity(Gravity.LEFT);
					Calendar c = Calendar.getInstance();
					txvYear.setText(Integer.toString(c.get(Calendar.YEAR)));
					linYear.addView(txvYear);
					
					TextView txvPld = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvPld.setText("0"); 
					linPld.addView(txvPld);
					
					TextView txvMom = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvMom.setText("0");   
					linMom.addView(txvMom); 
					
					TextView txvRate = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvRate.setText("0.0");   
					linRate.addView(txvRate); 
					
					TextView txvGoal = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvGoal.setText("0");   
					linGoal.addView(txvGoal);
					
					TextView txvAssist = (TextView)mInflater.inflate(R.layout.season_record_textview, null);
					txvAssist.setText("0");   
					linAssist.addView(txvAssist);
				}
				// tr stays 0 when no season has a match played, so the table shows 0.00 rather
				// than an average of nothing.
				float tr = 0;
				if(total_rate_cnt>0)
					tr = total_rate/total_rate_cnt;
				// The totals use a separate layout and are added last, so they sit below the
				// season rows in every column.
				TextView txvYearTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				TextView txvPldTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				TextView txvMomTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				TextView txvRateTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				TextView txvGoalTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				TextView txvAssistTotal = (TextView)mInflater.inflate(R.layout.season_record_total_textview, null);
				
				txvYearTotal.setGravity(Gravity.LEFT);
				txvYearTotal.setText(mContext.getResources().getString(R.string.total));
				txvPldTotal.setText(Integer.toString(total_pld));
				txvMomTotal.setText(Integer.toString(total_mom));
				txvRateTotal.setText(String.format("%.2f", tr));
				txvGoalTotal.setText(Integer.toString(total_goal));
				txvAssistTotal.setText(Integer.toString(total_assist));
				
				linYear.addView(txvYearTotal);
				linPld.addView(txvPldTotal);
				linMom.addView(txvMomTotal);
				linRate.addView(txvRateTotal);
				linGoal.addView(txvGoalTotal);
				linAssist.addView(txvAssistTotal);
				
				TextView txvAvgWin = (TextView)v.findViewById(R.id.txv_avg_win);
				TextView txvAvgWinNotAttend = (TextView)v.findViewById(R.id.txv_avg_win_not_attend);
				GraphView gv = (GraphView)v.findViewById(R.id.graph_avg_win);
				GraphView gv2 = (GraphView)v.findViewById(R.id.graph_avg_win_not_attend);
				TextView txvAvgGa = (TextView)v.findViewById(R.id.txv_avg_ga);
				TextView txvAvgGaNotAttend = (TextView)v.findViewById(R.id.txv_avg_ga_not_attend);
				TextView txvAvgGf = (TextView)v.findViewById(R.id.txv_avg_gf);
				TextView txvAvgGfNotAttend = (TextView)v.findViewById(R.id.txv_avg_gf_not_attend);
				
				int attend_cnt = attending.getInt("attend_cnt");
				int attend_win_cnt = attending.getInt("attend_win_cnt");
				int not_attend_cnt = attending.getInt("not_attend_cnt");
				int not_attend_win_cnt = attending.getInt("not_attend_win_cnt"); 
				// The win rate is wins over matches attended, shown as a truncated percent and
				// passed to the graph as a fraction. Example: 3 of 7 gives r 0.4286 and "42%".
				// With no wins the text is "-" when nothing was attended, leaving the graph as it
				// was, otherwise "0%".
				if(attend_win_cnt > 0) {
					float r = (float)attend_win_cnt / (float)attend_cnt;
					txvAvgWin.setText(Integer.toString((int)(r*100))+"%");
					gv.set(r);
				} else {
					if(attend_cnt==0) {
						txvAvgWin.setText("-");
					} else {
						txvAvgWin.setText("0%");
						gv.set(0);
					}
				}
				// Same rule for matches not attended, keyed on not_attend_cnt.
				if(not_attend_win_cnt > 0) {
					float r = (float)not_attend_win_cnt / (float)not_attend_cnt;
					txvAvgWinNotAttend.setText(Integer.toString((int)(r*100))+"%");
					gv2.set(r);
				} else {
					if(not_attend_cnt==0) {
						txvAvgWinNotAttend.setText("-");
					} else {
						txvAvgWinNotAttend.setText("0%");
						gv2.set(0);
					}
				}
				
				// Average goals for and against are shown to one decimal; a JSON null, read as
				// "null", shows "-" when nothing was attended, otherwise "0.0".
				if(attending.getString("attend_gf") != null && !attending.getString("attend_gf").equals("null")) {
					txvAvgGf.setText(String.format("%.1f",Float.parseFloat(attending.getString("attend_gf"))));
				} else {
					if(attend_cnt==0) {
						txvAvgGf.setText("-");
					} else {
						txvAvgGf.setText("0.0");
					}
				}
				
				if(attending.getString("attend_ga") != null && !attending.getString("attend_ga").equals("null")) {
					txvAvgGa.setText(String.format("%.1f",Float.parseFloat(attending.getString("attend_ga"))));
				} else {
					if(attend_cnt==0) {
						txvAvgGa.setText("-");
					} else {
						txvAvgGa.setText("0.0");
					}
				}
				
				// The not-attended averages follow the same rule, keyed on not_attend_cnt.
				if(attending.getString("not_attend_gf") != null && !attending.getString("not_attend_gf").equals("null")) {
					txvAvgGfNotAttend.setText(String.format("%.1f",Float.parseFloat(attending.getString("not_attend_gf"))));
				} else {
					if(not_attend_cnt==0) {
						txvAvgGfNotAttend.setText("-");
					} else {
						txvAvgGfNotAttend.setText("0.0");
					}
				}

				if(attending.getString("not_attend_ga") != null && !attending.getString("not_attend_ga").equals("null")) {
					txvAvgGaNotAttend.setText(String.format("%.1f",Float.parseFloat(attending.getString("not_attend_ga"))));				
				} else {
					if(not_attend_cnt==0) {
						txvAvgGaNotAttend.setText("-");
					} else {
						txvAvgGaNotAttend.setText("0.0");
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	TextView txvBestVs = (TextView)v.findViewById(R.id.txv_best_game_vs);
        	TextView txvBestSchedule = (TextView)v.findViewById(R.id.txv_best_game_schedule);
        	TextView txvBestStadium = (TextView)v.findViewById(R.id.txv_best_game_stadium);
        	TextView txvBestRate = (TextView)v.findViewById(R.id.txv_best_game_rate);
        	TextView txvWorstVs = (TextView)v.findViewById(R.id.txv_worst_game_vs);
        	TextView txvWorstSchedule = (TextView)v.findViewById(R.id.txv_worst_game_schedule);
        	TextView txvWorstStadium = (TextView)v.findViewById(R.id.txv_worst_game_stadium);
        	TextView txvWorstRate = (TextView)v.findViewById(R.id.txv_worst_game_rate);
        	RatingBar bestRatingBar = (RatingBar)v.findViewById(R.id.ratingBar_best_game);
        	RatingBar worstRatingBar = (RatingBar)v.findViewById(R.id.ratingBar_worst_game);
        	
        	// Best and worst matches are parsed in separate try blocks, so a missing max_rating
        	// does not stop min_rating from showing. On failure that block's views keep their
        	// earlier content and its rating bar is not made visible.
        	try {
        		JSONObject o = new JSONObject(response);
        		JSONObject result = o.getJSONObject("result");
        		JSONObject max_rating = result.getJSONObject("max_rating");
        		
        		txvBestVs.setText(max_rating.getString("title"));
        		txvBestSchedule.setText(dtf.getYearWithDateAndWeekDayAndTime(max_rating.getString("schedule")));
        		txvBestStadium.setText(max_rating.getString("location"));
        		
        		float best_rate = Float.parseFloat(max_rating.getString("rate"));
        		txvBestRate.setText(String.format("%.2f", best_rate));
        		// The bar gets half the rate. Example: 8.40 shows 4.2 stars.
        		bestRatingBar.setRating(best_rate/2);
        		
        		bestRatingBar.setVisibility(View.VISIBLE);
        	} catch (JSONException e) {}
        	
        	try {
        		JSONObject o = new JSONObject(response);
        		JSONObject result = o.getJSONObject("result");
        		JSONObject min_rating = result.getJSONObject("min_rating");
        		
        		txvWorstVs.setText(min_rating.getString("title"));
        		txvWorstSchedule.setText(dtf.getYearWithDateAndWeekDayAndTime(min_rating.getString("schedule")));
        		txvWorstStadium.setText(min_rating.getString("location"));
        		
        		float worst_rate = Float.parseFloat(min_rating.getString("rate"));
        		txvWorstRate.setText(String.format("%.2f", worst_rate));
        		worstRatingBar.setRating(worst_rate/2);
        		
        		worstRatingBar.setVisibility(View.VISIBLE);
        	} catch (JSONException e) {}       	
        }
        
        return v;
	}

	/**
	 * Replaces the whole response and starts a rebind; passing null leaves the next bind unfilled.
	 */
	public void setItem(String response) {
		Log.d("setItem", "recordAdapter");
		this.response = response;
		notifyDataSetChanged();
	}
}
