/*
 * Checks, under Robolectric, the static helpers of clsMethodes: parsing JSON text into lists of
 * string maps, list adapters and radio groups, bitmap resizing and Base64 encoding, lenient number
 * parsing, dialing, network checks and a retry dialog. Each test builds a fresh Activity and
 * stores it in the shared static clsVars.activity before calling any helper, so helpers that start
 * activities, show toasts or read system services act on that instance. Network state is faked
 * through the shadow ConnectivityManager, and dialog callbacks are driven by clicking buttons and
 * then idling the main looper.
 */
package com.zalvitra.elm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class clsMethodesTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so views and dialogs can
        // attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent started by call is later read from this activity's shadow, so the static
        // field must point at this same instance in every test.
        clsVars.activity = activity;
    }

    @Test
    public void myJsonGivesOneStringMapPerObjectAndNothingForBadText() {
        // The numeric 7 comes back as the string "7", and the second object simply has no "n" key.
        ArrayList<HashMap<String, String>> rows = clsMethodes.my_json("[{\"s_name\":\"Ali\",\"n\":7},{\"s_name\":\"Sara\"}]");
        assertEquals(2, rows.size());
        assertEquals("7", rows.get(0).get("n"));
        assertEquals("Sara", rows.get(1).get("s_name"));
        // Malformed text does not throw here; it yields an empty list.
        assertTrue(clsMethodes.my_json("not json").isEmpty());
    }

    @Test
    public void myJson2AppendsAndLeavesListForNullOrEmpty() throws JSONException {
        ArrayList<HashMap<String, String>> rows = clsMethodes.my_json("[{\"s_name\":\"Ali\"}]");
        // Null and empty text leave the list untouched (still one row); valid text is then
        // appended after the existing row, at index 1.
        clsMethodes.my_json2(null, rows);
        clsMethodes.my_json2("", rows);
        assertEquals(1, rows.size());
        clsMethodes.my_json2("[{\"s_name\":\"Sara\"}]", rows);
        assertEquals(2, rows.size());
        assertEquals("Sara", rows.get(1).get("s_name"));
    }

    /**
     * Unlike my_json, my_json2 lets the parse error propagate.
     */
    @Test(expected = JSONException.class)
    public void myJson2ThrowsOnBadText() throws JSONException {
        clsMethodes.my_json2("not json", new ArrayList<HashMap<String, String>>());
    }

    @Test
    public void multiJsonTakesLastValueOrZero() throws JSONException {
        // Two comma-separated arrays give two slots: the first array's "c" gives "5", and the
        // empty array falls back to "0".
        String[] values = clsMethodes.multi_json("[{\"c\":\"5\"}],[]");
        assertEquals(2, values.length);
        assertEquals("5", values[0]);
        assertEquals("0", values[1]);
    }

    @Test
    public void rdoGroupGivesCheckedText() {
        RadioGroup group = new RadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        first.setText("Yes");
        RadioButton second = new RadioButton(activity);
        second.setText("No");
        group.addView(first);
        group.addView(second);
        // Checking the second button unchecks the first within the same RadioGroup, so the result
        // is the second button's text.
        second.setChecked(true);
        assertEquals("No", clsMethodes.get_rdo_group(group));
    }

    @Test
    public void setAdapterShowsEachRowsName() {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        clsMethodes.setAdapter(clsMethodes.my_json("[{\"s_name\":\"Ali\"},{\"s_name\":\"Sara\"}]"),
                new int[]{android.R.id.text1}, android.R.layout.simple_list_item_1, list, activity);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row; row 1 holds the second
        // object's s_name.
        TextView second = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("Sara", second.getText().toString());
        // This call replaces the adapter; with two ids, the test expects the name in text2 as
        // well.
        clsMethodes.setAdapter(clsMethodes.my_json("[{\"s_name\":\"Ali\"}]"),
                new int[]{android.R.id.text1, android.R.id.text2}, android.R.layout.simple_list_item_2, list, activity);
        TextView text2 = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("Ali", text2.getText().toString());
    }

    @Test
    public void stringImageIsResizedJpegBase64() {
        // 1200x900 is 4:3, so capping the longer side at 600 gives 600x450.
        String text = clsMethodes.getStringImage(Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888));
        // Base64.DEFAULT wraps lines, so the output contains line breaks.
        assertTrue(text.contains("\n"));
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        // The first two bytes are the JPEG start-of-image marker, showing the output was
        // compressed as JPEG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(600, bitmap.getWidth());
        assertEquals(450, bitmap.getHeight());
    }

    @Test
    public void resizedBitmapKeepsRatioOnlyWhenBothSidesExceed600() {
        // Both sides exceed 600, so the longer side (1400) becomes 600 and the width scales to
        // 700*600/1400 = 300.
        Bitmap tall = clsMethodes.getResizedBitmap(Bitmap.createBitmap(700, 1400, Bitmap.Config.ARGB_8888));
        assertEquals(300, tall.getWidth());
        assertEquals(600, tall.getHeight());
        // Only the width exceeds 600, so the bitmap keeps its own size.
        Bitmap wide = clsMethodes.getResizedBitmap(Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888));
        assertEquals(1000, wide.getWidth());
        assertEquals(400, wide.getHeight());
    }

    @Test
    public void resizeBase64ImageShrinksLargeAndKeepsSmall() {
        String small = png(600, 600);
        // At exactly 600 on both sides, the very same String instance comes back, with no
        // re-encoding.
        assertSame(small, clsMethodes.resizeBase64Image(small));
        // Here one oversized side is enough, unlike getResizedBitmap: 1000x500 becomes 600x300.
        // The result also carries no line breaks, unlike getStringImage.
        String resized = clsMethodes.resizeBase64Image(png(1000, 500));
        assertFalse(resized.contains("\n"));
        byte[] bytes = Base64.decode(resized, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(600, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    /**
     * Encodes a blank bitmap as PNG at full quality, then as Base64 with DEFAULT flags, so the
     * input to resizeBase64Image contains line breaks.
     */
    private static String png(int width, int height) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void tryparseGivesNumberOrZero() {
        // The value is beyond the long range and is still parsed exactly.
        assertEquals(new BigInteger("123456789012345678901234567890"),
                clsMethodes.biginteger_tryparse("123456789012345678901234567890"));
        // Any non-digit text gives ZERO instead of throwing; for int, empty text gives 0.
        assertEquals(BigInteger.ZERO, clsMethodes.biginteger_tryparse("12a"));
        assertEquals(42, clsMethodes.integer_tryparse("42"));
        assertEquals(0, clsMethodes.integer_tryparse(""));
    }

    @Test
    public void callStartsDialInNewTask() {
        clsMethodes.call("02188776655");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:02188776655", intent.getDataString());
        // The flag is tested by bit mask because other flags may be set alongside it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkNetIsTrueWithWifiOnly() {
        // Mobile info is absent and wifi is connected: either connection alone is enough.
        setNetworks(null, NetworkInfo.State.CONNECTED);
        assertTrue(clsMethodes.checkNet());
        assertTrue(clsMethodes.checkNet2());
        // The success path shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void checkNetWithoutNetworkIsFalseAndOnlyCheckNetToasts() {
        // Mobile is disconnected and no wifi info is registered.
        setNetworks(NetworkInfo.State.DISCONNECTED, null);
        assertFalse(clsMethodes.checkNet2());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(clsMethodes.checkNet());
        // Only checkNet shows a toast; checkNet2 stays silent. The expected text is the fixed
        // message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0645\u06cc \u0628\u0627\u0634\u062f",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * A null state registers no NetworkInfo for that type, rather than a disconnected one.
     */
    private void setNetworks(NetworkInfo.State mobile, NetworkInfo.State wifi) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: no detailed state, subtype 0, available, and the given connection state.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi == null ? null : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
    }

    @Test
    public void alterTryRetriesOnMainThreadAfterClick() {
        final int[] runs = {0};
        clsMethodes.alter_try(new Runnable() {
            public void run() {
                // The retry must run on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                runs[0]++;
            }
        }, activity, "timeout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is a fixed prefix, a newline, then the text passed to alter_try.
        assertEquals("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631.\u0644\u0637\u0641\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0686\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f\ntimeout",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts the retry instead of running it inline, so the count stays 0 until the
        // looper idles.
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
    }

    @Test
    public void alterTryCancelDismissesWithoutRetry() {
        final int[] runs = {0};
        clsMethodes.alter_try(new Runnable() {
            public void run() {
                runs[0]++;
            }
        }, activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog; idling afterwards confirms that no retry was
        // queued.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, runs[0]);
    }
}
