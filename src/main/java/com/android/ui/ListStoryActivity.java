/*
 * Hosts one category's template list: the "title" extra fills the header, and the "id" extra goes
 * to ListStroryFragment.newInstance.
 */
package com.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.fragment.ListStroryFragment;
import com.android.ralvarex.R;

/**
 * 首页分类入口（GIF动图、图片模板）：标题 + 该分类的模板列表。extras id、title
 */
public class ListStoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_story);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding again would stack two lists in the container.
        if (savedInstanceState == null) {
            // A missing "id" extra is passed as 0.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_story_container, ListStroryFragment.newInstance(getIntent().getIntExtra("id", 0)))
                    .commit();
        }
    }
}
