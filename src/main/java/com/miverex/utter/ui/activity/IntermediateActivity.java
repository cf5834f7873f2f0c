package com.miverex.utter.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miverex.utter.R;
import com.miverex.utter.bot.ChatItems;
import com.miverex.utter.bot.IntentState;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.adapter.IntermediateAdapter;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat picker for forwarding, sharing a contact and adding a bot. The "action" extra goes to
 * IntentState, where the rows read it; a tap on a row opens that chat and closes the picker.
 */
public class IntermediateActivity extends AbstractActivity {

    public enum TypeList { ALL, GROUPS }

    public enum Action { FORWARD_MSGES, ADD_BOT, SHARED_CONTACT }

    private final List<ChatEntry> chats = new ArrayList<>();
    private IntermediateAdapter adapter;
    private TypeList typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate);
        IntentState.getInstance().action = (Action) getIntent().getSerializableExtra("action");
        typeList = (TypeList) getIntent().getSerializableExtra("typeList");

        setupBackToolbar(R.string.choose_chat);

        RecyclerView list = (RecyclerView) findViewById(R.id.a_intermediate_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IntermediateAdapter(chats, this);
        list.setAdapter(adapter);
        adapter.showLoading();
        new ChatsLoader().load(0);
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Pages through the whole chat list; an empty page ends it. Groups the user has left are not
     * offered when only groups are listed.
     */
    class ChatsLoader extends RequestCallback {
        int offset;

        void load(int offset) {
            this.offset = offset;
            TdApi.GetChats request = new TdApi.GetChats();
            request.offset = offset;
            request.limit = 50;
            getClient().send(request, this);
        }

        @Override
        public void onResult(TdApi.TLObject object, int id) {
            TdApi.Chat[] page = object.getConstructor() == TdApi.Chats.CONSTRUCTOR
                    ? ((TdApi.Chats) object).chats : new TdApi.Chat[0];
            final List<ChatEntry> entries = new ArrayList<>();
            for (TdApi.Chat chat : page) {
                if (ChatItems.isValid(chat) && (typeList != TypeList.GROUPS
                        || chat.type.getConstructor() == TdApi.GroupChatInfo.CONSTRUCTOR
                        && !((TdApi.GroupChatInfo) chat.type).groupChat.left)) {
                    entries.add(ChatItems.createItem(chat, -1));
                }
            }
            final boolean last = page.length == 0;
            Fonts.runOnUiThread(() -> {
                chats.addAll(entries);
                if (last) {
                    adapter.hideLoading();
                } else {
                    adapter.notifyDataSetChanged();
                }
            });
            if (!last) {
                load(offset + page.length);
            }
        }
    }
}
