/*
 * Shows a bot's commands as fixed-height rows, each with the bot's profile icon, the command with
 * a leading slash, and its description; tapping a row sends that command into the active chat. The
 * adapter uses one holder type whose views are built in code, and bindHolder fills them from the
 * BotCommandItem at that position. The icon comes from the bot's small profile photo. While a
 * download is queued, a placeholder made from the bot's initials is shown; otherwise the stored
 * file is loaded directly. The holder reaches the adapter's context through its owner reference
 * when it builds its views.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.BotManager;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.BotCommandItem;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.drawable.IconDrawable;

import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class BotCommandsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so rows show whatever the caller's list holds when the view next asks for
     * a count or binds a row.
     */
    private List<BotCommandItem> items;
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BotCommandsAdapter(List<BotCommandItem> items, Context context) {
        this.items=items;
        this.context=context;
    }


    /**
     * Ignores parent and viewType: every row uses the same layout built in code, which sets its
     * own layout params instead of being inflated against the parent.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this);
    }


    public void bindHolder(ViewHolder holder, int position) {
        // The position is stored as the row's tag. Its string form is passed, together with the
        // views to update, both to the download request and to the icon load below.
        holder.itemView.setTag(position);
        final BotCommandItem item = items.get(position);
        TdApi.File file=item.entry.user.profilePhoto.small;
        // If the photo still has to be fetched, the initials placeholder is shown at once and a
        // download is queued only for a positive file id; otherwise the file at its local path is
        // loaded.
        if(FileUtils.needsDownload(file)){
            holder.icon.setImageDrawable(IconLoader.load(IconScope.BOT_COMMAND, item.entry.user.id, item.entry.initials));
            if (file.id > 0) {
                DownloadManager.getInstance().download(FileType.BOT_COMMAND_ICON, file.id, position,-1, new Object[]{item.entry.user, holder.icon, holder.itemView, holder.itemView.getTag().toString()});
            }
        }else{
            IconDrawable loaded = IconLoader.load(IconScope.BOT_COMMAND, file.path, holder.itemView, holder.icon, holder.itemView.getTag().toString());
            // A null result clears the image, so the holder does not keep the drawable of the row
            // it showed before being recycled.
            if (loaded != null) {
                holder.icon.setImageDrawable(loaded);
            } else {
                Fonts.clearIcon(holder.icon);
            }
        }
        holder.title.setText("/"+item.command.command);
        // The bot's username is kept as the title's tag for the click handler to read; if reading
        // it throws, an empty string is stored as the tag instead.
        try{
            holder.title.setTag(item.entry.user.username);
        }catch (Exception e){
            holder.title.setTag("");
        }


        holder.subtitle.setText(item.command.description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Builds the row as a 36dp RelativeLayout: the icon at the left, the title to its right, and
     * the description right of the title, stretched to the right edge. Each child is added before
     * its layout params are read and cast, because addView is what gives it RelativeLayout params.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView icon;
        final BotCommandsAdapter owner;

        public ViewHolder(BotCommandsAdapter owner) {
            super(new RelativeLayout(owner.context));
            this.owner = owner;


            RelativeLayout itemView = (RelativeLayout) this.itemView;
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Fonts.dp(36.0F));
                itemView.setLayoutParams(lp);
                itemView.setBackgroundResource(R.drawable.item_click_transparent);
                // Sends the title text, which is the slash command, to the current chat; when that
                // chat is a bot, @ and the username from the title's tag are appended. The bot
                // manager is refreshed after sending, and also when anything in the handler
                // throws.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ActiveChatHolder activeChatHolder = ActiveChatHolder.getInstance();
                            ChatEntry item = ActiveChatHolder.getCurrentChat();
                            if(item!=null&&item.isBot){
                                //we have to send e.g. /start@examplebot
                                activeChatHolder.sendMessage(activeChatHolder.buildMessage(title.getText().toString()+"@"+title.getTag().toString()));

                            }else{
                                activeChatHolder.sendMessage(activeChatHolder.buildMessage(title.getText().toString()));
                            }
                            BotManager.getInstance().refresh();
                        }catch (Exception e){
                            BotManager.getInstance().refresh();
                        }
                    }
                });
            }

            {
                icon = new ImageView(owner.context);
                icon.setId(Fonts.generateViewId());
                itemView.addView(icon);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                lp.height = Dimens.iconSize;
                lp.width = Dimens.iconSize;
                lp.leftMargin = Dimens.margin;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            {
                title = new TextView(owner.context);
                title.setId(Fonts.generateViewId());
                title.setTypeface(Fonts.typeface);
                title.setTextColor(0xff222222);
                title.setTextSize(16);
                title.setSingleLine();
                title.setEllipsize(TextUtils.TruncateAt.END);
                itemView.addView(title);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.leftMargin = Dimens.margin;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            }

            {
                subtitle = new TextView(owner.context);
                subtitle.setSingleLine();
                subtitle.setEllipsize(TextUtils.TruncateAt.END);
                subtitle.setTypeface(Fonts.typeface);
                subtitle.setTextColor(0xff8A8A8A);
                subtitle.setTextSize(16);
                itemView.addView(subtitle);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.leftMargin = Dimens.textMargin;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, title.getId());
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        }
    }


}
