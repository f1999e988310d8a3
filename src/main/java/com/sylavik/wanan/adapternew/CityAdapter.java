/*
 * Shows selectable areas, one cell per NewAreaBean with its name, and highlights the cells whose
 * isChecked flag is set. The adapter only reads that flag. Changing which area is selected happens
 * outside it, and the list must be refreshed for new highlights to appear.
 */
package com.sylavik.wanan.adapternew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.NewAreaBean;

import java.util.List;

/**
 * 首页地区选择：显示地区名，选中的地区高亮；点击由宿主的 OnItemClickListener 处理
 */
public class CityAdapter extends BaseAdapter {

	private List<NewAreaBean> list;
	private Context context;
	private LayoutInflater inflater;

	public CityAdapter(Context context, List<NewAreaBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Returns NewAreaBean rather than Object, so getView and callers read the area without a cast.
	 */
	@Override
	public NewAreaBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_city, null);
			vh.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		NewAreaBean bean = getItem(position);
		vh.txt_name.setText(bean.aname);
		// Both branches set background and text colour, so a recycled cell that was highlighted
		// before is reset when its new area is not selected.
		if (bean.isChecked) {
			vh.txt_name.setBackgroundResource(R.drawable.bg_btn_col);
			vh.txt_name.setTextColor(context.getResources().getColor(R.color.orangered));
		} else {
			vh.txt_name.setBackgroundResource(R.drawable.bg_btn_grey3_radius3);
			vh.txt_name.setTextColor(context.getResources().getColor(R.color.grey1));
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_name;
	}
}
