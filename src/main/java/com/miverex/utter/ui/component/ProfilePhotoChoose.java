/*
 * Lets the user replace the photo of either the current user or the current chat, depending on
 * source. showChooser offers gallery and camera, plus delete for the user when a photo exists. The
 * gallery is opened with request code 10010, while the camera goes through PhotoCaptureManager and
 * its returned path is kept in photoPath. The hosting activity must pass its results to
 * onActivityResult, which sends the image to AccountManager.setProfilePhoto for the user or to
 * ActiveChatHolder.uploadChatPhoto for the current chat.
 */
package com.miverex.utter.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.miverex.utter.R;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.AppManager;
import com.miverex.utter.bot.PhotoCaptureManager;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.AbstractActivity;

public class ProfilePhotoChoose {
    private static final String TAG = ProfilePhotoChoose.class.getSimpleName();

    /** 0 - группа **/
    /** 1 - пользователь **/
    private int source;

    /**
     * Set by the camera capture and used when a result arrives without intent data.
     */
    String photoPath;

    public ProfilePhotoChoose(int source) {
        this.source = source;
    }

    public void showChooser(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Fonts.getString(R.string.chose_action));

        AccountManager am = AccountManager.getInstance();

        String[] data;

        // Only the user's chooser deletes: the delete item exists when the user's photo's small id
        // is above 0.
        if(source == 1 && am.getUserInfo(am.getCurrentUserId()).user.profilePhoto.small.id > 0) {
            data = new String[3];
        } else {
            data = new String[2];
        }

        data[0] = Fonts.getString(R.string.image_from_gallery);
        data[1] = Fonts.getString(R.string.image_from_camera);

        if(data.length > 2) {
            data[2] = Fonts.getString(R.string.delete_profile_photo);
        }

        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Request code 10010 must match the first case in onActivityResult.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");

                        ((AbstractActivity) context).startActivityForResult(photoPickerIntent, 10010);
                        break;
                    case 1:
                        try {
                            // The path is kept before the result returns; if capture throws, the
                            // earlier photoPath is left unchanged.
                            photoPath = PhotoCaptureManager.getInstance().captureImage(context);
                        } catch (Exception e) {
                            // The empty-string prefix turns a null message into the text "null"
                            // instead of failing.
                            Fonts.showMessage("" + e.getMessage());
                        }
                        break;
                    case 2:
                        AccountManager am = AccountManager.getInstance();
                        // Offered only in the user's chooser: deletes the current user's photo.
                        am.deleteProfilePhoto(am.getUserInfo(am.getCurrentUserId()).user.profilePhoto.id);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        switch (requestCode) {
            case 10010:
                if (resultCode == Activity.RESULT_OK) {
                    if(source == 1) {
                        setProfilePhoto(data, context);
                    } else {
                        uploadProfilePhoto(data, context);
                    }
                }

                break;

            // Request code 1 is handled exactly like 10010.
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    if(source == 1) {
                        setProfilePhoto(data, context);
                    } else {
                        uploadProfilePhoto(data, context);
                    }
                }

                break;
        }
    }

    private void setProfilePhoto(Intent data, Context context) {
        try {
        AccountManager am = AccountManager.getInstance();

            // A null intent falls back to the stored camera path.
            if(data != null) {
                am.setProfilePhoto(ChatUtils.getPath(data.getData(), context));
            } else {
                am.setProfilePhoto(photoPath);
            }
        } catch (Throwable e) {
            Fonts.showError(e.getMessage());
        }
    }

    private void uploadProfilePhoto(Intent data, Context context) {
        try {
            AppManager gm = AppManager.getInstance();
            ActiveChatHolder ach = ActiveChatHolder.getInstance();

            if(data != null) {
                // The photo goes to the chat that AppManager currently holds.
                ach.uploadChatPhoto(ChatUtils.getPath(data.getData(), context), gm.getCurrentChat().chat.id);
            } else {
                ach.uploadChatPhoto(photoPath, gm.getCurrentChat().chat.id);
            }
        } catch (Throwable e) {
            Fonts.showError(e.getMessage());
        }
    }
}
