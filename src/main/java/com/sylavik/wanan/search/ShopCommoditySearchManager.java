/*
 * Runs a paged, two-column list of one company's goods. getRequesParam copies the inherited
 * params, whose contents come from the caller, then adds a fixed sortType and the paging values.
 * dealGetListTask parses the reply as a bare array, appends the results to mlist and advances page
 * only when items arrive. refresh resets to page 1 with no rows, and a click opens the product
 * detail screen for that row.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCommoditySearchManager extends ABSSearchManager
{

	private List<CommodityBean> mlist = new ArrayList<CommodityBean>();

	private CommodityAdapter adapter;

	public ShopCommoditySearchManager(Context context)
	{
		TAG = ShopCommoditySearchManager.class.getSimpleName();
		adapter = new CommodityAdapter(context, mlist);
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
		// A copy is used, so sortType and the paging keys never stay in params between calls.
		Map<String, String> p = new HashMap<String, String>();
		p.putAll(params);
		// Always sends "10", replacing any sortType the caller put in params.
		p.put("sortType", "10");
		p.put("page", "" + page);
		p.put("pageSize", "" + pageSize);
		return p;
	}

	@Override
	public String getBizUrl()
	{
		return "app/company/getCompanyGoodListByid.do";
	}

	@Override
	public void dealGetListTask(String data)
	{
		List<CommodityBean> list = new ArrayList<CommodityBean>();
		Gson gson = new Gson();
		Type listtype = new TypeToken<ArrayList<CommodityBean>>()
		{
		}.getType();
		// Gson returns null for empty input; the null check leaves list empty, and that case is
		// reported by the toast branch.
		Collection<? extends CommodityBean> parsed = gson.fromJson(data, listtype);
		if (parsed != null) {
			list.addAll(parsed);
		}

		// For example, if page 1 yields 6 goods, page becomes 2; if page 2 is then empty, the
		// no-more-data toast appears and page stays 2.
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
	}

	@Override
	public void onItemClick(int position)
	{
		Intent intent = new Intent(context, CommodityDetailActivity.class);
		intent.putExtra("mdf", mlist.get(position).mainGoodsMdf);
		intent.putExtra("id", mlist.get(position).id);
		// This flag is the only extra that differs from NewCommoditySearchManager's click
		// handling; mdf and id are passed the same way.
		intent.putExtra("isShowShop", false);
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
