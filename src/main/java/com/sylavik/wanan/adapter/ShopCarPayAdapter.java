/*
 * Lists one row per shop summary bean, showing the shop name, the count and price fields, and a
 * pay button. It reads only the companyId, companyName, count and price fields, which are the
 * fields ShopCarListAdapter.getShopList fills in its summaries. A click on pay hands the shop's
 * companyId to the callback.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ShopCarShopBean;
import com.sylavik.wanan.impl.ShopCarPayCallback;

import java.util.List;

public class ShopCarPayAdapter extends BaseAdapter {

    private Context context;
    private ShopCarPayCallback callback;
    private LayoutInflater inflater;
    private List<ShopCarShopBean> list;

    public ShopCarPayAdapter(Context context, List<ShopCarShopBean> list, ShopCarPayCallback callback) {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return (list != null ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_shopcar_pay, null);
            vh.tv_compname = (TextView) convertView.findViewById(R.id.tv_compname);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            vh.btn_pay = (TextView) convertView.findViewById(R.id.btn_pay);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ShopCarShopBean entity = list.get(position);

        vh.tv_compname.setText(entity.companyName);
        // count and price are joined in with Java's default number-to-string conversion, so a
        // price of 28 appears as 28.0.
        vh.tv_price.setText(entity.count + "件商品                共" + entity.price + "元");

        // The listener is reset on each bind and captures this row's bean, so a recycled row pays
        // for the shop it currently shows. With no callback, the click does nothing.
        vh.btn_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPay(entity.companyId);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tv_compname, tv_price, btn_pay;
    }
}
