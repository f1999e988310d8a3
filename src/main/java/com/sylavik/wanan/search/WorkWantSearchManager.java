/*
 * Runs a paged list of job-wanted resumes, following the same request, parse and append cycle as
 * the recruitment list. The request carries only page and pageSize, written into the cleared
 * inherited params. Parsed WorkBean rows are appended to mlist, and page advances only on a
 * non-empty reply. The adapter gets the "type_want" tag, and a click opens the wanted-job detail
 * screen with the row's resume_id.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.JobWantDetailActivity;
import com.sylavik.wanan.adapter.WorkAdapter;
import com.sylavik.wanan.bean.WorkBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WorkWantSearchManager extends ABSSearchManager 
{
	/**
	 * Resumes gathered across pages; refresh is the only place it is emptied.
	 */
	private List<WorkBean> mlist = new ArrayList<WorkBean>();

	private WorkAdapter adapter;
	
	public WorkWantSearchManager(Context context)
	{
		TAG = WorkWantSearchManager.class.getSimpleName();
		// The "type_want" tag is passed to the adapter together with this list.
		adapter = new WorkAdapter(context, mlist, "type_want");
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
		// Clearing params before writing means the map returned, which is params itself, holds
		// exactly the two paging keys.
		params.clear();
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		return params;
	}

	@Override
	public String getBizUrl() 
	{
		return "app/job/getWantedJobList.do";
	}

	@Override
	public void dealGetListTask(String data) 
	{
		Gson gson = new Gson();
		List<WorkBean> list = new ArrayList<WorkBean>();
		Type listtype = new TypeToken<ArrayList<WorkBean>>()
		{
		}.getType();
		// An empty or null reply produces an empty list and falls through to the toast branch.
		Collection<? extends WorkBean> parsed = gson.fromJson(data, listtype);
		if (parsed != null) {
			list.addAll(parsed);
		}
		// For example, if page 1 returns 5 resumes, page becomes 2; an empty reply after that
		// leaves page at 2 and shows the no-more-data toast.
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
		Intent intent = new Intent(context, JobWantDetailActivity.class);
		// resume_id, not recruit_id, is sent as the "id" extra.
		intent.putExtra("id", mlist.get(position).resume_id);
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
		// Returns 0, matching the recruitment list.
		return 0;
	}

}
