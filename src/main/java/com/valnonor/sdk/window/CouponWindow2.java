/*
 * Shows a list of the user's coupons, fetched once from the API when the panel is built. create
 * inflates a new panel and returns its root view. The constructor wires the show animation, the
 * list and the close button, and list setup starts the background fetch. When the fetch finishes,
 * its coupons are appended to the list that CouponAdapter reads, or an empty-state image replaces
 * the list if nothing has arrived. Closing plays the hide animation and removes the top view from
 * HomePanel after 500 ms.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponWindow2 implements View.OnClickListener {
	

	private Context context;
	private LayoutInflater inflater;
	private static LinearLayout rootView;
	private static CouponWindow2 instance;
	private Handler handler = new Handler();
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout sumLayout;
	private ImageView closeButton;
	private ListView couponList;
	private CouponAdapter couponAdapter;
	private List<CouponMyListResult.ListsBean> coupons =new ArrayList<>();
	private int page =1;

	private boolean noMoreData=false;
	/**
	 * Order matters: rootView must be inflated before setupSummary and setupList look views up in
	 * it, and setupAnimations must run before setupSummary attaches showAnimation.
	 */
	CouponWindow2(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_my_coupon"), null);
		setupAnimations();
		setupSummary();
		setupList();
		closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		closeButton.setOnClickListener(this);
	}

	/**
	 * Both branches construct a new window, whose constructor stores its freshly inflated layout
	 * in the static rootView, so the returned view is always the one built by this call.
	 */
	public static LinearLayout create(Context context)
	{
		if (rootView == null) {
			instance = new CouponWindow2(context);
		} else {
			instance = null;
			rootView = null;
			instance = new CouponWindow2(context);
		}

		return rootView;
	}
	/**
	 * Sends page as text (page 1 gives "1"); the reply is handled in onPostExecute on the UI
	 * thread, where the list and adapter may be touched.
	 */
	private void loadCoupons(){
		new AsyncTask<Void,Void, CouponMyListResult>(){

			@Override
			protected CouponMyListResult doInBackground(Void... voids) {
				return ApiClient.getInstance(context).getMyCoupons(page+"");
			}

			@Override
			protected void onPostExecute(CouponMyListResult couponMyListResult) {
				super.onPostExecute(couponMyListResult);
				// A null reply, a null list or an empty list adds nothing; only a non-empty list
				// is appended and redrawn.
				if(couponMyListResult!=null&&couponMyListResult.getLists()!=null&&couponMyListResult.getLists().size()>0){
					coupons.addAll(couponMyListResult.getLists());
					couponAdapter.notifyDataSetChanged();
				}
				// Tests the whole list rather than this reply, so the empty-state image appears
				// only when no coupon has been loaded at all.
				if(coupons.size()==0){
					// this window's own root: the static rootView may already be a newer window's
					couponList.getRootView().findViewById(MResource.getIdByName(context,"id","image_null")).setVisibility(View.VISIBLE);
					couponList.setVisibility(View.GONE);
				}
			}
		}.execute();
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
		// Fill-after makes each animation hold its final frame once it ends instead of snapping
		// back to the start.
		showAnimation.setFillEnabled(true);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);

	}
	public void setupList(){

		couponList=(ListView) rootView.findViewById(MResource.getIdByName(context,"id","coupon_list"));
		couponAdapter=new CouponAdapter();
		couponList.setAdapter(couponAdapter);
		loadCoupons();
	}
	public void setupSummary() {

		sumLayout = (LinearLayout) rootView.findViewById(MResource
				.getIdByName(context, "id", "sum_lin"));

		// setAnimation only attaches the animation; it plays when the layout is next drawn.
		sumLayout.setAnimation(showAnimation);
		sumLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == closeButton.getId()) {
			// Disabling the button stops a second tap from scheduling a second removal during the
			// 500 ms wait.
			closeButton.setClickable(false);
			sumLayout.setAnimation(hideAnimation);
			sumLayout.setVisibility(View.INVISIBLE);
			// The removal waits 500 ms, so the hide animation has that long to play on the
			// still-attached panel.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					HomePanel.removeTopView();
				}
			}, 500);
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
			// A recycled row is reused when the ListView passes one; all five text fields are set
			// again on each call, so no text from an earlier coupon remains.
			if(view==null){

				view=ViewGroup.inflate(context,MResource.getIdByName(context,"layout","coupon_item"),null);
			}
			TextView couponNumber=(TextView) view.findViewById(MResource.getIdByName(context,"id","coupon_number"));
			TextView needNumber=(TextView) view.findViewById(MResource.getIdByName(context,"id","need_number"));
			TextView discountName=(TextView) view.findViewById(MResource.getIdByName(context,"id","discount_name"));
			TextView gameName=(TextView) view.findViewById(MResource.getIdByName(context,"id","game_name"));
			TextView endTime=(TextView) view.findViewById(MResource.getIdByName(context,"id","endtime"));
			couponNumber.setText(coupons.get(i).getCoupon_money());
			// The minimum payment and the end date are wrapped in fixed label text around the
			// coupon's values.
			needNumber.setText("满"+coupons.get(i).getPay_money()+"元可用");
			discountName.setText(coupons.get(i).getCoupon_name());
			gameName.setText(coupons.get(i).getGamename());
			endTime.setText("有效期至:"+coupons.get(i).getEnd_time());

			return view;
		}
	}
}
