/*
 * Base class for the search result sources. It holds the state they share and the search-history
 * handling, while the URL, request parameters, response parsing, adapter, item clicks and column
 * count are left to subclasses. The subclasses share the page counter between steps:
 * getRequesParam sends it, dealGetListTask advances it after a page with items, and refresh puts
 * it back to 1. History is stored in preferences under TAG, so each subclass keeps its own list.
 */
package com.sylavik.wanan.search;

import android.content.Context;
import android.widget.BaseAdapter;

import com.sylavik.wanan.bean.SearchRecordBean;
import com.sylavik.wanan.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索管理抽象类
 */

public abstract class ABSSearchManager {

    /**
     * 搜索的数据类型
     */
    protected String type;
    /**
     * Next page to request. Subclasses put it into their parameters and advance it only when a
     * reply holds items.
     */
    protected int page = 1;
    protected int pageSize = 10;
    /**
     * Each subclass constructor sets this to its simple class name; it doubles as the preference
     * key for search history.
     */
    protected String TAG;
    protected Context context;
    /**
     * Extra request parameters. Some subclasses copy them into each request, while others clear
     * and rebuild them on every getRequesParam call.
     */
    protected Map<String, String> params = new HashMap<String, String>();

    public void setType(String type) {
        this.type = type;
    }


    /**
     * 获取adapter
     *
     * @return
     */
    public abstract BaseAdapter getAdapter();

    /**
     * 获取列数
     *
     * @return
     */
    public abstract int getNumColumns();

    /**
     * 获取搜索接口URL
     *
     * @return
     */
    public abstract String getBizUrl();

    /**
     * 获取搜索接口参数
     *
     * @return
     */
    public abstract Map<String, String> getRequesParam();

    /**
     * Replaces the stored parameters with the given entries; nothing from an earlier call
     * survives.
     */
    public void setParams(Map<String, String> requesParam) {
        params.clear();
        params.putAll(requesParam);
    }

    /**
     * 子类实现该方法请求数组处理
     *
     * @param response
     */
    public abstract void dealGetListTask(String response);

    /**
     * 搜索结果item被点击
     *
     * @param position
     */
    public abstract void onItemClick(int position);

    /**
     * 获取搜索历史记录
     *
     * @return
     */
    public List<String> getRecord() {
        // Returns null both when nothing has been stored under TAG and when the stored record list
        // is null.
        SearchRecordBean srb = (SearchRecordBean) PreferenceUtil.readObject(context, TAG);
        if (srb != null && srb.record != null) {
            return srb.record;
        }
        return null;
    }

    /**
     * 清除搜索历史记录
     */
    public void clearRecord() {
        PreferenceUtil.remove(context, TAG);
    }

    /**
     * 刷新所有数据
     */
    public abstract void refresh();

    /**
     * 保存搜索历史记录
     *
     * @param recordStr
     */
    public void writeRecord(String recordStr) {
        // Moves recordStr to the front of the history and then writes the whole bean back under
        // TAG.
        SearchRecordBean srb = (SearchRecordBean) PreferenceUtil.readObject(context, TAG);
        if (srb == null) {
            srb = new SearchRecordBean();
            srb.type = TAG;
        }
        // Removing an existing copy first keeps entries unique; for example, [a, b, c] plus b
        // becomes [b, a, c].
        if (srb.record.contains(recordStr)) {
            srb.record.remove(recordStr);
        }
        srb.record.add(0, recordStr);
        // Only the oldest entry, the last one, is dropped. Because one entry is added per call,
        // this keeps the list at SearchRecordBean.SIZE at most.
        if (srb.record.size() > SearchRecordBean.SIZE) {
            srb.record.remove(srb.record.size() - 1);
        }
        PreferenceUtil.writeObject(context, TAG, srb);
    }
}
