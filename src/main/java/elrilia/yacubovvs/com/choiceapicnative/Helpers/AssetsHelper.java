/*
 * Reads files from the app's assets folder, either as one UTF-8 string or decoded into a Bitmap.
 * Neither method throws: on an I/O error they return "" or null instead.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsHelper {

    public static String getAssetsTextAsString(Context context,String FILE_NAME){
        String rv;
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json= context.getAssets().open(FILE_NAME);
            BufferedReader in=
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            // Lines are appended without separators, so "a\nb" is returned as "ab".
            while ( (str=in.readLine()) != null ) {
                buf.append(str);
            }
            rv=buf.toString();

            in.close();
        } catch (IOException e) {
            // A missing or unreadable asset gives "", the same as an empty file.
            rv="";
        }
        return rv;
    }

    /**
     * Returns null if the asset cannot be opened or decoded. The stream is closed once decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context,String FILE_NAME)
    {
        Bitmap retVal=null;

        AssetManager assetManager = context.getAssets();

        InputStream istr;

        try {
            // A missing asset throws here and leaves retVal null.
            istr = assetManager.open(FILE_NAME);
            retVal = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return retVal;
    }

}
