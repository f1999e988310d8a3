/*
 * Backs a list of editable work-experience rows, each bound to one WorkExpBean with job name,
 * company name, join date and leave date. getView inflates or reuses a row, and for new rows adds
 * four watchers through watchBean. It then detaches holder.entity, fills the fields from the
 * position's bean and reattaches it, so only later user edits are copied back into the bean. Row
 * 0's button hands off to the WorkExpCallback to add an entry, while any other row's button
 * removes its own bean. The date fields open a DatePickerDialog that writes yyyy-MM-dd text, and
 * the watchers store that text like typed input.
 */
package com.sylavik.wanan.adapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.WorkExpBean;
import com.sylavik.wanan.impl.WorkExpCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkExpEditAdapter extends BaseAdapter {

	/**
	 * Beans shown by the rows. The second constructor stores the caller's list reference as is, so
	 * removals made here also change that list.
	 */
	private List<WorkExpBean> list;
	private Context context;
	private LayoutInflater inflater;
	private WorkExpCallback callback;

	/**
	 * Starts with one empty bean so there is a row 0 to carry the add button.
	 */
	public WorkExpEditAdapter(Context context, WorkExpCallback workCallback) {
		list = new ArrayList<WorkExpBean>();
		list.add(new WorkExpBean());
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		callback = workCallback;
	}
	/**
	 * A null list is tolerated by getCount, which then reports no rows.
	 */
	public WorkExpEditAdapter(Context context,List<WorkExpBean> list, WorkExpCallback workCallback) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		callback = workCallback;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_work_exp_edit, null);
			holder.et_position = (EditText) convertView
					.findViewById(R.id.et_position);
			holder.et_comname = (EditText) convertView
					.findViewById(R.id.et_comname);
			holder.btn_jointime = (TextView) convertView
					.findViewById(R.id.btn_jointime);
			holder.btn_leavetime = (TextView) convertView
					.findViewById(R.id.btn_leavetime);
			holder.rel_title = (RelativeLayout) convertView
					.findViewById(R.id.rel_title);
			holder.btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
			// Watchers are added only when a row is inflated, so a reused row never gets a second
			// set. Codes 0 to 3 pick the bean field in watchBean.
			watchBean(holder.et_position, holder, 0);
			watchBean(holder.et_comname, holder, 1);
			watchBean(holder.btn_jointime, holder, 2);
			watchBean(holder.btn_leavetime, holder, 3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Typed text and picked dates are written back to the row's bean by the watchers added
		// when the row is created; the bean is detached while its stored values are shown.
		final WorkExpBean entity = list.get(position);
		// Without this, the setText calls below would fire the watchers with the recycled row's
		// previous bean and overwrite it with this row's values.
		holder.entity = null;
		// the first row adds an entry, the others remove themselves
		if (position == 0) {
			holder.btn_add.setImageResource(R.drawable.classify154);
		} else {
			holder.btn_add.setImageResource(R.drawable.classify152);
		}

		// The listener captures this call's position. Removing row 2 of 4 calls list.remove(2),
		// and notifyDataSetChanged then rebinds, so the old row 3 gets position 2.
		holder.btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					addChild();
				} else {
					list.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		holder.et_position.setText(entity.jobName);
		holder.et_comname.setText(entity.companyName);
		holder.btn_jointime.setText(entity.entryTime);
		final TextView btn_jointime = holder.btn_jointime;
		holder.btn_jointime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(btn_jointime);
			}
		});

		holder.btn_leavetime.setText(entity.leaveTime);
		final TextView btn_leavetime = holder.btn_leavetime;
		holder.btn_leavetime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(btn_leavetime);
			}
		});

		// Reattached only after all fields are filled, so the watchers ignore the programmatic
		// setText calls above.
		holder.entity = entity;
		return convertView;
	}
	/**
	 * The adapter adds no bean here, and nothing happens when no callback was supplied.
	 */
	public void addChild() {
		if (callback != null) {
			callback.onAddChild();
		}
	}
	/**
	 * Opens on today's date and writes the picked date into the TextView, whose watcher copies it
	 * into the row's bean.
	 */
	private void showDateTimeDialog(final TextView tv) {
		Calendar calendar = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						String year_ = year + "";
						// monthOfYear is zero-based, so 2 becomes "03". A dayOfMonth of 5 becomes
						// "05".
						String month = (monthOfYear + 1) < 10 ? "0"
								+ (monthOfYear + 1) : (monthOfYear + 1) + "";
						String day = dayOfMonth < 10 ? "0" + dayOfMonth
								: dayOfMonth + "";
						tv.setText(year_ + "-" + month + "-" + day);
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * field selects the bean field that takes the text: 0 jobName, 1 companyName, 2 entryTime, and
	 * any other value leaveTime. holder.entity is read when the change happens, so after reuse the
	 * edits reach the row's current bean. While it is null, the edits are dropped.
	 */
	private void watchBean(TextView tv, final ViewHolder holder, final int field) {
		tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				WorkExpBean bean = holder.entity;
				if (bean == null) {
					return;
				}
				String value = s.toString();
				if (field == 0) {
					bean.jobName = value;
				} else if (field == 1) {
					bean.companyName = value;
				} else if (field == 2) {
					bean.entryTime = value;
				} else {
					bean.leaveTime = value;
				}
			}
		});
	}

	/**
	 * Cached child views of one row, plus the bean that row is bound to (null while binding).
	 */
	class ViewHolder {
		TextView btn_jointime, btn_leavetime;
		EditText et_position, et_comname;
		RelativeLayout rel_title;
		ImageView btn_add;
		WorkExpBean entity;
	}

}
