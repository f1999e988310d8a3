/*
 * Runs a paged, two-column search over points-exchange goods. getRequesParam rebuilds the
 * inherited params map in place and returns that same map. The caller then sends it to getBizUrl
 * and passes the reply array to dealGetListTask, which appends results to mlist and advances page.
 * refresh returns to the first page with an empty list, and a click opens the score-shop detail
 * screen using the row's goodsMdf.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.ScoreShopDetailActivity;
import com.sylavik.wanan.adapter.ScoreShopAdapter;
import com.sylavik.wanan.bean.ScoreCommodifyBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ScoreCommoditySearchManager extends ABSSearchManager
{

	private List<ScoreCommodifyBean> mlist = new ArrayList<ScoreCommodifyBean>();

	private ScoreShopAdapter adapter;
	
	public ScoreCommoditySearchManager(Context context)
	{
		TAG = ScoreCommoditySearchManager.class.getSimpleName();
		adapter = new ScoreShopAdapter(context, mlist);
		this.context = context;
	}
	
	@Override
	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public Map<String, String> getRequesParam()
	{
		// Clearing first ensures keys from an earlier call are not resent; this matters when type
		// was set before and is empty now, since type is only added when non-empty.
		params.clear();

		if (!TextUtils.isEmpty(type))
		{
			params.put("type", type);
		}
		params.put("is_index", "0");
		params.put("page", page + "");
		params.put("pageSize", "" + pageSize);
		return params;
	}

	@Override
	public String getBizUrl()
	{
		return "app/mallScoreExchange/scoreGoodsList.do";
	}

	@Override
	public void dealGetListTask(String data)
	{
		Gson gson = new Gson();
		List<ScoreCommodifyBean> list = new ArrayList<ScoreCommodifyBean>();
		Type listtype = new TypeToken<ArrayList<ScoreCommodifyBean>>()
		{
		}.getType();
		// The data is parsed without an emptiness check first; a null result, which Gson gives for
		// empty input, leaves list empty and reaches the toast branch.
		Collection<? extends ScoreCommodifyBean> parsed = gson.fromJson(data, listtype);
		if (parsed != null) {
			list.addAll(parsed);
		}
		// For example, if 8 items arrive on page 1, page becomes 2; an empty reply afterwards
		// shows the no-more-data toast, and an empty first page shows the empty-result toast.
		if (list.size() > 0)
		{
			mlist.addAll(list);
			page++;
		} else
		{
			if (page != 1)
			{
				ToastShow.getInstance(context).show("没有更多数据");
			} else
			{
				ToastShow.getInstance(context).show("搜索结果为空");
			}
		}

		// Runs whether or not rows were added, so the adapter always reflects mlist after a fetch.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(int position)
	{
		Intent intent = new Intent(context, ScoreShopDetailActivity.class);
		// Only goodsMdf is passed; unlike the other product managers, no id extra is sent.
		intent.putExtra("mdf", mlist.get(position).goodsMdf);
		context.startActivity(intent);
	}

	@Override
	public void refresh()
	{
		mlist.clear();
		page = 1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getNumColumns()
	{
		return 2;
	}

}
