/*
 * Builds a gift panel: it inflates a layout, slides a summary area in, and shows a paged gift list
 * under three tabs. The selected tab sets `type` (0, 1 or 2), which picks the request, the row
 * layout and the click action. `loadGifts` fetches one page on a background task and appends it to
 * `gifts`. Scrolling to the end asks for the next page, while pull-to-refresh, a tab change or a
 * successful claim clears the list and restarts at page 1. The static `rootView` and
 * `currentInstance` hold the latest panel, and `create` replaces both on each call.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

// 福利
class SettingsView implements View.OnClickListener {

    /**
     * Static, so the newest instance's constructor overwrites it; `create` returns it, and
     * `findView` and the other lookups all search it.
     */
    private static LinearLayout rootView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Derived from tab selection inside `loadGifts`: 0 for the first tab, 1 for the second, 2 for
     * the third. The adapter and the item click handler read it to pick row layouts and actions.
     */
    int type = 0;  // 状态
    private LinearLayout summaryLayout;
    private Animation showAnimation,
            hideAnimation;
    private HamePageMessage message;
    private Handler handler = new Handler();
    private TextView tabOne,
            tabTwo,
            tabThree;
    private ImageView closeButton;
    private ListView giftList;
    private SwipeRefreshLayout refreshLayout;
    private GiftAdapter adapter;
    /**
     * Backing list for `GiftAdapter`: `loadGifts` appends each page to it, and every reset clears
     * it before reloading from page 1.
     */
    private List<GiftResult.ListsBean> gifts = new ArrayList<>();
    private static SettingsView currentInstance;
    /**
     * Set once the server reports the current page is at or past the total. While true, reaching
     * the end shows a toast instead of requesting another page.
     */
    private boolean lastPageReached = false;
    /**
     * One-based page number, sent to the server as a string; it is bumped before a next-page load
     * and stepped back if that load fails.
     */
    private int page = 1;
    /**
     * Millisecond times of the last next-page trigger and the latest scroll-state change. With a
     * trigger at 10000 ms, a stop at 11500 ms is ignored (1500 ≤ 2000), while one at 12100 ms
     * loads.
     */
    private double lastTime = 0;
    private double currentTime = 0;
    // Raised each time the list starts again at page 1; replies to earlier requests are dropped.
    private int listVersion = 0;

    // 该类的构造函数
    SettingsView(Context context, HamePageMessage message) {
        super();

        this.context = context;
        this.message = message;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the returned layout is detached and the caller of `create`
        // must add it to a container.
        rootView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(context, "layout", "fragment_welfare"), null);
        // Order matters here. `showSummary` hands `showAnimation` to the summary layout, so the
        // animations must be loaded first. `loadGifts` reads the tab selection and uses the
        // adapter, both of which `bindViews` sets up.
        initAnimations();
        showSummary();
        bindViews();
        loadGifts();
    }

    // this method is used to create instance of the current class and return root layout of that class
    public static LinearLayout create(Context context, HamePageMessage message) {
        SettingsView instance;
        // The first call just builds a panel. Later calls clear the static references, then build
        // a fresh instance whose constructor inflates a new `rootView`.
        if (rootView == null) {
            instance = new SettingsView(context, message);
        } else {
            instance = null;
            currentInstance = instance;
            rootView = null;
            instance = new SettingsView(context, message);
        }
        currentInstance = instance;
        return rootView;
    }

    // loads the show/hide animations matching the current orientation
    private void initAnimations() {
        // `HomePanel.isPortrait` chooses between the landscape animation pair and the portrait
        // ("2") pair.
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

        // Fill-after keeps the summary layout in its final animated state once an animation ends,
        // instead of snapping back.
        showAnimation.setFillEnabled(true);
        showAnimation.setFillAfter(true);
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);
    }

    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(
                context, "id", "close"));
        closeButton.setOnClickListener(this);

        tabOne = (TextView) findView("tv_1");
        tabTwo = (TextView) findView("tv_2");
        tabThree = (TextView) findView("tv_3");
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        // Selecting the first tab here makes the initial `loadGifts` call resolve `type` to 0.
        tabOne.setSelected(true);
        type = 0;
        initList();
    }


    /**
     * The cast is unchecked, so asking for the wrong view type fails with a `ClassCastException`
     * where the result is used, not here.
     */
    protected <V extends View> V findView(String name) {
        return (V) rootView.findViewById(MResource.getIdByName(context, "id", name));
    }

    /**
     * 在该方法中获取礼包数据
     */
    public void loadGifts() {

        // The tabs are checked from third to first; with none selected, the type falls back to 0.
        if (tabThree.isSelected()) {
            type = 2;
        } else if (tabTwo.isSelected()) {
            type = 1;
        } else {
            type = 0;
        }

        // The request captures the version current when it starts. For example, page 2 of tab one
        // is in flight at version 3 when a tab switch raises it to 4, so that reply is discarded.
        if (page == 1) {
            listVersion++;
        }
        final int requestVersion = listVersion;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {

                try {
                    return ApiClient.getInstance(context).getGiftList(page + "", type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult t) {
                if (requestVersion != listVersion) return;
                // A failed request leaves the list untouched and steps page back, so the next
                // scroll to the end asks for that page again.
                if (t == null) {
                    page--;
                    return;
                }

                // The page's items are appended after those already shown. With a total of 3
                // pages, a reply with now_page 3 sets `lastPageReached`.
                gifts.addAll(t.getLists());
                adapter.notifyDataSetChanged();

                if (t.getNow_page() >= t.getTotal_page())
                    lastPageReached = true;
            }
        }.execute();
    }

    public void initList() {
        giftList = (ListView) rootView.findViewById(MResource.getIdByName(context,
                "id", "gift_list"));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(this.context, "id", "swipeRefreshLayout"));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and paging state first, so the reload starts from page 1. The
                // spinner is stopped right after the request is started, not when the reply
                // arrives.
                gifts.clear();
                lastPageReached = false;
                page = 1;
                adapter.notifyDataSetChanged();
                loadGifts();
                refreshLayout.setRefreshing(false);
            }
        });

        adapter = new GiftAdapter();
        adapter.setListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                //详细信息
                GiftResult.ListsBean data = gifts.get(position);

                // For gold gifts (type 2), an empty code means not yet redeemed, so a click calls
                // `receiveGift`; otherwise the code is copied to the clipboard.
                if (type == 2) {// 金币礼包
                    if (TextUtils.isEmpty(data.getCode())) {
                        receiveGift(gifts.get(position).getId());
                    } else { //复制
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", gifts.get(position).getCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "复制成功，请尽早使用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For the other tabs, a `getstatus` of "1" means already claimed, so the code
                    // is copied. Otherwise the gift is claimed through `exchangeGift`, unless its
                    // percentage is "0", which `getView` also shows as sold out with a disabled
                    // button.
                    if (data.getGetstatus().equals("1")) { //复制
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", gifts.get(position).getCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "复制成功，请尽早使用", Toast.LENGTH_SHORT).show();
                    } else {//领取
                        if (!(gifts.get(position).getPercentage().equals("0"))) {

                            exchangeGift(gifts.get(position).getId());
                        }
                    }
                }
            }
        });


        giftList.setAdapter(adapter);
        giftList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Marks that the last row became visible. For example, first 10 plus 5 visible equals
            // a total of 15. The `totalItemCount > 0` check keeps an empty list from counting as
            // its end.
            boolean scrolledToEnd = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    scrolledToEnd = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentTime = System.currentTimeMillis();
                // A page is requested only when scrolling settles to idle, the end was reached,
                // and more than 2000 ms have passed since the last trigger. A rejected stop leaves
                // `scrolledToEnd` set for the next one.
                if (scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (currentTime - lastTime > 2000)) {
                    if (!lastPageReached) {
                        // The page is advanced before loading, and a failed reply in `loadGifts`
                        // steps it back.
                        page++;
                        loadGifts();
                    } else
                        Toast.makeText(context, "沒有更多数据", Toast.LENGTH_SHORT).show();

                    scrolledToEnd = false;
                    lastTime = currentTime;
                }
            }

        });
    }

    /**
     * 领取金币礼包
     */
    public void receiveGift(final String gid) {
        // Redeems a gold gift by id. A status of "1" clears the list and reloads from page 1, so
        // the row shows its new code. Any other status shows the server's message, and a null
        // result changes nothing.
        new AsyncTask<Void, Void, GiftReceiveResult>() {

            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).receiveGoldGift(gid);
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                if (result == null) return;
                if (result.getStatus().equals("1")) {
                    page = 1;
                    lastPageReached = false;
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    loadGifts();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds a new row view on every `getView` call without reusing `convertView`. Its layout
     * depends on `type` and, outside type 2, on each gift's `getstatus`.
     */
    class GiftAdapter extends BaseAdapter {

        private ItemClickListener listener;

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = null;
            TextView textView = null;
            if (type == 2) {
                v = View.inflate(context, MResource.getIdByName(context, "layout", "valnonor_item_gift_gold"), null);
                textView = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
                textView.setText(gifts.get(position).getName());
                TextView titleText = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
                titleText.setText(gifts.get(position).getContext());
                TextView countText = (TextView) v.findViewById(MResource.getIdByName(context, "id", "tv_num"));
                TextView actionButton = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
                ImageView giftImage = (ImageView) v.findViewById(MResource.getIdByName(context, "id", "iv"));
                ImageLoader.loadImage(gifts.get(position).getImage(), giftImage, 0);

                // An unredeemed gold gift shows its remaining quantity and disables its button
                // when that quantity is "0". A redeemed one shows its code with a copy button.
                if (TextUtils.isEmpty(gifts.get(position).getCode())) {
                    countText.setText("剩余" + gifts.get(position).getQuantity() + "个");
                    if ("0".equals(gifts.get(position).getQuantity())) {
                        actionButton.setText("已抢完");
                        actionButton.setEnabled(false);
                    } else {
                        actionButton.setText("点击兑换");
                        actionButton.setEnabled(true);
                    }

                } else {
                    countText.setText("礼包码：" + gifts.get(position).getCode());
                    actionButton.setText("复制");
                    actionButton.setEnabled(true);
                }


            } else {
                // A claimed gift uses the layout that displays its code. An unclaimed one uses the
                // claim layout, with the remaining count, a sold-out state and an optional level
                // requirement.
                if ("1".equals(gifts.get(position).getGetstatus())) {
                    v = View.inflate(context, MResource.getIdByName(context, "layout", "valnonor_item_gift"), null);
                    textView = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
                    textView.setText(gifts.get(position).getInstructions());
                    textView = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_number"));
                    textView.setText(gifts.get(position).getCode());
                    textView = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
                    textView.setText(gifts.get(position).getName());
                    ImageView giftImage = (ImageView) v.findViewById(MResource.getIdByName(context, "id", "iv"));
                    ImageLoader.loadImage(gifts.get(position).getImage(), giftImage, 0);
                } else {
                    //创建gift1的视图
                    v = View.inflate(context, MResource.getIdByName(context, "layout", "valnonor_item_gift1"), null);
                    textView = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
                    textView.setText(gifts.get(position).getName());
                    TextView titleText = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
                    titleText.setText(gifts.get(position).getExcerpt());
                    TextView countText = (TextView) v.findViewById(MResource.getIdByName(context, "id", "tv_num"));
                    countText.setText("剩余" + gifts.get(position).getRemain_num() + "个");
                    ImageView giftImage = (ImageView) v.findViewById(MResource.getIdByName(context, "id", "iv"));
                    ImageLoader.loadImage(gifts.get(position).getImage(), giftImage, 0);

                    TextView actionButton = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
                    // 0 表示已抢完
                    if ("0".equals(gifts.get(position).getPercentage())) {
                        actionButton.setText("已抢完");
                        actionButton.setEnabled(false);
                    } else {
                        actionButton.setText("点击领取");
                        actionButton.setEnabled(true);
                    }
                    TextView levelText = (TextView) v.findViewById(MResource.getIdByName(context, "id", "tv_level"));
                    // The level hint appears only for a positive level; for example, 30 gives
                    // "(满30级可领)".
                    if (gifts.get(position).getRole_level() > 0) {
                        levelText.setText("(满" + gifts.get(position).getRole_level() + "级可领)");
                        levelText.setVisibility(View.VISIBLE);
                    } else {
                        levelText.setVisibility(View.GONE);
                    }
                }
            }


            // Every row layout must contain actionButton, since the click listener is attached
            // to it for all three row kinds.
            TextView actionButton = (TextView) v.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
            // Clicks are forwarded with the row position to the listener that `initList` sets
            // before the adapter is attached. That handler indexes `gifts` with it.
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            return v;
        }

    }

    /**
     * 领取福利
     */
    public void exchangeGift(final String gid) {
        // Claims a non-gold gift by id, with the same result handling as `receiveGift`: status "1"
        // reloads from page 1, anything else shows the server's message. An exception during the
        // request is caught and treated as a null result.
        new AsyncTask<Void, Void, GiftReceiveResult>() {

            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                try {
                    return ApiClient.getInstance(context).receiveWelfareGift(gid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                if (result == null) return;
                if (result.getStatus().equals("1")) {
                    page = 1;
                    lastPageReached = false;
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    loadGifts();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Looks up the summary layout and makes it visible with the show animation attached. The later
     * close handler reuses this field.
     */
    public void showSummary() {
        summaryLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(
                context, "id", "sum_lin"));
        summaryLayout.setAnimation(showAnimation);
        summaryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The close button is disabled so that repeat taps cannot queue more callbacks. The
        // one-second delay lets the hide animation play before `message` is told to close the
        // panel.
        if (v.getId() == closeButton.getId()) {
            closeButton.setClickable(false);
            summaryLayout.setAnimation(hideAnimation);
            summaryLayout.setVisibility(View.INVISIBLE);

            handler.postDelayed(new Runnable() {
                public void run() {
                    message.sendMessage(false);
                }
            }, 1000);
        } else if (v.getId() == tabOne.getId() || v.getId() == tabTwo.getId() || v.getId() == tabThree.getId()) {
            tabOne.setSelected(false);
            tabTwo.setSelected(false);
            tabThree.setSelected(false);
            v.setSelected(true);
            gifts.clear();
            lastPageReached = false;
            page = 1;
            adapter.notifyDataSetChanged();
            loadGifts();
        }
    }
}
