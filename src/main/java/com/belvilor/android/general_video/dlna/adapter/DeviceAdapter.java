/*
 * Lists DLNA devices, showing each DeviceItem's toString, with the one equal to DlnaHelper's
 * current target device in blue and the others in black. The adapter keeps the list it was given,
 * so the count and items follow that list.
 */
package com.belvilor.android.general_video.dlna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dlna.content.DeviceItem;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<DeviceItem> {
	
	private LayoutInflater mInflater;
	
	private List<DeviceItem> deviceItems;

	public DeviceAdapter(Context context, int textViewResourceId,
			List<DeviceItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stores the same list reference passed to the base class, so getCount and getItem read
		// the caller's list directly.
		deviceItems = objects;
	}

	@Override
	public int getCount() {
		return deviceItems.size();
	}

	@Override
	public DeviceItem getItem(int position) {
		return deviceItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DevHolder holder;

		// Rows are recycled through the DevHolder tag, so the text color must be set on every
		// bind; otherwise a reused row keeps the old highlight.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dmr_item,
					null);
			holder = new DevHolder();

			holder.filename = (TextView) convertView
					.findViewById(R.id.dmr_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (DevHolder) convertView.getTag();
		}

		// Get the current DMR item
		DeviceItem deviceItem = deviceItems.get(position);
		// Show the device name, highlighting the current target device
		holder.filename.setText(deviceItem.toString());
		// When no target device is set, every row is black.
		if(DlnaHelper.getInstance().mTargetDeviceItem != null && DlnaHelper.getInstance().mTargetDeviceItem.equals(deviceItem)) {
			holder.filename.setTextColor(getContext().getResources().getColor(R.color.blue_normal));
		} else {
			holder.filename.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	private final class DevHolder {
		private TextView filename;
	}
}
