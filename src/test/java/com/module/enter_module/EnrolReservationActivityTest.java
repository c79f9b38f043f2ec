/*
 * The tests open the reservation list with a title and wait until its adapter holds four rows. Row
 * 0 is a header that opens nothing, and rows 1 to 3 open their own entries. listGoodsAndOrders
 * first places an order through DataLoader, so the orders screen has one row. It then follows row
 * clicks into StoreDetailActivity and StoreOrderActivity by opening the intents each click
 * started. headerRowAndSignIn runs signed out, so the orders row opens SignInActivity instead.
 */
package com.module.enter_module;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.module.store_module.StoreDetailActivity;
import com.module.store_module.StoreOrderActivity;
import com.stubs.signin.SignInActivity;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.common.base.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reservation list, the goods of a type and the user's orders; the header row and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class EnrolReservationActivityTest {

    /**
     * The one-element array hands the opened activity back to the caller alongside the list view,
     * for reading started intents later.
     */
    private static ListView reservations(EnrolReservationActivity[] list) {
        list[0] = open(EnrolReservationActivity.class, new Intent().putExtra("title", "预约"));
        ListView lv = list[0].findViewById(R.id.common_list);
        // Rows arrive from the server, so the wait lasts until all four are in.
        Campus.waitFor(() -> lv.getCount() == 4);
        return lv;
    }

    @Test
    public void listGoodsAndOrders() throws Exception {
        Campus.start();
        Campus.signIn("2026001");
        boolean[] ordered = new boolean[1];
        // Places an order of resourceType 99 before the list opens, so the orders screen has one.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders,
                Collections.singletonMap("resourceType", "99"), new TaskListener() {
                    public void taskStarted(TaskType type) {
                    }

                    public void taskFinished(TaskType type, Object result, boolean ok) {
                        ordered[0] = ok;
                    }
                });
        // Waits until the order's answer reports success.
        Campus.waitFor(() -> ordered[0]);

        EnrolReservationActivity[] list = new EnrolReservationActivity[1];
        ListView lv = reservations(list);
        // Builds the row view straight from the adapter, without needing it to be laid out.
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("生活用品", text(first, R.id.tv_name));
        assertEquals(0xFF4A90E2, ((ColorDrawable) first.getBackground()).getColor());
        View icon = lv.getAdapter().getView(3, null, lv).findViewById(R.id.view_icon);
        assertEquals(R.drawable.icon_jiaofei, shadowOf(icon.getBackground()).getCreatedFromResId());

        // Position and id are both 1, the first entry under the header.
        lv.performItemClick(null, 1, 1);
        // The intent started by the click is opened as the goods screen, which lists two goods.
        StoreDetailActivity detail = open(StoreDetailActivity.class, next(list[0]));
        assertEquals(2, list(detail).getAdapter().getItemCount());
        assertEquals("脸盆", text(row(detail, 0), R.id.tv_goods_name));

        lv.performItemClick(null, 3, 3);
        StoreOrderActivity orders = open(StoreOrderActivity.class, next(list[0]));
        // The orders load on their own after opening, so the wait lasts until the one order is in.
        Campus.waitFor(() -> list(orders).getAdapter().getItemCount() == 1);
        assertEquals("校园网开通", text(row(orders, 0), R.id.tv_name));
        assertEquals(orders.getString(R.string.store_unpaid), text(row(orders, 0), R.id.tv_status));
    }

    /** The header row opens nothing, the rows below open their own entry; orders ask for sign-in. */
    @Test
    public void headerRowAndSignIn() throws Exception {
        Campus.start();
        EnrolReservationActivity[] list = new EnrolReservationActivity[1];
        ListView lv = reservations(list);
        lv.performItemClick(null, 0, 0);
        // A click on the header row starts no screen.
        assertNull(next(list[0]));
        lv.performItemClick(null, 2, 2);
        Intent bedding = next(list[0]);
        // Row 2 passes nativeCode 2 and its goods as JSON text in "Data".
        assertEquals(2, bedding.getIntExtra("nativeCode", 0));
        assertTrue(bedding.getStringExtra("Data").contains("被子"));
        lv.performItemClick(null, 3, 3);
        // Signed out, the orders row opens the sign-in screen instead.
        assertEquals(SignInActivity.class.getName(), next(list[0]).getComponent().getClassName());
    }
}
