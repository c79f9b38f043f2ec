// Stand-in for the one-level options popup of a picker library (com.bigkoo.pickerview.OptionsPopupWindow),
// not served by Maven Central in the form the app calls. A list of the choices (the selected one checked)
// and a cancel button, in a PopupWindow that it holds (so that showAtLocation has the one View form that the
// callers pass a generic findViewById to). Own code, written from the callers; the callers dismiss it themselves.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

public class OptionsPopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public interface OnOptionsCancelListener {
        void onOptionsCancel();
    }

    private final PopupWindow popup;
    private final ListView listView;
    private OnOptionsSelectListener selectListener;
    private OnOptionsCancelListener cancelListener;

    public OptionsPopupWindow(Activity activity) {
        popup = new PopupWindow(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onOptionsCancel();
        });
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (selectListener != null) selectListener.onOptionsSelect(position, 0, 0);
        });
        root.addView(cancel);
        // 列表最多占屏幕高度的 2/5
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels * 2 / 5));
        popup.setContentView(root);
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setFocusable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setPicker(List<String> items) {
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    /** 选中（高亮）第 option1 项，须在 setPicker 之后调用 */
    public void setSelectOptions(int option1) {
        listView.setItemChecked(option1, true);
        listView.setSelection(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        selectListener = listener;
    }

    public void setOnOptionsCancelListener(OnOptionsCancelListener listener) {
        cancelListener = listener;
    }
}
