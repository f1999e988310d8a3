/*
 * Builds a full-screen share dialog. Its buttons post content to platforms through the Umeng
 * controller held as a static field of UMShareHelper, or they open the system SMS composer.
 * setShareContent should run before a button is tapped, because share reads the text and URL
 * stored in the helper and the image held here. show inflates and wires the layout only on its
 * first call, and uses the close field as the marker. onClick maps each button id to an index into
 * the six-entry platform list, and share picks the content type from that entry's icon resource.
 */
package com.sylavik.wanan.umshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.application.AppApplication;
import com.sylavik.wanan.util.Save_Value_Static;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareAlertDialog implements View.OnClickListener{

	private AlertDialog alertDialog;
	private UMShareHelper umShareHelper;
	/**
	 * Order matters because onClick picks entries by fixed index: 0 WEIXIN_CIRCLE, 1 QZONE, 2 QQ,
	 * 3 WEIXIN, 4 SINA, 5 SMS.
	 */
	private List<UMShareInfo> umShareInfos2 = new ArrayList<UMShareInfo>();
	/**
	 * Image attached to every SDK post. It starts as the loading icon and is replaced only when
	 * setShareContent gets a non-null image.
	 */
	private UMImage umImage ;

	private String shareContent;
	private String shareUrl;

	private ImageView close;
	private LinearLayout share_to_qq_zone;
	private LinearLayout share_to_sina;
	private LinearLayout share_to_qq;
	private LinearLayout share_to_wechat;

	private LinearLayout share_to_wxhy;
	private LinearLayout share_to_txl;

	public ShareAlertDialog(Activity activity) {
		alertDialog = new AlertDialog.Builder(activity).create();
		// A null anchor is enough here because this class never calls the helper's grid popup. It
		// needs only the SDK handlers the helper registers and its stored text, URL and media.
		umShareHelper = new UMShareHelper(activity, null);

		initPlatformMap2();
		umImage =  new UMImage(AppApplication.getIns().getApplicationContext(), R.drawable.icon_loading);
		// This becomes shareMedia, which the fallback branch of share sends for QZONE, QQ and
		// SINA.
		umShareHelper.setShareMedia(new UMImage(activity,R.drawable.icon_loading));
	}

	private void initPlatformMap2() {
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE));
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_qzone, SHARE_MEDIA.QZONE));
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_qq ,SHARE_MEDIA.QQ ));
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_wechat ,SHARE_MEDIA.WEIXIN ));
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_sina,SHARE_MEDIA.SINA ));
		umShareInfos2.add(new UMShareInfo(R.drawable.umshare_sms,SHARE_MEDIA.SMS ));
	}

	private void share(int position) {
		UMShareInfo umShareInfo = umShareInfos2.get(position);
		// Branches compare icon resource ids rather than the media enum, so each icon must stay
		// unique within umShareInfos2.
		if (R.drawable.umshare_wxcircle == umShareInfo.getIconRes())
		{

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(umShareHelper.shareContent);
			circleMedia.setTargetUrl(umShareHelper.shareUrl);
            circleMedia.setTitle(umShareHelper.shareContent);
			circleMedia.setShareImage(umImage);
			// The content object is set as controller media before postShare, so the post carries
			// its title, target URL and image.
			UMShareHelper.mController.setShareMedia(circleMedia);
			UMShareHelper.mController.setShareImage(umImage);
			UMShareHelper.mController.postShare(alertDialog.getContext(),umShareInfo.getMedia(), umShareHelper.mShareListener);
		} else if (R.drawable.umshare_wechat == umShareInfo.getIconRes()) {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(umShareHelper.shareUrl);
			weixinContent.setTargetUrl(umShareHelper.shareUrl);
			weixinContent.setTitle(umShareHelper.shareContent);
			weixinContent.setShareImage(umImage);
			UMShareHelper.mController.setShareMedia(weixinContent);
			UMShareHelper.mController.setShareImage(umImage);
			UMShareHelper.mController.postShare(alertDialog.getContext(),umShareInfo.getMedia(), umShareHelper.mShareListener);
		}   else if (R.drawable.umshare_sms == umShareInfo.getIconRes()) {

			// SMS bypasses the SDK and opens the system message composer, with the text and the
			// URL on separate lines in sms_body.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
			sendIntent.putExtra("sms_body", umShareHelper.shareContent +"\r\n"+umShareHelper.shareUrl);   
			sendIntent.setType("vnd.android-dir/mms-sms"); 
			alertDialog.getContext().startActivity(sendIntent); 
		}else {
			// QZONE, QQ and SINA land here, using plain text plus the helper's shareMedia, which
			// the constructor set to the loading icon.
			UMShareHelper.mController.setShareContent(umShareHelper.shareContent);
			UMShareHelper.mController.setShareMedia(umShareHelper.shareMedia);
			UMShareHelper.mController.setShareImage(umImage);
			UMShareHelper.mController.postShare(alertDialog.getContext(), umShareInfo.getMedia(), umShareHelper.mShareListener);

		}
	}


	public void show() {
		if (alertDialog.getWindow()!=null) {
			alertDialog.show();
			// close is null only before the first show, so layout lookups and listener wiring
			// happen once per instance.
			if (close==null) {
				// This runs after show() so the dialog's own layout, installed when it is first
				// shown, does not replace the custom one.
				alertDialog.getWindow().setContentView(R.layout.dialog_share);
				TextView tv_title=(TextView) alertDialog.findViewById(R.id.tv_title);
				tv_title.setText("分享");
				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		        // Sizes the window to the screen dimensions kept in Save_Value_Static, making the
		        // dialog cover the screen.
		        lp.height = Save_Value_Static.mScreenHeight;
		        lp.width = Save_Value_Static.mScreenWidth;
		        alertDialog.getWindow().setAttributes(lp);
				alertDialog.setCanceledOnTouchOutside(true);
				close=(ImageButton)alertDialog.findViewById(R.id.btn_left);
				close.setOnClickListener(this);

				share_to_wechat=(LinearLayout)alertDialog.findViewById(R.id.share_to_wechat);
				share_to_wechat.setOnClickListener(this);
				share_to_qq_zone=(LinearLayout)alertDialog.findViewById(R.id.share_to_qq_zone);
				share_to_qq_zone.setOnClickListener(this);
				share_to_qq=(LinearLayout)alertDialog.findViewById(R.id.share_to_qq);
				share_to_qq.setOnClickListener(this);
				share_to_sina=(LinearLayout)alertDialog.findViewById(R.id.share_to_sina);
				share_to_sina.setOnClickListener(this);
				share_to_txl=(LinearLayout)alertDialog.findViewById(R.id.share_to_txl);
				share_to_txl.setOnClickListener(this);
				share_to_wxhy=(LinearLayout)alertDialog.findViewById(R.id.share_to_wxhy);
				share_to_wxhy.setOnClickListener(this);
			}

		}
	}

	public void dismiss() {
		if (alertDialog!=null) {
			alertDialog.dismiss();
		}
	}


	public void setShareContent(String url , String content, String image) {
		if (image!=null) {
			// A null image keeps the previous umImage, so an earlier image carries into later
			// shares.
			umImage =  new UMImage(AppApplication.getIns().getApplicationContext(), image);
		}
		shareUrl = url;
		shareContent = content;
		umShareHelper.setShareContent(content);
		umShareHelper.setShareURL(url);
		// The image goes to the shared controller at once, and share sets it again before each SDK
		// post.
		UMShareHelper.mController.setShareImage(umImage);
	}

	@Override
	public void onClick(View v) {
		// Indexes must match the order in initPlatformMap2. For example, the txl button calls
		// share(5), the SMS entry, which opens the composer.
		switch (v.getId()) {
		case R.id.btn_left:
			alertDialog.dismiss();
			break;
		case R.id.share_to_sina:
			share(4);
			break;
		case R.id.share_to_txl:
			share(5);
			break;
		case R.id.share_to_wxhy:
			share(3);
			break;
		case R.id.share_to_wechat:
			share(0);
			break;
		case R.id.share_to_qq:
			share(2);
			break;
		case R.id.share_to_qq_zone:
			share(1);
			break;

		default:
			break;
		}
	}

}
