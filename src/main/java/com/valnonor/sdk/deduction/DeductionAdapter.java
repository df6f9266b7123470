/*
 * Supplies list rows, one per DeductionInfo. Each row inflates a layout looked up by name through
 * MResource and caches its child views in a ViewHolder kept as the row's tag. getView fills in the
 * game name, amount, minimum-spend condition and validity period from the item at that position.
 * It marks the left block selected with a usable label only when getAv() is "1".
 */
package com.valnonor.sdk.deduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DeductionAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list reference, and getCount and getView
	 * read that list directly.
	 */
	private List<DeductionInfo> deductions = new ArrayList<>();

    private Context context;

	public DeductionAdapter(Context context,List<DeductionInfo> deductions) {
	    this.deductions = deductions;
        this.context = context;
    }

	class ViewHolder {
		private LinearLayout leftLayout;
		private TextView gameName;
		private TextView money;
		private TextView conditions;
		private TextView time;
		private TextView useText;
	}
	@Override
	public int getCount() {
		return deductions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeductionInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates the layout and looks up its views. A recycled row reuses the
		// holder from its tag, so every field below must be set on each call.
		if (view == null) {

            view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","valnonor_deduction_layout"), null);
			holder = new ViewHolder();

            holder.gameName = (TextView) view.findViewById(MResource.getIdByName(context,"id","deduction_gamename"));
            holder.money = (TextView) view.findViewById(MResource.getIdByName(context,"id","deduction_money"));
            holder.conditions = (TextView) view.findViewById(MResource.getIdByName(context,"id","deduction_conditions"));
            holder.time = (TextView) view.findViewById(MResource.getIdByName(context,"id","deduction_time"));
            holder.useText = (TextView) view.findViewById(MResource.getIdByName(context,"id","deduction_use"));
            holder.leftLayout = (LinearLayout) view.findViewById(MResource.getIdByName(context,"id","valnonor_deduction_left"));
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		holder.gameName.setText("游戏名称："+deductions.get(position).getGamename());
		holder.money.setText(deductions.get(position).getCoupon_money());
		holder.conditions.setText("使用条件：满"+deductions.get(position).getPay_money()+"元可用");
		holder.time.setText("有效期："+deductions.get(position).getAv_time());
		// Both branches set the text and the selected state, because a recycled row may still
		// carry the other state.
		if("1".equals(deductions.get(position).getAv())){
			holder.leftLayout.setSelected(true);
			holder.useText.setText("可用");
		}else{
			holder.useText.setText("不可用");
			holder.leftLayout.setSelected(false);
		}

		return view;
	}


}
