/*
 * Checks that MainAct builds a three-page ViewPager holding the course list, download and me
 * fragments in that order, with a three-item bottom navigation. It then checks that the navigation
 * and the pager follow each other in both directions.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kj2100.xhkjkt.activity.MainAct;
import com.kj2100.xhkjkt.fragment.CourseListFrag;
import com.kj2100.xhkjkt.fragment.DownLoadFrag;
import com.kj2100.xhkjkt.fragment.MeFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Test
    public void mainScreenHoldsThreePagesKeptInStepWithTheBottomNavigation() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ViewPager pager = act.findViewById(R.id.main_view_pager);
        BottomNavigationView nav = act.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, menu.size());
        assertEquals(CourseListFrag.class, act.getSupportFragmentManager().getFragments().get(0).getClass());
        assertEquals(DownLoadFrag.class, act.getSupportFragmentManager().getFragments().get(1).getClass());
        assertEquals(MeFrag.class, act.getSupportFragmentManager().getFragments().get(2).getClass());

        // Selecting the me item moves the pager to index 2, and moving the pager to index 1
        // selects the study-record item, so menu order matches page order.
        nav.setSelectedItemId(R.id.nav_me);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.nav_study_record, nav.getSelectedItemId());
    }
}
