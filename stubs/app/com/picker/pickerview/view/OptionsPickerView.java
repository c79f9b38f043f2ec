// Stand-in for a piece of a picker library (com.picker.pickerview, an Android-PickerView-style API), not served
// by Maven Central in the form the app calls. Own code, written from the callers.
package com.picker.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.picker.pickerview.builder.OptionsPickerBuilder;
import com.picker.pickerview.listener.IPickerViewData;

import java.util.Collections;
import java.util.List;

/** 底部对话框：一到三列并排的列表，点第一列刷新第二、三列，确定时回调各列选中位置 */
public class OptionsPickerView {
    private final OptionsPickerBuilder b;
    private final LinearLayout columns;
    private final Dialog dialog;
    private final Column[] cols = new Column[3];
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private int select1;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        b = builder;
        columns = new LinearLayout(b.context);
        columns.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (220 * b.context.getResources().getDisplayMetrics().density)));
        dialog = dialog(b.context, b.title, b.cancelColor, b.submitColor, columns, v -> b.listener.onOptionsSelect(
                cols[0].selected, cols[1] != null ? cols[1].selected : 0, cols[2] != null ? cols[2].selected : 0, v));
    }

    /** 第一列的初始选中位置，setPicker 前后调用都可以 */
    public void setSelectOptions(int option1) {
        select1 = option1;
        if (cols[0] != null) {
            cols[0].setItems(cols[0].items, option1);
            refresh(0);
        }
    }

    public void setPicker(List<?> items1) {
        setPicker(items1, null, null);
    }

    public void setPicker(List<?> items1, List<? extends List<?>> items2, List<? extends List<? extends List<?>>> items3) {
        this.items2 = items2;
        this.items3 = items3;
        columns.removeAllViews();
        int count = items3 != null ? 3 : items2 != null ? 2 : 1;
        for (int i = 0; i < 3; i++) {
            cols[i] = i < count ? new Column(i) : null;
        }
        cols[0].setItems(items1, select1);
        refresh(0);
    }

    public void show() {
        dialog.show();
    }

    /** 第 level 列变了，刷新它后面的列并回到首项 */
    private void refresh(int level) {
        int s1 = cols[0].selected;
        if (level < 1 && items2 != null) {
            cols[1].setItems(s1 < items2.size() ? items2.get(s1) : null, 0);
        }
        if (level < 2 && items3 != null) {
            List<? extends List<?>> sub = s1 < items3.size() ? items3.get(s1) : null;
            cols[2].setItems(sub != null && cols[1].selected < sub.size() ? sub.get(cols[1].selected) : null, 0);
        }
    }

    /** 一列选项 */
    private class Column extends BaseAdapter {
        /**
         * Columns here are tapped ListView rows, not the scroll wheels of Android-PickerView, so a
         * choice changes only on a tap, and a tap on an earlier column sends the later columns
         * back to their first row.
         */
        final ListView list = new ListView(b.context);
        List<?> items = Collections.emptyList();
        int selected;

        Column(int level) {
            list.setAdapter(this);
            list.setDivider(new ColorDrawable(b.dividerColor));
            list.setDividerHeight(1);
            list.setOnItemClickListener((parent, view, position, id) -> {
                selected = position;
                notifyDataSetChanged();
                refresh(level);
            });
            columns.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        void setItems(List<?> newItems, int select) {
            items = newItems != null ? newItems : Collections.emptyList();
            selected = Math.max(0, Math.min(select, items.size() - 1));
            notifyDataSetChanged();
            list.setSelection(selected);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView != null ? (TextView) convertView : new TextView(b.context);
            Object item = items.get(position);
            tv.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            tv.setTextSize(b.contentTextSize);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 16, 0, 16);
            // 选中项用 setTextColorCenter 的颜色并加浅灰底色
            tv.setTextColor(position == selected ? b.textColorCenter : Color.GRAY);
            tv.setBackgroundColor(position == selected ? 0x22000000 : Color.TRANSPARENT);
            return tv;
        }
    }

    /** 底部弹出的对话框：取消 | 标题 | 确定，下面是内容；确定先回调 submit 再关闭 */
    static Dialog dialog(Context context, String title, int cancelColor, int submitColor, View body, View.OnClickListener submit) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setOnClickListener(v -> d.dismiss());
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setTextColor(submitColor);
        ok.setOnClickListener(v -> {
            submit.onClick(v);
            d.dismiss();
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(ok);
        root.addView(bar);
        root.addView(body);
        d.setContentView(root);
        d.getWindow().setGravity(Gravity.BOTTOM);
        d.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return d;
    }
}
