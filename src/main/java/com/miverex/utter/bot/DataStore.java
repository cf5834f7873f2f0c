/*
 * Keeps one UserInfo per user id in a process-wide SparseArray, guarded by locking on that array.
 * cacheUser builds or refreshes an entry from a TdApi.User, and getUser tries that cache before a
 * blocking server request whose reply it also caches. clear empties the cache and then the account
 * state.
 */
package com.miverex.utter.bot;

import android.util.SparseArray;

import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.StringUtils;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * The users known to the app, by id, as shown: names and initials.
 */
public class DataStore {
    private static final DataStore instance = new DataStore();
    private final SparseArray<UserInfo> users = new SparseArray<>();

    public static DataStore getInstance() {
        return instance;
    }

    /**
     * Makes sure the signed-in user is known before chats are turned into rows.
     */
    public void prepare() {
        AccountManager.getInstance().getCurrentUserId();
    }

    /**
     * A missing last name adds only a space, and trim removes it: "Ann" with a null last name
     * gives "Ann ".
     */
    static String fullName(TdApi.User user) {
        return (user.firstName + " " + (user.lastName == null ? "" : user.lastName)).trim();
    }

    /**
     * Stores the user, or refreshes the one stored, and returns it; the full info's bot info is
     * kept.
     */
    public UserInfo cacheUser(TdApi.User user) {
        // An existing entry is updated in place rather than replaced, so code already holding that
        // UserInfo sees the new name and initials.
        synchronized (users) {
            UserInfo info = users.get(user.id);
            if (info == null) {
                info = new UserInfo();
                users.put(user.id, info);
            }
            info.user = user;
            info.fullName = fullName(user);
            info.initials = StringUtils.getInitials(info.fullName);
            return info;
        }
    }

    /**
     * The stored user, or else the one fetched from the server; null if neither.
     */
    public UserInfo getUser(int userId) {
        synchronized (users) {
            UserInfo info = users.get(userId);
            if (info != null) return info;
        }
        TdApi.GetUser req = new TdApi.GetUser();
        req.userId = userId;
        TdApi.TLObject user = AccountManager.sendSync(req);
        // Any reply that is not a User, such as an error, gives null, and nothing is cached.
        return user instanceof TdApi.User ? cacheUser((TdApi.User) user) : null;
    }

    public void clear() {
        synchronized (users) {
            users.clear();
        }
        AccountManager.getInstance().clear();
    }
}
