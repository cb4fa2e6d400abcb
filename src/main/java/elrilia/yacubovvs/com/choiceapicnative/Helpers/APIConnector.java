/*
 * Sends form-encoded requests to the game server and hands back the raw response text. Each public
 * helper builds an operation=... parameter string and passes it with ServerURL to
 * sendToTheServerSync. That method runs the HTTP exchange on a worker thread and joins it, so
 * every helper blocks its caller. An empty parameter string sends a GET and anything else a POST
 * body. Failures are logged and become an empty string rather than an exception.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIConnector {
    // The system property server.url points the game at another server, such as the stand-in on
    // this machine.
    public static final String ServerURL=System.getProperty("server.url","https://server.example/ChoisePic/api6.0/api.php");

    /**
     * Blocks the caller until the request finishes: the work runs on a new thread that is joined
     * at once, so this must not be called on the UI thread. Returns "" if this request fails.
     */
    public static String sendToTheServerSync(final String POST_PARAMS,final String ServerURLAPI){
        // Each call keeps its own response, so concurrent calls don't see each other's.
        final String[] mIncomingData = {""};

        // The runnable hands its result back only through mIncomingData[0]; the one-element array
        // is needed because the inner class can capture only effectively final locals.
        Runnable runnableConnect = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection=null;

                try {
                    URL url=new URL(ServerURLAPI);
                    httpURLConnection=(HttpURLConnection)url.openConnection();

                    httpURLConnection.setDoOutput(true);
                    // With both timeouts at 10 seconds, an unreachable or stalled server makes the
                    // worker throw, and the call returns "", instead of waiting indefinitely.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setRequestProperty("User-Agent","Mozilla/5.0");

                    // For example, "" becomes a GET with no body, and "operation=getPlaces&..."
                    // becomes a POST. The method must be set before getOutputStream, which starts
                    // the request.
                    if (POST_PARAMS.length()==0){
                        httpURLConnection.setRequestMethod("GET");
                    } else {
                        httpURLConnection.setRequestMethod("POST");
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        // The body is written as is with the default charset and is not encoded
                        // here, so callers must encode values that may hold & or =, as the helpers
                        // do with Uri.encode for description and name.
                        outputStream.write(POST_PARAMS.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    }


                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String inputLine;

                    String response = "";
                    // readLine drops line terminators, so a body of "{\n}" arrives as "{}".
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        response += inputLine;
                    }

                    // The result is assigned only after the whole body is read, so an error
                    // mid-read still leaves "".
                    mIncomingData[0]=response;

                    bufferedReader.close();

                }
                catch (Exception e){
                    // Any failure lands here and leaves the result "", including a malformed URL,
                    // a timeout, a read error, or an HTTP error status that makes getInputStream
                    // throw.
                    e.printStackTrace();

                    Log.d("API","ApiData Error on sending request "+e.toString());
                } finally {
                    // This runs on both paths, so the connection is released after success or
                    // failure.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        };
        Thread mThread = new Thread(runnableConnect);
        mThread.start();

        try {
            // If the caller is interrupted, the join ends early and what has arrived so far ("" if
            // nothing) is returned while the request may still be running.
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d("API","ApiData Request sent to address "+ServerURLAPI);

        Log.d("API","ApiDataGot server data "+mIncomingData[0]);

        return mIncomingData[0];
    }

    /**
     * The four bitmaps are Base64-encoded by ImageHelper, and all of them go into one POST body
     * with the level's hash and the URL-encoded description.
     */
    public static String addNewLevel(String hash, String description, Bitmap image1,  Bitmap image2, Bitmap image3, Bitmap image4) {
        return sendToTheServerSync("operation=addNewLevel"+"&hash="+hash+"&description="+Uri.encode(description)
                +"&image1="+ ImageHelper.getEncoded64ImageStringFromBitmap(image1)
                +"&image2="+ImageHelper.getEncoded64ImageStringFromBitmap(image2)
                +"&image3="+ImageHelper.getEncoded64ImageStringFromBitmap(image3)
                +"&image4="+ImageHelper.getEncoded64ImageStringFromBitmap(image4),

                ServerURL);
    }

    public static String getWinnersList(String hash,String weekHash,String dayHash){
        // The hash values are concatenated unencoded into the request.
        return sendToTheServerSync("operation=getWinnersTables&hash="+hash+"&weekhash="+weekHash+"&dayhash="+dayHash,ServerURL);
    }

    public static String getUserPlace(String totalScore,String weekScore,String dayScore,String weekHash,String dayHash){
        // The scores go as strings, so the caller decides their formatting.
        return sendToTheServerSync("operation=getPlaces&totalscore="+totalScore+"&weekscore="+weekScore
                +"&dayscore="+dayScore+"&weekhash="+weekHash+"&dayhash="+dayHash,ServerURL);
    }

    public static String postScore(String hash,String name,String score,String token,String dayScore,String weekScore,String dayHash,String weekHash) {
        // Only name is URL-encoded; the token and hashes are sent as given.
        return sendToTheServerSync("operation=postScore&hash=" + hash + "&name=" + Uri.encode(name) +
                "&score=" + score
                + "&token=" + token + "&dayscore=" + dayScore + "&weekscore=" + weekScore+
                "&dayhash="+dayHash+"&weekhash="+weekHash, ServerURL);
    }
}
