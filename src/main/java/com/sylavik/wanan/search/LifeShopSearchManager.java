/*
 * Runs a paged, two-column search over life-consumption shops. The caller sends the map from
 * getRequesParam to the getBizUrl path and passes the reply text to dealGetListTask. That method
 * appends each non-empty page to mlist, advances page and notifies the adapter that was given
 * mlist. refresh clears both before a new search, and onItemClick reads the same mlist, so a
 * position must be an index into the rows already loaded.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.LifeShopDetailActivity;
import com.sylavik.wanan.adapter.LifeShopAdapter;
import com.sylavik.wanan.bean.LifeShopBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活消费
 */
public class LifeShopSearchManager extends ABSSearchManager
{

	/**
	 * Rows gathered across every fetched page; only refresh empties it.
	 */
	private List<LifeShopBean> mlist = new ArrayList<LifeShopBean>();

	private LifeShopAdapter adapter;

	public LifeShopSearchManager(Context context)
	{
		TAG = LifeShopSearchManager.class.getSimpleName();
		adapter = new LifeShopAdapter(context, mlist);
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
		// Copies the inherited params into a new map, so the paging keys are never written into
		// params; page and pageSize replace any same-named entries.
		Map<String, String> p = new HashMap<String, String>();
		p.putAll(params);
		p.put("page", "" + page);
		p.put("pageSize", "" + pageSize);
		return p;
	}

	@Override
	public String getBizUrl()
	{
		return "app/oto/otoShopList.do";
	}

	@Override
	public void dealGetListTask(String data)
	{
		Gson gson = new Gson();
		List<LifeShopBean> list = new ArrayList<LifeShopBean>();
		Type listtype = new TypeToken<ArrayList<LifeShopBean>>()
		{
		}.getType();
		// Null or empty data skips parsing and shows the empty-result toast, leaving page and
		// mlist unchanged.
		if (!TextUtils.isEmpty(data))
		{
			Collection<? extends LifeShopBean> parsed = gson.fromJson(data, listtype);
			if (parsed != null) {
				list.addAll(parsed);
			}
			// Only a non-empty page advances page. For example, if page 1 returns 10 shops, there
			// are 10 rows and page becomes 2; an empty reply then shows "没有更多数据", while an empty
			// first page shows "搜索结果为空".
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
			adapter.notifyDataSetChanged();
		} else
		{
			ToastShow.getInstance(context).show("搜索结果为空");
		}
	}

	@Override
	public void onItemClick(int position)
	{
		Intent intent = new Intent(context, LifeShopDetailActivity.class);
		intent.putExtra("id", mlist.get(position).id);
		context.startActivity(intent);
	}

	@Override
	public void refresh()
	{
		// Resetting page to 1 together with clearing the rows makes the next fetch start over with
		// no stale rows left in the grid.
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
