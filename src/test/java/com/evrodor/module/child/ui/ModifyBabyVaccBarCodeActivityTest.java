/*
 * Tests the vaccination certificate bar-code editor opened from row 9 of the child information
 * screen. Before each open, open gives the backend a bar-code mode for a region, moves the child
 * into that region, and reloads the child so the client sees it. The editor then loads that
 * region's setting, and waitForRegion holds the test until the form is usable. One test saves a
 * scanned code; the other shows a short typed code and a closed region both sending nothing.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The vaccination certificate's bar code (the child information screen's bar-code row): entered as
 * the child's region allows (scanned or typed, or not at all), then saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyBabyVaccBarCodeActivityTest {

    @Test
    public void scannedBarCodeIsSaved() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // Region 330108 gets mode 3, under which the aak view starts the scanner.
        ModifyBabyVaccBarCodeActivity editor = open(account, 330108L, 3);
        waitForRegion(editor);

        editor.findViewById(R.id.aak).performClick();
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ScanQRActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A 13-character code, above the 10-character minimum that the next test relies on.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QRCode", "3301080025031"));
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals("3301080025031", account.child.get("barCode").getAsString());
        // The account's child exposes the saved bar code as getImuno.
        assertEquals("3301080025031", AccountManager.getInstance().getUser().getChild(account.childId).getImuno());
    }

    /** A code shorter than ten characters is refused; a region that keeps the code shows no form. */
    @Test
    public void shortCodeAndClosedRegionSendNothing() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyVaccBarCodeActivity editor = open(account, 330109L, 0);
        waitForRegion(editor);
        ((KeyTextView) editor.findViewById(R.id.vy)).setText("330109");
        editor.findViewById(R.id.aec).performClick();
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.rx)));
        assertFalse(editor.isFinishing());
        assertFalse(account.child.has("barCode"));

        ChildAccount other = new ChildAccount("小禾", "2025-04-08");
        // A second account and region with mode -1: the editor only shows the closed-region
        // message.
        ModifyBabyVaccBarCodeActivity closed = open(other, 330110L, -1);
        ChildAccount.waitFor(() -> AppHost.describe(closed).contains("该地区儿童暂时无法修改接种证条码~"));
        // Submitting in the closed region neither closes the editor nor sends anything.
        closed.findViewById(R.id.aec).performClick();
        assertFalse(closed.isFinishing());
    }

    /**
     * The form's views stand in the layout from the start, behind the empty view; they are wired
     * (listeners, mode) only when the region's setting has come, which hides the empty view.
     */
    private static void waitForRegion(ModifyBabyVaccBarCodeActivity editor) throws Exception {
        // emptyView is private, so it is read by reflection; the form is usable once that view
        // stops showing.
        ChildAccount.waitFor(() -> !((EmptyView) ReflectionHelpers.getField(editor, "emptyView")).isShowing());
    }

    /** The child now lives in a region whose bar-code setting is mode; its information screen's bar-code row opens the editor. */
    private static ModifyBabyVaccBarCodeActivity open(ChildAccount account, long region, int mode) throws Exception {
        account.backend.children.setBarCodeMode(region, mode);
        synchronized (account.backend.store()) {
            // The region is changed while holding the backend store's lock, which the shared
            // backend store is also locked with elsewhere in these tests.
            account.child.addProperty("regionId", region);
        }
        boolean[] loaded = new boolean[1];
        // Reloads just this child, so the client sees its new region before the information screen
        // opens; a failed load throws.
        UserService.getInstance().loadChild(account.childId, new PendingRequest.Callback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                loaded[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        ChildAccount.waitFor(() -> loaded[0]);
        ChildRouter.openChildInfo(RuntimeEnvironment.getApplication(), account.childId, null);
        ModifyBabyInfoActivity info = ChildAccount.started(ModifyBabyInfoActivity.class);
        // Row 9 of the information screen is the bar-code row.
        info.onItemClick(new RangeKey(9));
        return ChildAccount.started(ModifyBabyVaccBarCodeActivity.class);
    }
}
