/*
 * Renders Main's result rows from a list of adapter items, each row showing the domain name and a
 * status label whose text and colour depend on the free flag. Rows are inflated from the given
 * layout on first use and recycled afterwards, with the two TextViews cached in a holder stored as
 * the row's tag.
 */
package com.domain.master;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class itemAdapter extends ArrayAdapter<adapter> {
	List<adapter> domainList = null;
	Context context;
	int layoutResourceId;

	public itemAdapter(Context context, int resource, List<adapter> data) {
		super(context, resource, data);
		this.context = context;
		this.layoutResourceId = resource;
		this.domainList = data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		bankaViewHolder holder = null;

		// convertView is null when no recycled row is available; otherwise the cached holder
		// spares repeated findViewById calls.
		if (row == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			row = layoutInflater.inflate(layoutResourceId, parent, false);

			holder = new bankaViewHolder();
			holder.baslik = row.findViewById(R.id.domName);

			holder.detay = row.findViewById(R.id.domStat);

			row.setTag(holder);
		} else {
			holder = (bankaViewHolder) row.getTag();
		}

		// position indexes the same list given to the constructor, which Main fills in query
		// order.
		adapter domainItem = domainList.get(position);

		holder.baslik.setText(domainItem.getDomain());

		// Both branches set text and colour, so a recycled row never keeps the status of the row
		// it showed before.
		if (domainItem.isFree()) {
			holder.detay.setText("BOŞ");
			holder.detay.setBackgroundColor(Color.parseColor("#01d36e"));
		} else {
			holder.detay.setText("DOLU");

			holder.detay.setBackgroundColor(Color.parseColor("#e40606"));
		}

		return row;
	}

	static class bankaViewHolder {
		TextView baslik;
		TextView detay;

	}
}
