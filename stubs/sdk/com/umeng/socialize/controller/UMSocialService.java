/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere.
 *
 * directShare/postShare record what would go out as a Share in the static list getShares() (oldest
 * first; clearShares() empties it), then call the listener back at once on the calling thread:
 * onStart(), then onComplete(platform, 200, entity), 200 being the SDK's success code.
 * What a Share holds:
 *   - media set to a WeiXinShareContent/CircleShareContent: its text, title and target URL, and its
 *     image (or else the image given by setShareImage);
 *   - otherwise: the text given by setShareContent, no title, the target URL of the platform's
 *     handler (SocializeConfig), and the image given by setShareImage (or else the media, if it
 *     is a UMImage).
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	public static final int ST_CODE_SUCCESSED = 200;

	/** One recorded share. */
	public static class Share {
		public final SHARE_MEDIA platform;
		public final String text;
		public final String title;
		public final String url;
		public final UMImage image;

		Share(SHARE_MEDIA platform, String text, String title, String url, UMImage image) {
			this.platform = platform;
			this.text = text;
			this.title = title;
			this.url = url;
			this.image = image;
		}
	}

	private static final List<Share> shares = new ArrayList<Share>();

	private SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMediaObject shareMedia;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
	}

	public static synchronized List<Share> getShares() {
		return new ArrayList<Share>(shares);
	}

	public static synchronized void clearShares() {
		shares.clear();
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	private void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Share share;
		if (shareMedia instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) shareMedia;
			share = new Share(platform, content.getShareContent(), content.getTitle(),
					content.getTargetUrl(),
					content.getShareImage() != null ? content.getShareImage() : shareImage);
		} else {
			UMSsoHandler handler = getConfig().getSsoHandler(platform);
			UMImage image = shareImage;
			if (image == null && shareMedia instanceof UMImage) {
				image = (UMImage) shareMedia;
			}
			share = new Share(platform, shareContent, null,
					handler != null ? handler.getTargetUrl() : null, image);
		}
		synchronized (UMSocialService.class) {
			shares.add(share);
		}
		listener.onComplete(platform, ST_CODE_SUCCESSED, entity);
	}
}
