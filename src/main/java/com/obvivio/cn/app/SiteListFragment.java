/*
 * Shows the user's sites in a grid and lets them open, create, search and delete sites. On view
 * creation it posts the access token to the site-list endpoint and fills the grid with a swipeable
 * adapter built from the returned "data" array; the search dialog posts the same token with a text
 * filter and replaces the adapter the same way. A tap or a long press on a site stores its id and
 * name in Config, then asks MainActivity to show the detail or the girl-list fragment. The menu
 * item and the floating button both open SiteCreateActivity for a result, and the list reloads on
 * RESULT_OK. The activity field is set in onCreateView, and every server call and dialog here uses
 * it.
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
import butterknife.OnItemLongClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.data.Site;
import com.obvivio.cn.app.lib.HttpOK;
import com.squareup.moshi.Moshi;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SiteListFragment extends Fragment {
	// REQUEST CODES
	
	public static int ACTION_CREATE =1;
	
	// INTERNALS
	private MainActivity activity;
	
	// VIEWS
	@BindView(R.id.gv_site)			public GridView gv_site;
	@BindView(R.id.tv_empty)		public TextView tv_empty;
	@BindView(R.id.fab)				public FloatingActionButton fab;
	
	// INIT
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment would not get onPrepareOptionsMenu or
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The activity's menu holds four groups; only the site-list group is left visible while
		// this fragment is shown.
		menu.findItem(R.id.i_site_list_menu).setVisible(true);
		menu.findItem(R.id.i_site_detail_menu).setVisible(false);
		menu.findItem(R.id.i_girl_list_menu).setVisible(false);
		menu.findItem(R.id.i_girl_detail_menu).setVisible(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host has to be MainActivity. This assignment comes before init, and the requests
		// started from init rely on it.
		activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle(AT.get("我的場所列表"));
		return init(inflater);
    }
	public View init(LayoutInflater inflater) {
		// INFLATE
		View view = inflater.inflate(R.layout.fragment_site_list, null);
		
		// BIND
		ButterKnife.bind(this, view);
		
		// GRID VIEW
		gv_site.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("jj","STATE : " +scrollState);
			}
			// Shows the button when the last visible row is within three of the end, and hides it
			// when more than three remain. Example with 20 items and 6 visible: first=12 gives 18,
			// and 17 < 18 shows it; first=10 gives 16, and 17 > 16 hides it; first=11 gives
			// exactly 17, so neither branch runs and the button keeps its state. An empty list
			// gives 0 == 0, so the button shows.
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// SHOW THE BUTTON WHEN THE LIST IS SCROLLED TO THE END
				if(totalItemCount ==firstVisibleItem +visibleItemCount) { if(fab.isShown() ==false) fab.show(); }
				else if(totalItemCount -3 < firstVisibleItem +visibleItemCount && fab.isShown() ==false) fab.show();
				else if(totalItemCount -3 > firstVisibleItem +visibleItemCount && fab.isShown()) fab.hide();
			}
		});
		
		// INIT DATA
		initSiteList();
		
		// RETURN
		return view;
	}
	
	// MENU
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Even for the two items handled here, the method still returns whatever the Fragment base
		// returns.
		switch(item.getItemId()) {
		// The floating button starts the same activity with the same ACTION_CREATE code, which
		// onActivityResult checks.
		case R.id.i_add_site:
			// SHOW
			startActivityForResult(new Intent(activity, SiteCreateActivity.class), ACTION_CREATE);
			break;
			
		// The dialog accepts 1 to 6 characters and marks a length outside that range with
		// error_color.
		case R.id.i_search_site: // SEARCH SITE
			// DIALOG
			new MaterialDialog.Builder(activity)
			.title(AT.get("尋找我的場所"))
			.inputType(InputType.TYPE_CLASS_TEXT)
			.inputRangeRes(1, 6, R.color.error_color)
			.positiveText(AT.get("提交"))
			.input(AT.get("DIALOG_SEARCH_SITE"), "", new MaterialDialog.InputCallback() {
			    // The input is trimmed before searching, so three spaces, which pass the length
			    // check, become an empty search text.
			    @Override
			    public void onInput(MaterialDialog dialog, CharSequence input) {
			    	// GET TEXT
			    	String text =input.toString().trim();
			    	
			    	// SEARCH
			    	searchSite(text);
			    }
			})
			.show();
			break;
		}
		
		// RETURN
		return super.onOptionsItemSelected(item);
	}
	
	
	// SEARCH SITE
	public void searchSite(String text) {
		// tv_empty stands in for the grid while it has no adapter or no items.
		gv_site.setEmptyView(tv_empty);
		// The body is XSiteSearch serialized, which carries r_accesstoken and text.
		HttpOK.post(activity, "/R-SITE-SEARCH", new XSiteSearch(Config.accesstoken(activity), text).toJsonString(), new HttpOK.Complete() {
            @Override public void run(String response, JSONObject json) {
            	// A null json means no parsed response came back, so a connection-failure dialog
            	// is shown and the grid is left as it was.
            	if(json ==null) {operationFailure(AT.get("無法連線到伺服器")); return;}
				// The grid changes only on "success" with a "data" array; in any other case the
				// server's error text is shown and the current adapter stays.
				if(json.optString("result","").equals("success") && json.optJSONArray("data") !=null) {
					// The remaining count is stored as a display string, with "0" used when
					// "token" is absent.
					String tokenLeft ="剩餘格數：" +json.optString("token","0");
					int total =json.optJSONArray("data").length();
					Config.tokenLeft(activity, tokenLeft);
					// The array is sized from the length of "data", whatever "total" says, and
					// filled from "data" in order.
					Site[] site =new Site[total];
					// Each element is turned back into a JSON string and parsed by
					// Site.fromJsonString.
					for(int i=0;i<total;i++) site[i] =Site.fromJsonString(json.optJSONArray("data").optJSONObject(i).toString());
					// Each successful response installs a new adapter rather than updating the old
					// one.
					gv_site.setAdapter(new SiteListItem(activity, site));
				}
				else operationFailure(json.optString("error", ""));
            }
        });
	}
	// IMPL
	public void initSiteList() {
		// Same flow as searchSite, but with no filter text. It runs from init and again after a
		// successful create.
		gv_site.setEmptyView(tv_empty);
		HttpOK.post(activity, "/R-SITE-LIST", new XSiteList(Config.accesstoken(activity)).toJsonString(), new HttpOK.Complete() {
			@Override public void run(String response, JSONObject json) {
				// catch Empty case
				if(json ==null) {
					operationFailure(AT.get("無法連線到伺服器"));
					return;
				}else{
					if(json.optString("result","").equals("success") && json.optJSONArray("data") !=null) {
						String tokenLeft ="剩餘格數：" +json.optString("token","0");
						int total =json.optJSONArray("data").length();
						Config.tokenLeft(activity, tokenLeft);
						Site[] site =new Site[total];
						for(int i=0;i<total;i++) site[i] =Site.fromJsonString(json.optJSONArray("data").optJSONObject(i).toString());
						gv_site.setAdapter(new SiteListItem(activity, site));
					}else operationFailure(json.optString("error", ""));
				}
			}
		});
	}
	
	// SITE ACTION LISTENER
	@OnItemLongClick(R.id.gv_site)
	public boolean onSiteGridItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// GET SITE DATA
		Site site =(Site) parent.getItemAtPosition(position);
		// The adapter's getItem returns the Site itself, so the cast holds. Config is written
		// before changeFragment, so the next fragment can read the chosen site.
		Config.siteId(activity, site.s_id);
		Config.siteName(activity, site.s_nameChi);
		// The method returns false, reporting the long press as not consumed.
		activity.changeFragment(MainActivity.FRAGMENT_GIRL_LIST);

		// RETURN
		return false;
	}
	@OnItemClick(R.id.gv_site)
	public void onSiteGridItemClick(AdapterView<?> parent, View view, int position, long id) {
		// GET SITE DATA
		Site site =(Site) parent.getItemAtPosition(position);
		Config.siteId(activity, site.s_id);
		Config.siteName(activity, site.s_nameChi);
		// A tap opens the detail fragment; the long press above opens the girl list instead.
		activity.changeFragment(MainActivity.FRAGMENT_SITE_DETAIL);
	}
	
	// ACTION EVENT LISTENER
	public void operationFailure(String error) {
		// Any non-null error, even an empty one, is added after a blank line; null adds nothing.
		String errmsg =(error !=null) ?"\n\n" +error : "";
		new MaterialDialog.Builder(activity)
			.title(AT.get("提示"))
			.content(AT.get("操作失敗") +errmsg)
			.positiveText(AT.get("確定"))
			.show();
	}
	@OnClick({R.id.fab})
	public void onFabClick() {
		// IMPL
		startActivityForResult(new Intent(activity, SiteCreateActivity.class), ACTION_CREATE);
	}
	
	// ACTION RESULT
	@Override
	public void onActivityResult(int request, int result, Intent intent) {
		// SUPER
		super.onActivityResult(request, result, intent);
		// Only a create that reports RESULT_OK reloads the list; a cancel leaves it as it is.
		if(request ==ACTION_CREATE && result ==Activity.RESULT_OK) { // 當舖場成功
			initSiteList();
		}
	}
	
	// DATA
	public static class XAccessToken {
		/**
		 * Moshi writes public fields under their own names, so the JSON key is r_accesstoken.
		 */
		public String r_accesstoken;
		public XAccessToken(String accesstoken) { this.r_accesstoken =accesstoken; }
		public String toJsonString() {
			// A new Moshi is built on each call. The adapter is for XAccessToken.class, so only
			// r_accesstoken is written; that is why subclasses with extra fields override this
			// method.
			return new Moshi.Builder().build().adapter(XAccessToken.class).toJson(this);
		}
	}
	/**
	 * XSiteList adds no field, so the inherited toJsonString gives its full body.
	 */
	public static class XSiteList extends XAccessToken {
		public XSiteList(String accesstoken) {
			super(accesstoken);
		}
	}
	public static class XSiteSearch extends XAccessToken {
		public String text;
		public XSiteSearch(String accesstoken, String text) {
			super(accesstoken);
			this.text =text;
		}
		@Override public String toJsonString() {
			// The adapter is for the subclass, so both text and r_accesstoken are written.
			return new Moshi.Builder().build().adapter(XSiteSearch.class).toJson(this);
		}
	}
	public static class XSiteDelete extends XAccessToken {
		public String r_site_id;
		public XSiteDelete(String accesstoken, String site_id) {
			super(accesstoken);
			this.r_site_id =site_id;
		}
		@Override public String toJsonString() {
			return new Moshi.Builder().build().adapter(XSiteDelete.class).toJson(this);
		}
	}
	
	// ADAPTER
	public static class SiteListItem extends BaseSwipeAdapter {
		// IMAGE
		private ImageLoader imageloader;
		
		// SITE DATA
		private Site[] data;
		
		// INTERNAL
		private MainActivity activity;
		
		// INIT
		public SiteListItem(MainActivity activity, Site[] data) {
			// INTERNAL
			this.activity =activity;
			
			// IMAGE
			if(imageloader ==null) imageloader =ImageLoader.getInstance();
			// Universal Image Loader ignores, with a warning, any init after the first, so
			// building a new adapter for each response does not reconfigure it. The Single mode
			// set next lets only one row be swiped open at a time.
			imageloader.init(ImageLoaderConfiguration.createDefault(activity));
			
			// MODE
			setMode(Attributes.Mode.Single);
			
			// UPDATE
			update(data);
		}
		
		// DATA
		public void update(Site[] site) {
			// Used by the constructor and after a delete. It replaces the array and redraws every
			// row.
			data =site;
			notifyDataSetChanged();
		}
		
		// IMPLEMENTS
		@Override public int getCount() { return data.length; }
		/**
		 * The fragment's item click handlers cast this return value to Site.
		 */
		@Override public Site getItem(int position) { return data[position]; }
		@Override public long getItemId(int position) { return position; }
		
		// SWIPE
		@Override
		public int getSwipeLayoutResourceId(int position) {
			// listitem_site has to contain a swipe layout with this id.
			return R.id.swipe;
		}
		
		// HOLDER
		public static class ViewHolder {
			/**
			 * Filled by ButterKnife in buildView and stored as the row's tag.
			 */
			@BindView(R.id.ll_menu)		public LinearLayout ll_menu;
			@BindView(R.id.tv_menu)		public TextView tv_menu;
			
			@BindView(R.id.tv_trash)	public TextView tv_trash;
			
			@BindView(R.id.tv_name)		public TextView tv_name;
			@BindView(R.id.iv_image)	public ImageView iv_image;
		}
		
		// VIEW
		@Override
		public View generateView(int position, ViewGroup parent) {
			// A new row is built by passing a null convertView; fillValues passes the existing
			// row, so it is reused and refilled.
			return getViewOverride(position, null, parent);
		}
		@Override
		public void fillValues(int position, View convertView) {
			getViewOverride(position, convertView, null);
		}
		public View getViewOverride(int position, View convertView, ViewGroup parent) {
			// VIEW
			convertView =buildView(convertView);
			final ViewHolder vh =(ViewHolder) convertView.getTag();
			// The site is captured as final for the listeners below. The thumbnail URL replaces
			// every "." in the first photo code, so "a.jpg" becomes "a-thumbnail.jpg"; a site with
			// no photo codes loads no image and keeps the blank left by resetView.
			final Site site =data[position];
			
			// NORMAL DATA
			vh.tv_name.setText(site.s_nameChi);
			
			// MENU
			vh.ll_menu.setOnClickListener(new View.OnClickListener() {
				// The listener is replaced on every fill, so a recycled row acts on its current
				// site and not on the one it showed before.
				@Override public void onClick(final View v) {
					PopupMenu menu =new PopupMenu(activity, vh.tv_menu);
					menu.getMenuInflater().inflate(R.menu.listitem_site, menu.getMenu());
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override public boolean onMenuItemClick(MenuItem item) {
							// CACHE DATA
							Config.siteId(activity, site.s_id);
							Config.siteName(activity, site.s_nameChi);
							
							// ACTION SWITCH
							switch(item.getItemId()) {
							case R.id.i_edit:
								activity.changeFragment(MainActivity.FRAGMENT_SITE_DETAIL);
								break;
								
							case R.id.i_delete:
								confirmDeleteEntry(new Runnable() { @Override public void run() { xDeleteEntry(site); }});
								break;
							}
							
							// RETURN
							return true;
						}
					});
					menu.show();
				}
			});
			
			// IMAGE
		if(site.s_photoCode.length >0)	 imageloader.displayImage(Config.getBuild().IMAGE_SERVER +"/" +site.s_photoCode[0].replace(".", "-thumbnail."), vh.iv_image);
			// Same confirm-then-delete path as the popup's delete, but Config is not written
			// first.
			vh.tv_trash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDeleteEntry(new Runnable() { @Override public void run() { xDeleteEntry(site); }});
				}
			});
			
			// RETURN
			return convertView;
		}
		
		// DELETE
		public void xDeleteEntry(final Site site) {
			// On success, the site is removed from a copy of the array and the adapter is
			// refreshed. remove(site) drops the first element equal to site; site came from data,
			// so at least the same reference matches.
			HttpOK.post(activity, "/R-SITE-DELETE", new XSiteDelete(Config.accesstoken(activity), site.s_id).toJsonString(), new HttpOK.Complete() {
				@Override public void run(String response, JSONObject json) {
					// A null response or any result other than "success" only shows a toast and
					// leaves the list unchanged.
					if(json !=null && json.optString("result","").equals("success")) { // 成功
						Toast.makeText(activity, AT.get("操作成功"), Toast.LENGTH_SHORT).show();
						
						// REMOVE AND UPDATE
						List<Site> siteList =new LinkedList<Site>(Arrays.asList(data));
						siteList.remove(site);
						// This local shadows the field; update is what stores the new array in the
						// field.
						Site[] data =new Site[siteList.size()];
						siteList.toArray(data);
						update(data);
					}else Toast.makeText(activity, AT.get("操作失敗"), Toast.LENGTH_SHORT).show(); // 失敗
				}
			});
		}
		/**
		 * The dialog cannot be dismissed by back or an outside tap. success runs only on the
		 * positive button, after the dialog closes.
		 */
		public void confirmDeleteEntry(final Runnable success) {
			// CONFIRM DELETE
			new MaterialDialog.Builder(activity)
			.title(AT.get("提示"))
			.content(AT.get("確定要刪除記錄") +"?")
			.cancelable(false)
			.negativeText(AT.get("否"))
			.positiveText(AT.get("是"))
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override public void onClick(MaterialDialog dialog, DialogAction which) {
					// CLOSE
					dialog.dismiss();
					
					// RUN
					success.run();
				}
			})
			.show();
		}
		
		// IMPL
		public View buildView(View convertView) {
			final ViewHolder vh;
			// A row is inflated and bound only when there is no recycled view; otherwise the
			// holder stored in its tag is reused.
			if(convertView==null) {
	 			vh =new ViewHolder();
				convertView =LayoutInflater.from(activity).inflate(R.layout.listitem_site, null);
				
				// BIND
				ButterKnife.bind(vh, convertView);
				
				// STORE TAG
				convertView.setTag(vh);
			}else vh =(ViewHolder) convertView.getTag();
			
			// RESET
			resetView(vh);
			
			// RETURN
			return convertView;
		}
		
		// RESET VIEW
		public void resetView(ViewHolder vh) {
			// Clears the name and image so a recycled row does not show the previous site's
			// picture when the new site has no photo.
			vh.tv_name.setText("");
			vh.iv_image.setImageDrawable(null);
		}
	}

}
