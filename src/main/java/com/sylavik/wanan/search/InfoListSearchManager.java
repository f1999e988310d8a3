/*
 * Merchant search, where type picks both the endpoint and the filter. getBizUrl and getRequesParam
 * each read type, so they have to be called with the same type for the URL and parameters to
 * match. The reply is a JSON array of NewCompanyBean that is appended to the adapter's list, and a
 * click opens the company detail screen by id.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activitynew.CompanyDetailActivity;
import com.sylavik.wanan.adapternew.HorizontalItemAdapter;
import com.sylavik.wanan.bean.NewCompanyBean;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//商家搜索
public class InfoListSearchManager extends ABSSearchManager {

    private HorizontalItemAdapter adapter;
    private List<NewCompanyBean> mlist = new ArrayList<NewCompanyBean>();

    public InfoListSearchManager(Context context) {
        TAG = InfoListSearchManager.class.getSimpleName();
        adapter = new HorizontalItemAdapter(context, mlist);
        this.context = context;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Map<String, String> getRequesParam() {
        // Clears and rebuilds the shared map on each call, so setParams values are dropped.
        params.clear();
        // A null type is turned into "" so the equals checks below can run; getBizUrl does the
        // same.
        if (type == null) {
            type = "";
        }
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");

        // For example, "lvyou.lvxings" sends type 20, "lvyou.nongjial" sends type 10, and any
        // other non-empty type is sent as classifyFlag.
        if (type.equals("lvyou.lvxings")) {//旅行社
            params.put("type", "20");
        } else if (type.equals("lvyou.nongjial")) {//农家乐
            params.put("type", "10");
        } else if (type.equals("lvyou.jingdian")) {
            if (!TextUtils.isEmpty(type)) {
                params.put("classifyFlag", type);
            }
        } else {
            if (!TextUtils.isEmpty(type)) {
                params.put("classifyFlag", type);
            }
        }
        params.put("areaId ", Constant.locationCode);
        return params;
    }

    @Override
    public String getBizUrl() {
        // The default endpoint covers an empty type and any type not listed below.
        String url = "app/oto/otoShopList.do";

        if (type == null) {
            type = "";
        }
        // The two type values that send type 20 and type 10 share the agency endpoint;
        // "lvyou.jingdian" uses the hot-spots endpoint.
        if (type.equals("lvyou.lvxings")) {//旅行社
            url = "app/agency/getAgencyListByAppPage.do";
        } else if (type.equals("lvyou.nongjial")) {//农家乐
            url = "app/agency/getAgencyListByAppPage.do";
        } else if (type.equals("lvyou.jingdian")) {
            url = "app/hotSpots/getHotSpotsListByPage.do";
        }
        return url;
    }

    @Override
    public void dealGetListTask(String data) {
        Gson gson = new Gson();
        List<NewCompanyBean> list = new ArrayList<NewCompanyBean>();
        Type listtype = new TypeToken<ArrayList<NewCompanyBean>>() {
        }.getType();
        // A null parse result is handled as an empty page, which selects one of the toasts below.
        List<NewCompanyBean> parsed = gson.fromJson(data, listtype);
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
        Intent intent = new Intent(context, CompanyDetailActivity.class);
        intent.putExtra("id", mlist.get(position).id);
        context.startActivity(intent);
    }

    @Override
    public void refresh() {
        // The list is cleared and page reset together so the next request starts again from page
        // 1.
        mlist.clear();
        page = 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getNumColumns() {
        return 0;
    }
}
