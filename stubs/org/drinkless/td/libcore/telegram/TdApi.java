// Stand-in for the server's client library (TdApi): the objects, requests and updates the app uses,
// written from the app's callers. Answered by the in-memory Server behind Client.
package org.drinkless.td.libcore.telegram;

public class TdApi {
    public abstract static class TLObject implements java.io.Serializable {
        public abstract int getConstructor();
    }

    public abstract static class Function extends TLObject {}
    public abstract static class ChatInfo extends TLObject {}
    public abstract static class MessageContent extends TLObject {}
    public abstract static class ReplyMarkup extends TLObject {}
    public abstract static class UserType extends TLObject {}
    public abstract static class UserStatus extends TLObject {}
    public abstract static class BotInfo extends TLObject {}
    public abstract static class AuthState extends TLObject {}
    public abstract static class ConnectionState extends TLObject {}
    public abstract static class SearchMessagesFilter extends TLObject {}
    public abstract static class Update extends TLObject {}
    public static class Error extends TLObject { public int code; public String text; public static final int CONSTRUCTOR = -994444869; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Ok extends TLObject { public static final int CONSTRUCTOR = -722616727; public int getConstructor() { return CONSTRUCTOR; } }
    public static class AuthStateWaitPhoneNumber extends AuthState { public static final int CONSTRUCTOR = 167878457; public int getConstructor() { return CONSTRUCTOR; } }
    public static class AuthStateWaitCode extends AuthState { public static final int CONSTRUCTOR = -245435948; public int getConstructor() { return CONSTRUCTOR; } }
    public static class AuthStateWaitName extends AuthState { public static final int CONSTRUCTOR = -1154394952; public int getConstructor() { return CONSTRUCTOR; } }
    public static class AuthStateOk extends AuthState { public static final int CONSTRUCTOR = 1222968966; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Chat extends TLObject { public long id; public Message topMessage; public ChatInfo type; public NotificationSettings notificationSettings; public int unreadCount; public int lastReadInboxMessageId; public int lastReadOutboxMessageId; public int replyMarkupMessageId; public static final int CONSTRUCTOR = -149531729; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Chats extends TLObject { public Chat[] chats; public static final int CONSTRUCTOR = -203185581; public int getConstructor() { return CONSTRUCTOR; } }
    public static class PrivateChatInfo extends ChatInfo { public User user; public static final int CONSTRUCTOR = -241270753; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GroupChatInfo extends ChatInfo { public GroupChat groupChat; public static final int CONSTRUCTOR = 1106069512; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GroupChat extends TLObject { public long id; public String title; public int participantsCount; public ProfilePhoto photo; public boolean left; public static final int CONSTRUCTOR = 1001; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GroupChatFull extends TLObject { public GroupChat groupChat; public int adminId; public ChatParticipant[] participants; public String inviteLink; public static final int CONSTRUCTOR = -2117185800; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ChatParticipant extends TLObject { public User user; public int inviterId; public int joinDate; public static final int CONSTRUCTOR = 1002; public int getConstructor() { return CONSTRUCTOR; } }
    public static class User extends TLObject { public int id; public String firstName; public String lastName; public String username; public String phoneNumber; public ProfilePhoto profilePhoto; public UserStatus status; public UserType type; public static final int CONSTRUCTOR = 1003; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserTypeGeneral extends UserType { public static final int CONSTRUCTOR = 1004; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserTypeBot extends UserType { public static final int CONSTRUCTOR = -1312994781; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserStatusEmpty extends UserStatus { public static final int CONSTRUCTOR = 1005; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserStatusOnline extends UserStatus { public int expires; public static final int CONSTRUCTOR = 1006; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserStatusOffline extends UserStatus { public int wasOnline; public static final int CONSTRUCTOR = 1007; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UserFull extends TLObject { public User user; public BotInfo botInfo; public static final int CONSTRUCTOR = -1158674134; public int getConstructor() { return CONSTRUCTOR; } }
    public static class BotInfoEmpty extends BotInfo { public static final int CONSTRUCTOR = 1008; public int getConstructor() { return CONSTRUCTOR; } }
    public static class BotInfoGeneral extends BotInfo { public String description; public BotCommand[] commands; public static final int CONSTRUCTOR = 1009; public int getConstructor() { return CONSTRUCTOR; } }
    public static class BotCommand extends TLObject { public String command; public String description; public static final int CONSTRUCTOR = 1010; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Contacts extends TLObject { public User[] users; public static final int CONSTRUCTOR = 1238821485; public int getConstructor() { return CONSTRUCTOR; } }
    public static class InputContact extends TLObject { public String phoneNumber; public String firstName; public String lastName; public static final int CONSTRUCTOR = 1011; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ProfilePhoto extends TLObject { public long id; public File small; public File big; public static final int CONSTRUCTOR = 1012; public int getConstructor() { return CONSTRUCTOR; } }
    public static class File extends TLObject { public int id; public String persistentId; public int size; public String path; public static final int CONSTRUCTOR = 1013; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Photo extends TLObject { public PhotoSize[] photos; public static final int CONSTRUCTOR = 1014; public int getConstructor() { return CONSTRUCTOR; } }
    public static class PhotoSize extends TLObject { public String type; public File photo; public int width; public int height; public static final int CONSTRUCTOR = 1015; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Audio extends TLObject { public int duration; public String title; public String performer; public File audio; public static final int CONSTRUCTOR = 1016; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Voice extends TLObject { public int duration; public File voice; public static final int CONSTRUCTOR = 1017; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Video extends TLObject { public int duration; public int width; public int height; public PhotoSize thumb; public File video; public static final int CONSTRUCTOR = 1018; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Document extends TLObject { public String fileName; public File document; public static final int CONSTRUCTOR = 1019; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Location extends TLObject { public double latitude; public double longitude; public static final int CONSTRUCTOR = 1020; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Sticker extends TLObject { public long setId; public int width; public int height; public String emoji; public PhotoSize thumb; public File sticker; public boolean isRecent; public static final int CONSTRUCTOR = 1021; public int getConstructor() { return CONSTRUCTOR; } }
    public static class StickerSetInfo extends TLObject { public long id; public String title; public int rating; public static final int CONSTRUCTOR = 1022; public int getConstructor() { return CONSTRUCTOR; } }
    public static class StickerSets extends TLObject { public StickerSetInfo[] sets; public static final int CONSTRUCTOR = -1141691090; public int getConstructor() { return CONSTRUCTOR; } }
    public static class StickerSet extends TLObject { public long id; public String title; public boolean isOfficial; public Sticker[] stickers; public static final int CONSTRUCTOR = 1942998252; public int getConstructor() { return CONSTRUCTOR; } }
    public static class NotificationSettings extends TLObject { public int muteFor; public String sound; public boolean showPreviews; public int eventsMask; public static final int CONSTRUCTOR = 1023; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Message extends TLObject { public int id; public int fromId; public long chatId; public int date; public int forwardFromId; public int forwardDate; public MessageContent message; public ReplyMarkup replyMarkup; public static final int CONSTRUCTOR = 1024; public int getConstructor() { return CONSTRUCTOR; } }
    public static class Messages extends TLObject { public Message[] messages; public static final int CONSTRUCTOR = 1550441659; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageText extends MessageContent { public String text; public static final int CONSTRUCTOR = 934458430; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageAudio extends MessageContent { public Audio audio; public static final int CONSTRUCTOR = 239258829; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageVoice extends MessageContent { public Voice voice; public static final int CONSTRUCTOR = -1412619698; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessagePhoto extends MessageContent { public Photo photo; public String caption; public static final int CONSTRUCTOR = 1469704153; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageVideo extends MessageContent { public Video video; public String caption; public static final int CONSTRUCTOR = 1267590961; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageDocument extends MessageContent { public Document document; public static final int CONSTRUCTOR = -410248975; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageSticker extends MessageContent { public Sticker sticker; public static final int CONSTRUCTOR = 1779022878; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageGroupChatCreate extends MessageContent { public String title; public User[] participants; public static final int CONSTRUCTOR = -1856328772; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatAddParticipant extends MessageContent { public User user; public static final int CONSTRUCTOR = 1826239662; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatChangeTitle extends MessageContent { public String title; public static final int CONSTRUCTOR = 748272449; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatDeleteParticipant extends MessageContent { public User user; public static final int CONSTRUCTOR = 2091163657; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageContact extends MessageContent { public String phoneNumber; public String firstName; public String lastName; public int userId; public static final int CONSTRUCTOR = 216059403; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageLocation extends MessageContent { public Location location; public static final int CONSTRUCTOR = 161545583; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageWebPage extends MessageContent { public String text; public static final int CONSTRUCTOR = 424964389; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatJoinByLink extends MessageContent { public static final int CONSTRUCTOR = 1832922905; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageVenue extends MessageContent { public Location location; public String title; public String address; public static final int CONSTRUCTOR = 586749589; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageUnsupported extends MessageContent { public static final int CONSTRUCTOR = -1816726139; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatDeletePhoto extends MessageContent { public static final int CONSTRUCTOR = -184374809; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageChatChangePhoto extends MessageContent { public Photo photo; public static final int CONSTRUCTOR = 319630249; public int getConstructor() { return CONSTRUCTOR; } }
    public static class MessageDeleted extends MessageContent { public static final int CONSTRUCTOR = 2145503191; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ReplyMarkupNone extends ReplyMarkup { public static final int CONSTRUCTOR = -1623666456; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ReplyMarkupForceReply extends ReplyMarkup { public boolean personal; public static final int CONSTRUCTOR = -1880611604; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ReplyMarkupShowKeyboard extends ReplyMarkup { public String[][] rows; public boolean oneTime; public static final int CONSTRUCTOR = 22090330; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ReplyMarkupHideKeyboard extends ReplyMarkup { public boolean personal; public static final int CONSTRUCTOR = 1614435429; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ConnectionStateWaitingForNetwork extends ConnectionState { public static final int CONSTRUCTOR = 1025; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ConnectionStateConnecting extends ConnectionState { public static final int CONSTRUCTOR = 1026; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ConnectionStateUpdating extends ConnectionState { public static final int CONSTRUCTOR = 1027; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ConnectionStateReady extends ConnectionState { public static final int CONSTRUCTOR = 1028; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SearchMessagesFilterPhoto extends SearchMessagesFilter { public static final int CONSTRUCTOR = 1029; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SearchMessagesFilterAudio extends SearchMessagesFilter { public static final int CONSTRUCTOR = 1030; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateNewMessage extends Update { public Message message; public static final int CONSTRUCTOR = 1040; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateMessageId extends Update { public long chatId; public int oldId; public int newId; public static final int CONSTRUCTOR = 1041; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateMessageDate extends Update { public long chatId; public int messageId; public int newDate; public static final int CONSTRUCTOR = 1042; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateMessageContent extends Update { public long chatId; public int messageId; public MessageContent newContent; public static final int CONSTRUCTOR = 1043; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatReadInbox extends Update { public long chatId; public int lastReadInboxMessageId; public int unreadCount; public static final int CONSTRUCTOR = 1044; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatReadOutbox extends Update { public long chatId; public int lastReadOutboxMessageId; public static final int CONSTRUCTOR = 1045; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatTitle extends Update { public long chatId; public String title; public static final int CONSTRUCTOR = 1046; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatPhoto extends Update { public long chatId; public ProfilePhoto photo; public static final int CONSTRUCTOR = 1047; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatParticipantsCount extends Update { public long chatId; public int participantsCount; public static final int CONSTRUCTOR = 1048; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateChatReplyMarkup extends Update { public long chatId; public int replyMarkupMessageId; public static final int CONSTRUCTOR = 1049; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateNotificationSettings extends Update { public long chatId; public NotificationSettings notificationSettings; public static final int CONSTRUCTOR = 1050; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateUser extends Update { public User user; public static final int CONSTRUCTOR = 1051; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateFileProgress extends Update { public int fileId; public int size; public int ready; public static final int CONSTRUCTOR = 1052; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateFile extends Update { public File file; public static final int CONSTRUCTOR = 1053; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateAuthState extends Update { public AuthState authState; public static final int CONSTRUCTOR = 1054; public int getConstructor() { return CONSTRUCTOR; } }
    public static class UpdateConnectionState extends Update { public ConnectionState state; public static final int CONSTRUCTOR = 1055; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetAuthState extends Function { public static final int CONSTRUCTOR = 1100; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SetAuthPhoneNumber extends Function { public String phoneNumber; public static final int CONSTRUCTOR = 1101; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SetAuthCode extends Function { public String code; public static final int CONSTRUCTOR = 1102; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SetAuthName extends Function { public String firstName; public String lastName; public static final int CONSTRUCTOR = 1103; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ResetAuth extends Function { public boolean force; public static final int CONSTRUCTOR = 1104; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetMe extends Function { public static final int CONSTRUCTOR = 1105; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetUser extends Function { public int userId; public static final int CONSTRUCTOR = 1106; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetUserFull extends Function { public int userId; public static final int CONSTRUCTOR = 1107; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetContacts extends Function { public static final int CONSTRUCTOR = 1108; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ImportContacts extends Function { public InputContact[] inputContacts; public static final int CONSTRUCTOR = 1109; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ChangeName extends Function { public String firstName; public String lastName; public static final int CONSTRUCTOR = 1110; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SetProfilePhoto extends Function { public String photoPath; public static final int CONSTRUCTOR = 1111; public int getConstructor() { return CONSTRUCTOR; } }
    public static class DeleteProfilePhoto extends Function { public long profilePhotoId; public static final int CONSTRUCTOR = 1112; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetChats extends Function { public int offset; public int limit; public static final int CONSTRUCTOR = 1113; public int getConstructor() { return CONSTRUCTOR; } }
    /**
     * GetChat is the only class in this stub with a constructor that sets its fields; the others
     * have only the default one. In the library, every object class has an all-fields constructor
     * alongside the no-argument one, so code calling such a constructor on any other class here
     * will not compile against this stub.
     */
    public static class GetChat extends Function { public long chatId; public GetChat() {} public GetChat(long chatId) { this.chatId = chatId; } public static final int CONSTRUCTOR = 1114; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetChatHistory extends Function { public long chatId; public int fromId; public int offset; public int limit; public static final int CONSTRUCTOR = 1115; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SearchChatMessages extends Function { public long chatId; public int fromId; public int limit; public SearchMessagesFilter filter; public static final int CONSTRUCTOR = 1116; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SendMessage extends Function { public long chatId; public MessageContent message; public static final int CONSTRUCTOR = 1117; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ForwardMessages extends Function { public long chatId; public long fromChatId; public int[] messageIds; public static final int CONSTRUCTOR = 1118; public int getConstructor() { return CONSTRUCTOR; } }
    public static class DeleteMessages extends Function { public long chatId; public int[] messageIds; public static final int CONSTRUCTOR = 1119; public int getConstructor() { return CONSTRUCTOR; } }
    public static class DeleteChatHistory extends Function { public long chatId; public static final int CONSTRUCTOR = 1120; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ViewMessages extends Function { public long chatId; public int[] messageIds; public static final int CONSTRUCTOR = 1121; public int getConstructor() { return CONSTRUCTOR; } }
    public static class SetNotificationSettings extends Function { public long chatId; public NotificationSettings settings; public static final int CONSTRUCTOR = 1122; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetGroupChatFull extends Function { public int groupChatId; public static final int CONSTRUCTOR = 1123; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ChangeChatTitle extends Function { public long chatId; public String title; public static final int CONSTRUCTOR = 1124; public int getConstructor() { return CONSTRUCTOR; } }
    public static class ChangeChatPhoto extends Function { public long chatId; public String photoPath; public static final int CONSTRUCTOR = 1125; public int getConstructor() { return CONSTRUCTOR; } }
    public static class AddChatParticipant extends Function { public long chatId; public int userId; public static final int CONSTRUCTOR = 1126; public int getConstructor() { return CONSTRUCTOR; } }
    public static class DeleteChatParticipant extends Function { public long chatId; public int userId; public static final int CONSTRUCTOR = 1127; public int getConstructor() { return CONSTRUCTOR; } }
    public static class DownloadFile extends Function { public int fileId; public static final int CONSTRUCTOR = 1128; public int getConstructor() { return CONSTRUCTOR; } }
    public static class CancelDownloadFile extends Function { public int fileId; public static final int CONSTRUCTOR = 1129; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetStickerSets extends Function { public static final int CONSTRUCTOR = 1130; public int getConstructor() { return CONSTRUCTOR; } }
    public static class GetStickerSet extends Function { public long setId; public static final int CONSTRUCTOR = 1131; public int getConstructor() { return CONSTRUCTOR; } }
}
