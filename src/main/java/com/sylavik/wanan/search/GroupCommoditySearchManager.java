/*
 * Group-buy goods search. It sends the stored params plus paging, treats the whole reply as a JSON
 * array of GroupCommodityBean and appends it to the adapter's list. A click opens the group detail
 * screen by id, and refresh empties the list and sets page back to 1.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.GroupDetailActivity;
import com.sylavik.wanan.adapter.GroupCommodityAdapter;
import com.sylavik.wanan.bean.GroupCommodityBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同城列表搜索管理(线下团购)
 */
public class GroupCommoditySearchManager extends ABSSearchManager {

    private GroupCommodityAdapter adapter;
    private List<GroupCommodityBean> mlist = new ArrayList<GroupCommodityBean>();

    public GroupCommoditySearchManager(Context context) {
        TAG = GroupCommoditySearchManager.class.getSimpleName();
        adapter = new GroupCommodityAdapter(context, mlist);
        this.context = context;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Map<String, String> getRequesParam() {
        // Copies params, so paging is added to the request without changing the shared map.
        Map<String, String> p = new HashMap<String, String>();
        p.putAll(params);
        p.put("page", page + "");
        p.put("pageSize", pageSize + "");
        return p;
    }

    @Override
    public String getBizUrl() {
        return "app/oto/getGoodsList.do";
    }

    @Override
    public void dealGetListTask(String data) {
        Gson gson = new Gson();
        List<GroupCommodityBean> list = new ArrayList<GroupCommodityBean>();
        Type listtype = new TypeToken<ArrayList<GroupCommodityBean>>() {
        }.getType();
        // An empty reply shows the empty-result toast without touching page or the list.
        if (!TextUtils.isEmpty(data)) {
            List<GroupCommodityBean> parsed = gson.fromJson(data, listtype);
            if (parsed != null) {
                list.addAll(parsed);
            }
            // Example: a page 1 reply with items appends them and sets page to 2; an empty array
            // at page 2 shows "no more data".
            if (list.size() > 0) {
                mlist.addAll(list);
                page++;
            } else if (page != 1) {
                ToastShow.getInstance(context).show("没有更多数据");
            } else {
                ToastShow.getInstance(context).show("搜索结果为空");
            }
            adapter.notifyDataSetChanged();
        } else {
            ToastShow.getInstance(context).show("搜索结果为空");
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("id", mlist.get(position).id);
        context.startActivity(intent);
    }

    @Override
    public void refresh() {
        mlist.clear();
        page = 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getNumColumns() {
        // Returns -1, unlike the 0 and 2 the other managers return.
        return -1;
    }
}
