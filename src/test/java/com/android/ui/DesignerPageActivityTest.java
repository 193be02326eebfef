package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The designer's page, opened from a template's designer head with designer_id. */
public class DesignerPageActivityTest extends AppTest {

    private static DesignerPageActivity open(int designerId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DesignerPageActivity.class).putExtra("designer_id", designerId);
        return Robolectric.buildActivity(DesignerPageActivity.class, open).setup().get();
    }

    @Test
    public void showsTheDesignersTemplatesAndOpensOne() throws Exception {
        DesignerPageActivity page = open(2);
        RecyclerView list = page.findViewById(R.id.designer_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("小影设计", ((TextView) page.findViewById(R.id.designer_name)).getText().toString());
        assertEquals(6, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3004, detail.getIntExtra("id", 0));
        assertEquals(Arrays.asList(3003, 3004, 3006, 3008, 3102, 3501), detail.getIntegerArrayListExtra("ids"));

        open(99);
        waitUntil(() -> "设计师不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
