/*
 * Shows a chat's shared photos as a grid of thumbnail cells broken up by full-width date headers,
 * and runs multi-select over them. Both kinds of row live in one list, and getItemViewType and the
 * span lookup read each item's isDate flag, so headers fill a row while photos take one span. A
 * long press turns on selection mode, rebinds every cell so it shows its circles, slides the host
 * screen's toolbar in and wires its cancel, forward and delete buttons. Selection is kept in two
 * places that each tap updates together: the item's selected flag and the SelectionManager
 * singleton's map keyed by message id, whose size the toolbar counter shows.
 */
package com.miverex.utter.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.bot.SelectionManager;
import com.miverex.utter.model.SharedMediaItem;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.ui.activity.PhotoActivity;
import com.miverex.utter.ui.activity.ProfileActivity;
import com.miverex.utter.ui.activity.SharedMediaActivity;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.listener.AnimatorEndListener;
import com.miverex.utter.ui.view.MediaView;
import com.miverex.utter.ui.view.SelectedCircleView;
import com.miverex.utter.ui.view.UnselectedCircleView;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.List;

public class SharedMediaAdapter extends RecyclerView.Adapter{

    /**
     * Edge length in pixels of every media cell, computed once from 106 dp when the class loads.
     */
    public static final int THUMB_SIZE = Fonts.dpToPx(106.0F);

    /**
     * Read by position on every bind, click and span lookup; the adapter keeps the caller's list
     * rather than a copy of it.
     */
    List<SharedMediaItem> items;
    /**
     * Used to build every view; the click paths cast it to SharedMediaActivity or
     * AppCompatActivity, and a long press inside a ProfileActivity starts nothing.
     */
    Context context;
    /**
     * Null when none was passed; the long-press animation uses it to find the pressed cell's
     * current view.
     */
    GridLayoutManager layoutManager;

    /**
     * True while multi-select is on; each MediaHolder reads it when bound and when tapped, so
     * every change to it is followed by notifyDataSetChanged.
     */
    boolean selectionMode = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AbstractHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SharedMediaAdapter(List<SharedMediaItem> items, Context context, GridLayoutManager gridLayoutManager) {
        this.items = items;
        this.context = context;
        // Without a layout manager no span lookup is set, and date headers take one span like
        // photos.
        if(gridLayoutManager != null){
            this.layoutManager = gridLayoutManager;
            // date headers take the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                @Override
                public int getSpanSize(int position) {
                    // If spanCount were 3, a date row reports 3 and a photo 1, so each header sits
                    // alone on its row and the photos after it start a new row.
                    return SharedMediaAdapter.this.items.get(position).isDate?SharedMediaActivity.spanCount:1;
                }
            });
        }
    }

    public AbstractHolder createHolder(ViewGroup viewGroup, int viewType) {
        AbstractHolder holder;
        // Type 1 is a date header; any other value, in practice the 2 from getItemViewType, gives
        // a media cell.
        switch (viewType){
            case 1:
                holder = new DateHolder();
                break;
            default:
                holder = new MediaHolder();
                break;
        }
        return holder;
    }

    public void bindHolder(AbstractHolder holder, int position) {
        holder.bind(items.get(position), position, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers 1 and 2 must match the cases in createHolder.
        return items.get(position).isDate?1:2;
    }

    /**
     * Full-width row holding one label, centred vertically and pinned to the left edge.
     */
    class DateHolder extends AbstractHolder {
        public TextView dateText;
        public DateHolder() {
            super(new RelativeLayout(context));
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dateHeight));
            dateText = new TextView(context);
            ((RelativeLayout)itemView).addView(dateText);
            dateText.setTypeface(Fonts.typeface);
            dateText.setTextColor(0xFF222222);
            dateText.setTextSize(18);
            // addView gave the label default RelativeLayout params, so the rules and margin are
            // added to those in place.
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) dateText.getLayoutParams());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = Dimens.dateLeftMargin;
        }

        @Override
        public void bind(Object item, int position, Context context) {
            bindDate((SharedMediaItem) item, position, context);
        }

        public void bindDate(final SharedMediaItem item, int position, Context context) {
            dateText.setText(item.text);
        }
    }

    /**
     * Square thumbnail cell with a small box in its top-left corner that stacks two circles: the
     * outline shown to every cell in selection mode and the filled mark of a selected item.
     */
    class MediaHolder extends AbstractHolder{
        public MediaView mediaView;
        public UnselectedCircleView unselectedCircle;
        public SelectedCircleView selectedCircle;

        public MediaHolder() {
            super(new RelativeLayout(context));
            RelativeLayout cell = (RelativeLayout) itemView;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(THUMB_SIZE, THUMB_SIZE);
            params.setMargins(Dimens.mediaMargin, Dimens.mediaMargin, Dimens.mediaMargin, Dimens.mediaMargin);
            cell.setLayoutParams(params);
            cell.setBackgroundColor(0xFFF5F5F5);

            mediaView = new MediaView(context);
            // A fixed id lets the long-press callback find this view again in whichever cell now
            // holds the position.
            mediaView.setId(R.id.media_view);
            cell.addView(mediaView);

            params = ((RelativeLayout.LayoutParams) mediaView.getLayoutParams());
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.CENTER_VERTICAL);


            FrameLayout container = new FrameLayout(context);
            container.setId(Fonts.generateId());
            cell.addView(container);

            params = ((RelativeLayout.LayoutParams) container.getLayoutParams());
            params.leftMargin = Dimens.circleMargin;
            params.topMargin = Dimens.circleMargin;
            params.width = Dimens.circleSize;
            params.height = Dimens.circleSize;

            unselectedCircle = new UnselectedCircleView(context, true);

            selectedCircle = new SelectedCircleView(context);
            // Found by this id from the long-press callback, like the media view.
            selectedCircle.setId(R.id.selected_circle_view);
            selectedCircle.hideCircle();

            // Both circles start hidden; bindMedia decides what shows from selectionMode and the
            // item's flag.
            unselectedCircle.setVisibility(View.GONE);

            container.addView(unselectedCircle);
            container.addView(selectedCircle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the item instead of opening it.
                    if (selectionMode) {
                        // getAdapterPosition gives the cell's current position, which can differ
                        // from the one it was bound with after the list changes.
                        SharedMediaItem item = items.get(getAdapterPosition());
                        SharedMediaActivity activity = ((SharedMediaActivity)context);
                        if(item != null){
                            SelectionManager selectionManager = SelectionManager.getInstance();
                            // Flag and map are changed together so a later rebind and the forward
                            // and delete actions agree; the counter then shows the map size, e.g.
                            // 3 after a third photo is tapped.
                            item.selected = !item.selected;

                            if(item.selected){
                                selectionManager.getSelectedMessages().put(item.message.id, item);
                            }else {
                                selectionManager.getSelectedMessages().remove(item.message.id);
                            }

                            activity.counterText.setText("" + selectionManager.getSelectedMessages().size());
                        }
                        // The tapped cell's circle animates even when the item is null.
                        selectedCircle.animateSelection(mediaView);
                    } else {
                        try {
                            int adapterPos = getAdapterPosition();
                            SharedMediaItem messageSelection = items.get(adapterPos);
                            // Only photo messages open; for other content the cast throws and the
                            // empty catch below drops the tap. photoIndex picks which stored size
                            // of the photo this cell uses.
                            TdApi.File file = ((TdApi.MessagePhoto) messageSelection.message.message).photo.photos[messageSelection.photoIndex].photo;
                            // A photo not yet on disk does not open.
                            if (FileUtils.isDownloaded(file)) {
                                // The viewer gets the file path and message id, and its result
                                // comes back to the host activity under request code 55.
                                Intent intent = new Intent(context, PhotoActivity.class);
                                intent.putExtra("filePath", file.path);
                                intent.putExtra("imageView", true);
                                intent.putExtra("isFromSharedMedia", true);
                                intent.putExtra("msgId", messageSelection.message.id);

                                ((AppCompatActivity)context).startActivityForResult(intent, 55);
                            }
                        }catch (Exception e){
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // While already selecting, the long press is not consumed and selection is
                    // left as it is.
                    if(selectionMode){
                        return false;
                    }
                    // In a ProfileActivity the press is consumed without starting selection.
                    if(context instanceof ProfileActivity){
                        return true;
                    }

                    // Kept for the animation callback, which runs later and uses it to find the
                    // cell and its item.
                    final int adapterPos = getAdapterPosition();

                    // Rebinding every cell with the flag on shows the outline circles before the
                    // toolbar arrives.
                    selectionMode = true;
                    notifyDataSetChanged();

                    final SharedMediaActivity activity = (SharedMediaActivity) context;
                    final Toolbar toolbar = activity.forwardToolbar;
                    toolbar.setVisibility(View.VISIBLE);
                    // The toolbar starts one toolbar height above its place and slides down to
                    // translation 0 over 300 ms.
                    toolbar.setTranslationY(-Dimens.toolbarHeight);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", 0);
                    oa.setInterpolator(new AccelerateInterpolator());
                    oa.setDuration(300);
                    oa.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The pressed item is toggled only after the slide finishes. Its view
                            // is looked up again by position because the rebind above may have
                            // given it a different holder; a cell scrolled away has none and shows
                            // the selection when it is bound again.
                            View view = layoutManager.findViewByPosition(adapterPos);

                            // Both views are null when the cell is off screen, and the toggle
                            // below still updates the item and the map.
                            SelectedCircleView selectedCircle = view == null ? null : (SelectedCircleView) view.findViewById(R.id.selected_circle_view);
                            MediaView mediaView = view == null ? null : (MediaView) view.findViewById(R.id.media_view);

                            SharedMediaItem item = items.get(adapterPos);
                            if(item != null){
                                SelectionManager selectionManager = SelectionManager.getInstance();
                                item.selected = !item.selected;

                                if(item.selected){
                                    selectionManager.getSelectedMessages().put(item.message.id, item);
                                }else {
                                    selectionManager.getSelectedMessages().remove(item.message.id);
                                }

                                activity.counterText.setText("" + selectionManager.getSelectedMessages().size());
                            }
                            if (selectedCircle != null) selectedCircle.animateSelection(mediaView);
                        }
                    });
                    oa.start();

                    // These three toolbar listeners are set anew on each long press that starts
                    // selection, each replacing the one set before.
                    activity.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is cleared at once so the rebind below hides every circle,
                            // while the manager's map and the counter are reset only when the
                            // slide-up ends.
                            selectionMode = false;
                            ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", -Dimens.toolbarHeight);
                            oa.setInterpolator(new AccelerateInterpolator());
                            oa.setDuration(300);
                            oa.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    SelectionManager.getInstance().clearSelection();
                                    ((SharedMediaActivity) context).counterText.setText("0");
                                }
                            });
                            oa.start();
                            notifyDataSetChanged();
                        }
                    });



                    activity.forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectionManager selectionManager = SelectionManager.getInstance();
                            // With nothing selected a toast is shown and no screen opens.
                            if(selectionManager.getSelectedMessages().size() == 0){
                                Fonts.showToast(Fonts.getString(R.string.no_selected_items));
                            }else {
                                // The target screen receives only the list type and the forward
                                // action, not the messages themselves.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("typeList", IntermediateActivity.TypeList.ALL);
                                bundle.putSerializable("action", IntermediateActivity.Action.FORWARD_MSGES);
                                Intent intent = new Intent(context, IntermediateActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                ((AppCompatActivity)context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        }
                    });

                    activity.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectionManager selectionManager = SelectionManager.getInstance();
                            if(selectionManager.getSelectedMessages().size() == 0){
                                Fonts.showToast(Fonts.getString(R.string.no_selected_items));
                            }else {
                                // Hides the toolbar and deletes the selected photos from the chat.
                                selectionMode = false;
                                ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", -Dimens.toolbarHeight);
                                oa.setInterpolator(new AccelerateInterpolator());
                                oa.setDuration(300);
                                oa.start();
                                // The chat id comes from the host activity; the rebind that
                                // follows hides the circles because selectionMode is already
                                // false.
                                selectionManager.deleteSelected(activity.chatId);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    // Consuming the press keeps it from also acting as a tap.
                    return true;
                }
            });
        }

        @Override
        public void bind(Object item, int position, Context context) {
            bindMedia((SharedMediaItem) item, position, context);
        }

        /**
         * The cell's whole look is set from the item and selectionMode on each bind, since holders
         * are reused for other positions.
         */
        public void bindMedia(final SharedMediaItem item, int position, Context context) {
            mediaView.bind(item, position, context);
            // Stores the bound position on the item itself.
            item.position = position;

            if(selectionMode) {
                unselectedCircle.setVisibility(View.VISIBLE);
                if (item.selected) {
                    // A selected photo is drawn at 75% scale with the filled circle at full size
                    // beside it.
                    mediaView.setScaleX(0.75f);
                    mediaView.setScaleY(0.75f);

                    selectedCircle.showCircle();
                    selectedCircle.setScaleX(1);
                    selectedCircle.setScaleY(1);
                } else {
                    // An unselected photo in selection mode is back at full size with only the
                    // outline showing.
                    mediaView.setScaleX(1);
                    mediaView.setScaleY(1);

                    selectedCircle.hideCircle();
                }
            }else {
                // Outside selection mode both circles are hidden and the photo is at full size.
                unselectedCircle.setVisibility(View.GONE);
                selectedCircle.setVisibility(View.GONE);

                mediaView.setScaleX(1);
                mediaView.setScaleY(1);
            }

            // Redraws all three views after the scale and visibility changes above.
            mediaView.invalidate();
            unselectedCircle.invalidate();
            selectedCircle.invalidate();
        }
    }
}
