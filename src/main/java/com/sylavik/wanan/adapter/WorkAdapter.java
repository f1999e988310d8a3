/*
 * Shows job rows in one of two modes, chosen by the type string passed at construction.
 * "type_want" rows show a resume name, a user name with sex, the highest degree, the wanted area
 * and work time. "type_recruit" rows show a job name, a company name, the work area, the lowest
 * degree and work time, each with a label prefix. Each mode has its own layout, both read through
 * the same seven view ids into one holder. Degree codes become text labels through a switch that
 * falls back to a default label.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.WorkBean;

import java.util.List;

public class WorkAdapter extends BaseAdapter {

    private Context context;
    /**
     * The type is fixed for the adapter's whole life, and recycled rows depend on this: every
     * reused view was inflated with the layout of the current mode.
     */
    private String type;
    private LayoutInflater inflater;
    private List<WorkBean> list;

    public WorkAdapter(Context context, List<WorkBean> list, String type) {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // The layout is chosen only when a row is first inflated. A type other than the two
            // handled below inflates item_work1 and sets no text on it.
            if (type.equals("type_want")) {
                convertView = inflater.inflate(R.layout.item_work2, null);
            } else {
                convertView = inflater.inflate(R.layout.item_work1, null);
            }
            // Both layouts must contain all seven ids, since the holder looks up every field
            // whatever the mode.
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_uper = (TextView) convertView.findViewById(R.id.tv_uper);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vh.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            vh.tv_exp = (TextView) convertView.findViewById(R.id.tv_exp);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        WorkBean entity = list.get(position);
        if (type.equals("type_want")) {
            vh.tv_name.setText(entity.resume_name);
            vh.tv_time.setText(entity.update_time);
            String sexStr;
            // Sex values 0 and 1 each get their own label, and any other value, such as 2 or -1,
            // gets the fallback label.
            if (entity.sex == 0) {
                sexStr = "女";
            } else if (entity.sex == 1) {
                sexStr = "男";
            } else {
                sexStr = "其他";
            }
            vh.tv_uper.setText(entity.user_name + "   " + sexStr);
            vh.tv_price.setText(entity.job_salary);
            vh.tv_address.setText(entity.want_area_value);
            // The degree cases cover 10 to 70 in steps of 10, and anything else, such as 0 or 35,
            // shows the fallback label. Every case breaks, so the order of the cases does not
            // matter.
            switch (entity.highest_degree) {
                case 20:
                    vh.tv_education.setText("中专");
                    break;
                case 30:
                    vh.tv_education.setText("大专");
                    break;
                case 40:
                    vh.tv_education.setText("本科");
                    break;
                case 50:
                    vh.tv_education.setText("硕士");
                    break;
                case 60:
                    vh.tv_education.setText("博士");
                    break;
                case 70:
                    vh.tv_education.setText("博士后");
                    break;
                case 10:
                    vh.tv_education.setText("高中");
                    break;
                default:
                    vh.tv_education.setText("其他");
                    break;
            }
            vh.tv_exp.setText(entity.work_time);
        } else if (type.equals("type_recruit")) {
            vh.tv_name.setText("职位：" + entity.job_name);
            vh.tv_time.setText(entity.update_time);
            vh.tv_uper.setText(entity.company_name);
            vh.tv_price.setText(entity.job_salary);
            vh.tv_address.setText("地点：" + entity.work_area_value);
            switch (entity.lowest_degree) {
                case 20:
                    vh.tv_education.setText("学历：中专");
                    break;
                case 30:
                    vh.tv_education.setText("学历：大专");
                    break;
                case 40:
                    vh.tv_education.setText("学历：本科");
                    break;
                case 50:
                    vh.tv_education.setText("学历：硕士");
                    break;
                case 60:
                    vh.tv_education.setText("学历：博士");
                    break;
                case 70:
                    vh.tv_education.setText("学历：博士后");
                    break;
                case 10:
                    vh.tv_education.setText("学历：高中");
                    break;
                default:
                    vh.tv_education.setText("学历：其他");
                    break;
            }
            vh.tv_exp.setText("工作经验：" + entity.work_time);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_time, tv_uper, tv_price, tv_address, tv_education, tv_exp;
    }
}
