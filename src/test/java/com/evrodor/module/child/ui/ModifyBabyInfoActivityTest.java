package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The child's information screen (ChildRouter.openChildInfo) and the editors its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBabyInfoActivityTest {

    @Test
    public void nameRowEditsTheNameOnTheServer() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNameActivity editor = openEditor(account, 2, ModifyBabyNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("王小雨");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals("王小雨", account.child.get("name").getAsString());
        assertEquals("王小雨", AccountManager.getInstance().getUser().getChild(account.childId).getName());
    }

    @Test
    public void nameWithDigitsIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNameActivity editor = openEditor(account, 2, ModifyBabyNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("小雨2");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertEquals("小雨", account.child.get("name").getAsString());
    }

    @Test
    public void weightRowSendsTheWeightInGrams() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyWeightActivity editor = openEditor(account, 15, ModifyBabyWeightActivity.class);
        ((EditText) editor.findViewById(R.id.ml)).setText("3.4");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals(3400, account.child.get("bornWeight").getAsInt());
    }

    @Test
    public void weightAboveFiftyKilosIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyWeightActivity editor = openEditor(account, 15, ModifyBabyWeightActivity.class);
        ((EditText) editor.findViewById(R.id.ml)).setText("51");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertFalse(account.child.has("bornWeight"));
    }

    @Test
    public void nicknameRowEditsTheNicknameOnTheServer() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNickNameActivity editor = openEditor(account, 3, ModifyBabyNickNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("豆豆");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals("豆豆", account.child.get("nickName").getAsString());
        assertEquals("豆豆", AccountManager.getInstance().getUser().getChild(account.childId).getNickName());
    }

    /** A harmless mistake: confirming an empty nickname only shows the hint, nothing is sent. */
    @Test
    public void emptyNicknameIsNotSent() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNickNameActivity editor = openEditor(account, 3, ModifyBabyNickNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.fl), ShadowToast.getTextOfLatestToast());
        assertFalse(account.child.has("nickName"));
    }

    @Test
    public void sexRowChangesTheGender() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabySexActivity editor = openEditor(account, 4, ModifyBabySexActivity.class);
        ((CompoundButton) editor.findViewById(R.id.q2)).setChecked(true);
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals(0, account.child.get("gender").getAsInt());
        assertEquals(0, (int) AccountManager.getInstance().getUser().getChild(account.childId).getGender());
    }

    private static <T extends Activity> T openEditor(ChildAccount account, int row, Class<T> editor) throws Exception {
        ChildRouter.openChildInfo(RuntimeEnvironment.getApplication(), account.childId, null);
        ModifyBabyInfoActivity info = ChildAccount.started(ModifyBabyInfoActivity.class);
        info.onItemClick(new RangeKey(row));
        return ChildAccount.started(editor);
    }
}
