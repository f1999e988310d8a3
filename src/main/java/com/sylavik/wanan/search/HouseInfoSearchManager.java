/*
 * Housing listing search. Parameters are rebuilt on every call from type and paging, and the reply
 * is a JSON array of HouseInfoBean appended to the adapter's list. A click opens the house detail
 * screen by id, and refresh empties the list and sets page back to 1.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.HouseInfoDetailActivity;
import com.sylavik.wanan.adapter.HouseInfoAdapter;
import com.sylavik.wanan.bean.HouseInfoBean;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseInfoSearchManager extends ABSSearchManager {

    private HouseInfoAdapter adapter;
    private List<HouseInfoBean> mlist = new ArrayList<HouseInfoBean>();

    public HouseInfoSearchManager(Context context) {
        TAG = HouseInfoSearchManager.class.getSimpleName();
        adapter = new HouseInfoAdapter(context, mlist);
        this.context = context;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Map<String, String> getRequesParam() {
        // The shared params map is cleared here, so values from setParams never reach this
        // request.
        params.clear();
        if (!TextUtils.isEmpty(type)) {
            // type is sent under the key "type" only when it is non-empty.
            params.put("type", type);
        }
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        return params;
    }

    @Override
    public String getBizUrl() {
        return "app/house/articleHouseList.do";
    }

    @Override
    public void dealGetListTask(String data) {
        Gson gson = new Gson();
        List<HouseInfoBean> list = new ArrayList<HouseInfoBean>();
        Type listtype = new TypeToken<ArrayList<HouseInfoBean>>() {
        }.getType();
        // A null parse result counts as an empty page.
        List<HouseInfoBean> parsed = gson.fromJson(data, listtype);
        if (parsed != null) {
            list.addAll(parsed);
        }

        // With items, they are appended and page advances. With none, page 1 gets "search result
        // empty" and later pages get "no more data".
        if (list.size() > 0) {
            mlist.addAll(list);
            page++;
        } else if (page != 1) {
            ToastShow.getInstance(context).show("没有更多数据");
        } else {
            ToastShow.getInstance(context).show("搜索结果为空");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, HouseInfoDetailActivity.class);
        // Only the clicked item's id is passed to the detail screen.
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
        return 0;
    }
}
