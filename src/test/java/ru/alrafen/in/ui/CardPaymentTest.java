/*
 * Pays orders by card through BasketActivity, with StandInServer's card host answering according
 * to the mode set by setCardMode. payByCard reuses OrderFormTest to fill and send the order form,
 * which switches to CardPaymentFragment, and then types the card details. pay taps the send view,
 * and each outcome is read from the shown fragment, the latest dialog and the orders StandInServer
 * stored. bankPage acts as the browser for 3-D Secure by posting the form itself and feeding the
 * answer to the web view's client and script interface. The card mode is shared server state, so
 * it is reset after every test.
 */
package ru.alrafen.in.ui;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import ru.alrafen.in.ui.fragments.CardD3SFragment;
import ru.alrafen.in.ui.fragments.CardPaymentFragment;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.CardHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alrafen.in.ui.BasketScreenTest.TOOLS;
import static ru.alrafen.in.ui.BasketScreenTest.dialogText;
import static ru.alrafen.in.ui.BasketScreenTest.pressOk;
import static ru.alrafen.in.ui.BasketScreenTest.shown;
import static ru.alrafen.in.ui.BasketScreenTest.tap;
import static ru.alrafen.in.ui.BasketScreenTest.texts;
import static ru.alrafen.in.ui.OrderFormTest.fill;
import static ru.alrafen.in.ui.OrderFormTest.openForm;
import static ru.alrafen.in.ui.OrderFormTest.send;
import static ru.alrafen.in.ui.OrderFormTest.storedOrder;
import static ru.alrafen.in.ui.OrderFormTest.storedOrders;

/**
 * Paying an order by card (CardPaymentFragment, ChargeTask, CardD3SFragment) at the card host
 * stand-in: a decline, an approved charge and one with 3-D Secure.
 */
@RunWith(AppTestRunner.class)
public class CardPaymentTest {

    @After
    public void declineAgain() {
        // The card mode outlives a test inside StandInServer, so an APPROVE or SECURE_3DS mode
        // left behind would change the next test's charges. The decline test sets no mode of its
        // own and depends on this reset.
        StandInServer.setCardMode(CardHost.Mode.DECLINE);
    }

    /**
     * The b2k9m4qe order paid "by card online" with postal delivery (650 + 250), and the card typed
     * in; the month and year as their pickers set them.
     */
    private static BasketActivity payByCard() throws Exception {
        BasketActivity activity = openForm(TOOLS, "2001:1:650");
        fill(activity, "Адрес=ул. Мира, 5", "Имя=Иван", "Телефон=+7 900 111-22-33",
                "Доставка=Почта", "Оплата=Картой онлайн");
        send(activity);
        // Choosing card online payment makes sending the form switch to CardPaymentFragment
        // instead of finishing the order.
        assertTrue(shown(activity) instanceof CardPaymentFragment);
        assertTrue(texts(activity).toString(), texts(activity).contains("900 руб."));
        ((TextView) activity.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((TextView) activity.findViewById(R.id.ownerName)).setText("IVAN PETROV");
        ((TextView) activity.findViewById(R.id.cvv)).setText("123");
        ((TextView) activity.findViewById(R.id.cardMonth)).setText("07");
        ((TextView) activity.findViewById(R.id.cardYear)).setText("31");
        // The card details are only typed in at this point. Nothing is charged until pay taps the
        // send view.
        return activity;
    }

    private static void pay(BasketActivity activity) {
        tap(activity.findViewById(R.id.sendOrderTextView));
    }

    /**
     * The bank's page in the 3-D Secure view: the view posted the form to the ACS address (the
     * stand-in's page is fetched here in its place), reads the page's answer through its script
     * interface, and stops at the page's post to TermUrl.
     */
    private static void bankPage(CardD3SFragment page) throws Exception {
        ViewGroup frame = (ViewGroup) page.getView();
        // Descends through each first child until a WebView appears. A first child that is neither
        // a WebView nor a ViewGroup would throw ClassCastException here.
        while (!(frame.getChildAt(0) instanceof WebView)) {
            frame = (ViewGroup) frame.getChildAt(0);
        }
        WebView view = (WebView) frame.getChildAt(0);
        ShadowWebView web = shadowOf(view);
        // The ACS page is fetched with a direct POST built from the fragment's acs, pareq, md and
        // postback fields, and the web view is then driven by hand with its answer.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.acs).openConnection();
        connection.setDoOutput(true);
        // PaReq and TermUrl are URL-encoded, while MD is appended as it is.
        connection.getOutputStream().write(("PaReq=" + URLEncoder.encode(page.pareq, "UTF-8") + "&MD=" + page.md
                + "&TermUrl=" + URLEncoder.encode(page.postback, "UTF-8")).getBytes("UTF-8"));
        InputStream in = connection.getInputStream();
        // The \A delimiter makes next() return the whole stream as one token, which is the full
        // HTML.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();

        // The calls are replayed in page order: the ACS page finishes loading, its HTML is handed
        // to the D3SJS interface's read, and then the load of the TermUrl starts.
        web.getWebViewClient().onPageFinished(view, page.acs);
        Object script = web.getJavascriptInterface("D3SJS");
        // read is found by reflection because the interface object's class is only known at run
        // time. setAccessible lets the call go through even if that class is not public.
        Method read = script.getClass().getMethod("read", String.class, boolean.class);
        read.setAccessible(true);
        read.invoke(script, html, false);
        web.getWebViewClient().onPageStarted(view, page.postback, null);
        Screens.awaitLoaded();
    }

    @Test
    public void declinedChargeShowsTheBanksReasonAndTheRetryPaysTheSameOrder() throws Exception {
        BasketActivity activity = payByCard();
        // The orders are counted before paying, so the checks below can show exactly one new order
        // despite the double tap and the retry.
        int before = storedOrders(TOOLS).size();
        // a second tap while the order is on its way charges nothing of its own
        View send = activity.findViewById(R.id.sendOrderTextView);
        // This raw tap does not wait with Screens.awaitLoaded, so pay's tap arrives while the
        // first send is still in progress.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        pay(activity);
        assertEquals("[Оплата не прошла, Недостаточно средств на карте., Ok]", dialogText());
        int declines = 0;
        // Every decline dialog ever shown is counted, not only the latest one, so a second charge
        // from the double tap would make the count 2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            declines += Screens.texts(dialog.getWindow().getDecorView()).contains("Оплата не прошла") ? 1 : 0;
        }
        assertEquals(1, declines);
        assertTrue(shown(activity) instanceof CardPaymentFragment);
        assertEquals(null, activity.getTransactionId());
        // The order is stored before the charge, so it exists even though the payment failed.
        assertEquals(before + 1, storedOrders(TOOLS).size());

        // the next tap charges again for the order already sent
        StandInServer.setCardMode(CardHost.Mode.APPROVE);
        // Only the mode changes between the two taps. The retry must reuse the stored order, and
        // the unchanged count below proves it.
        pay(activity);
        assertTrue(shown(activity) instanceof InfoFragment);
        assertEquals(before + 1, storedOrders(TOOLS).size());
        // storedOrder is handed the success dialog's text to find the order, whose status must now
        // be paid.
        assertEquals("оплачен", storedOrder(TOOLS, dialogText()).get("status").getAsString());
    }

    @Test
    public void invalidCardNumberIsRefusedBeforeAnyOrder() throws Exception {
        BasketActivity activity = payByCard();
        ((TextView) activity.findViewById(R.id.cardNumber)).setText("4111111111111112");
        int before = storedOrders(TOOLS).size();
        pay(activity);
        assertEquals("Неверный номер карты", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any order is sent, so the stored count is unchanged.
        assertEquals(before, storedOrders(TOOLS).size());
    }

    @Test
    public void approvedChargeMarksTheOrderPaidAndTheCardIsKept() throws Exception {
        StandInServer.setCardMode(CardHost.Mode.APPROVE);
        BasketActivity activity = payByCard();
        pay(activity);
        // back on the form, which sends the payment for the order (update_order_pay)
        assertTrue(shown(activity) instanceof InfoFragment);
        String text = dialogText();
        // The list text holds the order number and the 900 total, followed by the remaining dialog
        // texts after the comma.
        assertTrue(text, text.matches(".*Заказ №\\d+ принят\\. Сумма: 900 руб\\.,.*"));
        assertEquals("оплачен", storedOrder(TOOLS, text).get("status").getAsString());
        // The transaction id is cleared once the payment has been sent with the order.
        assertEquals(null, activity.getTransactionId());
        pressOk();
        // Pressing Ok on the success dialog empties the basket.
        assertEquals(0, activity.getBasketData().getGoodItems().size());

        // the next order's card form shows the saved card; paying charges its token
        BasketActivity next = openForm(TOOLS, "2004:1:890");
        send(next);
        String card = texts(next).toString();
        // The saved card from the first payment is shown masked in groups of four, together with
        // the owner's name. No number is typed in for this order.
        assertTrue(card, card.contains("4111 11** **** 1111"));
        assertTrue(card, card.contains("IVAN PETROV"));
        pay(next);
        assertTrue(shown(next) instanceof InfoFragment);
        assertEquals("оплачен", storedOrder(TOOLS, dialogText()).get("status").getAsString());
    }

    @Test
    public void secure3dsWrongAnswerIsRefusedAndTheRightOneConfirms() throws Exception {
        StandInServer.setCardMode(CardHost.Mode.SECURE_3DS);
        BasketActivity activity = payByCard();
        pay(activity);
        assertTrue(shown(activity) instanceof CardD3SFragment);
        CardD3SFragment page = (CardD3SFragment) shown(activity);
        // The completion is called directly with the fragment's own md and a wrong answer, so the
        // bank page is skipped entirely.
        page.onAuthorizationCompleted(page.md, "bad");
        Screens.awaitLoaded();
        assertEquals("[Оплата не прошла, Не пройдена проверка 3-D Secure., Ok]", dialogText());
        assertTrue(shown(activity) instanceof CardPaymentFragment);

        pay(activity);
        // The retry shows a new CardD3SFragment, so it is taken from fl_main again instead of
        // reusing page.
        bankPage((CardD3SFragment) shown(activity));
        assertTrue(shown(activity) instanceof InfoFragment);
        String text = dialogText();
        assertTrue(text, text.contains("Сумма: 900 руб."));
        assertEquals("оплачен", storedOrder(TOOLS, text).get("status").getAsString());
    }
}
