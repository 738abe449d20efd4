/*
 * Exercises the child-care booklet code screen opened through ChildRouter. The screen's vy view
 * starts the scanner for a result. The test feeds that result back through the shadow activity,
 * and aec saves the code. One test expects a booklet code to reach the server's child record. The
 * other expects a scanned URL to be refused without sending anything.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The child-care booklet code (ChildRouter.openModifyChildCareCode): scanned, then saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBabyCareCodeActivityTest {

    @Test
    public void scannedCodeIsSaved() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openModifyChildCareCode(RuntimeEnvironment.getApplication(), account.childId);
        ModifyBabyCareCodeActivity activity = ChildAccount.started(ModifyBabyCareCodeActivity.class);

        // The vy view launches ScanQRActivity for a result rather than taking text input.
        activity.findViewById(R.id.vy).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ScanQRActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text arrives in the "QRCode" extra of an OK result, just as the scanner
        // would send it.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QRCode", "EB20250308"));
        activity.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(activity::isFinishing);

        // Reads the server's own child record, so it proves the code was sent, not only shown.
        assertEquals("EB20250308", account.child.get("childCareBarCode").getAsString());
    }

    @Test
    public void scannedTextThatIsNotACodeIsNotSaved() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openModifyChildCareCode(RuntimeEnvironment.getApplication(), account.childId);
        ModifyBabyCareCodeActivity activity = ChildAccount.started(ModifyBabyCareCodeActivity.class);

        activity.findViewById(R.id.vy).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A URL is scanned text but not a booklet code, so the screen must not accept it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("QRCode", "http://x.example/?a=1"));
        activity.findViewById(R.id.aec).performClick();

        // This is checked right after the click with no waiting, because a refused submit neither
        // closes the screen nor sends anything.
        assertEquals(false, activity.isFinishing());
        assertEquals(false, account.child.has("childCareBarCode"));
    }
}
