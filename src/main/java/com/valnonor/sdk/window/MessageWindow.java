/*
 * Shows a paged list of system messages and opens a message in an H5Window when its row is tapped.
 * The constructor inflates the layout, prepares the show and hide animations, wires the close
 * button and sets up the list, which loads page 1 at once. Scrolling to the bottom and letting the
 * list come to rest loads the next page, and an empty page ends paging. Tapping an unread row also
 * asks the server to mark it read and, on success, hides its unread marker. Closing reports back
 * through the callback after 500 ms.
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

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.SystemMessageResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class MessageWindow implements View.OnClickListener {
	

	private Context context;
	private LayoutInflater inflater;
	private static LinearLayout rootView;
	private static MessageWindow instance;
	private Handler handler = new Handler();
	private HamePageMessage callback;
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout summaryLayout;
	private ImageView closeButton;
	private ListView listView;
	private MessageAdapter messageAdapter;
	private List<SystemMessageResult.CBean> messages=new ArrayList<>();
	/**
	 * Next page to request: loadNextPage reads it, the scroll listener raises it before each load,
	 * and a failed load lowers it again.
	 */
	private int page =1;
	/**
	 * Set once a page comes back empty; scrolling to the bottom then only shows a toast.
	 */
	private boolean noMoreData=false;

	/**
	 * setupListView runs last because it starts the first load; it creates and attaches the
	 * adapter before sending the request.
	 */
	MessageWindow(Context context, HamePageMessage callback)
	{
		this.context = context;
		this.callback = callback;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_message"), null);



		setupAnimations();
		setupSummary();

		closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		closeButton.setOnClickListener(this);

		setupListView();

	}


	/**
	 * Each call builds a new window; the constructor replaces the static rootView, so the returned
	 * view is the one just inflated.
	 */
	public static LinearLayout create(Context context, HamePageMessage callback)
	{
		if (rootView == null) {
			instance = new MessageWindow(context, callback);
		} else {
			instance = null;
			rootView = null;
			instance = new MessageWindow(context, callback);
		}

		return rootView;
	}
	private void setupListView() {
		listView=(ListView)rootView.findViewById(MResource.getIdByName(context,"id","list"));
		messageAdapter=new MessageAdapter();
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Only an unread item ("0") is sent to markAsRead.
				if (messages.get(i).getStatus().equals("0"))
					markAsRead(i);

				// The opened page's callback removes the top view from HomePanel, taking the
				// H5Window off again; the page opens even while the read request is pending or if
				// it fails.
				HomePanel.addView(H5Window.show(context, new HamePageMessage() {
					@Override
					public void sendMessage(boolean b) {
						HomePanel.removeTopView();
					}
				},messages.get(i).getUrl(),messages.get(i).getTitle()));

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Armed by onScroll and cleared after one load attempt, so one arrival at the bottom
			// starts at most one request.
			boolean loading = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is visible when first plus visible equals total, e.g. rows 10 to 14
				// of 15 give 10 + 5 = 15. The non-zero total keeps an empty list (0 + 0 = 0) from
				// arming a load.
				if(firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0){
					loading = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads when scrolling comes to rest, so one fling to the bottom loads one page.
				if(loading && scrollState==SCROLL_STATE_IDLE){

					// page is raised before the load, and loadNextPage reads the field, so the
					// raised value is what gets requested; a failed reply lowers it back.
					if(!noMoreData){
						page=page+1;
						loadNextPage();
					}else {
						Toast.makeText(context,"沒有更多数据",Toast.LENGTH_SHORT).show();
					}
					loading = false;
				}
			}
		});
		loadNextPage();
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
	/**
	 * Fetches the current value of page and appends it. An empty reply adds nothing and ends the
	 * paging; a failed one adds nothing and steps page back, so the next scroll asks for it again.
	 */
	public void loadNextPage(){
		new AsyncTask<Void, Void, SystemMessageResult>() {
			@Override
			protected SystemMessageResult doInBackground(Void... voids) {
				// page is read when this background step runs, not when the task is created.
				return ApiClient.getInstance(context).getSystemMessages(page);
			}

			@Override
			protected void onPostExecute(SystemMessageResult result) {
				super.onPostExecute(result);
				if(result!=null&&result.getC()!=null&&result.getC().size()>0){
					messages.addAll(result.getC());
					messageAdapter.notifyDataSetChanged();
				}else if(result!=null){
					noMoreData=true;
				}else {
					page=page-1;
				}
			}
		}.execute();
	}
	/**
	 * position is final so the background step and the reply can both use it; it indexes the list
	 * as it stands when each step runs.
	 */
	public void markAsRead(final int position){
		new AsyncTask<Void, Void, ABCResult>() {
			@Override
			protected ABCResult doInBackground(Void... voids) {
				return ApiClient.getInstance(context).readSystemMessage(messages.get(position).getId());
			}

			@Override
			protected void onPostExecute(ABCResult result) {
				super.onPostExecute(result);
				// Only a reply whose getA() is "1" updates the row; otherwise the status stays "0"
				// and a later tap sends the request again.
				if(result!=null&&"1".equals(result.getA())){
					messages.get(position).setStatus("1");
					// Redrawing makes getView hide the unread marker for this row.
					messageAdapter.notifyDataSetChanged();
				}

			}
		}.execute();
	}
	public void setupSummary() {

		summaryLayout = (LinearLayout) rootView.findViewById(MResource
				.getIdByName(context, "id", "sum_lin"));

		summaryLayout.setAnimation(showAnimation);
		summaryLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == closeButton.getId()) {
			closeButton.setClickable(false);
			summaryLayout.setAnimation(hideAnimation);
			summaryLayout.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Removal is left to the callback given to create, called with false, rather
					// than done here through HomePanel.
					callback.sendMessage(false);
				}
			}, 500);
		}

	}
	class MessageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int i) {
			return messages.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call; the recycled view passed in is not used.
			View messageView = ViewGroup.inflate(context,MResource.getIdByName(context,"layout","system_message_item"),null);
			TextView titleText = (TextView) messageView.findViewById(MResource.getIdByName(context,"id","title"));
			titleText.setText(messages.get(i).getTitle());
			TextView timeText = (TextView) messageView.findViewById(MResource.getIdByName(context,"id","time"));
			timeText.setText(messages.get(i).getAddtime());
			TextView contentText= (TextView) messageView.findViewById(MResource.getIdByName(context,"id","content"));
			View unreadMarker=messageView.findViewById(MResource.getIdByName(context,"id","view_p"));
			// The marker is hidden only for status "1"; any other status, including the unread
			// "0", shows it.
			unreadMarker.setVisibility(messages.get(i).getStatus().equals("1")?View.GONE:View.VISIBLE);
			contentText.setText(messages.get(i).getContent());

			return messageView;
		}
	}
}
