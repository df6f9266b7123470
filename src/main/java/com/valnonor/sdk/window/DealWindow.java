/*
 * Builds the trade-listing panel: a summary layout that slides in, a paged list of deals from
 * ApiClient, pull-to-refresh, and two entries that open an activity through
 * ImageLoader.openActivity with actionId 3. create() constructs a new window on each call and
 * returns its root, which the static fields then point to. Paging state lives in page,
 * lastPageReached and listVersion. A scroll to the bottom raises page and loads it. A refresh
 * clears the list, resets page and lastPageReached, and loadDeals then raises listVersion so
 * replies to older requests are dropped. Replies arrive on the main thread and append to deals,
 * the list DealAdapter reads.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class DealWindow implements View.OnClickListener{
    private Context context;
    private static DealWindow instance;
    private static LinearLayout rootView;
    private LayoutInflater inflater;
    private LinearLayout sumLayout;
    private ImageView closeButton;
    private RelativeLayout dealEntry;
    private Handler handler = new Handler();
    private Animation inAnimation;
    private Animation outAnimation;
    private HamePageMessage message;
    private List<DealResult.ListsBean> deals;
    private DealAdapter dealAdapter;
    private ListView dealList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of the page last requested; it starts at 1, is raised before each further load and
     * lowered when that load fails.
     */
    private int page = 1;
    /**
     * Set once a reply reports now_page equal to total_page; it stops further page loads and makes
     * the last row show its divider line.
     */
    private boolean lastPageReached = false;
    // Raised each time the list starts again at page 1; replies to earlier requests are dropped.
    private int listVersion = 0;
    /**
     * Order matters: loadAnimations must run before showSummary, which attaches inAnimation, and
     * every lookup needs rootView already inflated.
     */
    DealWindow(Context context, HamePageMessage message){
        this.message = message;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,"layout","fragment_deal"),null);
        loadAnimations();
        showSummary();
        closeButton = (ImageView)rootView.findViewById(MResource.getIdByName(this.context,"id","close"));
        closeButton.setOnClickListener(this);
        initViews();
    }
    /**
     * Both branches construct a new window, and its constructor overwrites the static rootView;
     * the returned root is always the one just inflated.
     */
    public static LinearLayout create(Context context, HamePageMessage message){
        if (rootView == null){
            instance = new DealWindow(context,message);
        }else {
            instance = null;
            rootView = null;
            instance = new DealWindow(context,message);
        }
        return rootView;
    }
    private void loadAnimations() {
        if (!HomePanel.isPortrait){
            inAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_out"));
        }else {
            inAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_out2"));
        }
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }
    public void loadDeals(){
        if (page == 1) {
            listVersion++;
        }
        // Captured per request so onPostExecute can compare it with the value at reply time.
        final int requestVersion = listVersion;
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... voids) {
                // page is read here, on the worker thread when the task runs, not at the moment
                // loadDeals was called.
                try{
                    // Any exception is turned into null: a failed page leaves the list unchanged
                    // and page steps back, so the next scroll asks for it again.
                    return ApiClient.getInstance(context).getDealList(page+"");
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(DealResult result) {
                super.onPostExecute(result);
                // Example: page 3 is in flight with version 1, then a refresh sets page to 1 and
                // raises the version to 2; the page-3 reply sees 1 != 2 and returns, so it neither
                // appends rows nor lowers page.
                if (requestVersion != listVersion) {
                    return;
                }
                if (result == null) {
                    page--;
                    return;
                }
                // A missing or empty lists field appends nothing, but the end-of-pages check below
                // still runs.
                if (result.getLists() != null && result.getLists().size() != 0){
                    deals.addAll(result.getLists());
                    dealAdapter.notifyDataSetChanged();
                }
                // Exact equality marks the end, e.g. now_page 4 and total_page 4.
                if(result.getNow_page() == result.getTotal_page()){
                   lastPageReached = true;
                }
            }
        }.execute();
    }
    public void initViews(){
        dealList = (ListView)rootView.findViewById(MResource.getIdByName(context,"id","deal_list"));
        // Created before the first loadDeals, because the reply appends to it.
        deals = new ArrayList<>();
        dealEntry = (RelativeLayout)rootView.findViewById(MResource.getIdByName(context,"id","deal_re1"));
        dealEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 3);
                // The entry and the rows send the same bundle except for deal: 2 here, 1 for any
                // row.
                bundle.putInt("deal", 2);
                bundle.putString("gid", ValnonorSDKAppService.gameId);
                ImageLoader.openActivity(context, bundle);
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "swipeRefreshLayout"));
        //设置进度颜色:
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //下拉刷新回调:
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //在这里执行刷新任务:
                deals.clear();
                lastPageReached = false;
                page = 1;
                // Notifying right after the clear keeps the adapter's count in step with the
                // emptied list before page 1 is requested.
                dealAdapter.notifyDataSetChanged();
                loadDeals();
                //隐藏刷新进度
                refreshLayout.setRefreshing(false);
            }
        });
        // The request starts before the adapter exists. AsyncTask posts its reply to the main
        // thread, so the reply runs only after initViews has returned and set dealAdapter.
        loadDeals();
        dealAdapter = new DealAdapter();
        dealList.setAdapter(dealAdapter);
        dealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 3);
                bundle.putInt("deal", 1);
                bundle.putString("gid", ValnonorSDKAppService.gameId);
                ImageLoader.openActivity(context, bundle);
            }
        });
        dealList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is in view and cleared at the next idle state, so
            // one scroll to the end loads at most one page.
            boolean atBottom = false;

           @Override
           public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               // 判断是否滚动到底部
               if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                   // Example: first 8, visible 5, total 13 gives 8 + 5 == 13, so the last row is
                   // shown.
                   atBottom = true;
               }
           }

           @Override
           public void onScrollStateChanged(AbsListView absListView, int scrollState) {

               // Refresh is enabled only when the first visible child's top is at or below the
               // list top, so a pull in the middle of the list scrolls instead of refreshing.
               // An empty list has no children and keeps refresh enabled.
               if (dealList.getChildAt(0) == null || dealList.getChildAt(0).getTop() >= 0) {
                   // 滑动到最顶部了
                   refreshLayout.setEnabled(true);
               } else {
                   refreshLayout.setEnabled(false);

               }

               // 如果滚动到底部并且停止滚动
               if (atBottom && scrollState == SCROLL_STATE_IDLE) {
                   if (!lastPageReached) {
                       // page is raised before the request; a failed reply lowers it again, so the
                       // same page is asked for on the next scroll to the bottom.
                       page ++;
                       loadDeals();
                   }else {
                       Toast.makeText(context,"沒有更多数据",Toast.LENGTH_SHORT).show();
                   }
                   // Cleared in both branches, so the next load or notice needs a fresh scroll to
                   // the bottom.
                   atBottom = false;
               }
            }
        });
    }

    public void showSummary(){
        sumLayout = (LinearLayout)rootView.findViewById(MResource.getIdByName(context,"id","sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == closeButton.getId()){
            // Taps are blocked during the 500 ms wait, so the close message is sent at most once
            // per window.
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);
            // sendMessage(false) waits 500 ms so the out animation can play first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    message.sendMessage(false);
                }
            },500);
        }
    }

    class DealAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return deals.size();
        }

        @Override
        public Object getItem(int position) {
            return deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
             // A new row is inflated on each call and the passed view is not reused, so the icons
             // and the line start from the layout's defaults every time.
             view = ViewGroup.inflate(context,MResource.getIdByName(context,"layout","item_deal"),null);
             TextView gameNameText = view.findViewById(MResource.getIdByName(context,"id","item_gamename"));
            gameNameText.setText(deals.get(i).getGamename());
             ImageView iconImage = view.findViewById(MResource.getIdByName(context,"id","item_icon"));
             ImageLoader.loadImage(deals.get(i).getPic1(),iconImage,2);
            TextView serverText = view.findViewById(MResource.getIdByName(context,"id","item_server"));
            serverText.setText("区服:"+deals.get(i).getServer());
            TextView timeText = view.findViewById(MResource.getIdByName(context,"id","item_time"));
            timeText.setText("上架时间:"+deals.get(i).getTime());
            TextView valueText = view.findViewById(MResource.getIdByName(context,"id","item_value"));
            valueText.setText("¥"+deals.get(i).getPrices());
            TextView titleText = view.findViewById(MResource.getIdByName(context,"id","item_title"));
            titleText.setText(deals.get(i).getTitle());
            ImageView androidIcon = view.findViewById(MResource.getIdByName(context,"id","item_android"));
            ImageView iosIcon = view.findViewById(MResource.getIdByName(context,"id","item_ios"));
            // A devicetype of "0" shows the Android icon, "1" the iOS icon and "2" both; any other
            // value leaves both at their layout default.
            if (deals.get(i).getDevicetype().equals("0")){
                androidIcon.setVisibility(View.VISIBLE);
            }
            if (deals.get(i).getDevicetype().equals("1")){
                iosIcon.setVisibility(View.VISIBLE);
            }
            if (deals.get(i).getDevicetype().equals("2")){
                androidIcon.setVisibility(View.VISIBLE);
                iosIcon.setVisibility(View.VISIBLE);
            }
            View itemLine = view.findViewById(MResource.getIdByName(context, "id", "item_server_xian"));
            // The divider shows only under the final row, and only once the last page has loaded.
            if (lastPageReached && i == getCount() - 1) {
                itemLine.setVisibility(View.VISIBLE);
            }else {
                itemLine.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
