/*
 * Shows a paged list of shops loaded from a server and lets the user narrow it with three
 * drop-down popups: a two-level category picker, an area picker and a sort picker. onCreate copies
 * the GPS coordinates from Constant, builds the views, and then initData fills the fixed sort
 * options, requests the category and area lists and loads page 1 of the shops. The filter fields
 * (classifyId, areaId, sort, gpsX/gpsY) and the page counter are shared state: each filter change
 * resets page to 1, clears lsbList and requests again, while dealGetLifeShopListTask appends the
 * results and advances page. Each popup is built from gblist1, gblist2 or gblist3 only on its
 * first open, so later changes to those lists are not reflected in it. The right header button
 * passes the same filters to a search screen.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.LifeShopAdapter;
import com.sylavik.wanan.bean.AreaBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.GeneralParentBean;
import com.sylavik.wanan.bean.LifeShopBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.okhttp.OkHttpClientManager.ResultCallback;
import com.sylavik.wanan.search.LifeShopSearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeShopActivity extends BaseActivity implements OnClickListener {

	private final String TAG = LifeShopActivity.class.getSimpleName();
	
	private ImageButton btn_right;
	private LinearLayout btn_menu3;
	private LinearLayout btn_menu2;
	private LinearLayout btn_menu1;
	private TextView tv_menu1;
	private TextView tv_menu2;
	private TextView tv_menu3;
	private LinearLayout layout_menu;
	private PopupWindow popmenu3;
	private PopupWindow popmenu1;
	private PopupWindow popmenu2;

	private SwipeRefreshLayout swipe_container;
	private BaseListView listview;
	private LifeShopAdapter adapter;
	/**
	 * Backing list shared with the adapter; every clear or append is followed by
	 * notifyDataSetChanged so the list view matches it.
	 */
	private List<LifeShopBean> lsbList = new ArrayList<>();
	/**
	 * Next page to request. It starts at 1, goes back to 1 on refresh or any filter change, and
	 * only dealGetLifeShopListTask moves it forward, after a non-empty page arrives.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * An empty string means no category filter, and the key is then left out of the request
	 * entirely.
	 */
	private String classifyId = "";
	private String classifyName = "";
	/**
	 * Tag of the chosen sort option, sent as "flag". The default equals the id of the first
	 * gblist3 entry, which is the button checked when that popup is first built.
	 */
	private String sort = "0_0";
	private String areaId = "";
	/**
	 * Coordinates are copied from Constant on create and on pull-to-refresh, and they are sent
	 * only when both are non-empty.
	 */
	private String gpsX = "";
	private String gpsY = "";
	
	/**
	 * Category parents, each with children; index 0 is the placeholder that dealGetMenuTask
	 * inserts.
	 */
	private List<GeneralParentBean> gblist1 = new ArrayList<>();
	/**
	 * Areas; once loaded, index 0 is an entry with an empty id that clears the area filter.
	 */
	private List<AreaBean> gblist2 = new ArrayList<>();
	/**
	 * Fixed sort options whose ids are the values sent as "flag".
	 */
	private List<GeneralBean> gblist3 = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_shop_list);
		// httpManager must be set before initData runs, because initData starts three requests
		// through it.
		httpManager = OkHttpClientManager.getInstance(context);
		gpsX = Constant.gpsX;
		gpsY = Constant.gpsY;
		// initView must come first: initData attaches the adapter to the listview that initView
		// looks up.
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor") @Override
	protected void initView() {
		setText(R.id.tv_title, "智慧生活");
		setOnClick(R.id.btn_left, this);
		
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		
		btn_menu1 = (LinearLayout) findViewById(R.id.btn_menu1);
		btn_menu2 = (LinearLayout) findViewById(R.id.btn_menu2);
		btn_menu3 = (LinearLayout) findViewById(R.id.btn_menu3);
		btn_menu1.setOnClickListener(this);
		btn_menu2.setOnClickListener(this);
		btn_menu3.setOnClickListener(this);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		tv_menu1 = (TextView) findViewById(R.id.tv_menu1);
		tv_menu2 = (TextView) findViewById(R.id.tv_menu2);
		tv_menu3 = (TextView) findViewById(R.id.tv_menu3);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);

		// Pull-to-refresh re-reads the coordinates and resets to page 1 with an empty list before
		// fetching, so the response replaces the old rows instead of being appended to them.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				gpsX = Constant.gpsX;
				gpsY = Constant.gpsY;
				lsbList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getLifeShopListTask();
			}
		});
		// Load-more sends the current page value, which the last successful non-empty response
		// already moved past the last page loaded.
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				getLifeShopListTask();
			}
		});
		listview = (BaseListView) findViewById(R.id.listview); 
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes lsbList directly, because the adapter was built on that
				// same list.
				intent = new Intent(context, LifeShopDetailActivity.class);
				intent.putExtra("id", lsbList.get(position).id);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initData() {
		gblist3.clear();
		// Each id here is the sort code that is sent to the server and compared against the sort
		// field.
		gblist3.add(new GeneralBean("0_0", "智能排序"));
		gblist3.add(new GeneralBean("0_1", "评论排序"));
		gblist3.add(new GeneralBean("0_2", "距离排序"));
		
		// These two requests run asynchronously alongside the shop request. Their results only
		// feed the popups, so they must arrive before a popup is first opened to appear in it.
		getMenuTask();
		getAddressListTask();
		
		adapter = new LifeShopAdapter(context, lsbList);
		listview.setAdapter(adapter);
		// Every response callback, including those of the category and area requests, calls
		// hideProgress, so whichever request finishes first hides the spinner.
		showProgress();
		getLifeShopListTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu1:
			initPopWindow1();
			break;
		case R.id.btn_menu2:
			initPopWindow2();
			break;
		case R.id.btn_menu3:
			initPopWindow3();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// Forwards every non-empty filter under the same keys the list request uses, plus the
			// search manager's class name under "bean".
			intent = new Intent(context, SearchListActivity.class);
			intent.putExtra("bean", LifeShopSearchManager.class.getName());
			Map<String, String> map = new HashMap<>();
			if (!TextUtils.isEmpty(sort)) {
				map.put("flag", sort);
			}
			if (!TextUtils.isEmpty(classifyId)) {
				map.put("classifyId", classifyId);
			}
			if (!TextUtils.isEmpty(areaId)) {
				map.put("areaId", areaId);
			}
			if (!TextUtils.isEmpty(gpsX) && !TextUtils.isEmpty(gpsY)) {
				map.put("gpsX", gpsX);
				map.put("gpsY", gpsY);
			}
			// The map is copied into the Bundle one key at a time, so each filter arrives as a
			// separate string extra.
			Bundle b = new Bundle();
			Set<String> keySet = map.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				b.putString(key, map.get(key));
			}
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built once: rg1 lists the parent categories, tagged by their index, and picking one fills
	 * rg2 with that parent's children, tagged by child id.
	 */
	private void initPopWindow1() {
		if (popmenu1 == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pop_radio_scroll, null);
			final RadioGroup rg1 = (RadioGroup) view.findViewById(R.id.rg1);
			final RadioGroup rg2 = (RadioGroup) view.findViewById(R.id.rg2);
			LinearLayout lin_bottom1 = (LinearLayout) view.findViewById(R.id.lin_bottom1);
			lin_bottom1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popmenu1.dismiss();
				}
			});
			LinearLayout lin_bottom2 = (LinearLayout) view.findViewById(R.id.lin_bottom2);
			lin_bottom2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popmenu1.dismiss();
				}
			});
		    for (int i=0;i<gblist1.size();i++) {
		    	RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_pop_radio_p, null);
		    	rb.setText(gblist1.get(i).cname);
		    	// The tag is the position in gblist1, parsed back in the rg1 listener to pick the
		    	// parent.
		    	rb.setTag(i);
                rg1.addView(rb);
 
                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = WindowUtil.dp2px(context, 40);
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.bottomMargin = 1;
                lp.gravity = Gravity.CENTER_VERTICAL;
                rb.setLayoutParams(lp);
 
                // This check happens before the rg1 listener is attached, so building the popup
                // does not trigger a reload.
                if (i == 0) {
                	rb.setChecked(true);
                }
                // Only the placeholder at index 0 closes the popup on click; other parents keep it
                // open so a child can be chosen.
                rb.setOnClickListener(new OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		if (v.getTag().toString().equals("0")) {
							popmenu1.dismiss();
						}
                	}
                });
            }
            rg1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            	@Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
            		// checkedId is a view id, so the button is found by it and its tag supplies
            		// the gblist1 index.
            		int checkPosition = Integer.parseInt(rg1.findViewById(checkedId).getTag().toString());
            		if (checkPosition == 0) {
            			// Index 0 clears the child list and the filter. A reload happens only if a
            			// category was set; with classifyId already "" nothing is requested.
            			rg2.removeAllViews();
    					tv_menu1.setText("全部分类");
    					if (!TextUtils.isEmpty(classifyId)) {
    						classifyId = "";
    						page = 1;
    						lsbList.clear();
    						adapter.notifyDataSetChanged();
    						showProgress();
    						getLifeShopListTask();
    					}
            		}else {
            			rg2.removeAllViews();
            			// Rebuilds rg2 from the selected parent's children. Each tag is the child
            			// id that the rg2 listener compares with classifyId.
            			for (int i = 0; i < gblist1.get(checkPosition).children.size(); i++) {
                        	RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_pop_radio_c, null);
            		    	rb.setText(gblist1.get(checkPosition).children.get(i).cname);
                            rb.setTag(gblist1.get(checkPosition).children.get(i).id);
            		    	rg2.addView(rb);
            		    	
            		    	RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
            		        lp.height = WindowUtil.dp2px(context, 40);
            		        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            		        lp.bottomMargin = 1;
            		        lp.gravity = Gravity.CENTER_VERTICAL;
            		        rb.setLayoutParams(lp);
            		        
            		        rb.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popmenu1.dismiss();
								}
							});
    					}
    				}
                }
            });
            rg2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            	@Override
            	public void onCheckedChanged(RadioGroup group, int checkedId) {
            		tv_menu1.setText(((RadioButton)rg2.findViewById(checkedId)).getText()
					.toString());
            		// A reload happens only when the chosen child differs from the current filter.
            		// For example, picking the child whose id is already in classifyId just
            		// updates the label.
            		if (!classifyId.equals(rg2.findViewById(checkedId).getTag().toString())) {
            			classifyId = rg2.findViewById(checkedId).getTag().toString();
            			page = 1;
                		lsbList.clear();
                		adapter.notifyDataSetChanged();
                		showProgress();
                		getLifeShopListTask();
    				}
            	}
            });
			// Full-screen popup; its content layout supplies the visible panel and the bottom
			// areas that dismiss it.
			popmenu1 = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		// These settings are reapplied on every open. The background drawable lets outside touches
		// and the back key dismiss the popup, and it drops below layout_menu.
		popmenu1.setFocusable(true);
		popmenu1.setOutsideTouchable(true);
		popmenu1.setAnimationStyle(R.style.PopupAnimation);
		popmenu1.setBackgroundDrawable(new BitmapDrawable());
		popmenu1.showAsDropDown(layout_menu);
	}
	
	/**
	 * Built once from gblist2, with each button tagged by its area id; if the areas had not loaded
	 * yet, the popup stays empty.
	 */
	private void initPopWindow2() {
		if (popmenu2 == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pop_radio, null);
			final RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
			LinearLayout lin_bottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
			lin_bottom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popmenu2.dismiss();
				}
			});
		    for (int i=0;i<gblist2.size();i++) {
                RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_pop_radio, null);
                rb.setText(gblist2.get(i).areaName);
                rb.setTag(gblist2.get(i).id);
                rg.addView(rb);
 
                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.topMargin = 1;
                rb.setLayoutParams(lp);
 
                // Checked before the listener is attached, so opening the popup for the first time
                // does not reload.
                if (i == 0) {
                	rb.setChecked(true);
                }
                rb.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				popmenu2.dismiss();
        			}
        		});
            }
            rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            	@Override
            	public void onCheckedChanged(RadioGroup group, int checkedId) {
            		tv_menu2.setText(((RadioButton)rg.findViewById(checkedId)).getText()
					.toString());
            		// The "all areas" entry has an empty id, so choosing it sets areaId to "" and
            		// drops areaId from the next request.
            		if (!areaId.equals(rg.findViewById(checkedId).getTag().toString())) {
    					areaId = rg.findViewById(checkedId).getTag().toString();
    					page = 1;
                		lsbList.clear();
                		adapter.notifyDataSetChanged();
                		showProgress();
                		getLifeShopListTask();
    				}
            	}
            });
			popmenu2 = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		popmenu2.setFocusable(true);
		popmenu2.setOutsideTouchable(true);
		popmenu2.setAnimationStyle(R.style.PopupAnimation);
		popmenu2.setBackgroundDrawable(new BitmapDrawable());
		popmenu2.showAsDropDown(layout_menu);
	}

	/**
	 * Same structure as the area popup, filled from the fixed gblist3 sort options.
	 */
	private void initPopWindow3() {
		if (popmenu3 == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pop_radio, null);
			final RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
			LinearLayout lin_bottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
			lin_bottom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popmenu3.dismiss();
				}
			});
		    for (int i=0;i<gblist3.size();i++) {
                RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_pop_radio, null);
                rb.setText(gblist3.get(i).cname);
                rb.setTag(gblist3.get(i).id);
                rg.addView(rb);
 
                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.topMargin = 1;
                rb.setLayoutParams(lp);
 
                if (i == 0) {
                	rb.setChecked(true);
                }
                rb.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				popmenu3.dismiss();
        			}
        		});
            }
            rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            	@Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
					tv_menu3.setText(((RadioButton)rg.findViewById(checkedId)).getText()
					.toString());
					// Reloads only on a real change; for example, choosing "0_2" while sort is
					// "0_0" resets page to 1 and fetches again.
					if (!sort.equals(rg.findViewById(checkedId).getTag().toString())) {
						sort = rg.findViewById(checkedId).getTag().toString();
						page = 1;
						lsbList.clear();
						adapter.notifyDataSetChanged();
						showProgress();
						getLifeShopListTask();
					}
                }
            });
			popmenu3 = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		popmenu3.setFocusable(true);
		popmenu3.setOutsideTouchable(true);
		popmenu3.setAnimationStyle(R.style.PopupAnimation);
		popmenu3.setBackgroundDrawable(new BitmapDrawable());
		popmenu3.showAsDropDown(layout_menu);
	}
	
	private void getLifeShopListTask() {
		// The parameter map is rebuilt from the current fields on each call, so any filter change
		// is reflected in the very next request.
		requesParam = new HashMap<>();
		if (!TextUtils.isEmpty(sort)) {
			requesParam.put("flag", sort);
		}
		if (!TextUtils.isEmpty(classifyId)) {
			requesParam.put("classifyId", classifyId);
		}
		if (!TextUtils.isEmpty(areaId)) {
			requesParam.put("areaId", areaId);
		}
		if (!TextUtils.isEmpty(gpsX) && !TextUtils.isEmpty(gpsY)) {
			requesParam.put("gpsX", gpsX);
			requesParam.put("gpsY", gpsY);
		}
		// Sent as strings; for example, page 3 with pageSize 10 becomes "3" and "10".
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/otoShopList.do", new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A "Socket closed" error produces no toast; any other error shows the
				// network-error message.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				} 
				// Both indicators are cleared because this request may have been started by either
				// pull-to-refresh or load-more.
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetLifeShopListTask(response);
			}
		}, requesParam, TAG);
	}
	
	/**
	 * Status 1 means success. The "data" array is parsed by Gson into LifeShopBean items and
	 * appended, and page advances only if the array held items. For example, page 2 returning 10
	 * items sets page to 3, while page 3 returning none leaves page at 3 and shows the no-more
	 * toast. An empty page 1 shows no toast.
	 */
	protected void dealGetLifeShopListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONArray data = obj.optJSONArray("data");
				List<LifeShopBean> list = new ArrayList<LifeShopBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<LifeShopBean>>(){}.getType();
				if (data != null && !TextUtils.isEmpty(data.toString())) {
					list.addAll(gson.fromJson(data.toString(), listtype));
					if (list.size() > 0) {
						lsbList.addAll(list);
						page++;
					} else if (page != 1){
						ToastShow.getInstance(context).show("没有更多数据");
					}
				}
				// Called even when nothing was appended, so a list cleared before the request is
				// redrawn as empty.
				adapter.notifyDataSetChanged();
			} else {
				// On any other status, the server's showMessage text is shown and the list is left
				// as it was.
				ToastShow.getInstance(context).show(message);
			}
			// Indicators are cleared on success, on a failure status and, in the catch block, on
			// malformed JSON.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}
	
	private void getAddressListTask() {
		requesParam = new HashMap<>();
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/inNantongArea.do",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						} 
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
					}
					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetAddressListTask(response);
					}
				}, requesParam, TAG);
	}
	
	/**
	 * The area list sits under data.childList. gblist2 is replaced only when that list is
	 * non-empty, and an entry with an empty id is then put at index 0.
	 */
	protected void dealGetAddressListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject dataobj = obj.optJSONObject("data");
				// A missing "data" object yields a null array, which leaves list empty and keeps
				// the previous gblist2.
				JSONArray data = dataobj == null ? null : dataobj.optJSONArray("childList");
				List<AreaBean> list = new ArrayList<AreaBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AreaBean>>(){}.getType();
				if (data != null) {
					list.addAll(gson.fromJson(data.toString(), listtype));
				}
				if (list.size() > 0) {
					gblist2.clear();
					gblist2.addAll(list);
					gblist2.add(0, new AreaBean("", "全部地区"));
				} 
				adapter.notifyDataSetChanged();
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
	
	private void getMenuTask() {
		requesParam = new HashMap<>();
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/firstClassify.do",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						} 
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
					}
					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetMenuTask(response);
					}
				}, requesParam, TAG);
	}
	
	/**
	 * Categories are appended to gblist1 without clearing it. Whenever the status is 1, the
	 * placeholder is inserted at index 0, even if "data" is missing; a failure status shows no
	 * toast.
	 */
	protected void dealGetMenuTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			if (code == 1) {
				JSONArray data = obj.optJSONArray("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralParentBean>>(){}.getType();
				if (data != null) {
					gblist1.addAll(gson.fromJson(data.toString(), listtype));
				}
				// The placeholder's id is never sent: rg1 treats index 0 by position and clears
				// classifyId instead.
				gblist1.add(0, new GeneralParentBean("-1", "全部分类"));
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
