/*
 * Shows the signed-in user's profile screen, filling the nickname, phone and avatar from stored
 * preferences and opening separate screens to edit the nickname, address or password. Tapping the
 * avatar row sets up the shared image picker singleton and starts its grid screen for a result.
 * When that result is OK, the last selected image is uploaded as a multipart post tagged with TAG.
 * On a status of 1 the local file becomes the avatar, a "refresh_userinfo" broadcast goes out and
 * the picker's selection is cleared.
 */
package com.sylavik.wanan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.imagepicker.AndroidImagePicker;
import com.sylavik.wanan.util.imagepicker.bean.ImageItem;
import com.sylavik.wanan.util.imagepicker.demo.ImagesGridActivity;
import com.sylavik.wanan.weight.GlideRoundTransform;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener{
	/**
	 * Serves as both the log tag and the request tag, so onDestroy can cancel this screen's
	 * pending uploads.
	 */
	private final String TAG = UserInfoEditActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult checks to recognise the picker's result.
	 */
	private final int REQ_IMAGE = 1433;
	private ImageView img_head;
	private TextView tv_nickname, tv_phone;
	private RelativeLayout rel_head, rel_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);
		
		httpManager = OkHttpClientManager.getInstance(context);
		// The picker is a singleton, so this registration routes its pick events to
		// onImagePickComplete for an early preview.
		AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
		
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "个人信息");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.rel_logout, this);
		setOnClick(R.id.rel_address, this);
		setOnClick(R.id.rel_resetpass, this);
		
		img_head = (ImageView)findViewById(R.id.img_head);
		
		tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		// Each text field shows whatever the preferences hold at this moment.
		tv_nickname.setText(PreferenceUtil.readStr(context, "nick_name"));
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_phone.setText(PreferenceUtil.readStr(context, "user_name"));
		
		rel_head = (RelativeLayout)findViewById(R.id.rel_head);
		rel_name = (RelativeLayout)findViewById(R.id.rel_name);
		rel_head.setOnClickListener(this);
		rel_name.setOnClickListener(this);
		
		// Shows the stored avatar URL with a rounded transform; the default icon is used while
		// loading and on failure.
		Glide.with(context)
        .load( PreferenceUtil.readStr(context, "head_img_url"))
        .placeholder(R.drawable.default_user_icon)
        .error(R.drawable.default_user_icon)
        .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
        .into(img_head);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a nickname that changed in preferences while another screen
		// was on top appears on return.
		tv_nickname.setText(PreferenceUtil.readStr(context, "nick_name"));
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left://返回
			onBackPressed();
			break;
		case R.id.rel_head://更改头像
			intent = new Intent();
			// Mode and camera options are set on the shared singleton before each launch, so
			// settings left by other callers do not carry over.
			AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_SINGLE);
			AndroidImagePicker.getInstance().setShouldShowCamera(true);
			intent.setClass(UserInfoEditActivity.this, ImagesGridActivity.class);
			startActivityForResult(intent, REQ_IMAGE);
			break;
		case R.id.rel_name://修改昵称
			intent = new Intent(context, NicknameEditActivity.class); 
			startActivity(intent);
			break;
		case R.id.rel_address:
			intent = new Intent(context, AddressListActivity.class);
			intent.putExtra("title", "送货信息");
			startActivity(intent);
			break;
		case R.id.rel_resetpass:
			intent = new Intent(context, ForgetActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_logout:
			// Clears all preferences, not only the user keys, and then closes the screen.
			PreferenceUtil.clear(context);
			finish();
			break;
		}
	}
	
	@Override
	public void onImagePickComplete(List<ImageItem> items) {
		// An empty list leaves the avatar unchanged; only the first item is previewed.
		if(items.size()>0){
			Glide.with(context)
            .load( new File(items.get(0).path))
            .placeholder(R.drawable.default_user_icon)
            .error(R.drawable.default_user_icon)
            .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
            .into(img_head);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_IMAGE && resultCode == Activity.RESULT_OK){
			// The upload uses the last item in the singleton's selection; an empty selection
			// starts no upload.
			int size = AndroidImagePicker.getInstance().getSelectedImages().size();
			if(size>0){
				postHeadImgTask(AndroidImagePicker.getInstance().getSelectedImages().get(size-1).path);
			}
        }
	}
	
	/**
	 * 上传头像
	 */
	private void postHeadImgTask(final String path) {
		// Both callbacks call hideProgress, so the dialog closes on success and on error.
		showProgress(false);
		// An empty map, so the form carries no extra fields besides the file.
		requesParam = new HashMap<String, String>();
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/saveAvatar.do", 
				new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A null exception or a null message still shows the toast; only the exact message
				// "Socket closed" is silent.
				if(e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealHeadImgTask(response, path);
			}
		},new File[]{new File(path)}, new String[]{path}, TAG, requesParam);
	}

	/**
	 * optInt gives 0 when "status" is missing, so only an explicit 1 counts as success; the
	 * server's showMessage is shown in both cases.
	 */
	private void dealHeadImgTask(String response, String path) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code == 1){
				ToastShow.getInstance(context).show(message);
				Glide.with(context)
	            .load( new File(path))
	            .placeholder(R.drawable.default_user_icon)
	            .error(R.drawable.default_user_icon)
	            .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
	            .into(img_head);
				//刷新信息
				Intent intent = new Intent("refresh_userinfo");
				// Lets other registered receivers reload the user's data after the avatar changes.
				sendBroadcast(intent);
				// Clears the selection so the next pick does not reuse this image.
				AndroidImagePicker.getInstance().clearSelectedImages();
			}else{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A response that is not JSON shows the JSON error toast instead.
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the upload tagged with TAG and clears the shared selection before teardown.
		httpManager.cancel(TAG);
		AndroidImagePicker.getInstance().clearSelectedImages();
		super.onDestroy();
	}
}
