/*
 * Opens the 3D text editor with the extras built from LocalTemplateManager's built-in bean,
 * switches to the picture tab and taps the first photo slot. Without the storage permission, the
 * tap shows a MessageDialog. Its positive button leads to a permission request, which the test
 * reads from the activity's shadow and checks for request code 1000 and WRITE_EXTERNAL_STORAGE.
 */
package com.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.AppTest;
import com.android.utils.LocalTemplateManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The 3D-text editor, opened as the home's 3D-text tile opens it, without the storage permission. */
public class Make3DTextActivityPermissionTest extends AppTest {

    /**
     * Depth-first search of the view tree for a RecyclerView whose BaseQuickAdapter's first item
     * is a DesignBean with the given key. It returns the first match in child order, or null if
     * there is none.
     */
    private static RecyclerView list(View v, String renderMapKey) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BaseQuickAdapter) {
            Object first = ((BaseQuickAdapter<?, ?>) ((RecyclerView) v).getAdapter()).getItem(0);
            if (first instanceof DesignBean && renderMapKey.equals(((DesignBean) first).getRenderMapKey())) return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i), renderMapKey);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void photoSlotAsksForStorageFromTheDialog() throws Exception {
        // checkLocalTemplate runs first so that get3DtextPBean has the built-in template to read.
        LocalTemplateManager.checkLocalTemplate(RuntimeEnvironment.getApplication());
        ProductInfoBean bean = LocalTemplateManager.get3DtextPBean();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Make3DTextActivity.class)
                .putExtra("json", bean.getMaterial()).putExtra("width", bean.getWidth()).putExtra("height", bean.getHeight())
                .putExtra("personInfo", bean);
        Make3DTextActivity editor = Robolectric.buildActivity(Make3DTextActivity.class, open).setup().get();
        // Idling the main looper lets posted work finish before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) editor.menu_tab.getChildAt(0)).getChildAt(1).performClick(); // the 图片 tab
        // Tab 1 selects page 1 of the pager.
        assertEquals(1, editor.menu_view_page.getCurrentItem());
        // The photo list is found by its first slot's key image_0, not by its position in the
        // pager.
        RecyclerView photos = list(editor.menu_view_page, "image_0");
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        MessageDialog dialog = null;
        // The last MessageDialog in the running list is kept; if there is none, dialog stays null
        // and the next line throws.
        for (BaseDialog d : BaseDialog.getRunningDialogList()) {
            if (d instanceof MessageDialog) dialog = (MessageDialog) d;
        }
        assertEquals("打开相册需要申请访问相册权限，请确认是否进行授权？", dialog.getMessage().toString());
        // The positive button is clicked through the dialog's implementation.
        dialog.getDialogImpl().btnSelectPositive.performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }
}
