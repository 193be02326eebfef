/*
 * Follows the way to a designer's page from a template detail page. The test logs in, opens
 * template 3003's detail page, waits for the designer name and taps the header. It then builds
 * DesignerPageActivity from the intent that tap started and checks the six listed template names.
 * Finally it taps one entry and checks that the detail page is opened on that template, with every
 * listed id to page through.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DesignerPageActivity, opened from a template's designer on the detail page: the designer's templates. */
public class DesignerPageTest extends AppTest {

    private static View item(RecyclerView list, int position) {
        // Returns null's itemView, and so throws, unless the row at that position is currently
        // bound. Callers scroll and wait first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheDesignersTemplatesAndOpensOne() throws Exception {
        MyCollectTest.logIn(10001, "seed-token-10001");
        // Every MediaPlayer source reports a 5000 ms length, so the detail page's preview video
        // can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // the preview video
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), TemplatePageStyleDetailActivity.class)
                .putExtra("id", 3003).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(3003)));
        TemplatePageStyleDetailActivity page = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, detail).setup().get();
        View root = page.getWindow().getDecorView();
        // The designer's name appears only after the detail request has answered.
        waitUntil(() -> "小影设计".equals(((TextView) root.findViewById(R.id.user_name)).getText().toString()));
        root.findViewById(R.id.headlayout).performClick();
        Intent toDesigner = shadowOf(page).getNextStartedActivity();
        // The header tap opens the designer page with designer_id 2.
        assertEquals(2, toDesigner.getIntExtra("designer_id", 0));

        DesignerPageActivity a = Robolectric.buildActivity(DesignerPageActivity.class, toDesigner).setup().get();
        RecyclerView list = a.findViewById(R.id.designer_list);
        // Six templates are expected for this designer.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("小影设计", ((TextView) a.findViewById(R.id.designer_name)).getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            int at = i;
            // The list recycles rows, so each position is scrolled into view and waited for before
            // its name is read.
            list.scrollToPosition(at);
            waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
            names.add(((TextView) item(list, at).findViewById(R.id.designer_item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("毕业季", "美食记录", "城市夜景", "四季变换", "中秋团圆", "海报（图片）"), names);
        // With templates loaded, the empty-state view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.designer_empty).getVisibility());

        list.scrollToPosition(2);
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        item(list, 2).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 2 opens template 3006.
        assertEquals(3006, open.getIntExtra("id", 0));
        // The ids extra lists all six templates in display order, so the detail page can page
        // through the designer's templates.
        assertEquals(Arrays.asList(3003, 3004, 3006, 3008, 3102, 3501), open.getIntegerArrayListExtra("ids"));
    }
}
