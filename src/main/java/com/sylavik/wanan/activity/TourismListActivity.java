/*
 * Shows four switchable lists in one ListView under a horizontal tab strip, each list backed by
 * its own bean type, adapter and paged POST endpoint. The string field type holds the selected
 * tab's id and steers every listener: pull-to-refresh, load-more and item clicks each branch on it
 * to reach the matching fetch, list and detail screen. All tabs share one page counter, so
 * switching tabs cancels requests tagged with TAG, clears the target list, binds a fresh adapter
 * and restarts at page 1. Each fetch posts page and pageSize, and its handler appends a non-empty
 * result to that tab's list, advances page, refreshes the adapter and stops the swipe indicators.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.TipAdapter;
import com.sylavik.wanan.adapter.TourismLineAdapter;
import com.sylavik.wanan.adapter.TravelAgencyAdapter;
import com.sylavik.wanan.adapter.ViewSpotAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.TipBean;
import com.sylavik.wanan.bean.TourismLineBean;
import com.sylavik.wanan.bean.TravelAgencyBean;
import com.sylavik.wanan.bean.ViewSpotBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.okhttp.OkHttpClientManager.ResultCallback;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;
import com.sylavik.wanan.view.SwipeRefreshLayout.Mode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TourismListActivity extends BaseActivity implements OnClickListener {

    /**
     * Used both for logging and as the cancel key passed to every postAsyn call, so
     * httpManager.cancel(TAG) reaches every pending list request started from this screen.
     */
    private final String TAG = TourismListActivity.class.getSimpleName();

    private HorizontalScrollView hsv_view;
    /**
     * Holds the inflated tabs inside hsv_view; each tab is added with a fixed width, so the strip
     * scrolls only when the tabs together are wider than the screen.
     */
    private LinearLayout hsv_content;
    private BaseListView listview;
    private SwipeRefreshLayout swipe_container;

    /**
     * page is the next page to request and is shared by all four tabs; it is reset to 1 on a tab
     * switch or refresh and incremented only after a non-empty page is appended. pageSize stays
     * 10.
     */
    private int page = 1, pageSize = 10;
    /**
     * Tab definitions; index i of gblist lines up with index i of menuList and with the tag set on
     * each tab layout, and each id matches one branch of the type checks.
     */
    private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
    /**
     * Inflated tab views in display order, read by selectNav to restyle the tabs and to compute
     * the scroll offset.
     */
    private ArrayList<RelativeLayout> menuList;
    /**
     * Adapters are recreated each time their tab is selected, so refresh and the response handlers
     * notify whichever instance is currently bound to listview.
     */
    private ViewSpotAdapter adapter1;
    private TourismLineAdapter adapter2;
    private TravelAgencyAdapter adapter3;
    private TipAdapter adapter4;
    /**
     * Backing lists handed to the adapters; they are never reassigned, only cleared and appended
     * to in place, followed by notifyDataSetChanged.
     */
    private List<ViewSpotBean> list1 = new ArrayList<ViewSpotBean>();
    private List<TourismLineBean> list2 = new ArrayList<TourismLineBean>();
    private List<TravelAgencyBean> list3 = new ArrayList<TravelAgencyBean>();
    private List<TipBean> list4 = new ArrayList<TipBean>();
    /**
     * Id of the selected tab, "1" to "4"; it starts as "1" because initNav loads the first tab
     * directly without going through selectNav.
     */
    private String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism);

        // The manager must exist before initNav runs, because initNav issues the first request.
        httpManager = OkHttpClientManager.getInstance(context);

        // initView must run first: initNav uses listview and hsv_content, which initView looks up.
        initView();
        initNav();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        setText(R.id.tv_title, "南通旅游");
        setOnClick(R.id.btn_left, this);

        hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
        hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
        listview = (BaseListView) findViewById(R.id.listview);
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipe_container.setColor(R.color.blueds, R.color.green,
                R.color.orangered, R.color.white);

        // Load-more leaves page as it is, so the current tab's fetch asks for the next page and
        // its handler appends to the rows already shown.
        swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (type.equals("1")) {
                    getViewSpotListTask();
                } else if (type.equals("2")) {
                    getTourismListTask();
                } else if (type.equals("3")) {
                    getTravelAgencyListTask();
                } else if (type.equals("4")) {
                    getTipListTask();
                }
            }
        });
        // Refresh restarts the current tab at page 1; clearing and notifying before the request
        // removes old rows at once, so a refresh that then fails leaves the list empty rather than
        // stale.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (type.equals("1")) {
                    page = 1;
                    list1.clear();
                    adapter1.notifyDataSetChanged();
                    getViewSpotListTask();
                } else if (type.equals("2")) {
                    page = 1;
                    list2.clear();
                    adapter2.notifyDataSetChanged();
                    getTourismListTask();
                } else if (type.equals("3")) {
                    page = 1;
                    list3.clear();
                    adapter3.notifyDataSetChanged();
                    getTravelAgencyListTask();
                } else if (type.equals("4")) {
                    page = 1;
                    list4.clear();
                    adapter4.notifyDataSetChanged();
                    getTipListTask();
                }
            }
        });

        // The clicked position indexes the current tab's backing list; the first three tabs pass
        // the item id to their detail screen under the extra key "id".
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type.equals("1")) {
                    intent = new Intent(context, ViewSpotDetailActivity.class);
                    intent.putExtra("id", list1.get(position).id);
                    startActivity(intent);
                } else if (type.equals("2")) {
                    intent = new Intent(context, TourismLineDetailActivity.class);
                    intent.putExtra("id", list2.get(position).id);
                    startActivity(intent);
                } else if (type.equals("3")) {
                    intent = new Intent(context, TravelAgencyDetailActivity.class);
                    intent.putExtra("id", list3.get(position).id);
                    startActivity(intent);
                } else if (type.equals("4")) {
                    // Tips open a web view instead: the item's link and name are wrapped in an
                    // AdsBean sent as the serializable extra "adb".
                    intent = new Intent(context, SingleWebviewActivity.class);
                    AdsBean adb = new AdsBean();
                    adb.url = list4.get(position).link_url;
                    adb.title = list4.get(position).name;
                    Bundle b = new Bundle();
                    b.putSerializable("adb", adb);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loading starts in initNav, which issues the first tab's request.
     */
    @Override
    protected void initData() {

    }

    /**
     * Builds the tab strip and, on the first loop pass, binds adapter1 and fetches page 1 of the
     * first list, so content loads without a tab click.
     */
    private void initNav() {
        gblist = new ArrayList<GeneralBean>();
        gblist.add(new GeneralBean("1", "热门景点"));
        gblist.add(new GeneralBean("2", "热门线路"));
        gblist.add(new GeneralBean("3", "旅游社"));
        gblist.add(new GeneralBean("4", "小贴士"));

        menuList = new ArrayList<RelativeLayout>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < gblist.size(); i++) {
            if (i == 0) {
                list1.clear();
                adapter1 = new ViewSpotAdapter(context, list1);
                listview.setAdapter(adapter1);

                page = 1;
                showProgress();
                getViewSpotListTask();
            }

            RelativeLayout layout = (RelativeLayout) inflater.inflate(
                    R.layout.item_topmenu, null);
            TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
            ImageView img_menu = (ImageView) layout.findViewById(R.id.img_menu);
            tv_menu.setText(gblist.get(i).cname);
            // The first tab starts highlighted to match the initial type "1".
            if (i == 0) {
                tv_menu.setTextColor(getResources().getColor(R.color.blueds));
                img_menu.setVisibility(View.VISIBLE);
            } else {
                tv_menu.setTextColor(getResources().getColor(R.color.grey3));
                img_menu.setVisibility(View.GONE);
            }
            tv_menu.setTextSize(12);
            tv_menu.setGravity(Gravity.CENTER);

            // at most four tabs share the screen width
            int tagSize = 4;
            // Example: a screen width of 1080 with 4 tabs gives 270 px per tab; with 3 tabs each
            // is 360 px, and with more than 4 the strip is wider than the screen and scrolls. The
            // division is done in int before the float conversion, so any remainder is dropped.
            if (gblist.size() < tagSize && gblist.size() > 0) {
                tagSize = gblist.size();
            }
            float width = Save_Value_Static.mScreenWidth / tagSize;
            hsv_content.addView(layout, (int) width, LayoutParams.MATCH_PARENT);
            layout.setOnClickListener(this);
            // The index tag is how onClick tells a tab apart from the back button.
            layout.setTag(i);
            menuList.add(layout);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs carry an Integer tag; a view without a tag goes to the id switch, where only
        // btn_left is handled.
        if (v.getTag() != null
                && !TextUtils.isEmpty(v.getTag().toString())) {
            selectNav((Integer) v.getTag());
        } else {
            switch (v.getId()) {
                case R.id.btn_left:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Always centres the tapped tab; the reload happens only when its id differs from type, so
     * tapping the active tab again just scrolls.
     */
    private void selectNav(int position) {
        int leftPadding = menuList.get(position).getLeft()
                + menuList.get(position).getWidth() / 2;
        // Example: a tab at left 810 and 270 wide has its centre at 945; on a 1080-wide screen
        // scrollLeft is 405. HorizontalScrollView clamps negative or too-large targets to its
        // scroll range.
        int scrollLeft = leftPadding - Save_Value_Static.mScreenWidth / 2;
        hsv_view.smoothScrollTo(scrollLeft, 0);

        // Ids are strings, so the comparison with type uses equals.
        if (!gblist.get(position).id.equals(type)) {
            for (int i = 0; i < menuList.size(); i++) {
                if (i == position) {
                    ((TextView) menuList.get(i).findViewById(R.id.tv_menu))
                            .setTextColor(getResources().getColor(R.color.blueds));
                    ((ImageView) menuList.get(i).findViewById(R.id.img_menu))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((TextView) menuList.get(i).findViewById(R.id.tv_menu))
                            .setTextColor(getResources().getColor(R.color.grey3));
                    ((ImageView) menuList.get(i).findViewById(R.id.img_menu))
                            .setVisibility(View.GONE);

                    // All list requests are tagged with TAG, so any pending list request is
                    // cancelled here before the selected tab's request starts. A late response
                    // from a previous tab would otherwise append to its list and advance the
                    // shared page counter.
                    httpManager.cancel(TAG);
                }
            }

            // Updated before fetching so that refresh, load-more and item clicks made from now on
            // address the new tab.
            type = gblist.get(position).id;

            if (type.equals("1")) {
                // Each branch binds a fresh adapter over the cleared list and restarts at page 1;
                // showProgress is matched by hideProgress in both the error and the response
                // callback.
                swipe_container.setMode(Mode.BOTH);
                list1.clear();
                adapter1 = new ViewSpotAdapter(context, list1);
                listview.setAdapter(adapter1);

                page = 1;
                showProgress();
                getViewSpotListTask();
            } else if (type.equals("2")) {
                swipe_container.setMode(Mode.BOTH);
                list2.clear();
                adapter2 = new TourismLineAdapter(context, list2);
                listview.setAdapter(adapter2);

                page = 1;
                showProgress();
                getTourismListTask();
            } else if (type.equals("3")) {
                swipe_container.setMode(Mode.BOTH);
                list3.clear();
                adapter3 = new TravelAgencyAdapter(context, list3);
                listview.setAdapter(adapter3);

                page = 1;
                showProgress();
                getTravelAgencyListTask();
            } else if (type.equals("4")) {
                swipe_container.setMode(Mode.DISABLED);
                list4.clear();
                adapter4 = new TipAdapter(context, list4);
                listview.setAdapter(adapter4);

                page = 1;
                showProgress();
                getTipListTask();
            }
        }
    }

    /**
     * Posts the current page and pageSize for tab "1", tagged with TAG so a tab switch can cancel
     * it; the response goes to dealViewSpotListTask.
     */
    private void getViewSpotListTask() {
        requesParam = new HashMap<String, String>();
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/hotSpots/getHotSpotsListByPage.do",
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                        hideProgress();
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
                        // A failure whose message is exactly "Socket closed" gets no toast; any
                        // other failure, or one without a message, shows the network-error toast.
                        // The swipe indicators and progress are stopped in every case.
                        if (e == null
                                || e.getMessage() == null
                                || !e.getMessage().equals("Socket closed")) {
                            ToastShow.getInstance(context).show(R.string.net_error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        hideProgress();
                        dealViewSpotListTask(response);
                    }

                }, requesParam, TAG);
    }

    /**
     * Expects an object with status, showMessage and data; status 1 means success and data holds a
     * JSON array that Gson turns into beans, while any other status shows showMessage as a toast.
     */
    private void dealViewSpotListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");

                Gson gson = new Gson();
                List<ViewSpotBean> list = new ArrayList<ViewSpotBean>();
                Type listtype = new TypeToken<ArrayList<ViewSpotBean>>() {
                }.getType();
                // parsed can be null, for example when data is JSON null, so only a non-null
                // result is copied into the local list.
                List<ViewSpotBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }
                // page advances only when rows arrive. Example: page 1 returns 10 rows and page
                // becomes 2; a load-more for page 2 that returns none shows the no-more-data toast
                // and leaves page at 2, so the next load-more asks for page 2 again.
                if (list.size() > 0) {
                    list1.addAll(list);
                    page++;
                } else {
                    // page still at 1 means the very first request came back empty, so the
                    // empty-list toast is shown instead.
                    if (page != 1) {
                        ToastShow.getInstance(context).show("没有更多数据");
                    } else {
                        ToastShow.getInstance(context).show("暂无数据");
                    }
                }
                adapter1.notifyDataSetChanged();
            } else {
                ToastShow.getInstance(context).show(message);
            }
            // Both indicators are cleared on every path, including a failed status, so the swipe
            // gestures can start again.
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        }
    }

    /**
     * Same request and callback shape as the tab "1" fetch, for tab "4"; the response goes to
     * dealGetTipListTask.
     */
    private void getTipListTask() {
        requesParam = new HashMap<String, String>();
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/tips/getTipsListByAppPage.do",
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Errors get the same handling as in getViewSpotListTask, so a cancelled
                        // tips request also stops the indicators and progress.
                        LogUtil.e(TAG, e.getMessage());
                        hideProgress();
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
                        if (e == null
                                || e.getMessage() == null
                                || !e.getMessage().equals("Socket closed")) {
                            ToastShow.getInstance(context).show(R.string.net_error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        hideProgress();
                        dealGetTipListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * Mirrors dealViewSpotListTask but fills list4 and adapter4; each TipBean supplies the
     * link_url and name used by the web view opened on click.
     */
    private void dealGetTipListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");

                Gson gson = new Gson();
                List<TipBean> list = new ArrayList<TipBean>();
                Type listtype = new TypeToken<ArrayList<TipBean>>() {
                }.getType();
                List<TipBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }
                // An empty tips page leaves page unchanged, with the same toast choice as the
                // other handlers.
                if (list.size() > 0) {
                    list4.addAll(list);
                    page++;
                } else {
                    if (page != 1) {
                        ToastShow.getInstance(context).show("没有更多数据");
                    } else {
                        ToastShow.getInstance(context).show("暂无数据");
                    }
                }
                adapter4.notifyDataSetChanged();
            } else {
                ToastShow.getInstance(context).show(message);
            }
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        }
    }

    /**
     * Fetch for tab "2"; the flow is identical and the response is parsed by
     * dealGetTourismListTask into list2.
     */
    private void getTourismListTask() {
        requesParam = new HashMap<String, String>();
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/route/getRouteListByPage.do",
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                        hideProgress();
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
                        if (e == null
                                || e.getMessage() == null
                                || !e.getMessage().equals("Socket closed")) {
                            ToastShow.getInstance(context).show(R.string.net_error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        hideProgress();
                        dealGetTourismListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * Same status and data handling as the other handlers; success appends to list2 and advances
     * the shared page.
     */
    private void dealGetTourismListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");

                Gson gson = new Gson();
                List<TourismLineBean> list = new ArrayList<TourismLineBean>();
                Type listtype = new TypeToken<ArrayList<TourismLineBean>>() {
                }.getType();
                List<TourismLineBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }
                if (list.size() > 0) {
                    list2.addAll(list);
                    page++;
                } else {
                    if (page != 1) {
                        ToastShow.getInstance(context).show("没有更多数据");
                    } else {
                        ToastShow.getInstance(context).show("暂无数据");
                    }
                }
                adapter2.notifyDataSetChanged();
            } else {
                ToastShow.getInstance(context).show(message);
            }
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        }
    }

    /**
     * Fetch for tab "3"; its response is parsed by dealGetTravelAgencyListTask into list3.
     */
    private void getTravelAgencyListTask() {
        requesParam = new HashMap<String, String>();
        requesParam.put("page", page + "");
        requesParam.put("pageSize", pageSize + "");
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/agency/getAgencyListByAppPage.do",
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                        hideProgress();
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
                        if (e == null
                                || e.getMessage() == null
                                || !e.getMessage().equals("Socket closed")) {
                            ToastShow.getInstance(context).show(R.string.net_error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        hideProgress();
                        dealGetTravelAgencyListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * Same contract as the other handlers: status 1 with a data array appends to list3 and
     * advances page, an empty array yields one of two toasts depending on page, and a parse
     * failure leaves list3 untouched.
     */
    private void dealGetTravelAgencyListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");

                Gson gson = new Gson();
                List<TravelAgencyBean> list = new ArrayList<TravelAgencyBean>();
                Type listtype = new TypeToken<ArrayList<TravelAgencyBean>>() {
                }.getType();
                List<TravelAgencyBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null) {
                    list.addAll(parsed);
                }
                if (list.size() > 0) {
                    list3.addAll(list);
                    page++;
                } else {
                    if (page != 1) {
                        ToastShow.getInstance(context).show("没有更多数据");
                    } else {
                        ToastShow.getInstance(context).show("暂无数据");
                    }
                }
                // The adapter is notified even when nothing was appended; this has no visible
                // effect but keeps all success paths alike.
                adapter3.notifyDataSetChanged();
            } else {
                ToastShow.getInstance(context).show(message);
            }
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
            swipe_container.setRefreshing(false);
            swipe_container.setLoading(false);
        }
    }
}
