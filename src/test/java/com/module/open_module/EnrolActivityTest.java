/*
 * Opens the enrolment service screen signed in, then checks the header name and that each grid
 * starts with three items. It then fires the pull-to-refresh listener twice by reflection, waiting
 * each time for refreshing to stop. After each refresh the self-service grid should hold 12 items.
 */
package com.module.open_module;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.base.Rows;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** The ButterKnife-bound enrolment service screen: header, the two grids, pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class EnrolActivityTest {

    @Test
    public void gridsAndRefresh() throws Exception {
        Campus.start();
        Campus.signIn("2026001");
        EnrolActivity enrol = Rows.open(EnrolActivity.class, new Intent().putExtra("title", "报名服务"));
        ViewGroup head = enrol.findViewById(R.id.header_view_id);
        assertEquals("张晓明", ((TextView) head.getChildAt(0)).getText().toString());
        assertEquals(3, ((RecyclerView) enrol.findViewById(R.id.rv_enrol_information)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) enrol.findViewById(R.id.rv_self_service)).getAdapter().getItemCount());

        SwipeRefreshLayout refresh = enrol.findViewById(R.id.refresh_view_id);
        // The listener is private, so reflection lets onRefresh run as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        RecyclerView services = enrol.findViewById(R.id.rv_self_service);
        // The 3 fixed entries plus the server's entries make 12. A second pass still giving 12
        // shows the list is rebuilt, not appended.
        for (int i = 0; i < 2; i++) { // the server's self services follow the fixed ones, once
            // Refreshing is set first, so the wait below lasts until the screen clears it after
            // loading.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            Campus.waitFor(() -> !refresh.isRefreshing());
            assertEquals(12, services.getAdapter().getItemCount());
        }
    }
}
