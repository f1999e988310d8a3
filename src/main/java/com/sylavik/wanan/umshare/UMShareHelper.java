/*
 * Configures the Umeng social SDK with handlers for SINA, SMS, WEIXIN, WEIXIN_CIRCLE, QQ and
 * QZONE, and shows a grid popup whose tap posts the stored content to the chosen platform. The
 * controller and the anchor view are static, so each new helper registers handlers again and
 * replaces the anchor for every instance. Callers store text, URL and media through the setters
 * before showing the grid, and setShareURL also pushes the URL into every registered handler. The
 * host activity must forward onActivityResult here so that SSO logins can finish.
 */
package com.sylavik.wanan.umshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sylavik.wanan.R;
import com.sylavik.wanan.view.BaseGridView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMShareHelper {

	/**
	 * One controller for the whole process under a fixed descriptor. ShareAlertDialog calls it
	 * directly too.
	 */
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private static UMShareHelper mInstance;

	/**
	 * Static, so the latest constructor call decides where every helper's popup appears.
	 */
	private static View dependView; // 弹窗所依赖的view

	private Activity mActivity;
	
	private List<UMShareInfo> umShareInfos = new ArrayList<UMShareInfo>();

	/**
	 * Kept so that setShareURL can update the target URL of each handler created in initSocialSDK.
	 */
	private List<UMSsoHandler> umSsoHandlers;
	// 分享内容
	public UMediaObject shareMedia;
	/**
	 * These public fields are read directly by ShareAlertDialog as well as by the grid click
	 * handler.
	 */
	public String shareUrl;
	public String shareContent;

	// 新浪微博
	private static final String SINA_SOS = "新浪微博";
	// 腾讯微博
	private static final String TENCENT_SOS = "腾讯微博";
	// QQ空间
	private static final String QQZOOM = "QQ空间";
	// QQ
	private static final String QQ = "QQ";
	// 微信
	private static final String WEIXIN = "微信";
	// 微信朋友圈
	private static final String WEIXIN_CIRCLE = "微信朋友圈";
	// 邮件
	private static final String EMAIL = "邮件";
	// 短信
	private static final String SMS = "短信";

	// 微信
	private static final String WX_APPID = "YOUR_WX_APP_ID";
	private static final String WX_APPKEY = "YOUR_WX_APP_SECRET";
	// QQ
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	private static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";

	public UMShareHelper(Activity mActivity, View dependView) {
		this.mActivity = mActivity;
		UMShareHelper.dependView = dependView;
		umSsoHandlers = new ArrayList<UMSsoHandler>();

		// 添加sso的handler
		initSocialSDK();

		initPlatformMap();

	}

	private void initSocialSDK() {
		// 微薄
		SinaSsoHandler ssoHandler = new SinaSsoHandler();
		// Only the Sina handler is set as the config's SSO handler. The others register through
		// addToSocialSDK.
		mController.getConfig().setSsoHandler(ssoHandler);
		umSsoHandlers.add(ssoHandler);
		// 短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		umSsoHandlers.add(smsHandler);

		// 添加微信平台 微信分享 和 微信朋友圈 两个分享
		// 微信分享
		UMWXHandler wxHandler = new UMWXHandler(mActivity, WX_APPID, WX_APPKEY);
		wxHandler.addToSocialSDK();
		umSsoHandlers.add(wxHandler);

		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, WX_APPID, WX_APPKEY);
		// Uses the same app id and key as the WEIXIN handler; setToCircle makes this one serve
		// WEIXIN_CIRCLE.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		umSsoHandlers.add(wxCircleHandler);

		// 添加QQ平台 QQ分享 和 QQ空间
		// QQ分享
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(mActivity, QQ_APPID, QQ_APPKEY);
		qqHandler.addToSocialSDK();
		umSsoHandlers.add(qqHandler);

		// QQ空间
		QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(mActivity, QQ_APPID, QQ_APPKEY);
		qzoneHandler.addToSocialSDK();
		umSsoHandlers.add(qzoneHandler);
	}

	private void initPlatformMap() {
		// This order is the grid's cell order, since the adapter and the click handler both index
		// this list by position.
		umShareInfos.add(new UMShareInfo(SINA_SOS, R.drawable.umshare_sina,SHARE_MEDIA.SINA ));
		umShareInfos.add(new UMShareInfo(TENCENT_SOS, R.drawable.umshare_tx,SHARE_MEDIA.TENCENT ));
		umShareInfos.add(new UMShareInfo(QQ, R.drawable.umshare_qq ,SHARE_MEDIA.QQ ));
		umShareInfos.add(new UMShareInfo(QQZOOM, R.drawable.umshare_qzone,SHARE_MEDIA.QZONE ));
		umShareInfos.add(new UMShareInfo(WEIXIN, R.drawable.umshare_wechat ,SHARE_MEDIA.WEIXIN ));
		umShareInfos.add(new UMShareInfo(WEIXIN_CIRCLE, R.drawable.umshare_wxcircle,SHARE_MEDIA.WEIXIN_CIRCLE ));
		umShareInfos.add(new UMShareInfo(SMS, R.drawable.umshare_sms ,SHARE_MEDIA.SMS ));


	}

	public void showGridUI(int width, int heigh) {
		// Content is inflated fresh on every call, so each call builds a new popup, adapter and
		// listeners.
		View contentView = View.inflate(mActivity, R.layout.pop_umshare_grid,null);

		// Bottom grid
		BaseGridView gridView = (BaseGridView) contentView.findViewById(R.id.umshare_grid);
		LinearLayout llHide = (LinearLayout) contentView.findViewById(R.id.umshare_ll_hide);

		// 初始化gridView
		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(mActivity, umShareInfos);
		gridView.setAdapter(shareGridAdapter);

		// 弹出分享选择框
		final PopWindowHelper popWindowHelper = new PopWindowHelper(dependView,contentView, width, heigh);
		// Shown at the static anchor with gravity 0 and zero offsets.
		popWindowHelper.showAtLocation();

		// 弹出分享选择框 布局单击
		llHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindowHelper.dismiss();
			}
		});

		// 弹出分享选择框 网格单击
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UMShareInfo umShareInfo = umShareInfos.get(position);
				
				// Branches match on the entry's display name. Text-only targets get the content
				// and the URL joined after a fixed download-address label into one string, and
				// their media is cleared to null.
				if (SMS.equals(umShareInfo.getName()) || EMAIL.equals(umShareInfo.getName())) {
					mController.setShareContent(shareContent + " 下载地址：" + shareUrl);
					mController.setShareMedia(null);
				} else if (WEIXIN_CIRCLE.equals(umShareInfo.getName())) {

					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent(shareContent + " 下载地址：" + shareUrl);

					circleMedia.setTargetUrl(shareUrl);
					circleMedia.setTitle("微信朋友圈分享");

					mController.setShareMedia(circleMedia);
				} else if (WEIXIN.equals(umShareInfo.getName())) {

					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent(shareContent + " 下载地址：" + shareUrl);

					weixinContent.setTargetUrl(shareUrl);
					weixinContent.setTitle("微信分享");
					// The WEIXIN entry's own grid icon becomes the share image.
					weixinContent.setShareImage(new UMImage(mActivity, umShareInfo.getIconRes()));

					mController.setShareMedia(weixinContent);
				} else {
					mController.setShareContent(shareContent + " 下载地址：" + shareUrl);
					// Other platforms get the same joined text plus whatever setShareMedia stored,
					// which may be null.
					mController.setShareMedia(shareMedia);
				}

				// 直接分享到所选平台
				mController.directShare(mActivity, umShareInfo.getMedia(), mShareListener);

				// 关闭分享选择框
				popWindowHelper.dismiss();
			}

		});
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void setShareURL(String shareUrl) {
		this.shareUrl = shareUrl;
		// Each handler keeps its own target URL, so a later URL change must go through this setter
		// to reach them all.
		for( UMSsoHandler umSsoHandler : umSsoHandlers) {
			umSsoHandler.setTargetUrl(shareUrl);
		}
	}

	// 分享回调
	public SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		// Both callbacks are empty, so the start and the result of each post are ignored.
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		}
	};

	/**
	 * 使用SSO授权必须添加如下代码
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The handler is looked up by request code; when none matches, the lookup gives null and
		// the result is dropped.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler( requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
