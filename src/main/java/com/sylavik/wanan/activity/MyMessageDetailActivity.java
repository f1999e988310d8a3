/*
 * Shows the full text of one message, chosen by the "id" extra from the launching intent. onCreate
 * gets the shared HTTP client and reads the id; initView then finds the content view, and initData
 * shows progress and posts the id to the detail endpoint. On status 1 the response handler maps
 * the "data" object to a MyMessageBean and displays its content; any other status shows the
 * server's showMessage. The request is tagged with TAG so onDestroy cancels it if it is still
 * pending.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.MyMessageBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = MyMessageDetailActivity.class.getSimpleName();

    private MyMessageBean mmb;
    private TextView tv_content;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage_detail);
        httpManager = OkHttpClientManager.getInstance(context);
        // Read once here and sent as the request's id parameter.
        id = getIntent().getStringExtra("id");
        // initView runs first because the response handler writes into tv_content.
        initView();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    protected void initView() {
        setText(R.id.tv_title, "我的消息");
        setOnClick(R.id.btn_left, this);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    protected void initData() {
        showProgress();
        getMessageDetailTask();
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
     * 获取消息详情任务
     */
    private void getMessageDetailTask() {
        String url = "http://203.0.113.1/wisdomWanan/app/msg/broadcast.do";
        requesParam = new HashMap<String, String>();
        // The only parameter the detail endpoint receives.
        requesParam.put("id", id);
        // TAG, passed as the last argument, ties this request to the cancel call in onDestroy.
        httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                hideProgress();
                // The error toast is skipped only for a "Socket closed" message, as seen when the
                // request is cancelled.
                if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
                    ToastShow.getInstance(context).show(R.string.net_error);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, response);
                hideProgress();
                dealGetMessageDetailTask(response);
            }
        }, requesParam, TAG);
    }

    /**
     * 处理获取消息结果
     * 
     * @param response
     */
    protected void dealGetMessageDetailTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A reply with no status reads as 0 and falls to the else branch.
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");
                Gson gson = new Gson();
                // Parses a single object, unlike the list screen, which parses an array.
                Type listtype = new TypeToken<MyMessageBean>() {
                }.getType();
                // A missing or "null" data value may give null here, so the text is only set for a parsed bean.
                mmb = gson.fromJson(data, listtype);
                if (mmb != null) {
                    tv_content.setText(mmb.content);
                }
            } else {
                ToastShow.getInstance(context).show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the content text is left as it was.
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request before teardown so its callback does not touch this
        // activity.
        httpManager.cancel(TAG);
        super.onDestroy();
    }
}
