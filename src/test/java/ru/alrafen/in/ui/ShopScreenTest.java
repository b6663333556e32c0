/*
 * Opens MainActivity for one shop by its SID extra and drives it as a user would. tab sends a down
 * and an up touch event, tapRow and rowWith find rows by their shown text, and Screens.awaitLoaded
 * waits out the shop's loads after each step. Each open starts StandInServer first, so the shop,
 * news, contacts and favourites come from it; one test stops it to check the cached copy. Texts
 * are read only from the fl_main container, which holds the current fragment, so labels outside it
 * never match.
 */
package ru.alrafen.in.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import ru.alrafen.starlinestore.other.AlrafenImageView;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.AlrafenActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One shop's screen as opened with its SID: home, tabs, news, contacts, info pages, addresses,
 * loyalty, consultant, settings and item favourites.
 */
@RunWith(AppTestRunner.class)
public class ShopScreenTest {

    /**
     * The shop with loyalty and consultant tabs and the Чай and Сладости catalogs.
     */
    private static final String SID = "733a5eyd";

    private static MainActivity open(Intent intent) throws Exception {
        // Started before the activity is built, so the first load reaches the server; each open in
        // a test does this again.
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();
        return activity;
    }

    private static Intent shop(String sid) {
        // An explicit intent carrying only the SID; callers chain more extras onto it.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("SID", sid);
    }

    private static List<String> texts(MainActivity activity) {
        return Screens.texts(activity.findViewById(R.id.fl_main));
    }

    /** A tap on a tab or an action-bar button: they act on the lifted finger. */
    private static void tab(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // DOWN at time 0 and UP at 50 ms, both at (1, 1) inside the view. They go through
        // dispatchTouchEvent, so the view's own touch handling sees a full press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.awaitLoaded();
    }

    /** The clickable child of a layout that shows this text. */
    private static View rowWith(ViewGroup layout, String text) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Only direct children that have click listeners can match, so a child that shows the
            // same text without being clickable is skipped.
            if (child.hasOnClickListeners() && Screens.texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError(text + " not in " + Screens.texts(layout));
    }

    private static void tapRow(MainActivity activity, int listId, String text) {
        // Like ScopesPickerTest's tapRow but for a ListView; a miss reports the texts of fl_main.
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Screens.awaitLoaded();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(activity));
    }

    @Test
    public void shopOpensOnItsCatalogsWithItsOwnTabs() throws Exception {
        MainActivity activity = open(shop(SID));
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Чай") && texts.contains("Сладости"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_loyality).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_consultant).getVisibility());

        // a shop without loyalty and consultant keeps those tabs hidden
        activity = open(shop("b2k9m4qe"));
        assertTrue(texts(activity).toString(), texts(activity).contains("Инструменты"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loyality).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_consultant).getVisibility());
    }

    @Test
    public void backWalksUpTheCatalogsThenLeavesTheShop() throws Exception {
        MainActivity activity = open(shop(SID));
        tapRow(activity, R.id.lv_catalogs, "Чай");
        tapRow(activity, R.id.lv_catalogs, "Зелёный чай");
        // Each back pops one catalog level: from Зелёный чай to the tea list, then to the root
        // catalogs.
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Чёрный чай"));
        activity.onBackPressed();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("Сладости"));
        assertFalse(activity.isFinishing());
        // At the root, back finishes at once, so no load is awaited.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // a tab empties the stack, so back from it leaves; so does the exit button
        activity = open(shop(SID));
        tapRow(activity, R.id.lv_catalogs, "Чай");
        // Opening a tab after entering a catalog clears the catalog stack, so the next back
        // finishes straight away.
        tab(activity, R.id.ll_contacts);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = open(shop(SID));
        tab(activity, R.id.iv_pda);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeHandleAndMenuKeySlideTheTabsAwayAndBack() throws Exception {
        MainActivity activity = open(shop(SID));
        View bar = activity.findViewById(R.id.bar_bottom);
        // The bar's starting Y and the tab row's height set the expected positions: hidden means
        // the bar has moved down by exactly that height.
        float shown = bar.getY();
        int height = activity.findViewById(R.id.ll_tabs).getHeight();
        tab(activity, R.id.iv_swipe);
        // One second of main-looper time lets the slide animation finish; the 0.5 tolerance covers
        // float rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown + height, bar.getY(), 0.5f);

        // The menu key's up event slides the bar back to where it started.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, bar.getY(), 0.5f);
    }

    @Test
    public void shopComesFromItsCacheWhenTheServerIsDown() throws Exception {
        // The first open, with the server up, fills the cache; then the server is stopped and the
        // shop opened again.
        open(shop(SID)).finish();
        StandInServer.stop();
        try {
            MainActivity activity = open(shop(SID));
            // The company name, the consultant tab and the contacts phone all come from the cached
            // shop.
            assertEquals("Лавка чая и сладостей", activity.getShopResponse().getInfo().getCompany_name());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_consultant).getVisibility());
            tab(activity, R.id.ll_contacts);
            assertTrue(texts(activity).toString(), texts(activity).contains("+7 900 000-00-01"));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void newsTabListsNewestFirstAndOpensOne() throws Exception {
        MainActivity activity = open(shop(SID));
        tab(activity, R.id.ll_news_bar);
        List<String> texts = texts(activity);
        // The mint discount news stands above the harvest news in the list's texts.
        assertTrue(texts.toString(), texts.indexOf("Скидка на чай с мятой") < texts.indexOf("Новый урожай зелёного чая"));
        // a row recycled from the news with a picture to the one without shows none
        ListView news = (ListView) activity.findViewById(R.id.lv_news);
        // The row for position 1, which has a picture, is built first, and its image load is
        // allowed to run. The same view is then rebound to position 0, which has none: the image
        // must stop waiting and show a plain ColorDrawable, not the old picture.
        View row = news.getAdapter().getView(1, null, news);
        AlrafenImageView image = (AlrafenImageView) row.findViewById(R.id.iv_newsimage);
        Screens.awaitLoaded();
        news.getAdapter().getView(0, row, news);
        assertFalse(image.isWaiting());
        assertTrue(image.getDrawable() instanceof ColorDrawable);

        tapRow(activity, R.id.lv_news, "Новый урожай зелёного чая");
        texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Поступил чай нового урожая.") && texts.contains("01.12.2026"));
        // The list's other news is gone, so the opened news replaced the list.
        assertFalse(texts.toString(), texts.contains("Скидка на чай с мятой"));
    }

    @Test
    public void notificationOpensItsNewsOrTheConsultant() throws Exception {
        // NEWS_ID opens that news directly, so its text is shown without any tap.
        MainActivity activity = open(shop(SID).putExtra("NEWS_ID", "1102"));
        assertTrue(texts(activity).toString(), texts(activity).contains("До конца месяца чай с мятой дешевле."));

        // a plain notification text is shown over the shop
        activity = open(shop(SID).putExtra("NOTIFY_TEXT", "Скидки до конца недели"));
        boolean shown = false;
        // All dialogs shown so far are scanned; |= keeps shown true once any AlertDialog that is
        // still showing has this exact message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog && dialog.isShowing()
                    && "Скидки до конца недели".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(shown);

        activity = open(shop(SID).putExtra("NOTIFY_IS_CONSULTANT", true));
        // NOTIFY_IS_CONSULTANT puts ConsultantFragment straight into fl_main.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof ru.alrafen.in.ui.fragments.ConsultantFragment);
    }

    @Test
    public void contactsLeadToAddressesAndInfoPages() throws Exception {
        MainActivity activity = open(shop(SID));
        tab(activity, R.id.ll_contacts);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("tea@shop.example") && texts.contains("1 адрес"));

        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.contactsLinearLayout);
        // rowWith returns the clickable row with the address count, and clicking it opens the
        // address list.
        rowWith(rows, "1 адрес").performClick();
        Screens.awaitLoaded();
        assertTrue(texts(activity).toString(), texts(activity).contains("ул. Первая, 1"));

        activity.onBackPressed();
        Screens.awaitLoaded();
        // The layout is looked up again after back instead of reusing the old reference.
        rows = (ViewGroup) activity.findViewById(R.id.contactsLinearLayout);
        rowWith(rows, "Доставка и оплата").performClick();
        Screens.awaitLoaded();
        WebView page = (WebView) activity.findViewById(R.id.contentWebView);
        // The info page is passed to loadDataWithBaseURL, and the shadow keeps the data of the
        // last such call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Доставляем по городу за один день."));
    }

    @Test
    public void loyaltyTabShowsTheProgrammePage() throws Exception {
        MainActivity activity = open(shop(SID));
        tab(activity, R.id.ll_loyality);
        WebView page = (WebView) activity.findViewById(R.id.wv_page);
        // The loyalty page address is built from the shop's SID.
        assertEquals("http://shop.example/loyalty/733a5eyd", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void consultantAnswersAQuestionAndCanBeCalled() throws Exception {
        MainActivity activity = open(shop(SID));
        tab(activity, R.id.ll_consultant);
        ((EditText) activity.findViewById(R.id.et_name)).setText("Анна");
        ((EditText) activity.findViewById(R.id.et_message)).setText("Есть ли улун?");
        activity.findViewById(R.id.tv_send).performClick();
        Screens.awaitLoaded();
        ListView messages = (ListView) activity.findViewById(R.id.lv_messages);
        // The consultant's reply is the adapter's last item, and the message field is emptied
        // after sending.
        String last = Screens.texts(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages)).toString();
        assertTrue(last, last.contains("Анна, вопрос «Есть ли улун?» получен."));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());

        tab(activity, R.id.iv_call_consultant);
        // The call button starts ACTION_DIAL with a tel: URI of the consultant's number, which the
        // test reads from the shadow.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 900 000-00-11", dial.getData().toString());
    }

    @Test
    public void settingsCheckboxMakesTheShopAFavouriteThatHomeShows() throws Exception {
        // Home has loaded the favourites before the shop is opened
        StandInServer.start();
        // Home is set up and then stopped before the shop opens, so its reload on restart shows
        // whether the new favourite reached it.
        ActivityController<AlrafenActivity> launcher = Robolectric.buildActivity(AlrafenActivity.class).setup();
        Screens.awaitLoaded();
        launcher.pause().stop();
        MainActivity activity = open(shop("c7p3x8wa"));
        tab(activity, R.id.iv_settings);
        assertTrue(texts(activity).toString(), texts(activity).contains("Магазин в избранном"));
        CheckBox box = (CheckBox) activity.findViewById(R.id.checkBox);
        // Clicking the box stores the favourite on the server, which favoriteShops reads back.
        box.performClick();
        Screens.awaitLoaded();
        assertTrue(box.isChecked());
        assertTrue(favoriteShops().contains("c7p3x8wa"));
        launcher.restart().resume();
        Screens.awaitLoaded();
        List<String> home = Screens.texts(launcher.get().getWindow().getDecorView());
        // Home's texts are taken before it is destroyed and checked afterwards.
        launcher.pause().stop().destroy();
        assertTrue(home.toString(), home.contains("Садовый уголок"));

        // A second click removes the shop from the favourites again.
        box.performClick();
        Screens.awaitLoaded();
        assertFalse(box.isChecked());
        assertFalse(favoriteShops().contains("c7p3x8wa"));

        // a shop without an about block has no box, and its settings open all the same
        activity = open(shop("b2k9m4qe"));
        tab(activity, R.id.iv_settings);
        // This shop has no about block: aboutLayout is GONE, yet settings still open.
        assertEquals(View.GONE, activity.findViewById(R.id.aboutLayout).getVisibility());
    }

    private static String favoriteShops() throws Exception {
        // The stamp from AlrafenModel picks the app's user whose favourites are listed.
        URL url = new URL("http://api.shop.example/user/api/favorites?stamp=" + AlrafenModel.getInstance().stamp);
        InputStream in = url.openStream();
        try {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void starredItemIsListedInTheFavouritesTab() throws Exception {
        MainActivity activity = open(shop(SID));
        tapRow(activity, R.id.lv_catalogs, "Сладости");
        tapRow(activity, R.id.lv_items, "Пастила яблочная");
        // The favourite toggle's label changes to "Убрать из избранного" once the item is starred.
        activity.findViewById(R.id.tv_favorite).performClick();
        assertTrue(texts(activity).toString(), texts(activity).contains("Убрать из избранного"));

        tab(activity, R.id.ll_favorites);
        assertTrue(texts(activity).toString(), texts(activity).contains("Пастила яблочная"));
        ListView list = (ListView) activity.findViewById(R.id.favoritesListView);
        // The basket button in the first favourites row adds the item, and the basket counter
        // shows "1".
        list.getAdapter().getView(0, null, list).findViewById(R.id.toBasketImageView).performClick();
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.tv_basket_count)).getText().toString());
        // Tapping the row itself opens the item page with its "В корзину" button.
        tapRow(activity, R.id.favoritesListView, "Пастила яблочная");
        assertTrue(texts(activity).toString(), texts(activity).contains("В корзину"));
    }
}
