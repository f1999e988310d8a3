/*
 * Scales design lengths from a 750-unit width to the screen width held in Save_Value_Static, then
 * applies them to view sizes, margins, padding and image backgrounds. Every method goes through
 * lengthConvert, so mScreenWidth must be set first, or every scaled value comes out zero.
 */
package com.sylavik.wanan.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylavik.wanan.application.AppApplication;

public class UISizeFix {

    /**
     * Multiplies before dividing, so integer division truncates only once: with a 1080 width, 30
     * becomes 32400 / 750 = 43.
     */
    public static int lengthConvert(int old_length) {
        return Save_Value_Static.mScreenWidth * old_length / 750;
    }

    public static void setParams(View v, int width, int height) {
        // The view must already have layout params, since mParams is used without a null check.
        ViewGroup.LayoutParams mParams = v.getLayoutParams();
        // Values of 1 or less pass through unscaled, which keeps 0 and the negative MATCH_PARENT
        // and WRAP_CONTENT constants intact.
        mParams.width = (width > 1) ? lengthConvert(width) : width;
        mParams.height = (height > 1) ? lengthConvert(height) : height;
        v.setLayoutParams(mParams);
    }

    /**
     * Gives every view the same scaled size; an empty varargs array does nothing.
     */
    public static void setParams(int width, int height, View... v) {
        for (View view : v) {
            ViewGroup.LayoutParams mParams = view.getLayoutParams();
            mParams.width = (width > 1) ? lengthConvert(width) : width;
            mParams.height = (height > 1) ? lengthConvert(height) : height;
            view.setLayoutParams(mParams);
        }
    }

    /**
     * The cast throws unless the view's params are LinearLayout.LayoutParams. Margins change in
     * place and, unlike setParams, are not passed back through setLayoutParams. The setRL and
     * setFL variants work the same way.
     */
    public static void setLLMargins(View view,
                                    int top, int bottom, int left, int right) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
    }

    public static void setRLMargins(View view,
                                    int top, int bottom, int left, int right) {
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
    }

    public static void setFLMargins(View view,
                                    int top, int bottom, int left, int right) {
        ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = lengthConvert(top);
        ((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin = lengthConvert(bottom);
        ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = lengthConvert(left);
        ((FrameLayout.LayoutParams) view.getLayoutParams()).rightMargin = lengthConvert(right);
    }

    /**
     * Arguments come in top, bottom, left, right order and are reordered here into Android's left,
     * top, right, bottom.
     */
    public static void setPadding(View v, int top, int bottom, int left, int right) {
        v.setPadding(lengthConvert(left), lengthConvert(top), lengthConvert(right),
                lengthConvert(bottom));
    }

    /**
     * Height keeps the drawable's aspect ratio: a 200x100 drawable with original_width 300 gives
     * 150 before scaling. Any exception, such as a zero intrinsic width, returns false, but the
     * background is already set by then.
     */
    public static Boolean setImage(View view,
                                   Drawable drawable, int original_width) {
        try {
            int orgWidth = drawable.getIntrinsicWidth();
            int orgHeight = drawable.getIntrinsicHeight();
            view.setBackgroundDrawable(drawable);
            setParams(
                    view,
                    original_width,
                    original_width * orgHeight / orgWidth);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean setImage(View view,
                                   int imgId, int original_width) {
        try {
            // The drawable is loaded only to read its intrinsic size; a missing resource id
            // throws, which is caught and returns false.
            Drawable drawable = AppApplication.getIns().getResources()
                    .getDrawable(imgId);
            int orgWidth = drawable.getIntrinsicWidth();
            int orgHeight = drawable.getIntrinsicHeight();
            view.setBackgroundResource(imgId);
            setParams(
                    view,
                    original_width,
                    original_width * orgHeight / orgWidth);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
