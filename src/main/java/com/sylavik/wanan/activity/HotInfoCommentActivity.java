/*
 * Shows the comments of one article and lets a logged-in user post a new comment. The article
 * arrives as the serializable "bib" extra, and its id keys both requests. Comments load a page at
 * a time: the first page loads on start and later pages load when the list is pulled from its end.
 * Each page is appended to icblist, the list the adapter also holds, and page advances only after
 * a non-empty page. Every request is tagged with TAG so that onDestroy can cancel any still in
 * flight.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.InfoCommentAdapter;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.bean.InfoCommentBean;
import com.sylavik.wanan.impl.CommentZanCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要闻评论
 */
public class HotInfoCommentActivity extends BaseActivity
		implements
			View.OnClickListener
{
	private final String TAG = "HotInfoCommentActivity";
	/**
	 * Article whose header fields fill the title, time and name views and whose id goes into every
	 * request; it is set in onCreate before any view code reads it.
	 */
	private BaseInfoBean bib;
	private EditText et_send;
	private TextView tv_detail_title;
	private TextView tv_time;
	private TextView tv_name;
	private InfoCommentAdapter adapter;
	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;
	/**
	 * Next page to request, starting at 1 and raised only after a page comes back with at least
	 * one comment.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Same list object the adapter is built with, so appending here and calling
	 * notifyDataSetChanged updates the screen without creating a new adapter.
	 */
	List<InfoCommentBean> icblist = new ArrayList<InfoCommentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initData, which reads bib's fields. A start without this extra fails at
		// this line.
		bib = (BaseInfoBean) getIntent().getExtras().getSerializable("bib");
		setContentView(R.layout.activity_hotinfo_comment);
		// Assigned before initView and initData because the load listener and the first comment
		// request both post through httpManager.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView()
	{
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_send, this);
		setText(R.id.tv_title, "评论");
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_send = (EditText) findViewById(R.id.et_send);
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// PULL_FROM_END makes only a pull at the bottom of the list trigger onLoad, which fetches
		// the next page rather than refreshing the list.
		swipe_container.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener()
		{

			@Override
			public void onLoad()
			{
				// Uses the current page value, so after a successful first load this asks for page
				// 2.
				getCommentTask();
			}

		});
		swipe_container.setColor(
				R.color.blueds,
				R.color.green,
				R.color.orangered,
				R.color.white);
	}

	@Override
	protected void initData()
	{
		tv_detail_title.setText(bib.title);
		tv_time.setText(bib.create_time);
		tv_name.setText(bib.creator);
		// The click callback is empty, so taps that the adapter reports through CommentZanCallback
		// change nothing here.
		adapter = new InfoCommentAdapter(context, icblist,
				new CommentZanCallback()
		{

			@Override
			public void onClick(int position)
			{
			}
		});
		listview.setAdapter(adapter);
		getCommentTask();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_send:
			// A comment is sent only if isLogin passes and checkInput accepts the text.
			if (isLogin())
			{
				if (checkInput())
				{
					commentTask(et_send.getText().toString());
				}
			}
			break;
		}
	}

	private boolean checkInput()
	{
		boolean b = true;
		// Only empty text is rejected. Text made of spaces alone is still sent.
		if (TextUtils.isEmpty(et_send.getText()))
		{
			b = false;
			ToastShow.getInstance(context).show("请输入评论内容");
		}
		return b;
	}

	/**
	 * 获取评论列表信息
	 */
	private void getCommentTask()
	{
		// A new map replaces the shared requesParam on each call, so a later request does not
		// change the parameters of an earlier one.
		requesParam = new HashMap<String, String>();
		requesParam.put("articleId", bib.id);
		requesParam.put("commentType", "10");
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/comment/getComment.do",
				new OkHttpClientManager.ResultCallback<String>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setLoading(false);
				// The net_error toast is skipped only when the message is exactly "Socket closed".
				// A null exception or null message still shows it.
				if (e == null
						|| e.getMessage() == null
						|| !e.getMessage().equals("Socket closed"))
				{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response)
			{
				LogUtil.e(TAG, response);
				hideProgress();
				// Loading is stopped before parsing, so the pull indicator ends even if the body
				// turns out to be malformed JSON.
				swipe_container.setLoading(false);
				dealGetCommentTask(response);
			}
		}, requesParam, TAG);
	}

	protected void dealGetCommentTask(String response)
	{
		try
		{
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Only status 1 counts as success. Any other status, including a missing status that
			// optInt reads as 0, shows the server's showMessage.
			if (code == 1)
			{
				String data = obj.optString("data");
				Gson gson = new Gson();

				List<InfoCommentBean> list = new ArrayList<InfoCommentBean>();
				Type listtype = new TypeToken<ArrayList<InfoCommentBean>>()
				{
				}.getType();
				List<InfoCommentBean> parsed = gson.fromJson(data, listtype);
				// A null parse result is treated as an empty page instead of being added to the
				// list.
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0)
				{
					icblist.addAll(list);
					adapter.notifyDataSetChanged();
					// Example: page 1 returns 10 comments, so page becomes 2 and the next pull
					// from the end asks for page 2.
					page++;
				} else if (page != 1)
				{
					ToastShow.getInstance(context).show("没有更多数据");
				}
			} else
			{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 评论
	 */
	private void commentTask(String content)
	{
		// Only this request shows the progress indicator. The list requests still call
		// hideProgress when they finish.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("articleId", bib.id);
		requesParam.put("comText", content);
		requesParam.put("commentType", "10");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/comment/publishComment.do",
				new OkHttpClientManager.ResultCallback<String>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				hideProgress();
				if (e == null
						|| e.getMessage() == null
						|| !e.getMessage().equals("Socket closed"))
				{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response)
			{
				LogUtil.e(TAG, response);
				hideProgress();
				dealCommentTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 处理评论任务
	 */
	private void dealCommentTask(String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1)
			{
				ToastShow.getInstance(context).show(message);
				// Success clears the input and hides the keyboard, but the comment list is not
				// reloaded.
				et_send.setText("");
				WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
			} else
			{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancels every request tagged with TAG before the activity is torn down, so callbacks do
		// not reach views that are gone.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}
