/*
 * Builds the coupon panel: a summary layout that slides in, a list of coupons fetched from
 * ApiClient, a close button and a link to the user's own coupons. create() builds a new
 * CouponWindow on each call and returns its inflated root for the caller to add; the static
 * rootView and instance then point at that latest window. The constructor inflates the layout,
 * loads orientation-specific animations, shows the summary, wires the close button and starts the
 * coupon load. One coupon list is shared by the adapter, the item-click handler and the redeem
 * reply. Network calls run in AsyncTasks whose replies update that list on the main thread.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponWindow implements View.OnClickListener{
    private Context context;
    private static CouponWindow instance;
    private static LinearLayout rootView;
    private LayoutInflater inflater;
    private LinearLayout sumLayout;
    private ListView couponList;
    private ImageView closeButton;
    private Handler handler = new Handler();
    private Animation inAnimation;
    private Animation outAnimation;
    private HamePageMessage message;
    private List<CouponListResult.CBean.DataBean> coupons = new ArrayList<>();
    private CouponAdapter couponAdapter;
    private TextView myCouponText;
    /**
     * Order matters: loadAnimations must run before showSummary, which attaches inAnimation, and
     * every lookup needs rootView already inflated.
     */
    CouponWindow(Context context, HamePageMessage message){
        this.message = message;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,"layout","window_coupon"),null);
        loadAnimations();
        showSummary();
        closeButton = (ImageView)rootView.findViewById(MResource.getIdByName(this.context,"id","close"));
        closeButton.setOnClickListener(this);
        initListView();
    }
    /**
     * Both branches construct a new window, and its constructor overwrites the static rootView;
     * the else branch only clears the old references first. The returned root is always the one
     * just inflated.
     */
    public static LinearLayout create(Context context, HamePageMessage message){
        if (rootView == null){
            instance = new CouponWindow(context,message);
        }else {
            instance = null;
            rootView = null;
            instance = new CouponWindow(context,message);
        }
        return rootView;
    }
    /**
     * position is the list index when the item was tapped; the coupon there is kept, so the reply
     * removes that coupon even if the list has changed in between.
     */
    private void redeemCoupon(final String couponId, final int position) {
        final CouponListResult.CBean.DataBean coupon = coupons.get(position);
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Runs on a worker thread with the coupon id read on the main thread at tap time.
                return ApiClient.getInstance(context).receiveCoupon(couponId);
            }

            @Override
            protected void onPostExecute(ABCResult res) {
                super.onPostExecute(res);
                // A null reply is reported as a timeout and leaves the list untouched.
                if (res == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only result code "1" removes the coupon. remove(Object) drops the kept entry
                // wherever it now sits, and does nothing if it is no longer in the list.
                if (res.getA().equals("1")){
                    coupons.remove(coupon);
                    couponAdapter.notifyDataSetChanged();
                }


                // The reply text from getB() is shown for success and failure alike.
                Toast.makeText(context, res.getB(), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
    private void loadCoupons(){
        new AsyncTask<Void, Void, CouponListResult>() {

            @Override
            protected CouponListResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getCouponList();
            }

            @Override
            protected void onPostExecute(CouponListResult res) {
                super.onPostExecute(res);
                // A null reply, a missing c or data field, or an empty data list all show the
                // empty-state image in place of the list.
                if (res == null || res.getC() == null || res.getC().getData() == null || res.getC().getData().size() <= 0) {
                    // this window's own root: the static rootView may already be a newer window's
                    couponList.getRootView().findViewById(MResource.getIdByName(context,"id","image_null")).setVisibility(View.VISIBLE);
                    couponList.setVisibility(View.GONE);
                    return;
                }
                // Appended, not replaced; loadCoupons runs once per window, from initListView.
                coupons.addAll(res.getC().getData());
                couponAdapter.notifyDataSetChanged();
            }
        }.execute();
    }
    private void loadAnimations() {
        // Landscape uses homepage_in and homepage_out; portrait uses the variants ending in 2.
        if (!HomePanel.isPortrait){
            inAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_out"));
        }else {
            inAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","homepage_out2"));
        }
        // Fill-after keeps each animation's final state on the view after it ends, so the summary
        // stays where the in animation leaves it.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    public void initListView(){
        myCouponText = (TextView)rootView.findViewById(MResource.getIdByName(context,"id","my_coupon"));
        myCouponText.setOnClickListener(this);
        couponList = rootView.findViewById(MResource.getIdByName(context,"id","coupon_list"));
        couponAdapter = new CouponAdapter();
        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index i is passed on so redeemCoupon can keep the coupon object tapped, not
                // just its position.
                redeemCoupon(coupons.get(i).getCid(), i);
            }
        });
        loadCoupons();
    }

    public void showSummary(){
        sumLayout = (LinearLayout)rootView.findViewById(MResource.getIdByName(context,"id","sum_lin"));
        // Must follow loadAnimations, since inAnimation is null before it runs.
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
        if(view.getId() == myCouponText.getId()){
            // Adds the view from CouponWindow2.create through HomePanel; this window is not closed
            // here.
            HomePanel.addView(CouponWindow2.create(context));
        }
    }

    class CouponAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; all five fields are set below, so none keeps text from an
            // earlier coupon.
            if (view == null){
                view = ViewGroup.inflate(context,MResource.getIdByName(context,"layout","coupon_item"),null);
            }

            TextView couponNumber = (TextView)view.findViewById(MResource.getIdByName(context,"id","coupon_number"));
            TextView needNumber = (TextView)view.findViewById(MResource.getIdByName(context,"id","need_number"));
            TextView discountName = (TextView)view.findViewById(MResource.getIdByName(context,"id","discount_name"));
            TextView gameName = (TextView)view.findViewById(MResource.getIdByName(context,"id","game_name"));
            TextView endTime = (TextView)view.findViewById(MResource.getIdByName(context,"id","endtime"));
            couponNumber.setText(coupons.get(i).getCoupon_money());
            // For example, a pay_money of 100 gives the text 满100元可用.
            needNumber.setText("满"+coupons.get(i).getPay_money()+"元可用");
            discountName.setText(coupons.get(i).getName());
            gameName.setText(coupons.get(i).getGamename());
            endTime.setText("有效期至:"+coupons.get(i).getEnd_time());
            return view;
        }
    }
}
