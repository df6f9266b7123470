/*
 * Shows the server list under two tabs that load pages from the API with different status filters,
 * with pull-to-refresh and load-on-scroll. The constructor inflates the layout, prepares
 * animations, and setupViews creates the list, adapter and listeners before loadServers requests
 * page 1. Every restart at page 1, whether from a tab, a refresh or the first load, raises
 * listVersion so that replies still in flight for the old list are ignored. When a reply reports
 * the last page, paging stops and an end-marker item is appended, which the adapter draws with its
 * content hidden. Closing plays the hide animation and calls the callback after 500 ms.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class ServerWindow implements View.OnClickListener {


	private static LinearLayout rootView;
	private LayoutInflater inflater;
	private HamePageMessage callback;
	private Animation showAnimation;           //显示动画
	private ListView serverList;               //开服list
	private Context context;                   //上下文
	private Animation hideAnimation;           //隐藏动画
	private static ServerWindow instance;
	private TextView alreadyText;             //已开服选择
	private TextView soonText;                //即将开服选择
	private ServerAdapter serverAdapter;      //开服适配
	private List<ServerResult.ListsBean> servers;
	private ImageView closeButton;            //关闭按钮
	private LinearLayout sumLayout;
	/**
	 * Set once the last page has arrived and cleared by refresh and tab changes; while set, the
	 * scroll listener only shows a toast.
	 */
	private boolean noMoreData = false;
	private SwipeRefreshLayout refreshLayout;     //刷新组件
	/**
	 * Next page to request; loadServers sends it as text, and a failed request lowers it again.
	 */
	private int page = 1;
	/**
	 * Sent with every page request; the soon tab sets "0" and the already tab "1", so the first
	 * load uses the soon tab's filter.
	 */
	private String statusFilter = "0";                  //状态，默认为0
	/** Raised each time the list starts again at page 1; replies to earlier requests are dropped. */
	private int listVersion = 0;
	private Handler handler = new Handler();            //处理者

	ServerWindow(Context context, HamePageMessage callback) {
		this.callback = callback;
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "fragment_server"), null);

		// setupViews must run before loadServers, since it creates servers and serverAdapter,
		// which the reply handler uses.
		setupAnimations();
		setupSummary();
		setupViews();
		loadServers();
		// The adapter is attached after the first request has started; its reply is only handled
		// later in onPostExecute.
		serverList.setAdapter(serverAdapter);


	}

	/**
	 * Each call builds a new window whose constructor replaces the static rootView, so the view
	 * returned is the new one.
	 */
	public static LinearLayout create(Context context, HamePageMessage callback) {

		if (rootView == null) {
			instance = new ServerWindow(context, callback);
		} else {
			instance = null;
			rootView = null;
			instance = new ServerWindow(context, callback);
		}

		return rootView;
	}

	private void setupAnimations() {

		if (!HomePanel.isPortrait) {

			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim", "homepage_in"));
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim", "homepage_out"));
		} else {
			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim", "homepage_in2"));
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim", "homepage_out2"));
		}
		showAnimation.setFillEnabled(true);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);
	}

	public void setupViews() {
		closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		closeButton.setOnClickListener(this);
		alreadyText = (TextView) rootView.findViewById(MResource.getIdByName(
				context, "id", "Already_text"));
		soonText = (TextView) rootView.findViewById(MResource.getIdByName(
				context, "id", "soon_text"));
		alreadyText.setOnClickListener(this);
		soonText.setOnClickListener(this);
		serverList = (ListView) rootView.findViewById(MResource.getIdByName(
				context, "id", "sever_list"));
		//处理开服刷新事件
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(
				context, "id", "swipeRefreshLayout"));
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets to an empty first page; because page is 1, loadServers raises listVersion
				// and any older reply is dropped.
				servers.clear();
				noMoreData = false;
				page = 1;
				serverAdapter.notifyDataSetChanged();
				loadServers();
				// The spinner is stopped right away rather than when the reply arrives.
				refreshLayout.setRefreshing(false);
			}
		});
		servers = new ArrayList<ServerResult.ListsBean>();
		serverAdapter = new ServerAdapter();

		serverList.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean loading = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (loading && scrollState == SCROLL_STATE_IDLE) {

					if (!noMoreData) {

						// page is raised before loadServers reads it; since it is above 1,
						// listVersion stays unchanged and the reply is appended to the current
						// list.
						page = page + 1;
						loadServers();
					} else {
						Toast.makeText(context, "沒有更多数据", Toast.LENGTH_SHORT).show();
					}
					loading = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// As in the other panels, reaching the last visible row only arms a load, and the
				// load runs when scrolling goes idle.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					loading = true;
				}

			}
		});


	}

	public void loadServers() {

		// Example: listVersion is 2 while page 3 is in flight; a tab change sets page to 1 and
		// this raises listVersion to 3, so the page-3 reply sees 2 != 3 and is dropped. Loads of
		// later pages keep the current version.
		if (page == 1) {
			listVersion++;
		}
		// Captured per request so onPostExecute can compare it with the version current when the
		// reply arrives.
		final int requestVersion = listVersion;

		new AsyncTask<Void, Void, ServerResult>() {

			@Override
			protected ServerResult doInBackground(Void... voids) {

				try {

					// Any exception from the request becomes a null result, for which onPostExecute
					// steps page back.
					return ApiClient.getInstance(context).getServerList(page+"" , statusFilter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ServerResult result) {

				super.onPostExecute(result);

				if (requestVersion != listVersion) {
					return;
				}
				if (result == null) {
					// the failed page is asked for again on the next scroll to the bottom
					page--;
					return;
				}

				// A reply with a null or empty list still counts as success: page stays as it is
				// and the end-of-list check below still runs.
				if (result.getLists() != null
						&& result.getLists().size() != 0) {

					servers.addAll(result.getLists());
				}
				serverAdapter.notifyDataSetChanged();

				// For example, now_page 4 with total_page 4 ends paging here, and the marker goes
				// after that page's items.
				if (result.getNow_page() >= result.getTotal_page()) {

					noMoreData = true;

					//末尾标记项，表示已无更多数据
					ServerResult.ListsBean endMarker = new ServerResult.ListsBean();
					endMarker.isOver = true;
					servers.add(endMarker);
					serverAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	public void setupSummary() {

		sumLayout = (LinearLayout) rootView.findViewById(MResource
				.getIdByName(context, "id", "sum_lin"));

		sumLayout.setAnimation(showAnimation);
		sumLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		// The three checks compare the clicked view's id with each control in turn, so with
		// distinct ids one click runs at most one branch.
		if (v.getId() == alreadyText.getId()) {
			alreadyText.setBackgroundResource(MResource.getIdByName(context, "drawable", "kf_press_bg"));
			soonText.setBackgroundResource(MResource.getIdByName(context, "drawable", "kf_normal_bg"));
			// Swaps the two tabs' background drawables and ARGB text colours so that the tapped
			// tab takes the pressed style.
			alreadyText.setTextColor(Color.parseColor("#ffff802f"));
			soonText.setTextColor(Color.parseColor("#ff99a6a0"));
			// Changing tabs clears the list and resets paging before loading with the new filter.
			// A reply from the old filter that is still in flight is dropped by loadServers.
			servers.clear();
			serverAdapter.notifyDataSetChanged();
			page = 1;
			noMoreData = false;
			statusFilter = "1";
			loadServers();
		}
		if (v.getId() == closeButton.getId()) {
			// Disabling the button keeps a second tap from scheduling a second callback during the
			// 500 ms wait.
			closeButton.setClickable(false);
			sumLayout.setAnimation(hideAnimation);
			sumLayout.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					callback.sendMessage(false);
				}
			}, 500);
		}
		if (v.getId() == soonText.getId()) {
			alreadyText.setBackgroundResource(MResource.getIdByName(context, "drawable", "kf_normal_bg"));
			soonText.setBackgroundResource(MResource.getIdByName(context, "drawable", "kf_press_bg"));
			alreadyText.setTextColor(Color.parseColor("#ff99a6a0"));
			soonText.setTextColor(Color.parseColor("#ffff802f"));
			// Same reset as the other tab, but loads with filter "0".
			servers.clear();
			serverAdapter.notifyDataSetChanged();
			page = 1;
			noMoreData = false;
			statusFilter = "0";
			loadServers();
		}
	}

	class ServerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return servers.size();
		}

		@Override
		public Object getItem(int position) {
			return servers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, so a row hidden for an end marker is never
			// reused for a real server.
			View itemView = ViewGroup.inflate(context, MResource.getIdByName(
					context, "layout", "valnonor_server_item"), null);
			TextView dayText = (TextView) itemView.findViewById(MResource
					.getIdByName(context, "id", "item_time_day"));
			TextView hourText = (TextView) itemView.findViewById(MResource
					.getIdByName(context, "id", "item_time_hour"));
			TextView serverNameText = (TextView) itemView.findViewById(MResource
					.getIdByName(context, "id", "item_server_number"));
			TextView separatorLine = (TextView) itemView.findViewById(MResource
					.getIdByName(context, "id", "item_server_xian"));
			LinearLayout contentLayout = (LinearLayout) itemView.findViewById(MResource
					.getIdByName(context, "id", "item_server_li1"));
			// The end marker carries no data, so its row hides the separator and the content
			// layout.
			if (servers.get(position).isOver) {
				separatorLine.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			} else {
				{
					// A null day or hour, or a null or empty server name, leaves the layout's own
					// text in place.
					if (servers.get(position).getDay() != null) {
						dayText.setText(servers.get(position).getDay());
					}
					if (servers.get(position).getHour() != null) {
						hourText.setText(servers.get(position).getHour());
					}
					if (servers.get(position).getServername() != null
							&& !servers.get(position).getServername()
							.equals("")) {
						serverNameText.setText(servers.get(position).getServername());
					}

				}
			}
			return itemView;
		}

	}

}
