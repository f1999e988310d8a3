/*
 * Article search. Parameters are rebuilt on every call from type, paging and the location code,
 * and the reply is parsed as a JSON array of BaseInfoBean and appended to the adapter's list. A
 * click opens either a web view or the native detail screen, depending on the item's openType.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.adapter.InfoAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotInfoSearchManager extends ABSSearchManager {

    private InfoAdapter adapter;
    private List<BaseInfoBean> mlist = new ArrayList<BaseInfoBean>();

    public HotInfoSearchManager(Context context) {
        TAG = HotInfoSearchManager.class.getSimpleName();
        adapter = new InfoAdapter(context, mlist);
        this.context = context;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Map<String, String> getRequesParam() {
        // Anything set through setParams is discarded here, because the shared map is cleared and
        // refilled on each call.
        params.clear();
        // classifyId is sent only when type is non-empty, so an empty type searches across all
        // classifications.
        if (!TextUtils.isEmpty(type)) {
            params.put("classifyId", type);
        }
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("areaId ", Constant.locationCode);
        return params;
    }

    @Override
    public String getBizUrl() {
        return "app/article/listArticle.do";
    }

    @Override
    public void dealGetListTask(String data) {
        Gson gson = new Gson();
        List<BaseInfoBean> list = new ArrayList<BaseInfoBean>();
        Type listtype = new TypeToken<ArrayList<BaseInfoBean>>() {
        }.getType();
        // There is no empty-string check here; a null parse result falls through as an empty page,
        // which selects one of the toasts below.
        List<BaseInfoBean> parsed = gson.fromJson(data, listtype);
        if (parsed != null) {
            list.addAll(parsed);
        }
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
        // openType 20 opens openUrl in SingleWebviewActivity with the fixed title "news detail";
        // every other value opens HotInfoDetailActivity by id.
        if (mlist.get(position).openType == 20) {
            AdsBean adb = new AdsBean();
            Intent intent = new Intent(context, SingleWebviewActivity.class);
            adb.url = mlist.get(position).openUrl;
            adb.title = "新闻详情";
            intent.putExtra("adb", adb);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HotInfoDetailActivity.class);
            intent.putExtra("id", mlist.get(position).id);
            context.startActivity(intent);
        }
    }

    @Override
    public void refresh() {
        mlist.clear();
        page = 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getNumColumns() {
        // Returns 0, the same as the house and merchant managers.
        return 0;
    }
}
