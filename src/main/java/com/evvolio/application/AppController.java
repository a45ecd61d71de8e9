/*
 * Application subclass that holds process-wide shared objects. On creation it records itself in a
 * static field, opens the local DatabaseHandler, fills a static position-code list and a
 * code-to-name map in the device language, and starts Flurry analytics. Two Volley request queues
 * are built lazily: a default one, which also backs the image loader, and a login one driven by a
 * single Apache DefaultHttpClient. The static getters return null until onCreate has run.
 */
package com.evvolio.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.evvolio.utils.LruBitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue mRequestQueue;
	private RequestQueue mRequestQueueLogin;
	private ImageLoader mImageLoader;
	private DefaultHttpClient mHttpClient;

	private static AppController mInstance;

	private static DatabaseHandler db;
	public static Map<String,String> position_list;
	public static List<String> position_cd_list;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		db = new DatabaseHandler(getApplicationContext());

		// Both collections are created before setPositionList() fills them, because that method
		// only adds and puts and needs them non-null.
		position_list = new HashMap<String,String>();
		position_cd_list = new ArrayList<String>();
		setPositionList();

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Built on first use with an HttpClientStack over one DefaultHttpClient kept in mHttpClient.
	 * Every request on this queue therefore passes through the same client instance and shares its
	 * state, such as its cookie store.
	 */
	public RequestQueue getRequestQueueLogin() {
		if(mRequestQueueLogin == null) {
			mHttpClient = new DefaultHttpClient();
			mRequestQueueLogin = Volley.newRequestQueue(getApplicationContext(), new HttpClientStack(mHttpClient));
		}
		return mRequestQueueLogin;
	}

	public ImageLoader getImageLoader() {
		// Called for its side effect: it makes sure mRequestQueue is non-null before the
		// ImageLoader constructor reads the field directly.
		getRequestQueue();
		if(mImageLoader == null) {
			mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	/**
	 * Every request is tagged with TAG, so cancelPendingRequests(TAG) can cancel them as a group.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Uses the same TAG, but the request goes on the login queue, which cancelPendingRequests
	 * never touches.
	 */
	public <T> void addToRequestQueueLogin(Request<T> req) {
		req.setTag(TAG);
		getRequestQueueLogin().add(req);
	}

	/**
	 * Only the default queue is searched, and if it was never created the call does nothing.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public static DatabaseHandler getDatabase(){
		return db;
	}

	/**
	 * The clear calls act on the collections being replaced, so a caller still holding the old map
	 * or list sees it emptied. Afterwards the static fields point to the passed objects
	 * themselves, not to copies.
	 */
	public static void setPositionList(Map<String,String> p_list, List<String> p_cd_list){
		position_list.clear();
		position_cd_list.clear();

		position_list = p_list;
		position_cd_list = p_cd_list;
	}

	public static Map<String,String> getPositionList(){
		return position_list;
	}

	public static List<String> getPositionCdList(){
		return position_cd_list;
	}

	/**
	 * Returns an empty string for a null code or while the map is empty. For a code missing from a
	 * non-empty map, HashMap.get returns null: "GK" gives the localized goalkeeper name, but "XX"
	 * gives null.
	 */
	public static String getPositionName( String position_cd ){
		if(position_cd == null) {
			return "";
		}
		if(position_list.size() < 1){
			return "";
		}

		return position_list.get(position_cd);
	}


	/**
	 * Appends the sixteen codes in fixed order and maps each one to a name picked by the default
	 * locale's language, read at call time: Korean for "ko", Japanese for "ja", English otherwise.
	 * A second call appends the codes again and doubles the list, while the map puts just
	 * overwrite.
	 */
	public void setPositionList(){
		//Set position code arrays
		position_cd_list.add("GK");
		position_cd_list.add("SW");
		position_cd_list.add("CB");
		position_cd_list.add("LSB");
		position_cd_list.add("RSB");
		position_cd_list.add("LWB");
		position_cd_list.add("RWB");
		position_cd_list.add("DMF");
		position_cd_list.add("LMF");
		position_cd_list.add("RMF");
		position_cd_list.add("CMF");
		position_cd_list.add("AMF");
		position_cd_list.add("LWF");
		position_cd_list.add("RWF");
		position_cd_list.add("SS");
		position_cd_list.add("ST");

		//Set position name array
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("KO")){
			position_list.put("GK", "골키퍼");
			position_list.put("SW", "스위퍼");
			position_list.put("CB", "선터백");
			position_list.put("LSB", "왼쪽 사이드백");
			position_list.put("RSB", "오른쪽 사이드백");
			position_list.put("LWB", "왼쪽 윙백");
			position_list.put("RWB", "오른쪽 윙백");
			position_list.put("DMF", "수비형 미드필더");
			position_list.put("LMF", "왼쪽 사이드 미드필더");
			position_list.put("RMF", "오른쪽 사이드 미드필더");
			position_list.put("CMF", "중앙 미드필더");
			position_list.put("AMF", "공격형 미드필더");
			position_list.put("LWF", "왼쪽 윙포워드");
			position_list.put("RWF", "오른쪽 윙포워드");
			position_list.put("SS", "쉐도우 스트라이커");
			position_list.put("ST", "스트라이커");
		}else if(Locale.getDefault().getLanguage().equalsIgnoreCase("JA")){
			position_list.put("GK", "ゴールキーパー");
			position_list.put("SW", "スウィーパー");
			position_list.put("CB", "センターバック");
			position_list.put("LSB", "左サイドバック");
			position_list.put("RSB", "右サイドバック");
			position_list.put("LWB", "左ウィングバック");
			position_list.put("RWB", "右ウィングバック");
			position_list.put("DMF", "ディフェンシブ・ミッドフィールダー");
			position_list.put("LMF", "左サイドミッドフィールダー");
			position_list.put("RMF", "右サイドミッドフィールダー");
			position_list.put("CMF", "セントラル・ミッドフィールダー");
			position_list.put("AMF", "アタッキング・ミッドフィールダー");
			position_list.put("LWF", "左ウィング");
			position_list.put("RWF", "右ウィング");
			position_list.put("SS", "セカンドストライカー");
			position_list.put("ST", "センターフォワード");
		}else{
			position_list.put("GK", "Goalkeeper");
			position_list.put("SW", "Sweeper");
			position_list.put("CB", "Centre Back");
			position_list.put("LSB", "Left Side Back");
			position_list.put("RSB", "Right Side Back");
			position_list.put("LWB", "Left Wing Back");
			position_list.put("RWB", "Right Wing Back");
			position_list.put("DMF", "Defensive Midfielder");
			position_list.put("LMF", "Left Side Midfielder");
			position_list.put("RMF", "Right Side Midfielder");
			position_list.put("CMF", "Central Midfielder");
			position_list.put("AMF", "Attacking Midfielder");
			position_list.put("LWF", "Left Winger");
			position_list.put("RWF", "Right Winger");
			position_list.put("SS", "Second Striker");
			position_list.put("ST", "Centre Forward");
		}
	}
}
