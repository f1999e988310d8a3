/*
 * Shows a paged list of ShopActiveBean items for the id passed in the fragment arguments, with
 * pull-to-refresh and load-more. initView builds the list and the two swipe handlers, and initData
 * attaches the adapter and fetches the first page. Every fetch goes through getActiveListTask,
 * whose reply is handled in dealGetActiveListTask. The page counter and sablist are the state
 * these methods share: a refresh resets both, and each non-empty reply appends its items and
 * advances page.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ShopActiveAdapter;
import com.sylavik.wanan.bean.ShopActiveBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment4 extends BaseFragment {

    /**
     * Also used as the tag on every request, so onDestroy can cancel them by it.
     */
    private final String TAG = ShopFragment4.class.getSimpleName();
    private ShopActiveAdapter adapter;
    private ListView listview;
    /**
     * Backing list handed to the adapter in initData; this class only appends to it or clears it,
     * then notifies the adapter.
     */
    private List<ShopActiveBean> sablist = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It only advances when a reply holds items, so a failed
     * or empty load asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 10;
    private SwipeRefreshLayout swipe_container;
    private String id;

    public ShopFragment4() {
    }

    /**
     * Stores id in the argument bundle, where initView reads it back.
     */
    public ShopFragment4(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        setArguments(args);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_shop4, null);
        // id is kept in a field because every request built in getActiveListTask sends it.
        id = getArguments().getString("id");
        listview = (ListView) view.findViewById(R.id.listview);
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipe_container.setColor(R.color.blueds,
                R.color.green, R.color.orangered,
                R.color.white);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Page is reset and the list emptied before the request, so the reply for page 1
                // replaces the old rows instead of being appended after them.
                page = 1;
                sablist.clear();
                // The adapter is created in initData, so this handler relies on initData having
                // run first.
                adapter.notifyDataSetChanged();
                getActiveListTask();
            }
        });
        swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            public void onLoad() {
                // Load-more sends the current page unchanged; for example, after two non-empty
                // replies page is 3.
                getActiveListTask();
            }
        });
        return view;
    }

    @Override
    public void refresh(Bundle data) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        httpManager = OkHttpClientManager.getInstance(context);
        adapter = new ShopActiveAdapter(context, sablist);
        // listview is set in initView, so initView has to run before initData.
        listview.setAdapter(adapter);
        showProgress();
        getActiveListTask();
    }

    /**
     * 获取活动列表
     */
    private void getActiveListTask() {
        // A new map is built on every call, so each request carries the page value current at the
        // moment it is sent.
        requesParam = new HashMap<>();
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        requesParam.put("id", id);
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/store/companyNews.do",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                        // Both swipe indicators are stopped so a failed request does not leave a
                        // spinner running.
                        hideProgress();
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
                        // The network-error toast is skipped only when the message is exactly
                        // "Socket closed"; any other error, including one with no message, shows
                        // it.
                        if (e == null || e.getMessage() == null
                                || !e.getMessage().equals("Socket closed"))
                            ToastShow.getInstance(context).show(R.string.net_error);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        // The progress dialog is hidden before parsing, so it also goes away when
                        // the reply is an error status.
                        hideProgress();
                        dealGetActiveListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * 处理获取列表数据结果
     *
     * @param response
     */
    private void dealGetActiveListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            // Status 1 is the only success case; any other status shows the server's showMessage
            // text instead.
            if (code == 1) {
                // The data field is read as a string and parsed by Gson as a JSON array of
                // ShopActiveBean.
                String data = obj.optString("data");

                Gson gson = new Gson();
                List<ShopActiveBean> list = new ArrayList<ShopActiveBean>();
                Type listtype = new TypeToken<ArrayList<ShopActiveBean>>() {
                }.getType();
                List<ShopActiveBean> parsed = gson.fromJson(data, listtype);
                // A null parse result is treated as an empty page.
                if (parsed != null) {
                    list.addAll(parsed);
                }

                // Example: page 1 returns 10 items, so they are appended and page becomes 2; an
                // empty reply for page 2 shows "no more data" and leaves page at 2. An empty first
                // page shows no toast.
                if (list.size() > 0) {
                    sablist.addAll(list);
                    page++;
                } else if (page != 1) {
                    ToastShow.getInstance(context).show("没有更多数据");
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastShow.getInstance(context).show(message);
            }

            // Both indicators are cleared on success and on an error status alike.
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        // Requests still pending under TAG are cancelled before the fragment is torn down, so
        // their callbacks do not touch its views afterwards.
        httpManager.cancel(TAG);
        super.onDestroy();
    }
}
