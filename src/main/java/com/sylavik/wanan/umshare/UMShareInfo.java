/*
 * Immutable value tying a display name and icon resource to the Umeng share platform it stands
 * for.
 */
package com.sylavik.wanan.umshare;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台：显示名称、图标和对应的友盟平台
 */
public class UMShareInfo {

	private String name;
	private int iconRes;
	private SHARE_MEDIA media;

	public UMShareInfo(String name, int iconRes, SHARE_MEDIA media) {
		this.name = name;
		this.iconRes = iconRes;
		this.media = media;
	}

	/**
	 * 只有图标的平台（分享对话框使用），名称为空
	 */
	public UMShareInfo(int iconRes, SHARE_MEDIA media) {
		// Delegates with a null name, which the grid cell then shows as empty text.
		this(null, iconRes, media);
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public SHARE_MEDIA getMedia() {
		return media;
	}
}
