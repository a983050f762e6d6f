/*
 * Opens the pump list (Start) through PumpScreens and checks what it shows and what taps and long
 * presses do. Tests seed the install with demoPumps and storedPump and open the list with
 * pumpList. They then feed it Bluetooth events, either through PumpStandIn's announce or through a
 * broadcast sent directly. Where a tap leads to Settings, the test hands Settings' result back
 * with receiveResult and restarts the list so it reloads its rows.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.torvifen.base.utils.Global;
import com.torvifen.pumpscanner.R;
import com.torvifen.stubs.PumpStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import static com.torvifen.activities.PumpScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pump list: the demo pumps while the setting shows them, the first demo tap leading to the
 * settings, the pumps that a discovery finds, refresh, and the taps and long presses that the
 * licence gates.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule phone = Phone.rule();

    @Test
    public void demoPumpsAreListedUntilTheSettingsSwitchThemOff() {
        demoPumps(Global.userrole.CUSTOMERNORMAL);
        // demoPumps marked the first demo tap as taken. Setting the flag back makes the next tap
        // show the settings hint.
        prefs().putBoolean(Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, true);
        ActivityController<Start> list = pumpList();
        assertEquals(Arrays.asList(PS2_DEMO, PSK2_DEMO), names(list.get()));

        // the first demo tap offers the settings instead of the pump
        tap(list.get(), PS2_DEMO);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.get().getString(R.string.settings_hint49), shadowOf(hint).getMessage().toString());
        // Accepting the hint opens Settings. The list is then paused and stopped, as Android does
        // to a covered screen.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity settings = open(list.get(), Settings.class);
        list.pause().stop();

        // Unchecking the box and going back gives Settings a result, which the restarted list
        // reads and so shows no rows.
        settings.findViewById(R.id.show_demo_pumps_cb).performClick();
        settings.onBackPressed();
        shadowOf(list.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        list.restart().start().resume();
        idle();
        assertTrue(names(list.get()).isEmpty());
    }

    @Test
    public void discoveryListsTheStandInPumpsAndRefreshScansAgain() {
        demoPumps(Global.userrole.CUSTOMERNORMAL);
        // The stored pump gets CLASS_3_ADDRESS so that the announce below matches it to its
        // existing row.
        storedPump(PumpStandIn.CLASS_3_ADDRESS, "Well pump", 3, 529, "4.35");
        PumpStandIn standIn = standIn();
        try {
            ActivityController<Start> list = pumpList();
            Button refresh = (Button) list.get().findViewById(R.id.refresh_button);
            assertEquals(list.get().getString(R.string.button_scan2), refresh.getText().toString());
            // Before any discovery, the stored pump shows online_grey and the button reads
            // button_scan2.
            assertEquals(R.drawable.online_grey, symbol(list.get(), "Well pump"));
            standIn.announce();
            idle();
            // the stored pump is found again, not listed twice
            assertEquals(Arrays.asList(PS2_DEMO, PSK2_DEMO, "Well pump", "22000002", "44000004"), names(list.get()));
            // Once found, the pump switches to online_black and the button to button_scan. The two
            // new rows follow the demo and stored ones.
            assertEquals(R.drawable.online_black, symbol(list.get(), "Well pump"));
            assertEquals(list.get().getString(R.string.button_scan), refresh.getText().toString());

            // Refresh drops the found pumps, leaving the two demo rows and the stored one, with
            // the button at button_scan2. The next announce brings the count back to 5.
            refresh.performClick();
            idle();
            assertEquals(list.get().getString(R.string.button_scan2), refresh.getText().toString());
            assertEquals(Arrays.asList(PS2_DEMO, PSK2_DEMO, "Well pump"), names(list.get()));
            standIn.announce();
            idle();
            assertEquals(5, names(list.get()).size());

            // a new first generation pump opens only from the licence list: the tap offers the settings
            tap(list.get(), "22000002");
            assertEquals(list.get().getString(R.string.settings_hint46),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The tap shows settings_hint46 and starts no screen.
            assertNull(shadowOf(list.get()).getNextStartedActivity());
        } finally {
            // Stopping in finally also clears the robolectric.bindRealServices property that
            // standIn() set, even when an assertion fails.
            stop(standIn);
        }
    }

    /**
     * Reads the PumpSymbol entry of the named row. row fails the test if the name is not listed.
     */
    private static Object symbol(Start start, String name) {
        return ((Map<?, ?>) ((ListView) start.findViewById(R.id.pumpListView)).getAdapter().getItem(row(start, name))).get("PumpSymbol");
    }

    /** A Bluetooth link that comes up from a device whose name is not known yet leaves the list open. */
    @Test
    public void aDeviceWithoutANameLeavesTheListOpen() {
        demoPumps(Global.userrole.CUSTOMERNORMAL);
        ActivityController<Start> list = pumpList();
        // The broadcast carries a device made only from an address, with no name known to the
        // list.
        list.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        idle();
        assertFalse(list.get().isFinishing());
    }

    @Test
    public void longPressOffersNothingWithoutTheLicenceList() {
        demoPumps(Global.userrole.LORENTZTECH);
        storedPump("00:11:22:33:44:03", "Well pump", 3, 529, "4.35");
        ActivityController<Start> list = pumpList();
        ListView pumps = (ListView) list.get().findViewById(R.id.pumpListView);
        for (String pump : new String[] {PSK2_DEMO, "Well pump"}) {
            int row = row(list.get(), pump);
            // The long-press listener is called directly with no view. It returns false for the
            // demo pump and for the stored one, and no dialog appears.
            assertFalse(pumps.getOnItemLongClickListener().onItemLongClick(pumps, null, row, row));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
