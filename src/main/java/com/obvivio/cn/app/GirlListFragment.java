/*
 * Shows the current site's entries in a swipeable grid loaded from the server, and supports
 * search, create and delete. onCreateView binds the views, attaches a scroll listener that shows
 * or hides the floating button, and posts a list request; its callback builds Girl objects from
 * the reply and installs a new GirlListItem adapter. Search replaces the adapter the same way with
 * the filtered reply, and a successful create, started from the menu or the button, reloads the
 * whole list through onActivityResult. The adapter binds every cell through one shared path, and
 * it deletes an entry by posting a request and then rebuilding its array without that entry. The
 * nested X classes are the JSON request bodies, and each one carries the access token from Config.
 */
package com.obvivio.cn.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Girl;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GirlListFragment extends Fragment {
	
	/**
	 * Request code shared by the add menu item and the button; onActivityResult reloads the list
	 * only for this code with RESULT_OK.
	 */
	public static int ACTION_CREATE = 1;

	/**
	 * Set in onCreateView from getActivity(), so the host must be a MainActivity or the cast
	 * throws. The adapters, dialogs and Config calls all use it.
	 */
	private MainActivity activity;
	
	@BindView(R.id.tv_empty) public TextView tv_empty;
	@BindView(R.id.gv_girl)	public GridView gv_girl;
	@BindView(R.id.fab) public FloatingActionButton fab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle( Config.siteName(activity) + " - " + AT.get("囡囡列表"));
		return init(inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Of the four menu groups, only the list group is shown. Each id must exist in the host's
		// menu, or findItem returns null and setVisible throws.
		menu.findItem(R.id.i_site_list_menu).setVisible(false);
		menu.findItem(R.id.i_site_detail_menu).setVisible(false);
		menu.findItem(R.id.i_girl_list_menu).setVisible(true);
		menu.findItem(R.id.i_girl_detail_menu).setVisible(false);
	}
	
	public View init(LayoutInflater inflater){
		// The layout is inflated without a parent. Binding has to come before the listener setup
		// below, because gv_girl and fab are null until they are bound.
		View v = inflater.inflate(R.layout.fragment_girl_list, null);
		ButterKnife.bind(this, v);

		gv_girl.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollstate) {
				Log.v("jj","STATE : "+scrollstate);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleRow, int rowsVisible, int totalRows) {
				int lastVisibleItem = firstVisibleRow + rowsVisible;
				// An empty grid (0 + 0 == 0) lands here, so the button is shown when there is
				// nothing to scroll.
				if(totalRows == lastVisibleItem){
					if(!fab.isShown()){
						fab.show();
					}
				}else if(lastVisibleItem > (totalRows - 3) && !fab.isShown()){
					fab.show();
				}else if(lastVisibleItem < (totalRows - 3) && fab.isShown()){
					fab.hide();
				}
			}
		});

		// The grid gets its adapter only when the reply callback runs; until then the adapter is
		// null and tv_empty is shown as the empty view.
		initGirlList();
		return v;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.i_add_girl) {
			startActivityForResult(new Intent(activity, GirlCreateActivity.class), ACTION_CREATE);
		} else if (id == R.id.i_search_girl) {
			// The dialog accepts 1 to 6 characters and marks out-of-range input in error_color.
			// The text is trimmed only after that, so surrounding spaces count toward the limit
			// but are not sent.
			new MaterialDialog.Builder(activity)
			    .title(AT.get("找尋本場囡囡"))
			    .inputType(InputType.TYPE_CLASS_TEXT)
			    .inputRangeRes(1, 6, R.color.error_color)
			    .positiveText(AT.get("提交"))
			    .input(AT.get("DIALOG_SEARCH_GIRL"), "", new MaterialDialog.InputCallback() {
			        @Override
			        public void onInput(MaterialDialog dialog, CharSequence input) {
			        	searchGirl(input.toString().trim());
			        }
			    })
			    .show();
		}
		return super.onOptionsItemSelected(item);
	}

	public void searchGirl(String text){
		gv_girl.setEmptyView(tv_empty);
		// The body carries the token, site id and search text. On success a new adapter replaces
		// the old one rather than updating it.
		HttpOK.post(activity, "/R-GIRL-SEARCH", new XGirlSearch(Config.accesstoken(activity), Config.siteId(activity), text).toJsonString(), new HttpOK.Complete() {
			@Override
			public void run(String resp, JSONObject result)
			{
				if(result == null){
					// A null result is treated as a connection failure. Any other reply lacking
					// result "success" plus a data array shows the server's error text.
					operationFailure(AT.get("無法連線到伺服器"));
				} else if(result.optString("result", "").equals("success") && result.optJSONArray("data") != null){
					// Stores a label with the reply's token count, or "0" when it is missing.
					Config.tokenLeft(activity, "剩餘格數：" + result.optString("token", "0"));
					int total = result.optJSONArray("data").length();
					// The array is sized from the length of "data", whatever "total" says. Each
					// entry must be an object, or the loop fails.
					Girl[] data = new Girl[total];
					JSONArray j_girlList = result.optJSONArray("data");
					for(int x=0;x<total;x++){
						// Each element is turned back into a string and parsed by
						// Girl.fromJsonString.
						data[x] = Girl.fromJsonString(j_girlList.optJSONObject(x).toString());
					}
					gv_girl.setAdapter(new GirlListItem(activity, data));
				}else{
					operationFailure(result.optString("error", ""));
				}
			}
		});
	}
	
	public void initGirlList(){
		gv_girl.setEmptyView(tv_empty);
		// Same reply handling as searchGirl, without the search text. It runs on first view
		// creation and after a successful create.
		HttpOK.post(activity, "/R-GIRL-LIST", new XGirlList(Config.accesstoken(activity), Config.siteId(activity)).toJsonString(), new HttpOK.Complete() {
			@Override
			public void run(String resp, JSONObject result)
			{
				if(result == null){
					operationFailure(AT.get("無法連線到伺服器"));
				} else if(result.optString("result", "").equals("success") && result.optJSONArray("data") != null){
					Config.tokenLeft(activity, "剩餘格數：" + result.optString("token", "0"));
					int total = result.optJSONArray("data").length();
					Girl[] data = new Girl[total];
					JSONArray j_girlList = result.optJSONArray("data");
					for(int x=0;x<total;x++){
						data[x] = Girl.fromJsonString(j_girlList.optJSONObject(x).toString());
					}
					gv_girl.setAdapter(new GirlListItem(activity, data));
				}else{
					operationFailure(result.optString("error", ""));
				}
			}
		});
	}
	
	@OnItemClick(R.id.gv_girl)
	public void onGirlGridItemClick(AdapterView<?> parent, View view, int position, long id){
		// The item comes from the adapter's getItem. The id goes into Config before the switch, so
		// it is already set when the detail fragment is created.
		Girl girl = (Girl) parent.getItemAtPosition(position);
		Config.girlId(activity, girl.s_id);
		activity.changeFragment(MainActivity.FRAGMENT_GIRL_DETAIL);
	}
	
	public void operationFailure(String error){
		// A null error shows only the heading text; an empty string still appends the two line
		// breaks.
		new MaterialDialog.Builder(activity)
	    .title(AT.get("提示"))
	    .content(AT.get("操作失敗") + ((error != null)? ("\n\n" + error) : ""))
	    .positiveText(AT.get("確定"))
	    .show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled creates leave the list unchanged.
		if(requestCode == ACTION_CREATE && resultCode == Activity.RESULT_OK){
			initGirlList();
		}
	}

	@OnClick(R.id.fab)
	public void onFabClick(){
		// Same path as the add menu item, so a successful create reloads the list.
		startActivityForResult(new Intent(activity, GirlCreateActivity.class), ACTION_CREATE);
	}

	/**
	 * Swipe adapter over a Girl array; update swaps the whole array and redraws. Mode.Single lets
	 * only one cell's swipe layout be open at a time.
	 */
	public static class GirlListItem extends BaseSwipeAdapter{
		
		private MainActivity activity;
		private Girl[] data;
		private ImageLoader imageloader;

		public GirlListItem(MainActivity activity, Girl[] data){
			this.activity = activity;
			imageloader = ImageLoader.getInstance();
			// The image loader singleton is initialised with default settings each time an adapter
			// is built, which happens on every list load and every search.
			imageloader.init(ImageLoaderConfiguration.createDefault(activity));
			setMode(Attributes.Mode.Single);
			update(data);
		}
		
		public void update(Girl[] data){
			this.data = data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// data must not be null. The callers shown here pass an array, which is empty when the
			// reply has no entries.
			return data.length;
		}

		@Override
		public Girl getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an entry's id changes when a delete shifts it.
			return position;
		}
		
		@Override
		public int getSwipeLayoutResourceId(int position)
		{
			// R.id.swipe must be the swipe layout inside listitem_girl.
			return R.id.swipe;
		}
		
		@Override
		public View generateView(int position, ViewGroup parent)
		{
			// generateView makes a fresh cell (null convertView) and fillValues rebinds an
			// existing one. Both go through getViewOverride, so the values are set in one place.
			return getViewOverride(position, null, parent);
		}
		
		@Override
		public void fillValues(int position, View convertView)
		{
			getViewOverride(position, convertView, null);
		}
		
		public View getViewOverride(final int position, View convertView, ViewGroup parent){
			// buildView guarantees a ViewHolder tag and clears the last values before anything is
			// set.
			convertView = buildView(convertView);
    		final ViewHolder holder = (ViewHolder) convertView.getTag();
    		final Girl girl = data[position];
    		holder.tv_name.setText(girl.s_nameChi);

    		// Listeners are replaced on each bind, so they capture this cell's current girl and
    		// not one from an earlier use of a recycled view.
    		holder.ll_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(activity, holder.tv_menu);
					popup.getMenuInflater().inflate(R.menu.listitem_girl, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			            @Override
			            public boolean onMenuItemClick(MenuItem item) {
							// Any menu choice records the id in Config, but only i_delete leads on
							// to the confirm dialog; every click is reported as handled.
							Config.girlId(activity, girl.s_id);
							if(item.getItemId() == R.id.i_delete){
								confirmDeleteEntry(new Runnable() {
									@Override
									public void run() {
										xDeleteEntry(girl);
									}
								});
							}
							return true;
			            }
			        });
					popup.show();
				}
			});
    		// Only the first photo is shown, under its thumbnail name. Each "." becomes
    		// "-thumbnail.", so "ab.jpg" loads "ab-thumbnail.jpg". With no photos, the image stays
    		// as resetView cleared it.
    		if(girl.s_photoCode.length > 0){
	    		imageloader.displayImage(Config.getBuild().IMAGE_SERVER + "/" + girl.s_photoCode[0].replace(".", "-thumbnail."), holder.iv_image);		
			}
    		// Only the exact string "Y" counts as online and is shown in green; any other value
    		// shows the offline text in red.
    		if(girl.s_isOnline.equals("Y")){
    			holder.tv_line_state.setText(AT.get("已開網"));
    			holder.tv_line_state.setTextColor(0xFF00AA00);
    		}else{
    			holder.tv_line_state.setText(AT.get("已停網"));
    			holder.tv_line_state.setTextColor(0xFFAA0000);
    		}
			holder.tv_trash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDeleteEntry(new Runnable() {
						@Override
						public void run() {
							xDeleteEntry(girl);
						}
					});
				}
			});
    		return convertView;
		}
		
		public void xDeleteEntry(final Girl girl){
			// On success the local array is rebuilt without this entry instead of reloading the
			// list; other replies show the error through AT.get.
			HttpOK.post(activity, "/R-GIRL-DELETE", new XGirlDelete(Config.accesstoken(activity), girl.s_id).toJsonString(), new HttpOK.Complete() {
				@Override
				public void run(String resp, JSONObject result)
				{
					if(result == null){
						operationFailure(AT.get("無法連線到伺服器"));
					} else if(result.optString("result", "").equals("success")){
						Toast.makeText(activity, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
						// The array is copied into a LinkedList because Arrays.asList gives a
						// fixed-size list whose remove throws. remove drops the first element
						// equal to girl, so 5 entries become 4 and update redraws the grid.
						List<Girl> list = new LinkedList<Girl>(Arrays.asList(data));
						list.remove(girl);
						Girl[] tmp = new Girl[list.size()];
						list.toArray(tmp);
						update(tmp);
					}else{
						operationFailure(AT.get(result.optString("error", "")));
					}
				}
			});
		}
		
		/**
		 * This dialog matches the fragment's own, and it is needed here because this static class
		 * holds no fragment reference.
		 */
		public void operationFailure(String error){
			new MaterialDialog.Builder(activity)
		    .title(AT.get("提示"))
		    .content(AT.get("操作失敗") + ((error != null)? ("\n\n" + error) : ""))
		    .positiveText(AT.get("確定"))
		    .show();
		}
		
		/**
		 * The dialog is not cancelable, so it closes only through a button. "No" just closes it,
		 * and success runs only after "yes" has dismissed it.
		 */
		public void confirmDeleteEntry(final Runnable success){
			new MaterialDialog.Builder(activity)
		    .title(AT.get("提示"))
		    .content(AT.get("確定要刪除記錄") + "?" )
		    .cancelable(false)
		    .negativeText(AT.get("否"))
		    .positiveText(AT.get("是"))
		    .onPositive(new MaterialDialog.SingleButtonCallback() {
		        @Override
		        public void onClick(MaterialDialog dialog, DialogAction which) {
		        	dialog.dismiss();
		        	success.run();
		        }
		    })
		    .show();
		}
    	
		public View buildView(View convertView){
			ViewHolder holder = null;
    		if(convertView == null){
    			holder = new ViewHolder();
    			// Inflated without a parent. The holder is bound once per new view and kept as its
    			// tag for reuse.
    			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_girl, null);
    			ButterKnife.bind(holder, convertView);
    			convertView.setTag(holder);
    		}
    		holder = (ViewHolder) convertView.getTag();
    		// Recycled and new views are both reset, so a cell with no photo never shows another
    		// entry's image.
    		resetView(holder);
    		return convertView;
		}
		
		public void resetView(ViewHolder holder){
			holder.tv_name.setText("");
			holder.iv_image.setImageDrawable(null);
			holder.tv_line_state.setText("");
			holder.tv_line_state.setTextColor(0xFF000000);
		}
		
		/**
		 * These fields are filled by the generated binding class from the listitem_girl ids.
		 */
		public static class ViewHolder{
	    	@BindView(R.id.tv_name) public TextView tv_name;
	    	@BindView(R.id.ll_menu) public LinearLayout ll_menu;
	    	@BindView(R.id.tv_menu) public TextView tv_menu;
	    	@BindView(R.id.iv_image) public ImageView iv_image;
	    	@BindView(R.id.tv_trash) public TextView tv_trash;
	    	@BindView(R.id.tv_line_state) public TextView tv_line_state;
	    }
		
	}
	
	//XTags
	public static class XAccessToken{
		/**
		 * Written as the JSON key r_accesstoken; every request body extends this class.
		 */
		public String r_accesstoken;
		
		public XAccessToken(String accesstoken){
			r_accesstoken = accesstoken;
		}
		
		public String toJsonString(){
			// Moshi builds its adapter for the class it is given. Each subclass overrides this
			// method with its own class, so its added fields are written alongside the inherited
			// token.
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XAccessToken> jsonAdapter = moshi.adapter(XAccessToken.class);
			return jsonAdapter.toJson(this);
		}
	}
	
	public static class XGirlList extends XAccessToken{
		public String r_site_id;
		
		public XGirlList(String accesstoken, String r_site_id) {
			super(accesstoken);
			this.r_site_id = r_site_id;
		}
		
		@Override
		public String toJsonString(){
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XGirlList> jsonAdapter = moshi.adapter(XGirlList.class);
			return jsonAdapter.toJson(this);
		}
	}
	
	public static class XGirlSearch extends XAccessToken{
		public String r_site_id;
		/**
		 * Sent under the key text; it holds the trimmed search input.
		 */
		public String text;
		public XGirlSearch(String accesstoken, String r_site_id, String text){
			super(accesstoken);
			this.r_site_id = r_site_id;
			this.text = text;
		}
		
		@Override
		public String toJsonString(){
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XGirlSearch> jsonAdapter = moshi.adapter(XGirlSearch.class);
			return jsonAdapter.toJson(this);
		}
	}
	
	public static class XGirlDelete extends XAccessToken{
		/**
		 * Server id of the entry to delete, taken from Girl.s_id.
		 */
		public String r_girl_id;
		
		public XGirlDelete(String accesstoken, String r_girl_id) {
			super(accesstoken);
			this.r_girl_id = r_girl_id;
		}
		
		@Override
		public String toJsonString(){
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<XGirlDelete> jsonAdapter = moshi.adapter(XGirlDelete.class);
			return jsonAdapter.toJson(this);
		}
	}
	
}
