/*
 * Goods search. Each request is built from a copy of the stored params plus paging and the
 * location code, and the reply's goods array is appended to mlist, which backs a CommodityAdapter.
 * A click opens the detail screen for that item, and refresh empties the list and restarts at page
 * 1.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索管理
 */
public class CommoditySearchManager extends ABSSearchManager {

    private CommodityAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only appended to or cleared, followed by a
     * notify.
     */
    private List<CommodityBean> mlist = new ArrayList<CommodityBean>();

    public CommoditySearchManager(Context context) {
        TAG = CommoditySearchManager.class.getSimpleName();
        adapter = new CommodityAdapter(context, mlist);
        this.context = context;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Map<String, String> getRequesParam() {
        // Works on a copy, so the paging and area entries are never written into the shared params
        // map.
        Map<String, String> p = new HashMap<String, String>();
        p.putAll(params);
        p.put("page", page + "");
        p.put("pageSize", pageSize + "");
        p.put("areaId ", Constant.locationCode);
        return p;
    }

    @Override
    public String getBizUrl() {
        return "app/goods/goodsList.do";
    }

    @Override
    public void dealGetListTask(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // The items sit in the goods field of a JSON object, not at the top level of the
            // reply.
            String goods = obj.optString("goods");
            Gson gson = new Gson();
            List<CommodityBean> list = new ArrayList<CommodityBean>();
            Type listtype = new TypeToken<ArrayList<CommodityBean>>() {
            }.getType();
            // A missing or empty goods field shows the empty-result toast and leaves page and
            // mlist unchanged.
            if (!TextUtils.isEmpty(goods)) {
                List<CommodityBean> parsed = gson.fromJson(goods, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }

                // With items, they are appended and page advances. With none, page 1 gets "search
                // result empty" and later pages get "no more data".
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

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        // Both mainGoodsMdf and id of the clicked item are passed to the detail screen.
        intent.putExtra("mdf", mlist.get(position).mainGoodsMdf);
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
        // Results are shown in two columns.
        return 2;
    }
}
