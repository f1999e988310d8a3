/*
 * Popup that shows a titled wheel of strings and, on submit, passes the chosen index and text to a
 * callback. The constructor inflates the layout, attaches the wheel adapter and a change listener
 * that keeps the selected index and string in step, and then wraps the content in a ViewFlipper.
 * The flipper starts when the popup is shown. Cancel only dismisses the popup.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sylavik.wanan.R;

public class ChannelPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener
{

	public static final String CANCEL = "CANCEL";
	private View mMenuView;
	private WheelView content;
	private Button btn_cancel;
	private Button btn_submit;
	private Context mContext;
	private Arrayadapter mContentAdapter;
	private MyOnClickListener mOnClickListener;
	/**
	 * Selected index and its string, kept in step by the wheel listener and passed to the callback
	 * on submit.
	 */
	private int SelectPosition;
	private String[] list;
	private String Str_select;
	private ViewFlipper viewfipper;
	private TextView mTitle;

	public ChannelPopupWindow(Context context, String title, String[] data,int selectposition,
			MyOnClickListener onClickListener)
	{
		super(context);
		mContext = context;
		list = data;
		mOnClickListener = onClickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_channel, null);

		viewfipper=new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		content = (WheelView) mMenuView.findViewById(R.id.wheel_content);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		mTitle = (TextView) mMenuView.findViewById(R.id.title);
		mTitle.setText(title);

		mContentAdapter = new Arrayadapter(mContext, list);
		content.setViewAdapter(mContentAdapter);
		SelectPosition=selectposition;
		// An out-of-range start index leaves the string null, while the index is still stored and
		// passed to the wheel.
		if (selectposition >= 0 && selectposition < list.length)
			Str_select=list[selectposition];
		content.setCurrentItem(selectposition);
		content.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// newValue indexes list directly, so the adapter must hold exactly these strings.
				SelectPosition=newValue;
				Str_select=list[newValue];
			}
		});
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		

		viewfipper.addView(mMenuView);
		// The interval is 100 minutes (6,000,000 ms).
		viewfipper.setFlipInterval(100*60*1000);
		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.update();
		this.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if(ChannelPopupWindow.this.isOutsideTouchable())
				{
					
				}
				else
				{
					
				}
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only when the popup is shown.
		this.viewfipper.startFlipping();
	}

	@Override
	public void onClick(View v)
	{
		// The popup closes before either button is handled; only submit reaches the callback.
		dismiss();
		if (v.getId() == R.id.cancel)
		{

		}
		else if (v.getId() == R.id.submit)
		{
			if (mOnClickListener != null)
				mOnClickListener.onresult(SelectPosition, Str_select);
		}
	}

	/**
	 * Wheel adapter with size 13 grey text and the blueds colour for the current item; it reads
	 * mContext, so it must be created after mContext is assigned.
	 */
	public class Arrayadapter extends ArrayWheelAdapter<String>
	{

		public Arrayadapter(Context context, String[] items)
		{
			super(context, items);
			setTextSize(13);
			setTextColor(0xFFC1C1C1);
			setCurrentTextColor(mContext.getResources().getColor(R.color.blueds));
			setCurrenttextSize(13);
		}

	}

	/**
	 * Receives the selected index and its string on submit.
	 */
	public interface MyOnClickListener
	{
		public void onresult(int result_code, String result_value);
	}

}
