/*
 * Uploads a user-made level in the background and reports the result in dialogs. The constructor
 * stores the images, hash, description and Popups holder, and at once shows a progress dialog on
 * popups.activity. doInBackground sends the level through APIConnector.addNewLevel and reads the
 * JSON "status" field. onPostExecute dismisses the progress dialog and shows a success or error
 * alert. Because the constructor shows a dialog, the task must be created on the UI thread before
 * it is executed.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

class AddNewLevel extends AsyncTask<String, Void, Boolean> {

    Bitmap image1;
    Bitmap image2;
    Bitmap image3;
    Bitmap image4;
    String  hash;
    String  description;
    Popups popups;

    public AddNewLevel(Bitmap _image1,
                       Bitmap _image2,
                       Bitmap _image3,
                       Bitmap _image4,
                       String _hash,
                       String _description,
                       Popups _popups){
        super();
        image1=_image1;
        image2=_image2;
        image3=_image3;
        image4=_image4;
        hash=_hash;
        description=_description;
        popups=_popups;

        // The dialog is kept on the activity so onPostExecute can find and dismiss it; the final
        // true makes it indeterminate.
        popups.activity.progressDialog = ProgressDialog.show(popups.activity,
                "",
                "Загрузка...",
                true);
    }

    /**
     * params is ignored; all inputs come from the fields set in the constructor.
     */
    protected Boolean doInBackground(String... params) {
        String responce = APIConnector.addNewLevel(hash,description,image1,image2,image3,image4);
        String status=JSONParser.getElementOfJSON(responce,"status");

        // Only the exact status "success" counts; any other value yields false and the error
        // alert.
        if (status.equals("success")) {
            return true;
        }

        return false;
    }

    protected void onPostExecute(Boolean success) {
        // The null check and reset make the dismissal happen once, even if the field was already
        // cleared.
        if (popups.activity.progressDialog!=null) {
            popups.activity.progressDialog.dismiss();
            popups.activity.progressDialog=null;
        }

        if (success){

            // This fires popup_addlevel's click handler before the thank-you alert appears.
            popups.popup_addlevel.callOnClick();

            AlertDialog.Builder builder = new AlertDialog.Builder(popups.activity);
            builder.setTitle("Спасибо!")
                    .setMessage("Ваш уровень отправлен. После проверки он появится в соц. сети и позже в игре.")
                    .setCancelable(true)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // The achievement flag is set only when OK is pressed, so
                                    // closing the alert another way leaves it unset. The flag is
                                    // stored in memory and in preferences before checkAchives
                                    // reads it.
                                    popups.activity.gameData.user_createLevel = true;
                                    popups.activity.gameData.preferences.putBoolean("user_createLevel",true);
                                    popups.activity.gameData.checkAchives();
                                }
                            });
            AlertDialog alert11 = builder.create();
            alert11.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(popups.activity);
            builder.setTitle("Ошибка!")
                    .setMessage("Не удалось отправить уровень на сервер. Проверьте доступ в интернет и повторите позже.")
                    .setCancelable(true)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                // The error alert only closes; nothing is retried or kept.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }

    }
}
