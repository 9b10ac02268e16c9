/*
 * Taps through each category in turn and prints each visible row's step, title, date and visible
 * button labels, so the screen can be read without a device.
 */
package com.gotech.gtstore.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gotech.gotubemanager.R;

import org.junit.Test;

import app.install.AppIds;

/**
 * The README's start command: Robolectric is the app's host. As StoreScreenTest sets up, it starts
 * the store stand-in on stubs/store and installs GoMaps 2.0 and GoMusic 1.0; it then starts
 * MainActivity and prints each category and each visible row as the screen shows them.
 */
public class StoreLauncher extends StoreScreenTest {
    @Test
    public void show() throws Exception {
        start();
        RecyclerView categories = activity.findViewById(R.id.rvCategory);
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        for (int c = 0; c < categories.getChildCount(); c++) {
            // Idling the main looper lets the tap's list change and the layout finish before the
            // rows are read.
            categories.getChildAt(c).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + ((TextView) categories.getChildAt(c)).getText());
            for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
                View row = row(i);
                // Rows that the layout hides on this screen shape are left out of the print.
                if (row.getVisibility() == View.VISIBLE) {
                    System.out.println(text(row, AppIds.tvStep) + " | " + text(row, AppIds.tvTitle) + " | "
                            + text(row, AppIds.tvDate) + " | " + buttons(row));
                }
            }
        }
    }
}
