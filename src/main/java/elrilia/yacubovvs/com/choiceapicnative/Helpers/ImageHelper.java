package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;

public class ImageHelper {

    /**
     * The bitmap as JPEG in URL-safe Base64 with no line breaks, so that it can go into a form
     * body as it is.
     */
    public static String getEncoded64ImageStringFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 of 100. The whole JPEG is held in memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // URL_SAFE writes '-' and '_' for '+' and '/', since a '+' would read as a space in a form
        // body.
        return Base64.encodeToString(stream.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** dp in pixels on this screen. */
    public static int getpixels(int dp, Context context){
        // The cast truncates. At density 1.5, 3 dp gives 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
