/*
 * Shows a paged list of guide entries fetched through ApiClient, with the same slide-in animation
 * and delayed back-button close as the other windows. The constructor inflates the layout, wires
 * the back icon, sets up the list and adapter, and then requests page 1. Each time the list stops
 * scrolling at its bottom, page is incremented and the next page is requested. Results are
 * appended to items, which the adapter reads directly, and a failed request rolls page back.
 * Tapping an entry pushes an H5Window with that entry's URL onto HomePanel; that window's callback
 * removes the top view.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class GongLueWindow implements View.OnClickListener {
	private static LinearLayout contentView = null;
	private HamePageMessage callback;
	private Context context;
	private LayoutInflater inflater;
	private GongLueAdapter adapter;
	private ListView listView;
	/**
	 * Shared by the loader, which appends to it, and by the adapter and click listener, which read
	 * from it by position.
	 */
	private List<GongLueResult.ListsBean> items;
	private ImageView backButton;
	private Handler handler = new Handler();
	private static GongLueWindow singleton = null;
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout summaryLayout;
	/**
	 * Number of the last page requested; it is incremented before each scroll-triggered load and
	 * decremented when a load fails.
	 */
	private int page = 1;
	/**
	 * Set once a response reports that its current page equals the total page count; after that,
	 * scrolling to the end only shows a toast.
	 */
	private boolean noMoreData = false;

	GongLueWindow(Context context, HamePageMessage callback) {
		this.callback = callback;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "fragment_gong_lue"),
				null);
		initAnimations();
		initSummary();
		backButton = (ImageView) contentView.findViewById(MResource
				.getIdByName(context, "id",
						"fragment_gonglue_back"));
		backButton.setOnClickListener(this);
		initList();
		// loadPage must run after initList, because its result handler appends to items and
		// notifies the adapter.
		loadPage();
	}

	public static LinearLayout createView(Context context,
			HamePageMessage callback) {
		if (contentView == null) {
			singleton = new GongLueWindow(context, callback);
		} else {
			singleton = null;
			contentView = null;
			singleton = new GongLueWindow(context, callback);
		}
		return contentView;
	}

	// 加载显示和隐藏动画
	private void initAnimations() {
		if (!HomePanel.isPortrait) {
			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_in"));// 加载显示动画
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_out"));// 加载隐藏动画
		} else {
			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_in2"));// 加载显示动画
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_out2"));// 加载隐藏动画
		}

		showAnimation.setFillEnabled(true);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);
	}

	public void loadPage() {
		new AsyncTask<Void, Void, GongLueResult>() {

			@Override
			protected GongLueResult doInBackground(Void... params) {
				try {
					// The page number is sent as a string. Any exception is logged and turned into
					// null, which onPostExecute handles as a failure.
					return ApiClient.getInstance(context).getGongLueList("6", page + "");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(GongLueResult result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so touching the adapter is allowed here.
				if (result != null && result.getLists() != null) {
					items.addAll(result.getLists());
					adapter.notifyDataSetChanged();
					// For example, a response with total_page 3 and now_page 3 stops further
					// loading.
					if (result.getTotal_page() == result.getNow_page()) {
						noMoreData = true;
					}
				} else {
					// 加载失败：页码退回，下次滑到底部再请求这一页
					page--;
					Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();
	}

	public void initList() {
		listView = (ListView) contentView.findViewById(MResource.getIdByName(
				context, "id", "fragment_gonglue_list"));
		items = new ArrayList<>();
		adapter = new GongLueAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The new view is stacked on HomePanel, and its close callback pops it again,
				// returning to this list.
				HomePanel.addView(H5Window.show(context, new HamePageMessage() {

					@Override
					public void sendMessage(boolean msg) {
						HomePanel.removeTopView();
					}
				}, items.get(position).getUrl(), "资讯攻略"));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Carries the "bottom reached" state from onScroll to onScrollStateChanged, so a load
			// starts only when scrolling stops at the end.
			boolean scrolledToEnd = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first item 5 with 5 visible of 10 total means the last row is on
				// screen. The totalItemCount > 0 check keeps an empty list from counting as
				// scrolled to its end.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					scrolledToEnd = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrolledToEnd && scrollState == SCROLL_STATE_IDLE) {
					if (!noMoreData) {
						page++;
						loadPage();
					} else {
						Toast.makeText(context, "沒有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					// Resetting the flag means one stop at the bottom triggers at most one request
					// or toast.
					scrolledToEnd = false;
				}
			}
		});
	}

	public void initSummary() {
		summaryLayout = (LinearLayout) contentView.findViewById(MResource
				.getIdByName(context, "id", "sum_lin"));
		summaryLayout.setAnimation(showAnimation);
		summaryLayout.setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, and the id check limits the close
		// to that view.
		if (v.getId() == backButton.getId()) {
			summaryLayout.setAnimation(hideAnimation);
			backButton.setClickable(false);
			summaryLayout.setVisibility(LinearLayout.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.sendMessage(false);
				}
			}, 500);
		}

	}

	/**
	 * Reads items directly, so appending to the list and then calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	class GongLueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and never uses convertView.
			View view = ViewGroup.inflate(
					context,
					MResource.getIdByName(context, "layout", "item_gong_lue"),
					null);
			TextView tagText = (TextView) view.findViewById(MResource.getIdByName(
					context, "id", "item_gonglue_text"));
			// Only entries tagged "活动" get the tag text and red background; any other tag keeps
			// the layout's defaults.
			if (items.get(position).getTag().equals("活动")) {
				tagText.setText("活动");
				tagText.setBackgroundResource(MResource.getIdByName(context,
						"drawable", "valnonor_red_bg"));
			}
			((TextView) view.findViewById(MResource.getIdByName(context, "id",
					"item_gonglue"))).setText(items.get(position)
					.getPost_title());
			ImageView imageView = (ImageView) view.findViewById(MResource
					.getIdByName(context, "id", "item_gonglue_img"));
			ImageLoader.loadImage(items.get(position).getPic(), imageView, 0);
			((TextView) view.findViewById(MResource.getIdByName(context, "id",
					"item_gonglue_time"))).setText(items.get(position)
					.getTime());
			return view;
		}

	}
}
