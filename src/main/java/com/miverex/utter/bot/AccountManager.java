/*
 * Holds the signed-in user's id in a volatile field that getCurrentUserId fills lazily with a
 * blocking GetMe, and wraps the client requests about users and the profile. User data goes
 * through DataStore's cache, which supplies every UserInfo returned here. Profile photo changes
 * come back in two steps: updateUser announces the user and asks for the small photo with this
 * object as handler, then onFile writes the path into the cached user and notifies observers.
 * clear resets the id so the next getCurrentUserId asks the client again.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.model.UserInfo;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

import java.util.concurrent.CountDownLatch;

/**
 * The signed-in account and the users it sees. Observers get event 2 (UserInfo) when the account's
 * user changes and event 1 (TdApi.File) when its photo is downloaded.
 */
public class AccountManager extends RequestCallback {
    private static final AccountManager instance = new AccountManager();
    /**
     * 0 means not known; volatile so a write from any thread is seen by the next reader.
     */
    private volatile int myId;

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Sends a request and waits for its reply; null on the client's thread, where no reply can
     * come while it waits.
     */
    static TdApi.TLObject sendSync(TdApi.Function request) {
        if (Thread.currentThread() == UpdateHandler.clientThread) return null;
        // A one-slot array lets the callback, running on the client's thread, hand its result to
        // the waiting thread; countDown before await returns makes that write visible.
        final TdApi.TLObject[] result = new TdApi.TLObject[1];
        final CountDownLatch latch = new CountDownLatch(1);
        getClient().send(request, new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.TLObject object, int id) {
                result[0] = object;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait gives up and returns null; a reply that comes later lands in the
            // abandoned slot.
            return null;
        }
        return result[0];
    }

    /**
     * 0 when no user is signed in.
     */
    public Integer getCurrentUserId() {
        // While signed out each call sends GetMe again and waits, since a reply that is not a User
        // leaves myId at 0.
        if (myId == 0) {
            TdApi.TLObject me = sendSync(new TdApi.GetMe());
            if (me instanceof TdApi.User) {
                myId = DataStore.getInstance().cacheUser((TdApi.User) me).user.id;
            }
        }
        return myId;
    }

    /**
     * Reads only the cached id and never asks the client.
     */
    boolean isSignedIn() {
        return myId != 0;
    }

    void clear() {
        myId = 0;
    }

    public UserInfo getUserInfo(TdApi.User user) {
        return DataStore.getInstance().cacheUser(user);
    }

    public UserInfo getUserInfo(Integer userId) {
        return DataStore.getInstance().getUser(userId);
    }

    /**
     * The user of a private chat, whose id is the chat id.
     */
    public UserInfo getUserInfo(long chatId) {
        // The cast keeps the low 32 bits of the chat id.
        return getUserInfo(Integer.valueOf((int) chatId));
    }

    public void requestUserFull(int userId, RequestCallback callback) {
        TdApi.GetUserFull req = new TdApi.GetUserFull();
        req.userId = userId;
        getClient().send(req, callback);
    }

    public UserInfo toUserInfo(TdApi.UserFull full) {
        UserInfo info = DataStore.getInstance().cacheUser(full.user);
        // botInfo stays on the cached UserInfo, so later lookups of this user see it without
        // another GetUserFull.
        info.botInfo = full.botInfo;
        return info;
    }

    public void updateName(String firstName, String lastName, RequestCallback callback) {
        TdApi.ChangeName req = new TdApi.ChangeName();
        req.firstName = firstName;
        req.lastName = lastName;
        getClient().send(req, callback);
    }

    public void importContacts(TdApi.InputContact[] contacts, RequestCallback callback) {
        TdApi.ImportContacts req = new TdApi.ImportContacts();
        req.inputContacts = contacts;
        ContactManager.getInstance().clear();
        getClient().send(req, callback);
    }

    public void setProfilePhoto(String path) {
        TdApi.SetProfilePhoto req = new TdApi.SetProfilePhoto();
        req.photoPath = path;
        getClient().send(req, new ClientResultHandler(this));
    }

    public void deleteProfilePhoto(long photoId) {
        TdApi.DeleteProfilePhoto req = new TdApi.DeleteProfilePhoto();
        req.profilePhotoId = photoId;
        getClient().send(req, new ClientResultHandler(this));
    }

    /**
     * A changed user: its chat row is renamed, and the account's own user goes to observers, its
     * photo being fetched when not on the device yet.
     */
    void updateUser(TdApi.User user) {
        UserInfo info = DataStore.getInstance().cacheUser(user);
        ChatListController.getInstance().updateUserName(user.id, info);
        // Event 2 goes out before the photo arrives; event 1 follows from onFile once it is
        // downloaded.
        if (user.id == myId) {
            notifyObservers(new UpdateEvent(2, info));
            TdApi.File photo = user.profilePhoto.small;
            // A photo id of 0 or less has no file to fetch, and a non-empty path means it is
            // already on the device.
            if (photo.id > 0 && (photo.path == null || photo.path.isEmpty())) {
                TdApi.DownloadFile req = new TdApi.DownloadFile();
                req.fileId = photo.id;
                getClient().send(req, new ClientResultHandler(this));
            }
        }
    }

    void onFile(TdApi.File file) {
        UserInfo me = myId == 0 ? null : DataStore.getInstance().getUser(myId);
        // Only the account's own small photo counts, other files are ignored here; writing the
        // path into the cached user lets later readers use the file without a new download.
        if (me != null && me.user.profilePhoto.small.id == file.id) {
            me.user.profilePhoto.small.path = file.path;
            notifyObservers(new UpdateEvent(1, file));
        }
    }
}
