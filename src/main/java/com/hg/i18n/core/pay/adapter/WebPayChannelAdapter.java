/*
 * Feeds pay channels to an Android list, one inflated row per channel showing its name. The layout
 * and view ids are looked up by name at run time, so the host app must ship resources with exactly
 * those names.
 */
package com.hg.i18n.core.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hg.i18n.core.pay.entity.PayChannelEntity;

import java.util.List;

/**
 * The web pay channels, a row with the name each.
 */
public class WebPayChannelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept as given, so the list shows later changes only after the adapter
	 * is told its data changed.
	 */
	private List<PayChannelEntity> channels;

	public WebPayChannelAdapter(Context context, List<PayChannelEntity> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(context.getResources()
					.getIdentifier("hg_item_pay_channel", "layout", context.getPackageName()), parent, false);
		}
		TextView name = convertView.findViewById(context.getResources()
				.getIdentifier("hg_item_pay_channel_name", "id", context.getPackageName()));
		name.setText(channels.get(position).getName());
		return convertView;
	}
}
