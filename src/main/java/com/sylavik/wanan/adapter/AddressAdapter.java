/*
 * Binds receipt addresses to item_address rows, marks the default one, and forwards row actions to
 * a ReceiptAddressCallback. It keeps the caller's list, so the caller changes that list and then
 * notifies the adapter. Each bind reuses the row's views through a ViewHolder tag. It also
 * reattaches three click listeners that report the row position: line1 goes to onCheck, line2 to
 * onEdit and btn_delete to onDelete.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.impl.ReceiptAddressCallback;

import java.util.List;

/**
 * 收货地址列表：姓名、电话、地址，行内"设为默认"、"编辑"、"删除"交给回调处理
 */
public class AddressAdapter extends BaseAdapter {

	private List<ReceiptAddressBean> list;
	private Context context;
	private LayoutInflater inflater;
	private ReceiptAddressCallback callback;

	public AddressAdapter(Context context, List<ReceiptAddressBean> list,
			ReceiptAddressCallback callback) {
		super();
		this.list = list;
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
			vh.img_check2 = (ImageView) convertView.findViewById(R.id.img_check2);
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
			// Kept as a plain View, because only its click listener is used.
			vh.btn_delete = convertView.findViewById(R.id.btn_delete);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ReceiptAddressBean entity = list.get(position);
		vh.tv_name.setText(entity.name);
		vh.tv_phone.setText(entity.cellphone);
		// The area prefix is dropped when empty. For example, areaValue "A" and address "B" show
		// "AB", and an empty areaValue shows just "B".
		vh.tv_address.setText((TextUtils.isEmpty(entity.areaValue) ? "" : entity.areaValue)
				+ entity.address);
		// 1＝默认地址
		if (entity.isdefault == 1) {
			vh.img_check2.setImageResource(R.drawable.radio_checked);
			vh.tv_status.setText("默认地址");
		} else {
			vh.img_check2.setImageResource(R.drawable.radio_unchecked);
			vh.tv_status.setText("设为默认");
		}

		// 设为默认
		vh.line1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCheck(position);
			}
		});
		// 编辑
		vh.line2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onEdit(position);
			}
		});
		// 删除
		vh.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDelete(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
		LinearLayout line1;
		ImageView img_check2;
		TextView tv_status;
		LinearLayout line2;
		View btn_delete;
	}
}
