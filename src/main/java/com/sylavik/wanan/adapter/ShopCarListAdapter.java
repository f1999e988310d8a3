/*
 * Backs a two-level shopping cart list in which each group is a shop bean and its children are
 * that shop's goods beans, all held in one list the adapter shares with its caller. Clicks on the
 * choose boxes, quantity buttons and edit toggle change flags and counts directly on those beans,
 * then call notifyDataSetChanged so the rows rebind from the changed data. After a change to
 * selection or quantity, getSelectPrice sums the chosen goods and the total goes to the callback's
 * setPrice. The query methods walk the same beans to collect chosen ids, goods or per-shop totals.
 * deleteSuccess and deleteList remove goods and then drop any shop left with no goods.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.bean.ShopCarShopBean;
import com.sylavik.wanan.impl.ShopCarCallback;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopCarListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ShopCarCallback callback;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, so addList and clearList change the
     * caller's list too. Neither of them notifies the view, so the rows stay stale until
     * notifyDataSetChanged is called.
     */
    private List<ShopCarShopBean> list = new ArrayList<ShopCarShopBean>();

    public ShopCarListAdapter(Context context, ShopCarCallback callback, List<ShopCarShopBean> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getGroupCount() {
        return (list != null ? list.size() : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A shop whose goods list is null reports zero children instead of failing here.
        return (list.get(groupPosition).goods != null ? list.get(groupPosition).goods.size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).goods.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, and they shift when deleteSuccess or deleteList removes
        // rows, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ParentViewHolder vh;
        // A new row caches its views in a holder kept as the view's tag, and a recycled row reuses
        // that holder. Every field below must therefore be set on each bind, or a recycled row
        // would keep the previous shop's values.
        if (convertView == null) {
            vh = new ParentViewHolder();
            convertView = inflater.inflate(R.layout.item_shopcar_parent, null);
            vh.btn_box = (ImageView) convertView.findViewById(R.id.btn_box);
            vh.btn_edit = (TextView) convertView.findViewById(R.id.btn_edit);
            vh.tv_cname = (TextView) convertView.findViewById(R.id.tv_cname);
            vh.img_divider = (ImageView) convertView.findViewById(R.id.img_divider);
            convertView.setTag(vh);
        } else {
            vh = (ParentViewHolder) convertView.getTag();
        }

        // The divider is hidden only above the first shop.
        if (groupPosition == 0) {
            vh.img_divider.setVisibility(View.GONE);
        } else {
            vh.img_divider.setVisibility(View.VISIBLE);
        }

        // One image marks a chosen shop and the other an unchosen one; the child rows use the same
        // pair.
        final ShopCarShopBean entity = list.get(groupPosition);
        if (entity.isChoose) {
            vh.btn_box.setImageResource(R.drawable.classify155);
        } else {
            vh.btn_box.setImageResource(R.drawable.classify150);
        }

        if (entity.isEdit) {
            vh.btn_edit.setText("完成");
        } else {
            vh.btn_edit.setText("编辑");
        }

        vh.tv_cname.setText(entity.companyName);

        // The listeners are reassigned on each bind, so a recycled row acts on the group it now
        // shows. Toggling a shop copies its new flag to every one of its goods; for example, an
        // unchosen shop with three goods becomes chosen along with all three. The total is then
        // recomputed.
        vh.btn_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                list.get(groupPosition).isChoose = !list.get(groupPosition).isChoose;
                for (ShopCarCommodityBean sccb : list.get(groupPosition).goods) {
                    sccb.isChoose = list.get(groupPosition).isChoose;
                }

                if (callback != null) {
                    callback.setPrice(getSelectPrice());
                }
                notifyDataSetChanged();
            }
        });

        // Edit mode is kept per shop. The rebind switches this header's label, and each child row
        // of the shop swaps between its normal and edit layouts.
        vh.btn_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(groupPosition).isEdit = !list.get(groupPosition).isEdit;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        final ChildViewHolder vh;
        if (convertView == null) {
            vh = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_shopcar_child, null);
            vh.btn_box = (ImageView) convertView.findViewById(R.id.btn_box);
            vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            vh.rel_nomal = (RelativeLayout) convertView.findViewById(R.id.rel_nomal);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_subname = (TextView) convertView.findViewById(R.id.tv_subname);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            vh.rel_edit = (RelativeLayout) convertView.findViewById(R.id.rel_edit);
            vh.btn_dec_in = (ImageView) convertView.findViewById(R.id.btn_dec_in);
            vh.btn_add_in = (ImageView) convertView.findViewById(R.id.btn_add_in);
            vh.et_count_in = (EditText) convertView.findViewById(R.id.et_count_in);
            vh.tv_subname_in = (TextView) convertView.findViewById(R.id.tv_subname_in);
            vh.btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }

        // entityP supplies only the shop's edit flag; everything else on the row comes from the
        // goods bean.
        final ShopCarShopBean entityP = list.get(groupPosition);
        final ShopCarCommodityBean entity = list.get(groupPosition).goods.get(childPosition);

        if (entity.isChoose) {
            vh.btn_box.setImageResource(R.drawable.classify155);
        } else {
            vh.btn_box.setImageResource(R.drawable.classify150);
        }

        // The loading drawable is shown both while the image loads and when it fails. Loading into
        // the recycled ImageView replaces Glide's earlier request for that view.
        Glide.with(context).load(entity.img)
                .centerCrop()
                .placeholder(R.drawable.icon_loading)
                .error(R.drawable.icon_loading)
                .into(vh.img_head);

        if (entityP.isEdit) {
            vh.rel_edit.setVisibility(View.VISIBLE);
            vh.rel_nomal.setVisibility(View.GONE);
        } else {
            vh.rel_edit.setVisibility(View.GONE);
            vh.rel_nomal.setVisibility(View.VISIBLE);
        }

        vh.tv_name.setText(entity.goodsName);
        // The attribute name and the gstandard value are joined with a full-width colon.
        vh.tv_subname.setText(entity.attrName + "：" + entity.gstandard);
        vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.goodsprice));
        vh.tv_count.setText("×" + entity.quantity);

        // Toggling one good leaves the shop's own isChoose as it was. Only the shop box sets its
        // goods in bulk.
        vh.btn_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(groupPosition).goods.get(childPosition).isChoose = !list.get(groupPosition).goods.get(childPosition).isChoose;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.setPrice(getSelectPrice());
                }
            }
        });

        // The count field is refilled from quantity on each bind. Quantity changes on this row
        // come from the add and decrease buttons below.
        vh.et_count_in.setText("" + entity.quantity);
        vh.tv_subname_in.setText(entity.gstandard);

        vh.btn_add_in.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(groupPosition).goods.get(childPosition).quantity++;
                if (callback != null) {
                    callback.setPrice(getSelectPrice());
                }
                notifyDataSetChanged();
            }
        });

        vh.btn_dec_in.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button never takes quantity below 1. At 1 the click does nothing, and at 3
                // the quantity becomes 2 and the total is recomputed.
                if (list.get(groupPosition).goods.get(childPosition).quantity > 1) {
                    list.get(groupPosition).goods.get(childPosition).quantity--;
                    if (callback != null) {
                        callback.setPrice(getSelectPrice());
                    }
                    notifyDataSetChanged();
                }
            }
        });

        vh.btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only reports the cart id to the callback. The row leaves the list later,
                // through deleteSuccess or deleteList.
                if (callback != null) {
                    callback.onDelete(entity.cartId);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable themselves; all interaction goes through the buttons
        // inside them.
        return false;
    }

    /**
     * Sets the flag on every shop and every good, then pushes the new total and rebinds. Unlike
     * the click handlers, it calls the callback without a null check.
     */
    public void selectAll(boolean flag) {
        for (ShopCarShopBean scsb : list) {
            scsb.isChoose = flag;
            for (ShopCarCommodityBean sccb : scsb.goods) {
                sccb.isChoose = flag;
            }
        }
        callback.setPrice(getSelectPrice());
        notifyDataSetChanged();
    }

    /**
     * Builds a comma-separated list of chosen cart ids. For example, chosen ids 7 and 9 first give
     * "7,9," and the trailing comma is then cut to give "7,9".
     */
    public String getSelectIds() {
        String ids = "";
        for (ShopCarShopBean scsb : list) {
            for (ShopCarCommodityBean sccb : scsb.goods) {
                if (sccb.isChoose) {
                    ids += sccb.cartId + ",";
                }
            }
        }
        // With nothing chosen the string stays empty, and this check stops substring from being
        // called with an end index of -1.
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Each chosen good adds price times quantity through DoubleUtil. For example, goods at 12.5 ×
     * 2 and 3 × 1 feed mul(12.5, 2) and then mul(3, 1) into the running add. Unchosen goods and
     * whole shops are skipped by flag alone, so a chosen shop's header is never counted.
     */
    public double getSelectPrice() {
        double price = 0;
        for (ShopCarShopBean scsb : list) {
            for (ShopCarCommodityBean sccb : scsb.goods) {
                if (sccb.isChoose) {
                    price = DoubleUtil.add(price, DoubleUtil.mul(sccb.goodsprice + "", sccb.quantity + ""));
                }
            }
        }
        return price;
    }

    /**
     * Returns the cart's own bean objects rather than copies. The attrValue set here on each
     * chosen good stays on that good in the cart.
     */
    public List<ShopCarCommodityBean> getSelectList() {
        List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();
        for (ShopCarShopBean scsb : list) {
            for (ShopCarCommodityBean sccb : scsb.goods) {
                if (sccb.isChoose) {
                    sccb.attrValue = sccb.gstandard;
                    sccblist.add(sccb);
                }
            }
        }
        return sccblist;
    }

    /**
     * Works like getSelectList, but only for shops whose companyId equals the argument. If no shop
     * matches, the result is an empty list.
     */
    public List<ShopCarCommodityBean> getSelectList(String companyId) {
        List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();
        for (ShopCarShopBean scsb : list) {
            if (scsb.companyId.equals(companyId)) {
                for (ShopCarCommodityBean sccb : scsb.goods) {
                    if (sccb.isChoose) {
                        sccb.attrValue = sccb.gstandard;
                        sccblist.add(sccb);
                    }
                }
            }
        }
        return sccblist;
    }

    /**
     * Builds fresh summary beans, one per shop that has at least one chosen good. Here count is
     * the number of chosen goods lines, not their summed quantity. For example, chosen lines of
     * quantity 2 and 1 give a count of 2, and the price is the sum of quantity times price. Shops
     * with nothing chosen are left out.
     */
    public List<ShopCarShopBean> getShopList() {
        List<ShopCarShopBean> scsblist = new ArrayList<ShopCarShopBean>();
        for (ShopCarShopBean scsb : list) {
            int count = 0;
            double price = 0;
            ShopCarShopBean addScsb = new ShopCarShopBean();
            for (ShopCarCommodityBean sccb : scsb.goods) {
                if (sccb.isChoose) {
                    count++;
                    price = DoubleUtil.add(price, DoubleUtil.mul(sccb.quantity + "", sccb.goodsprice + ""));
                }
            }
            if (count > 0) {
                addScsb.companyId = scsb.companyId;
                addScsb.companyName = scsb.companyName;
                addScsb.count = count;
                addScsb.price = price;
                scsblist.add(addScsb);
            }
        }
        return scsblist;
    }

    /**
     * For example, ids "7,9" split into "7" and "9", and each is passed to delete. The total is
     * recomputed once and the rows rebind once, after all deletions.
     */
    public void deleteSuccess(String ids) {
        String[] idArray = ids.split(",");
        for (String id : idArray) {
            delete(id);
        }
        if (callback != null) {
            callback.setPrice(getSelectPrice());
        }
        notifyDataSetChanged();
    }

    /**
     * Goods are removed through the iterator, because removing inside a for-each loop would throw
     * ConcurrentModificationException. A second pass then drops every shop whose goods list is now
     * empty, including a shop that was already empty before the call.
     */
    private void delete(String id) {
        for (ShopCarShopBean scsb : list) {
            Iterator<ShopCarCommodityBean> iterator = scsb.goods.iterator();
            while (iterator.hasNext()) {
                ShopCarCommodityBean sccb = iterator.next();
                if (sccb.cartId.equals(id)) {
                    iterator.remove();
                }
            }
        }

        Iterator<ShopCarShopBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopCarShopBean scsb = iterator.next();
            if (scsb.goods.size() == 0) {
                iterator.remove();
            }
        }

    }

    public void addList(List<ShopCarShopBean> list) {
        this.list.addAll(list);
    }

    public void clearList() {
        list.clear();
    }

    /**
     * contains and remove match goods by equals, so each listed good is taken out of whichever
     * shop holds it. Empty shops are then dropped the same way delete does it, and the rows
     * rebind. Unlike deleteSuccess, this method does not push a new total to the callback.
     */
    public void deleteList(List<ShopCarCommodityBean> sccblist) {
        for (ShopCarShopBean scsb : list) {
            for (ShopCarCommodityBean sccb : sccblist) {
                if (scsb.goods.contains(sccb)) {
                    scsb.goods.remove(sccb);
                }
            }
        }

        Iterator<ShopCarShopBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopCarShopBean scsb = iterator.next();
            if (scsb.goods.size() == 0) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    class ParentViewHolder {
        private TextView btn_edit, tv_cname;
        private ImageView btn_box, img_divider;
    }

    /**
     * rel_nomal and rel_edit are the two alternate row bodies, switched by the shop's edit flag.
     */
    class ChildViewHolder {
        private TextView tv_name, tv_subname, tv_price, tv_count, btn_delete;
        private EditText et_count_in;
        private TextView tv_subname_in;
        private RelativeLayout rel_nomal, rel_edit;
        private ImageView btn_box, img_head, btn_dec_in, btn_add_in;
    }
}
