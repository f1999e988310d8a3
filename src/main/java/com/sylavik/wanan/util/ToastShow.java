/*
 * Shows short toasts so that only one is on screen: each show cancels the toast held in a static
 * field, then makes and shows a new one. getInstance builds one shared instance from the context
 * of its first call and ignores the contexts passed later. Because the toast field is static,
 * cancelling still works across instances built with the public constructor. The no-argument show
 * uses a fixed string resource.
 */
package com.sylavik.wanan.util;

import android.content.Context;
import android.widget.Toast;

import com.sylavik.wanan.R;

public class ToastShow {

    private Context mContext;
    private static Toast toast;

    private static ToastShow mToastShow;

    public static ToastShow getInstance(Context context) {
        if (mToastShow == null) {
            mToastShow = new ToastShow(context);
        }
        return mToastShow;
    }

    public ToastShow(Context context) {
        mContext = context;
    }

    public void show(int resid) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, resid, Toast.LENGTH_SHORT);
        toast.show();

    }


    public void show(String resid) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, resid, Toast.LENGTH_SHORT);
        toast.show();

    }


    public void show() {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, R.string.waiting_no_net, Toast.LENGTH_SHORT);
        toast.show();
    }

}
