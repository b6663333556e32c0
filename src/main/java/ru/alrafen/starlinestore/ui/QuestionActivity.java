/*
 * Shows a fixed layout under a styled action bar whose home button finishes the activity. No data
 * is loaded.
 */
package ru.alrafen.starlinestore.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;

/**
 * Opened from the last row of the shop search: a plain screen with the question text. Home and
 * back close it.
 */
public class QuestionActivity extends SherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow together with a clickable home button makes a tap arrive in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue_alrafen_bar));
        actionBar.setTitle(R.string.question_title);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
