/*
 * Runs a paged, two-column product search, with the same fetch, parse, append and refresh cycle
 * used by the other search managers. Here the reply is a JSON object rather than a bare array:
 * dealGetListTask takes its goods field, parses it with Gson into mlist and advances page only
 * when items arrive. Request parameters are rebuilt on each call from the inherited type, page and
 * pageSize plus Constant.locationCode. Clicks open the product detail screen using the fields of
 * the row at that position.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommoditySearchManager extends ABSSearchManager
{

	private List<CommodityBean> mlist = new ArrayList<CommodityBean>();

	private CommodityAdapter adapter;

	public NewCommoditySearchManager(Context context)
	{
		TAG = NewCommoditySearchManager.class.getSimpleName();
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
		// Built fresh on each call, so any entries in the inherited params are not sent.
		Map<String, String> requesParam = new HashMap<String, String>();
		requesParam.put("classifyFlag", type);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		requesParam.put("areaId ", Constant.locationCode);
		return requesParam;
	}

	@Override
	public String getBizUrl()
	{
		return "app/goods/goodsList.do";
	}

	@Override
	public void dealGetListTask(String data)
	{
		try
		{
			// The item array is read from the goods field as a string; when that field is missing,
			// optString gives an empty string, which takes the empty-result branch below.
			JSONObject jsonObject = new JSONObject(data);
			String goods = jsonObject.optString("goods");
			Gson gson = new Gson();
			List<CommodityBean> list = new ArrayList<CommodityBean>();
			Type listtype = new TypeToken<ArrayList<CommodityBean>>()
			{
			}.getType();
			if (!TextUtils.isEmpty(goods))
			{
				Collection<? extends CommodityBean> parsed = gson.fromJson(goods, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// For example, if page 1 returns 20 goods, the grid has 20 rows and page becomes
				// 2; an empty array after that shows the no-more-data toast instead.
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
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(int position)
	{
		Intent intent = new Intent(context, CommodityDetailActivity.class);
		// The clicked row's mainGoodsMdf and id are both sent to the detail screen.
		intent.putExtra("mdf", mlist.get(position).mainGoodsMdf);
		intent.putExtra("id", mlist.get(position).id);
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
