/*
 * Shows a paged list of broadcast messages from the server, with pull-to-refresh and load-more.
 * onCreate gets the shared HTTP client; initView then wires the list and swipe container, and
 * initData attaches the adapter over mmbList and requests the first page. Each request posts page
 * and pageSize, and dealGetMessageListTask appends a non-empty result to mmbList and advances
 * page, so the next load asks for the following page. Refresh resets page to 1 and empties the
 * list before fetching. Requests carry TAG so onDestroy can cancel any still pending, and tapping
 * an item opens MyMessageDetailActivity with that message's id.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.MyMessageAdapter;
import com.sylavik.wanan.bean.MyMessageBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = MyMessageActivity.class.getSimpleName();

    private MyMessageAdapter adapter;
    private BaseListView listview;
    private SwipeRefreshLayout swipe_container;
    /**
     * 1-based number of the next page to request; it advances only after a page that returned
     * items.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * The adapter reads this same list, so every change to it is followed by notifyDataSetChanged.
     */
    private List<MyMessageBean> mmbList = new ArrayList<MyMessageBean>();// 消息数据集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_list);
        // Must be set before initData, which sends the first request through it.
        httpManager = OkHttpClientManager.getInstance(context);
        initView();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    protected void initView() {
        setText(R.id.tv_title, "我的消息");
        setOnClick(R.id.btn_left, this);
        listview = (BaseListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mmbList, the list the adapter was built on.
                intent = new Intent(context, MyMessageDetailActivity.class);
                intent.putExtra("id", mmbList.get(position).id);
                startActivity(intent);
            }
        });
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the current page value, which the last non-empty response
                // already advanced.
                getMessageListTask();
            }
        });

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and empties the visible list at once, before the first page is
                // fetched again.
                page = 1;
                mmbList.clear();
                adapter.notifyDataSetChanged();
                getMessageListTask();
            }
        });

        swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
    }

    protected void initData() {
        // The adapter must exist before a refresh can fire, because the refresh listener calls
        // notifyDataSetChanged on it.
        adapter = new MyMessageAdapter(context, mmbList);
        listview.setAdapter(adapter);
        page = 1;
        mmbList.clear();
        // The progress indicator is shown only for this first load; both callbacks hide it.
        showProgress();
        getMessageListTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 获取消息任务
     */
    private void getMessageListTask() {
        String url = "http://203.0.113.1/wisdomWanan/app/msg/broadlist.do";
        requesParam = new HashMap<String, String>();
        // Sent as strings, e.g. page=2 and pageSize=10.
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        // The trailing TAG marks the request so that cancel(TAG) in onDestroy can find it.
        httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                hideProgress();
                // Both swipe indicators are stopped because the request has ended, whichever
                // gesture started it.
                swipe_container.setRefreshing(false);
                swipe_container.setLoading(false);
                // The toast is skipped only when the message is exactly "Socket closed", as seen
                // when a tagged request is cancelled; a null exception or message still shows it.
                if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
                    ToastShow.getInstance(context).show(R.string.net_error);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, response);
                hideProgress();
                dealGetMessageListTask(response);
            }
        }, requesParam, TAG);
    }

    /**
     * 处理获取消息结果
     * 
     * @param response
     */
    private void dealGetMessageListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // optInt yields 0 when status is missing, so such a reply takes the failure branch.
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");
                Gson gson = new Gson();
                List<MyMessageBean> list = new ArrayList<MyMessageBean>();
                Type listtype = new TypeToken<ArrayList<MyMessageBean>>() {
                }.getType();
                // If data is missing or "null", fromJson may return null, which is treated as an
                // empty page.
                ArrayList<MyMessageBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }
                // Example: page 1 returns 10 items, so mmbList holds 10 and page becomes 2; if
                // page 2 then returns none, the "no more data" toast shows and page stays at 2.
                if (list.size() > 0) {
                    mmbList.addAll(list);
                    page += 1;
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty result on page 1 means there are no messages at all; on a later
                    // page it means the end of the list.
                    if (page != 1) {
                        ToastShow.getInstance(context).show("没有更多数据");
                    } else {
                        ToastShow.getInstance(context).show("暂无数据");
                    }
                }
            } else {
                ToastShow.getInstance(context).show(message);
            }
            // Indicators are cleared for every reply that parses, whether or not it succeeded.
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
    protected void onDestroy() {
        // Cancels this screen's pending requests before the activity is torn down, so late
        // callbacks do not reach it.
        httpManager.cancel(TAG);
        super.onDestroy();
    }
}
