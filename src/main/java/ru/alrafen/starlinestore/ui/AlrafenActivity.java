/*
 * Entry activity. On creation it sets up the model's stamp, the database and the notification
 * alarm, then on a first start shows menu item 0 and forwards any notification to MainActivity.
 * onNewIntent runs the same forwarding, so a notification that arrives while the activity is alive
 * is handled too. hideKeyboard closes the soft keyboard of whichever view has focus.
 */
package ru.alrafen.starlinestore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.init.InitReceiver;
import ru.alrafen.starlinestore.net.init.InitTask;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.NotifyBroadcastReceiver;

/**
 * The launcher: the slide-out menu over the catalogue screens, opening on Home. It also does the
 * app-wide set-up and passes a notification's extras on to the shop screen.
 */
public class AlrafenActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.alrafen_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stamp (a new user asks for one), filters and image loader of the model, the database, and
        // the notification alarm.
        AlrafenModel.getInstance().initStamp(getApplicationContext());
        // initStamp runs first, so a stamp it loads makes the request below unnecessary. Only a
        // null stamp starts InitTask.
        if (AlrafenModel.getInstance().stamp == null) {
            new InitTask(this, new InitReceiver<>(this)).execute();
        }
        AppDatabase.init(getApplicationContext(), ALRAFEN_SQL, new RawResourceSchemeLoader(R.raw.alrafen));
        NotifyBroadcastReceiver.setAlarmManager(getApplicationContext());

        // savedInstanceState is null only on a first creation. On recreation the menu selection is
        // not redone and the launch intent is not forwarded again, so one notification does not
        // open the shop twice.
        if (savedInstanceState == null) {
            selectItem(0);
            startMainActivity(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on directly, because getIntent() still returns the one the
        // activity was started with.
        startMainActivity(intent);
    }

    /**
     * A notification opens this activity with the shop's SID and its news id or text; the shop
     * screen reads them under the same keys.
     */
    private void startMainActivity(Intent intent) {
        if (intent != null && intent.getStringExtra(SID) != null) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // All extras are copied, not just SID, so the news id or text travels too.
            mainIntent.putExtras(intent.getExtras());
            startActivity(mainIntent);
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, and nothing is hidden.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
