/*
 * Keeps one shared list of the user's contacts: loadContacts asks the TDLib client for them only
 * while the set is empty, onResult turns each returned user into a prepared ContactItem, and
 * refreshAdapter then has the adapter from bindRecyclerView redraw on the UI thread. The filter
 * mode and id list decide which users onResult skips.
 */
package com.miverex.utter.bot;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;

import com.miverex.utter.R;
import com.miverex.utter.model.ContactItem;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.ui.adapter.ContactListAdapter;
import com.miverex.utter.ui.view.ContactView;
import com.miverex.utter.ui.view.SimpleRecyclerView;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class ContactManager extends RequestCallback {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile ContactManager instance;
    private static final String TAG = ContactManager.class.getSimpleName();

    ContactListAdapter adapter;
    private int filterMode;
    /**
     * Filled only by onResult and emptied only by clear; while it holds items, loadContacts sends
     * no request.
     */
    private TreeSet contacts = new TreeSet();
    /**
     * Handed out live by getContactIds, so callers change it directly; clear leaves it untouched.
     */
    private List contactIds = new ArrayList();

    public static ContactManager getInstance(){
        if(instance == null){
            synchronized (ChatListController.class){
                if(instance == null)
                    instance = new ContactManager();
            }
        }
        return instance;
    }

    @Override
    public boolean hasChanged() {
        return true;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    public List getContactIds() {
        return contactIds;
    }

    public void clear(){
        contacts.clear();
        adapter = null;
        filterMode = 0;
    }

    public void notifyContactsChanged(){
        notifyObservers(new UpdateEvent(60, null));
    }

    /**
     * Returns the singleton either way, so calls can be chained.
     */
    public ContactManager loadContacts(){
        if(contacts.isEmpty()) {
            TdApi.GetContacts request = new TdApi.GetContacts();
            getClient().send(request, getInstance());
        }
        return instance;
    }

    public void requestChat(int chatId, Client.ResultHandler responseCallback) {
        TdApi.GetChat request = new TdApi.GetChat(chatId);
        getClient().send(request, responseCallback);
    }

    public void refreshAdapter(){
        Fonts.runOnUiThread(new NotifyAdapterTask(this));
    }

    /**
     * Needs the contact list view in the activity's layout; each call replaces the adapter, so
     * only the last bound screen gets refreshes.
     */
    public void bindRecyclerView(AppCompatActivity activity) {
        SimpleRecyclerView rv = (SimpleRecyclerView) activity.findViewById(R.id.a_contact_list_recycler_view);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContactListAdapter(activity);
        // A screen rebuilt while the contacts are held shows them without a new request.
        adapter.setData(contacts);
        rv.setAdapter(adapter);
    }

    @Override
    public void onResult(TdApi.TLObject object, int request) {
        TdApi.Contacts result;
        // Only a Contacts reply is handled; other result types fall through the switch and are
        // ignored.
        switch (object.getConstructor()){
            case TdApi.Contacts.CONSTRUCTOR:
                DataStore ds = DataStore.getInstance();
                result = (TdApi.Contacts) object;
                int i = 0;
                for(; i < result.users.length; i++){
                    TdApi.User u = result.users[i];
                    // In filter mode 1, users already in the id list are skipped
                    if(filterMode == 1) {
                        if(!contactIds.isEmpty()){
                            if(contactIds.contains(u.id))
                                continue;
                        }
                    }
                    // Caches the user in DataStore first and pairs it with the user's formatted
                    // status.
                    ContactItem item = new ContactItem(ds.cacheUser(u), ChatUtils.formatStatus(u.status));
                    ContactView.prepare(item);
                    contacts.add(item);
                }
                // clear() sets the adapter to null, so a reply after it only fills the set.
                if (adapter != null) adapter.setData(contacts);
                refreshAdapter();
                break;
        }
    }

}
