// Stand-in for the server behind the client library: users, contacts, chats, messages, files, sticker sets and
// the sign-in state of this device, in memory. Replies are computed from that state; changes are pushed as updates
// to the signed-in user. The public static calls do what other people (or the phone's owner) do on the server.
package org.drinkless.td.libcore.telegram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.UnaryOperator;

public class Server {
    // A chat's history: private (a, b) when id is 0, otherwise a group with its members.
    static class Conv {
        long id;
        int a, b, adminId;
        String title;
        TdApi.ProfilePhoto photo;
        final Map<Integer, TdApi.ChatParticipant> members = new LinkedHashMap<>();
        final List<TdApi.Message> messages = new ArrayList<>();
    }

    // One user's view of a chat.
    static class Dialog {
        Conv conv;
        long chatId, order;
        int readInbox, clearedTo, created;
        TdApi.NotificationSettings settings;
    }

    static class FileRec {
        TdApi.File file;
        String name;
        byte[] data;
        boolean loading;
        int ready;
    }

    private static final List<Client> clients = new ArrayList<>();
    private static final Map<Integer, TdApi.User> users = new LinkedHashMap<>();
    private static final Map<Integer, TdApi.BotInfoGeneral> bots = new HashMap<>();
    private static final Map<Integer, Collection<Integer>> contacts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<Long, Conv> groups = new HashMap<>();
    private static final Map<Long, Conv> privates = new HashMap<>();
    private static final Map<Integer, Map<Long, Dialog>> dialogs = new HashMap<>();
    private static final Map<Integer, FileRec> files = new HashMap<>();
    private static final Map<Long, TdApi.StickerSet> stickerSets = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static TdApi.AuthState state = new TdApi.AuthStateWaitPhoneNumber();
    private static String phone;
    private static int me, lastId = 100, lastMessageId, lastFileId, tempId = 1000000000;
    private static long order;
    private static boolean online = true;

    static synchronized void connect(Client c) {
        clients.add(c);
        push(connection(online ? new TdApi.ConnectionStateReady() : new TdApi.ConnectionStateWaitingForNetwork()));
    }

    static synchronized TdApi.TLObject handle(Client c, TdApi.Function f) {
        switch (f.getConstructor()) {
            case TdApi.GetAuthState.CONSTRUCTOR:
                return copy(state);
            case TdApi.SetAuthPhoneNumber.CONSTRUCTOR: {
                String p = number(((TdApi.SetAuthPhoneNumber) f).phoneNumber);
                if (p == null) return error(400, "PHONE_NUMBER_INVALID");
                phone = p;
                // The code is kept in codes for code() to read back. The real service sends it to
                // the phone instead and offers no such lookup.
                codes.put(p, String.valueOf(10000 + random.nextInt(90000)));
                return setState(new TdApi.AuthStateWaitCode());
            }
            case TdApi.SetAuthCode.CONSTRUCTOR: {
                String code = ((TdApi.SetAuthCode) f).code;
                if (code == null || code.isEmpty()) return error(400, "PHONE_CODE_EMPTY");
                if (phone == null || !code.equals(codes.get(phone))) return error(400, "PHONE_CODE_INVALID");
                codes.remove(phone);
                TdApi.User u = byPhone(phone);
                if (u == null) return setState(new TdApi.AuthStateWaitName());
                me = u.id;
                return setState(new TdApi.AuthStateOk());
            }
            case TdApi.SetAuthName.CONSTRUCTOR: {
                TdApi.SetAuthName r = (TdApi.SetAuthName) f;
                if (r.firstName == null || r.firstName.trim().isEmpty()) return error(400, "FIRSTNAME_INVALID");
                if (state instanceof TdApi.AuthStateWaitName) {
                    me = addUser(r.firstName, r.lastName, phone, "");
                    return setState(new TdApi.AuthStateOk());
                }
                if (me == 0) return error(400, "AUTH_STATE_INVALID");
                rename(me, r.firstName, r.lastName);
                return copy(state);
            }
            case TdApi.ResetAuth.CONSTRUCTOR:
                me = 0;
                phone = null;
                setState(new TdApi.AuthStateWaitPhoneNumber());
                return new TdApi.Ok();
        }
        return me == 0 ? error(401, "UNAUTHORIZED") : answer(c, f);
    }

    private static TdApi.TLObject answer(Client c, TdApi.Function f) {
        switch (f.getConstructor()) {
            case TdApi.GetMe.CONSTRUCTOR:
                return user(me);
            case TdApi.GetUser.CONSTRUCTOR: {
                int id = ((TdApi.GetUser) f).userId;
                return users.containsKey(id) ? user(id) : error(400, "USER_ID_INVALID");
            }
            case TdApi.GetUserFull.CONSTRUCTOR: {
                int id = ((TdApi.GetUserFull) f).userId;
                if (!users.containsKey(id)) return error(400, "USER_ID_INVALID");
                TdApi.UserFull r = new TdApi.UserFull();
                r.user = user(id);
                r.botInfo = bots.containsKey(id) ? copy(bots.get(id)) : new TdApi.BotInfoEmpty();
                return r;
            }
            case TdApi.GetContacts.CONSTRUCTOR:
                return contactList(contacts(me));
            case TdApi.ImportContacts.CONSTRUCTOR: {
                List<Integer> found = new ArrayList<>();
                for (TdApi.InputContact ic : ((TdApi.ImportContacts) f).inputContacts) {
                    TdApi.User u = byPhone(number(ic.phoneNumber));
                    if (u != null && !contacts(me).contains(u.id)) {
                        contacts(me).add(u.id);
                        found.add(u.id);
                    }
                }
                return contactList(found);
            }
            case TdApi.ChangeName.CONSTRUCTOR: {
                TdApi.ChangeName r = (TdApi.ChangeName) f;
                TdApi.User u = users.get(me);
                if (r.firstName.equals(u.firstName) && String.valueOf(r.lastName).equals(u.lastName))
                    return error(400, "NAME_NOT_MODIFIED");
                rename(me, r.firstName, r.lastName);
                return new TdApi.Ok();
            }
            case TdApi.SetProfilePhoto.CONSTRUCTOR: {
                TdApi.File file = register(null, null, ((TdApi.SetProfilePhoto) f).photoPath).file;
                users.get(me).profilePhoto = photo(file.id, file);
                userChanged(me, true);
                return new TdApi.Ok();
            }
            case TdApi.DeleteProfilePhoto.CONSTRUCTOR: {
                if (users.get(me).profilePhoto.id != ((TdApi.DeleteProfilePhoto) f).profilePhotoId)
                    return error(400, "PHOTO_ID_INVALID");
                users.get(me).profilePhoto = photo(0, emptyFile());
                userChanged(me, true);
                return new TdApi.Ok();
            }
            case TdApi.GetChats.CONSTRUCTOR: {
                TdApi.GetChats r = (TdApi.GetChats) f;
                List<Dialog> list = new ArrayList<>(dialogs(me).values());
                list.sort((x, y) -> Long.compare(y.order, x.order));
                List<TdApi.Chat> page = new ArrayList<>();
                for (int i = r.offset; i < list.size() && i < r.offset + r.limit; i++) page.add(chat(list.get(i)));
                TdApi.Chats chats = new TdApi.Chats();
                chats.chats = page.toArray(new TdApi.Chat[0]);
                return chats;
            }
            case TdApi.GetStickerSets.CONSTRUCTOR: {
                TdApi.StickerSets r = new TdApi.StickerSets();
                List<TdApi.StickerSetInfo> infos = new ArrayList<>();
                for (TdApi.StickerSet s : stickerSets.values()) {
                    TdApi.StickerSetInfo info = new TdApi.StickerSetInfo();
                    info.id = s.id;
                    info.title = s.title;
                    info.rating = infos.size();
                    infos.add(info);
                }
                r.sets = infos.toArray(new TdApi.StickerSetInfo[0]);
                return r;
            }
            case TdApi.GetStickerSet.CONSTRUCTOR: {
                TdApi.StickerSet s = stickerSets.get(((TdApi.GetStickerSet) f).setId);
                return s != null ? copy(s) : error(400, "STICKERSET_INVALID");
            }
            case TdApi.DownloadFile.CONSTRUCTOR:
            case TdApi.CancelDownloadFile.CONSTRUCTOR: {
                boolean start = f instanceof TdApi.DownloadFile;
                FileRec r = files.get(start ? ((TdApi.DownloadFile) f).fileId : ((TdApi.CancelDownloadFile) f).fileId);
                if (r == null) return error(400, "FILE_ID_INVALID");
                if (!start) {
                    r.loading = false;
                } else if (!r.file.path.isEmpty()) {
                    push(fileUpdate(r.file));
                } else if (!r.loading) {
                    r.loading = true;
                    c.later(() -> step(c, r), 0);
                }
                return new TdApi.Ok();
            }
        }
        return chatRequest(f);
    }

    // Requests on one chat: the chat id is the user's id for a private chat, the group's id for a group.
    private static TdApi.TLObject chatRequest(TdApi.Function f) {
        // Requests not handled above end here. One with no chatId field gets CHAT_ID_INVALID,
        // since field() then gives 0 and no chat has id 0; other unknown group requests get
        // METHOD_INVALID. The client library answers many more functions.
        long chatId = f instanceof TdApi.GetGroupChatFull ? ((TdApi.GetGroupChatFull) f).groupChatId : field(f, "chatId");
        Dialog d = dialog(me, chatId);
        if (d == null) return error(400, "CHAT_ID_INVALID");
        Conv c = d.conv;
        switch (f.getConstructor()) {
            case TdApi.GetChat.CONSTRUCTOR:
                return chat(d);
            case TdApi.GetChatHistory.CONSTRUCTOR: {
                TdApi.GetChatHistory r = (TdApi.GetChatHistory) f;
                return page(d, r.fromId, r.offset, r.limit, 0);
            }
            case TdApi.SearchChatMessages.CONSTRUCTOR: {
                TdApi.SearchChatMessages r = (TdApi.SearchChatMessages) f;
                return page(d, r.fromId, 0, r.limit, r.filter instanceof TdApi.SearchMessagesFilterAudio
                        ? TdApi.MessageAudio.CONSTRUCTOR : TdApi.MessagePhoto.CONSTRUCTOR);
            }
            case TdApi.SendMessage.CONSTRUCTOR: {
                TdApi.Message m = add(c, me, ((TdApi.SendMessage) f).message, null, false);
                TdApi.Message sent = message(d, m);
                sent.id = ++tempId;
                TdApi.UpdateMessageId id = new TdApi.UpdateMessageId();
                id.chatId = chatId;
                id.oldId = sent.id;
                id.newId = m.id;
                push(id);
                TdApi.UpdateMessageDate date = new TdApi.UpdateMessageDate();
                date.chatId = chatId;
                date.messageId = m.id;
                date.newDate = m.date;
                push(date);
                return sent;
            }
            case TdApi.ForwardMessages.CONSTRUCTOR: {
                TdApi.ForwardMessages r = (TdApi.ForwardMessages) f;
                Dialog from = dialog(me, r.fromChatId);
                List<TdApi.Message> sent = new ArrayList<>();
                for (TdApi.Message o : from == null ? new ArrayList<TdApi.Message>() : visible(from)) {
                    if (Arrays.stream(r.messageIds).anyMatch(i -> i == o.id)) {
                        TdApi.Message m = add(c, me, copy(o.message), null, false);
                        m.forwardFromId = o.forwardFromId != 0 ? o.forwardFromId : o.fromId;
                        m.forwardDate = o.forwardFromId != 0 ? o.forwardDate : o.date;
                        sent.add(message(d, m));
                    }
                }
                TdApi.Messages ms = new TdApi.Messages();
                ms.messages = sent.toArray(new TdApi.Message[0]);
                return ms;
            }
            case TdApi.DeleteMessages.CONSTRUCTOR: {
                int[] ids = ((TdApi.DeleteMessages) f).messageIds;
                c.messages.removeIf(m -> Arrays.stream(ids).anyMatch(i -> i == m.id));
                return new TdApi.Ok();
            }
            case TdApi.DeleteChatHistory.CONSTRUCTOR:
                d.clearedTo = c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).id;
                readTo(me, d, d.clearedTo);
                return new TdApi.Ok();
            case TdApi.ViewMessages.CONSTRUCTOR:
                readTo(me, d, Arrays.stream(((TdApi.ViewMessages) f).messageIds).max().orElse(0));
                return new TdApi.Ok();
            case TdApi.SetNotificationSettings.CONSTRUCTOR:
                setSettings(d, ((TdApi.SetNotificationSettings) f).settings);
                return new TdApi.Ok();
        }
        if (c.id == 0) return error(400, "CHAT_ID_INVALID");
        switch (f.getConstructor()) {
            case TdApi.GetGroupChatFull.CONSTRUCTOR: {
                TdApi.GroupChatFull r = new TdApi.GroupChatFull();
                r.groupChat = groupChat(c);
                r.adminId = c.adminId;
                r.inviteLink = "";
                r.participants = copy(c.members.values().toArray(new TdApi.ChatParticipant[0]));
                for (TdApi.ChatParticipant p : r.participants) p.user = user(p.user.id);
                return r;
            }
            case TdApi.ChangeChatTitle.CONSTRUCTOR: {
                String title = ((TdApi.ChangeChatTitle) f).title;
                if (title.equals(c.title)) return error(400, "NAME_NOT_MODIFIED");
                c.title = title;
                TdApi.MessageChatChangeTitle m = new TdApi.MessageChatChangeTitle();
                m.title = title;
                add(c, me, m, null, true);
                TdApi.UpdateChatTitle u = new TdApi.UpdateChatTitle();
                u.chatId = c.id;
                u.title = title;
                push(u);
                return new TdApi.Ok();
            }
            case TdApi.ChangeChatPhoto.CONSTRUCTOR: {
                TdApi.File file = register(null, null, ((TdApi.ChangeChatPhoto) f).photoPath).file;
                c.photo = photo(file.id, file);
                TdApi.MessageChatChangePhoto m = new TdApi.MessageChatChangePhoto();
                m.photo = new TdApi.Photo();
                m.photo.photos = new TdApi.PhotoSize[]{new TdApi.PhotoSize()};
                m.photo.photos[0].type = "a";
                m.photo.photos[0].photo = file;
                add(c, me, m, null, true);
                chatPhoto(c.id, c.photo);
                return new TdApi.Ok();
            }
            case TdApi.AddChatParticipant.CONSTRUCTOR:
            case TdApi.DeleteChatParticipant.CONSTRUCTOR: {
                boolean adding = f instanceof TdApi.AddChatParticipant;
                int userId = (int) field(f, "userId");
                if (!users.containsKey(userId)) return error(400, "USER_ID_INVALID");
                if (adding == c.members.containsKey(userId))
                    return error(400, adding ? "USER_ALREADY_PARTICIPANT" : "USER_NOT_PARTICIPANT");
                TdApi.MessageContent m;
                if (adding) {
                    c.members.put(userId, participant(userId, me));
                    m = new TdApi.MessageChatAddParticipant();
                    ((TdApi.MessageChatAddParticipant) m).user = user(userId);
                } else {
                    m = new TdApi.MessageChatDeleteParticipant();
                    ((TdApi.MessageChatDeleteParticipant) m).user = user(userId);
                }
                add(c, me, m, null, true);
                if (!adding) c.members.remove(userId);
                TdApi.UpdateChatParticipantsCount u = new TdApi.UpdateChatParticipantsCount();
                u.chatId = c.id;
                u.participantsCount = c.members.size();
                push(u);
                return new TdApi.Ok();
            }
        }
        return error(400, "METHOD_INVALID");
    }

    // ---- the other side: what other people, or the phone's owner, do on the server ----

    /** Forgets everything (users, chats, files, sign-in); connected clients stay connected. */
    public static synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(users, bots, contacts, codes, groups, privates, dialogs, files, stickerSets)) m.clear();
        state = new TdApi.AuthStateWaitPhoneNumber();
        phone = null;
        me = 0;
        online = true;
    }

    /** Registers a user; the phone number is stored as digits only. Returns the user's id. */
    public static synchronized int addUser(String firstName, String lastName, String phoneNumber, String username) {
        TdApi.User u = new TdApi.User();
        u.id = ++lastId;
        u.firstName = firstName;
        u.lastName = lastName == null ? "" : lastName;
        u.phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
        u.username = username == null ? "" : username;
        u.profilePhoto = photo(0, emptyFile());
        TdApi.UserStatusOffline s = new TdApi.UserStatusOffline();
        s.wasOnline = now();
        u.status = s;
        u.type = new TdApi.UserTypeGeneral();
        users.put(u.id, u);
        return u.id;
    }

    /** Registers a bot with its description and commands given as pairs: "start", "what it does", ... */
    public static synchronized int addBot(String name, String username, String description, String... commands) {
        int id = addUser(name, "", "", username);
        users.get(id).type = new TdApi.UserTypeBot();
        users.get(id).status = new TdApi.UserStatusEmpty();
        TdApi.BotInfoGeneral info = new TdApi.BotInfoGeneral();
        info.description = description;
        info.commands = new TdApi.BotCommand[commands.length / 2];
        for (int i = 0; i < info.commands.length; i++) {
            info.commands[i] = new TdApi.BotCommand();
            info.commands[i].command = commands[2 * i];
            info.commands[i].description = commands[2 * i + 1];
        }
        bots.put(id, info);
        return id;
    }

    /** The user's new profile photo (to be downloaded by the app). */
    public static synchronized void setPhoto(int userId, String fileName, byte[] data) {
        TdApi.File file = register(fileName, data, null).file;
        users.get(userId).profilePhoto = photo(file.id, file);
        userChanged(userId, true);
    }

    public static synchronized void rename(int userId, String firstName, String lastName) {
        users.get(userId).firstName = firstName;
        users.get(userId).lastName = lastName == null ? "" : lastName;
        userChanged(userId, false);
    }

    public static synchronized void addContact(int ownerId, int userId) {
        contacts(ownerId).add(userId);
    }

    /** The last sign-in code sent to this number, as its owner reads it (null if none). */
    public static synchronized String code(String phoneNumber) {
        return codes.get(number(phoneNumber));
    }

    /** Signs this device in as the given user (as if the code had been entered). */
    public static synchronized void signIn(int userId) {
        me = userId;
        phone = users.get(userId).phoneNumber;
        setState(new TdApi.AuthStateOk());
    }

    /** The signed-in user's id, 0 when signed out. */
    public static synchronized int me() {
        return me;
    }

    /** Makes a group of the creator and the members. Returns its id (= its chat id). */
    public static synchronized long addGroup(int creatorId, String title, int... memberIds) {
        Conv g = new Conv();
        g.id = ++lastId;
        g.title = title;
        g.adminId = creatorId;
        g.photo = photo(0, emptyFile());
        g.members.put(creatorId, participant(creatorId, creatorId));
        for (int id : memberIds) g.members.put(id, participant(id, creatorId));
        groups.put(g.id, g);
        TdApi.MessageGroupChatCreate m = new TdApi.MessageGroupChatCreate();
        m.title = title;
        m.participants = new TdApi.User[g.members.size()];
        int i = 0;
        for (int id : g.members.keySet()) m.participants[i++] = user(id);
        add(g, creatorId, m, null, true);
        return g.id;
    }

    /** Puts a chat (empty if it has no messages yet) into the owner's chat list, e.g. a bot before START. */
    public static synchronized void addChat(int ownerId, long chatId) {
        dialog(ownerId, chatId);
    }

    /** A file held by the server (not yet on this device), to put into a message content. */
    public static synchronized TdApi.File file(String name, byte[] data) {
        return register(name, data, null).file;
    }

    public static synchronized TdApi.MessagePhoto photo(String name, byte[] data, int width, int height) {
        TdApi.MessagePhoto m = new TdApi.MessagePhoto();
        m.photo = new TdApi.Photo();
        m.photo.photos = new TdApi.PhotoSize[]{new TdApi.PhotoSize()};
        m.photo.photos[0].type = "x";
        m.photo.photos[0].photo = file(name, data);
        m.photo.photos[0].width = width;
        m.photo.photos[0].height = height;
        m.caption = "";
        return m;
    }

    /**
     * The user sends a message of any kind to a chat, the chat id as the sender sees it (the other user's id, or
     * the group's id). replyMarkup may be null. Returns the message id.
     */
    public static synchronized int send(int fromUserId, long chatId, TdApi.MessageContent content, TdApi.ReplyMarkup replyMarkup) {
        TdApi.User u = users.get(fromUserId);
        if (!(u.type instanceof TdApi.UserTypeBot)) {
            TdApi.UserStatusOnline s = new TdApi.UserStatusOnline();
            s.expires = now() + 300;
            u.status = s;
        }
        return add(dialog(fromUserId, chatId).conv, fromUserId, content, replyMarkup, true).id;
    }

    public static int sendText(int fromUserId, long chatId, String text) {
        TdApi.MessageText m = new TdApi.MessageText();
        m.text = text;
        return send(fromUserId, chatId, m, null);
    }

    /** The user reads the chat up to its last message. */
    public static synchronized void read(int userId, long chatId) {
        Dialog d = dialog(userId, chatId);
        readTo(userId, d, d.conv.messages.isEmpty() ? 0 : d.conv.messages.get(d.conv.messages.size() - 1).id);
    }

    /** The owner mutes the chat (from another device) for muteFor seconds; 0 unmutes. */
    public static synchronized void mute(int ownerId, long chatId, int muteFor) {
        TdApi.NotificationSettings s = copy(dialog(ownerId, chatId).settings);
        s.muteFor = muteFor;
        setSettings(dialog(ownerId, chatId), s);
    }

    /** A sticker set with one sticker per emoji, image bytes (webp) per sticker. Returns the set id. */
    public static synchronized long addStickerSet(String title, String[] emojis, byte[][] images) {
        TdApi.StickerSet s = new TdApi.StickerSet();
        s.id = ++lastId;
        s.title = title;
        s.stickers = new TdApi.Sticker[emojis.length];
        for (int i = 0; i < emojis.length; i++) {
            TdApi.Sticker k = s.stickers[i] = new TdApi.Sticker();
            k.setId = s.id;
            k.width = k.height = 512;
            k.emoji = emojis[i];
            k.sticker = file(s.id + "_" + i + ".webp", images[i]);
            k.thumb = new TdApi.PhotoSize();
            k.thumb.type = "s";
            k.thumb.width = k.thumb.height = 128;
            k.thumb.photo = file(s.id + "_" + i + "_thumb.webp", images[i]);
        }
        stickerSets.put(s.id, s);
        return s.id;
    }

    /** The device loses (false) or regains (true) its connection. */
    public static synchronized void setOnline(boolean on) {
        online = on;
        if (!on) {
            push(connection(new TdApi.ConnectionStateWaitingForNetwork()));
        } else {
            push(connection(new TdApi.ConnectionStateConnecting()));
            push(connection(new TdApi.ConnectionStateUpdating()));
            push(connection(new TdApi.ConnectionStateReady()));
        }
    }

    // ---- state helpers ----

    private static TdApi.Message add(Conv c, int from, TdApi.MessageContent content, TdApi.ReplyMarkup markup, boolean toSender) {
        TdApi.Message m = new TdApi.Message();
        m.id = ++lastMessageId;
        m.fromId = from;
        m.chatId = c.id;
        m.date = now();
        m.message = content;
        m.replyMarkup = markup != null ? markup : new TdApi.ReplyMarkupNone();
        walk(m, Server::link);
        c.messages.add(m);
        for (int p : people(c)) {
            Dialog d = dialog(p, chatId(p, c));
            d.order = ++order;
            if (p == me && (from != me || toSender)) {
                TdApi.UpdateNewMessage u = new TdApi.UpdateNewMessage();
                u.message = message(d, m);
                push(u);
                if (from != me && !(m.replyMarkup instanceof TdApi.ReplyMarkupNone)) {
                    TdApi.UpdateChatReplyMarkup r = new TdApi.UpdateChatReplyMarkup();
                    r.chatId = d.chatId;
                    r.replyMarkupMessageId = m.id;
                    push(r);
                }
            }
        }
        return m;
    }

    private static void readTo(int userId, Dialog d, int id) {
        if (id <= d.readInbox) return;
        d.readInbox = id;
        if (!people(d.conv).contains(me)) return;
        TdApi.Chat chat = chat(dialog(me, chatId(me, d.conv)));
        if (userId == me) {
            TdApi.UpdateChatReadInbox u = new TdApi.UpdateChatReadInbox();
            u.chatId = chat.id;
            u.lastReadInboxMessageId = chat.lastReadInboxMessageId;
            u.unreadCount = chat.unreadCount;
            push(u);
        } else {
            TdApi.UpdateChatReadOutbox u = new TdApi.UpdateChatReadOutbox();
            u.chatId = chat.id;
            u.lastReadOutboxMessageId = chat.lastReadOutboxMessageId;
            push(u);
        }
    }

    private static void setSettings(Dialog d, TdApi.NotificationSettings s) {
        d.settings = copy(s);
        if (dialogs(me).get(d.chatId) != d) return;
        TdApi.UpdateNotificationSettings u = new TdApi.UpdateNotificationSettings();
        u.chatId = d.chatId;
        u.notificationSettings = copy(s);
        push(u);
    }

    private static void userChanged(int userId, boolean photo) {
        TdApi.UpdateUser u = new TdApi.UpdateUser();
        u.user = user(userId);
        push(u);
        if (photo && me != 0 && dialogs(me).containsKey((long) userId)) chatPhoto(userId, users.get(userId).profilePhoto);
    }

    private static void chatPhoto(long chatId, TdApi.ProfilePhoto photo) {
        TdApi.UpdateChatPhoto u = new TdApi.UpdateChatPhoto();
        u.chatId = chatId;
        u.photo = copy(photo);
        push(u);
    }

    private static TdApi.TLObject setState(TdApi.AuthState s) {
        state = s;
        TdApi.UpdateAuthState u = new TdApi.UpdateAuthState();
        u.authState = copy(s);
        push(u);
        return copy(s);
    }

    // One chunk of a download a step, each reported; the file is complete when ready reaches its size.
    private static synchronized void step(Client c, FileRec r) {
        if (!r.loading) return;
        int n = Math.min(r.data.length, r.ready + Math.max(1, (r.data.length + 3) / 4));
        java.io.File out = new java.io.File(c.filesDir, r.file.id + "_" + r.name);
        c.filesDir.mkdirs();
        try (FileOutputStream s = new FileOutputStream(out, r.ready > 0)) {
            s.write(r.data, r.ready, n - r.ready);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        r.ready = n;
        TdApi.UpdateFileProgress p = new TdApi.UpdateFileProgress();
        p.fileId = r.file.id;
        p.size = r.file.size;
        p.ready = n;
        push(p);
        if (n < r.data.length) {
            c.later(() -> step(c, r), 30);
            return;
        }
        r.loading = false;
        r.file.path = out.getAbsolutePath();
        push(fileUpdate(r.file));
        for (Dialog d : dialogs(me).values()) {
            for (TdApi.Message m : visible(d)) {
                boolean[] has = {false};
                walk(m.message, f -> {
                    has[0] |= f.id == r.file.id;
                    return f;
                });
                if (!has[0]) continue;
                TdApi.UpdateMessageContent u = new TdApi.UpdateMessageContent();
                u.chatId = d.chatId;
                u.messageId = m.id;
                u.newContent = copy(m.message);
                push(u);
            }
        }
    }

    private static FileRec register(String name, byte[] data, String path) {
        FileRec r = new FileRec();
        r.name = name;
        r.data = data;
        TdApi.File f = r.file = new TdApi.File();
        f.id = ++lastFileId;
        f.persistentId = "file" + f.id;
        f.path = path != null ? path : "";
        f.size = data != null ? data.length : (int) new java.io.File(path).length();
        files.put(f.id, r);
        return r;
    }

    // Puts fn(file) in place of every file inside o (fields, nested objects, arrays).
    private static void walk(Object o, UnaryOperator<TdApi.File> fn) {
        for (Field field : o.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object v = field.get(o);
                if (v instanceof TdApi.File) {
                    field.set(o, fn.apply((TdApi.File) v));
                } else if (v instanceof TdApi.TLObject) {
                    walk(v, fn);
                } else if (v instanceof TdApi.TLObject[]) {
                    for (Object e : (Object[]) v) walk(e, fn);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // The server's own record of a file in a new message; a local path not yet known is uploaded.
    private static TdApi.File link(TdApi.File f) {
        if (files.containsKey(f.id)) return files.get(f.id).file;
        return f.id == 0 && f.path != null && !f.path.isEmpty() ? register(null, null, f.path).file : f;
    }

    private static Dialog dialog(int userId, long chatId) {
        Dialog d = dialogs(userId).get(chatId);
        if (d != null) return d;
        Conv c = groups.get(chatId);
        if (c == null && chatId == (int) chatId && users.containsKey((int) chatId)) {
            int a = Math.min(userId, (int) chatId), b = Math.max(userId, (int) chatId);
            c = privates.computeIfAbsent(((long) a << 32) | b, k -> new Conv());
            c.a = a;
            c.b = b;
        }
        if (c == null || c.id != 0 && !c.members.containsKey(userId)) return null;
        d = new Dialog();
        d.conv = c;
        d.chatId = chatId;
        d.created = now();
        d.order = ++order;
        d.settings = new TdApi.NotificationSettings();
        d.settings.sound = "default";
        d.settings.showPreviews = true;
        dialogs(userId).put(chatId, d);
        return d;
    }

    private static Map<Long, Dialog> dialogs(int userId) {
        return dialogs.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private static Collection<Integer> contacts(int userId) {
        return contacts.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private static Collection<Integer> people(Conv c) {
        return c.id != 0 ? new ArrayList<>(c.members.keySet()) : new LinkedHashSet<>(Arrays.asList(c.a, c.b));
    }

    private static long chatId(int userId, Conv c) {
        return c.id != 0 ? c.id : c.a == userId ? c.b : c.a;
    }

    private static List<TdApi.Message> visible(Dialog d) {
        List<TdApi.Message> list = new ArrayList<>();
        for (TdApi.Message m : d.conv.messages) if (m.id > d.clearedTo) list.add(m);
        return list;
    }

    private static TdApi.User byPhone(String number) {
        for (TdApi.User u : users.values()) if (!u.phoneNumber.isEmpty() && u.phoneNumber.equals(number)) return u;
        return null;
    }

    // Digits only (spaces, dashes, brackets and '+' dropped), 5 to 15 of them; null when not a phone number.
    private static String number(String s) {
        String d = s == null ? "" : s.replaceAll("[\\s()+-]", "");
        return d.matches("[0-9]{5,15}") ? d : null;
    }

    private static long field(TdApi.Function f, String name) {
        try {
            return ((Number) f.getClass().getField(name).get(f)).longValue();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    // ---- replies, built for the signed-in user ----

    private static TdApi.User user(int id) {
        TdApi.User u = copy(users.get(id));
        if (id == me) {
            TdApi.UserStatusOnline on = new TdApi.UserStatusOnline();
            on.expires = now() + 300;
            u.status = on;
        } else if (u.status instanceof TdApi.UserStatusOnline && ((TdApi.UserStatusOnline) u.status).expires < now()) {
            TdApi.UserStatusOffline off = new TdApi.UserStatusOffline();
            off.wasOnline = ((TdApi.UserStatusOnline) u.status).expires - 300;
            u.status = off;
        }
        return u;
    }

    private static TdApi.Chat chat(Dialog d) {
        TdApi.Chat chat = new TdApi.Chat();
        Conv c = d.conv;
        chat.id = d.chatId;
        if (c.id == 0) {
            TdApi.PrivateChatInfo info = new TdApi.PrivateChatInfo();
            info.user = user((int) d.chatId);
            chat.type = info;
        } else {
            TdApi.GroupChatInfo info = new TdApi.GroupChatInfo();
            info.groupChat = groupChat(c);
            chat.type = info;
        }
        List<TdApi.Message> list = visible(d);
        if (list.isEmpty()) {
            chat.topMessage = new TdApi.Message();
            chat.topMessage.chatId = d.chatId;
            chat.topMessage.date = d.created;
            chat.topMessage.message = new TdApi.MessageDeleted();
            chat.topMessage.replyMarkup = new TdApi.ReplyMarkupNone();
        } else {
            chat.topMessage = message(d, list.get(list.size() - 1));
        }
        chat.notificationSettings = copy(d.settings);
        chat.lastReadInboxMessageId = d.readInbox;
        for (TdApi.Message m : list) {
            if (m.fromId == me) continue;
            if (m.id > d.readInbox) chat.unreadCount++;
            if (!(m.replyMarkup instanceof TdApi.ReplyMarkupNone)) chat.replyMarkupMessageId = m.id;
        }
        for (int p : people(c)) {
            Dialog other = p == me ? null : dialogs(p).get(chatId(p, c));
            if (other != null) chat.lastReadOutboxMessageId = Math.max(chat.lastReadOutboxMessageId, other.readInbox);
        }
        return chat;
    }

    private static TdApi.GroupChat groupChat(Conv c) {
        TdApi.GroupChat g = new TdApi.GroupChat();
        g.id = c.id;
        g.title = c.title;
        g.participantsCount = c.members.size();
        g.photo = copy(c.photo);
        g.left = !c.members.containsKey(me);
        return g;
    }

    private static TdApi.Message message(Dialog d, TdApi.Message m) {
        TdApi.Message r = copy(m);
        r.chatId = d.chatId;
        return r;
    }

    private static TdApi.Messages page(Dialog d, int fromId, int offset, int limit, int kind) {
        List<TdApi.Message> list = visible(d), out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) {
            TdApi.Message m = list.get(i);
            if ((fromId == 0 || m.id < fromId) && (kind == 0 || m.message.getConstructor() == kind) && offset-- <= 0)
                out.add(message(d, m));
        }
        TdApi.Messages r = new TdApi.Messages();
        r.messages = out.toArray(new TdApi.Message[0]);
        return r;
    }

    private static TdApi.Contacts contactList(Collection<Integer> ids) {
        TdApi.Contacts r = new TdApi.Contacts();
        r.users = new TdApi.User[ids.size()];
        int i = 0;
        for (int id : ids) r.users[i++] = user(id);
        return r;
    }

    private static TdApi.ChatParticipant participant(int userId, int inviterId) {
        TdApi.ChatParticipant p = new TdApi.ChatParticipant();
        p.user = users.get(userId);
        p.inviterId = inviterId;
        p.joinDate = now();
        return p;
    }

    private static TdApi.ProfilePhoto photo(long id, TdApi.File file) {
        TdApi.ProfilePhoto p = new TdApi.ProfilePhoto();
        p.id = id;
        p.small = p.big = file;
        return p;
    }

    private static TdApi.File emptyFile() {
        TdApi.File f = new TdApi.File();
        f.persistentId = "";
        f.path = "";
        return f;
    }

    private static TdApi.UpdateFile fileUpdate(TdApi.File file) {
        TdApi.UpdateFile u = new TdApi.UpdateFile();
        u.file = copy(file);
        return u;
    }

    private static TdApi.UpdateConnectionState connection(TdApi.ConnectionState s) {
        TdApi.UpdateConnectionState u = new TdApi.UpdateConnectionState();
        u.state = s;
        return u;
    }

    private static TdApi.Error error(int code, String text) {
        TdApi.Error e = new TdApi.Error();
        e.code = code;
        e.text = text;
        return e;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static void push(TdApi.TLObject update) {
        // Every connected client receives every update, each as its own copy. The real service
        // sends a session only the updates of the account signed in there.
        for (Client c : clients) c.post(copy(update));
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(o);
            }
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
