package com.sylavik.wanan.util;

/**
 * 图片预览的缩放手势，MyImagePreviewActivity只声明了这个类型的字段
 */
public class ScaleGestureDetector {
}
