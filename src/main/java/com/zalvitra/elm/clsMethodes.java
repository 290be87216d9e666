/*
 * Static helpers the app calls directly: they turn JSON array text into lists of string maps or
 * single values, bind such lists to a ListView, shrink images to about 600 pixels on the long side
 * and encode them as Base64, parse numbers leniently, open the dialer, check connectivity and
 * offer a retry dialog. The class keeps no state of its own. The dialer and network checks read
 * clsVars.activity, so that field must be set before they run. getStringImage resizes through
 * getResizedBitmap before it compresses.
 */
package com.zalvitra.elm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clsMethodes {


    /**
     * Parses a JSON array of objects into one map per object, with every value read through
     * getString so numbers and booleans arrive as text. Malformed input is only logged: the list
     * collected up to the failure is returned, which is empty if the outer parse fails.
     */
    public static ArrayList<HashMap<String, String>> my_json(String json_string) {
        ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
        // try parse the string to a JSON object

        try {
            JSONArray jArray = new JSONArray(json_string);
            // loop through each object

            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json = jArray.getJSONObject(i);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = json.getString(key);
                    map.put(key, value);
                }
                arraylist.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arraylist;
    }

    /**
     * Splits the input on commas and parses each piece as its own JSON array, overwriting that
     * slot with a single value. For "[{\"c\":\"5\"}],[]" the result is {"5","0"}. An empty array
     * yields "0", and a piece with several objects or keys keeps only the last value visited. A
     * piece that is not a JSON array throws JSONException out of the method.
     */
    public static String[] multi_json(String json_string) throws JSONException {
        // try parse the string to a JSON object
        String[] values = json_string.split(",");
        for(int l=0;l<values.length;l++){

            JSONArray jArray = new JSONArray(values[l]);
            if(jArray.length()==0){
                values[l] = "0";
            }else{

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json = jArray.getJSONObject(i);
                    Iterator<String> iter = json.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = json.getString(key);
                        values[l] = value;
                    }

                }
            }
        }
        return values;
    }

    /**
     * Like my_json, but it appends to the caller's list and does nothing for null or empty input.
     * Malformed JSON throws, and maps built before the failing element stay in the list.
     */
    public static void my_json2(String json_string,
                                ArrayList<HashMap<String, String>> arraylist) throws JSONException {
        // try parse the string to a JSON object

        if (!(json_string == null || json_string.equals(""))) {

            JSONArray jArray = new JSONArray(json_string);
            // loop through each object
            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json = jArray.getJSONObject(i);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = json.getString(key);
                    map.put(key, value);
                }
                arraylist.add(map);

            }

        }
    }

    /**
     * Returns the label of the checked button by resolving the checked id to a view, then to its
     * child index, then back to the child. It expects a button to be checked.
     */
    public static String get_rdo_group(RadioGroup rdo) {
        String result = ((RadioButton) rdo.getChildAt(rdo
                .indexOfChild(rdo.findViewById(rdo
                        .getCheckedRadioButtonId())))).getText().toString();
        return result;
    }

    /**
     * Builds a SimpleAdapter where every view id in ids shows the value under the "s_name" key of
     * each row map, so all target views of a row display the same text.
     */
    public static void setAdapter(
            ArrayList<HashMap<String, String>> arraylist_in, int[] ids,
            int resource, ListView myList, Context context) {
        int count = ids.length;
        String[] keys = new String[count];
        for (int i = 0; i < count; i++) {
            keys[i] = "s_name";
        }
        SimpleAdapter adapter = new SimpleAdapter(context,
                arraylist_in, resource, keys, ids);
        myList.setAdapter(adapter);
    }

    /**
     * Shrinks only when both sides exceed 600, so the longer side becomes 600 and the shorter side
     * keeps the aspect ratio, truncated. For 1200x900, x is 2.0 and the result is 600x450. For
     * 800x500 the size stays unchanged, yet a scaled copy is still created.
     */
    public static Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int maxSize = 600;
        int dwidth = width;
        int dheight = height;
        if (width > maxSize && height > maxSize) {

            if (width > height) {
                dwidth = maxSize;
                double x = (double) width / maxSize;
                dheight = (int) (height / x);

            } else if (height > width) {
                dheight = maxSize;
                double x = (double) height / maxSize;
                dwidth = (int) (width / x);
            } else {
                dheight = maxSize;
                dwidth = maxSize;
            }

        }
        // Resize
        height = dheight;
        width = dwidth;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height,
                true);
        return resizedBitmap;
    }

    /**
     * Resizes, compresses to JPEG at quality 100 and returns Base64 text with line breaks (DEFAULT
     * flag). Any exception is logged and the empty string is returned.
     */
    public static String getStringImage(Bitmap bmp) {
        String encodedImage = "";
        try {
            // resize
            Bitmap bm = getResizedBitmap(bmp);
            // compress
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // bm is the
            // bitmap
            // object
            byte[] byteArrayImage = baos.toByteArray();

            encodedImage = Base64.encodeToString(byteArrayImage,
                    Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("imgg", e.getMessage().toString());
        }
        return encodedImage;

    }

    /**
     * Decodes the Base64 image and returns the input unchanged when neither side exceeds 600.
     * Otherwise it scales the longer side to 600 and re-encodes as PNG in unwrapped Base64, so the
     * returned format can differ from the input.
     */
    public static String resizeBase64Image(String base64image) {

        Bitmap bmp0;
        byte[] encodeByte = Base64.decode(base64image.getBytes(),
                Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        bmp0 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length,
                options);
        int maxSize = 600;
        if (bmp0.getHeight() <= maxSize && bmp0.getWidth() <= maxSize) {
            return base64image;
        }

        int outWidth = maxSize;
        int outHeight;
        int inWidth = bmp0.getWidth();
        int inHeight = bmp0.getHeight();
        Log.v("Pictures", "Width and height are " + inWidth + "--" + inHeight);
        // the shorter side keeps the ratio, truncated
        if (inWidth > inHeight) {
            // Integer math truncates: 1000x700 gives outHeight 700*600/1000 = 420.
            outHeight = inHeight * maxSize / inWidth;
        } else {
            // Portrait images get a scaled width, for example 700x1000 gives 420x600. Square
            // images keep outWidth at 600.
            if (inHeight > inWidth) {
                outWidth = inWidth * maxSize / inHeight;
            }
            outHeight = maxSize;
        }

        Bitmap bmp = Bitmap.createScaledBitmap(bmp0, outWidth, outHeight,
                false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress the bitmap to your outputstream
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Convert the bytebuffer to a normal byte[]
        byte[] bytes = stream.toByteArray();
        System.gc();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);

    }

    /**
     * Any text BigInteger cannot parse yields zero instead of an exception.
     */
    public static BigInteger biginteger_tryparse(String num) {
        BigInteger return_int;
        try {
            return_int = new BigInteger(num);
        } catch (NumberFormatException e) {
            return_int = BigInteger.ZERO;
        }
        return return_int;
    }

    /**
     * Only the empty string maps to 0. Other non-numeric text still throws NumberFormatException
     * from parseInt.
     */
    public static int integer_tryparse(String num) {
        int return_int;
        if (num.equals("")) {
            return_int = 0;
        } else {

            return_int = Integer.parseInt(num);
        }
        return return_int;
    }



    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. It
     * starts from clsVars.activity, which must already be set.
     */
    public static void call(String phoneno) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneno));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clsVars.activity.startActivity(callIntent);

    }

    /**
     * True when the mobile or the Wi-Fi network is connected. When neither is, a toast is shown.
     * checkNet2 runs the same test with no toast.
     */
    public static boolean checkNet() {
        boolean back_result = false;
        ConnectivityManager conMgr = (ConnectivityManager) clsVars.activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // && binds tighter than ||, so each network's null check guards its own getState call.
        // Either connected network is enough.
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            back_result = true;
        } else {
            back_result = false;
            Toast.makeText(clsVars.activity,
                    "\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0645\u06cc \u0628\u0627\u0634\u062f", Toast.LENGTH_LONG)
                    .show();

        }
        return back_result;
    }


    /**
     * Reads clsVars.activity for the system service, so that field must be set first.
     */
    public static boolean checkNet2() {
        boolean back_result = false;
        ConnectivityManager conMgr = (ConnectivityManager) clsVars.activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            back_result = true;
        } else {
            back_result = false;


        }
        return back_result;
    }

    /**
     * Shows a dialog with a fixed prefix followed by the optional message, and a null message
     * counts as empty. The positive button reruns the given work and the negative button only
     * closes the dialog.
     */
    public static void alter_try(final Runnable runnable, final Activity activity, String message) {

        if(message==null)
            message="";

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        String stMessage = "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631.\u0644\u0637\u0641\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0686\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f\n";
        message = stMessage+message;

        builder.setMessage(message);
        builder.setPositiveButton("\u0633\u0639\u06cc \u0645\u062c\u062f\u062f",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The Handler is created inside the click callback, so the runnable is
                        // queued on that thread's looper and runs after onClick returns.
                        new Handler().post(runnable);

                    }
                });
        builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

}
