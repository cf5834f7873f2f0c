/*
 * Shows a chat's shared audio as a list of date header rows and track rows, where each track row
 * has a progress control that downloads, pauses, resumes or plays the file. onBindViewHolder reads
 * each file's state from the AudioPlayer and DownloadManager singletons and hands the row's views
 * to whichever of them owns the file, so that its progress updates reach the row. A long press
 * turns on selection mode, a flag on the adapter that every bind and click reads. Selected items
 * are kept in the SelectionManager singleton, keyed by message id, and counted in the hosting
 * SharedMediaActivity's toolbar, so the context must be that activity.
 */
package com.miverex.utter.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileLoadState;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.bot.SelectionManager;
import com.miverex.utter.data.SharedAudioItem;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.ui.activity.SharedMediaActivity;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable.LoadStatus;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable.PlayStatus;
import com.miverex.utter.ui.listener.AnimatorEndListener;
import com.miverex.utter.ui.view.DetermineProgressView;
import com.miverex.utter.ui.view.SelectedCircleView;
import com.miverex.utter.ui.view.UnselectedCircleView;

import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class SharedAudioAdapter extends RecyclerView.Adapter {
	/**
	 * Used both to build views and, in the click handlers, cast to SharedMediaActivity or
	 * AppCompatActivity.
	 */
	Context context;
	/**
	 * SharedAudioItem objects, with date headers and tracks mixed in list order; the raw List
	 * means every access casts.
	 */
	List items;
	/**
	 * Set to true by a long press and back to false by the cancel or delete buttons;
	 * onBindViewHolder and the row click both branch on it.
	 */
	boolean selectionMode = false;
	/**
	 * One height shared by both row kinds.
	 */
	static final int rowHeight = Dimens.rowHeight;
	/**
	 * Lets the long-press animation find the row view for a position after the holders have been
	 * rebound.
	 */
	LinearLayoutManager layoutManager;


	/**
	 * Keeps a reference to the caller's list rather than a copy, so the caller's changes show once
	 * the adapter is notified.
	 */
	public SharedAudioAdapter(List items, Context context, LinearLayoutManager layoutManager){
		super();
		this.items = items;
		this.context = context;
		this.layoutManager = layoutManager;
	}


	/**
	 * View type 1 from getItemViewType builds a date header and any other value builds a track
	 * row; both build their views in code, so parent is not used.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;

		switch (viewType) {
			case 1:
				vh = new DateHolder(this);
				break;
			default:
				vh = new MusicHolder(this);
				break;
		}

		return vh;
	}


	/**
	 * Returns 1 for date items and 2 for tracks, which matches the switch in onCreateViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {

		return ((SharedAudioItem)items.get(position)).isDate ? 1 : 2;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The position tag is later passed as a string, among the row's views, to DownloadManager.
		holder.itemView.setTag(position);
		SharedAudioItem model = (SharedAudioItem) items.get(position);

		if(model.isDate) {
			((DateHolder)holder).dateText.setText(model.date);
		} else {
			MusicHolder mus = (MusicHolder) holder;
			mus.subtitleText.setText(model.subtitle);
			mus.titleText.setText(model.title);
			// Records the bound position on the item itself.
			model.position = position;

			// In selection mode the circles take the progress control's place; a selected row gets
			// a light grey background and a full-size checked circle.
			if(selectionMode){
				mus.progressView.setVisibility(View.GONE);
				mus.unselectedCircle.setVisibility(View.VISIBLE);
				if(model.selected){
					mus.itemView.setBackgroundColor(0xfff5f5f5);
					mus.selectedCircle.check();
					mus.selectedCircle.setScaleX(1);
					mus.selectedCircle.setScaleY(1);
				} else {
					mus.itemView.setBackgroundResource(R.drawable.item_click_transparent);
					mus.selectedCircle.uncheck();
				}
			} else {
				// Outside selection mode both circles are hidden and the background is reset, so a
				// recycled row that was selected does not keep its grey.
				mus.progressView.setVisibility(View.VISIBLE);
				mus.unselectedCircle.setVisibility(View.GONE);
				mus.selectedCircle.setVisibility(View.GONE);
				mus.itemView.setBackgroundResource(R.drawable.item_click_transparent);
			}

			// Only one of loadStatus and playStatus gets a value below: a downloaded file gets a
			// play status and any other file gets a load status. A readyPercent of -1 means there
			// is no progress to animate.
			AudioPlayer player;
			TdApi.MessageAudio messageAud = (TdApi.MessageAudio) model.message.message;
			DownloadManager manager;
			LoadStatus loadStatus = null;
			int readyPercent = -1;
			PlayStatus playStatus = null;

			player = AudioPlayer.getInstance();

			// The file counts as this row's track only when both the path and the message id match
			// the player's, because the same file can appear in two messages. While it is playing
			// the control shows PAUSE, otherwise PLAY.
			if(FileUtils.isDownloaded(messageAud.audio.audio)){
				if(player.getCurrentPath().equals(messageAud.audio.audio.path)
						&& player.getCurrentMessageId()==model.message.id){
					playStatus = player.isPlaying() ? PlayStatus.PAUSE : PlayStatus.PLAY;
					player.bindView(model.message, mus.progressView);
				} else {
					// Unbinding stops a recycled view from getting progress updates from another
					// track.
					player.unbindView(mus.progressView);
					playStatus = PlayStatus.PLAY;
				}
			} else {
				// A running or paused download for this file and message gets the row's views
				// through bindDownload and returns its saved state, or null; a null state and a
				// missing download both fall back to NO_LOAD.
				manager = DownloadManager.getInstance();
				if(manager.hasDownload(messageAud.audio.audio.id, model.message.id)) {
					FileLoadState fileState = manager.bindDownload(FileType.SHARED_AUDIO,
							messageAud.audio.audio.id,
							model.message.id,
							new Object[]{holder.itemView,
									messageAud.audio,
									holder.itemView.getTag().toString(),
									mus.subtitleText,
									mus.progressView});
					if(fileState != null) {
						loadStatus = fileState.paused ? LoadStatus.PAUSE : LoadStatus.PROCEED_LOAD;
						readyPercent = fileState.progress;
						// The subtitle is replaced by the download's first label while the
						// download is bound.
						mus.subtitleText.setText(fileState.labels[0]);
					} else {
						loadStatus = LoadStatus.NO_LOAD;
					}
				} else {
					loadStatus = LoadStatus.NO_LOAD;
				}
				// The file is not playable yet, so the player must not drive this view.
				player.unbindView(mus.progressView);
			}

			// For example, a paused download whose state reports progress 40 gives loadStatus
			// PAUSE, playStatus null and animateProgress(40). A downloaded track that is not
			// current gives playStatus PLAY and no animation.
			DeterminateProgressDrawable drawable = mus.progressView.getProgressDrawable();
			drawable.setAll(loadStatus, playStatus, DeterminateProgressDrawable.ColorRange.BLUE, MediaType.AUDIO, true, false);
			drawable.setPosition(0, 0);
			drawable.setVisibility(true);
			if(readyPercent!=-1) drawable.animateProgress(readyPercent);


			//инвалидируем все вьюхи
			mus.progressView.invalidate();
			mus.selectedCircle.invalidate();
			mus.unselectedCircle.invalidate();
		}
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Builds a track row in code: a fixed-size frame on the left stacks the progress control and
	 * both selection circles, with the title to its right and the subtitle under the title. It
	 * keeps the adapter so its click handlers can read selectionMode and items.
	 */
	static class MusicHolder extends RecyclerView.ViewHolder {
		final SharedAudioAdapter adapter;
		public DetermineProgressView progressView;
		public TextView titleText;
		public TextView subtitleText;
		public SelectedCircleView selectedCircle;
		public UnselectedCircleView unselectedCircle;

		public MusicHolder(final SharedAudioAdapter adapter) {
			super(new RelativeLayout(adapter.context));
			this.adapter = adapter;
			RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
			itemParam.addRule(RelativeLayout.CENTER_VERTICAL);
			itemView.setLayoutParams(itemParam);

			RelativeLayout itemlayout = (RelativeLayout) itemView;
			itemlayout.setGravity(Gravity.CENTER_VERTICAL);

			// The generated id lets the text views be placed RIGHT_OF this container.
			FrameLayout progressAndSelectContainer = new FrameLayout(adapter.context);
			progressAndSelectContainer.setId(Fonts.generateViewId());
			FrameLayout.LayoutParams progressAndSelectContainerParams = new FrameLayout.LayoutParams(
					Dimens.progressSize, Dimens.progressSize);
			progressAndSelectContainer.setLayoutParams(progressAndSelectContainerParams);
			itemlayout.addView(progressAndSelectContainer);
			// The cast works because RelativeLayout converts the FrameLayout params into its own
			// type when the view is added, keeping the width and height.
			RelativeLayout.LayoutParams progressAndSelectContainerLayoutParams = (RelativeLayout.LayoutParams)progressAndSelectContainer.getLayoutParams();
			progressAndSelectContainerLayoutParams.leftMargin=Dimens.leftMargin;
			progressAndSelectContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


			progressView = new DetermineProgressView(adapter.context);
			unselectedCircle = new UnselectedCircleView(adapter.context, false);
			selectedCircle = new SelectedCircleView(adapter.context);
			//для того чтоб получать SelectedCircle через findViewById
			selectedCircle.setId(R.id.selected_circle_view);
			// Views added later draw on top, so the selected circle covers the other two; the
			// unselected circle stays hidden until selection mode is bound.
			progressAndSelectContainer.addView(progressView);
			progressAndSelectContainer.addView(unselectedCircle);
			progressAndSelectContainer.addView(selectedCircle);
			selectedCircle.uncheck();
			unselectedCircle.setVisibility(View.GONE);


			titleText = new TextView(adapter.context);
			titleText.setTypeface(Fonts.regular);
			titleText.setTextColor(0xff333333);
			titleText.setTextSize(18);
			titleText.setId(Fonts.generateViewId());
			itemlayout.addView(titleText);
			// addView without params gives the view RelativeLayout params, so this cast holds.
			RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			titleTextParams.addRule(RelativeLayout.RIGHT_OF, progressAndSelectContainer.getId());
			titleTextParams.leftMargin=Dimens.textLeftMargin;


			subtitleText = new TextView(adapter.context);
			subtitleText.setTypeface(Fonts.regular);
			subtitleText.setTextColor(0xffb3b3b3);
			subtitleText.setTextSize(16);
			subtitleText.setId(Fonts.generateViewId());
			itemlayout.addView(subtitleText);
			RelativeLayout.LayoutParams subtitleTextParams = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
			subtitleTextParams.addRule(RelativeLayout.RIGHT_OF, progressAndSelectContainer.getId());
			// The subtitle takes the title's left margin so the two lines align.
			subtitleTextParams.addRule(RelativeLayout.BELOW, titleText.getId());
			subtitleTextParams.leftMargin=Dimens.textLeftMargin;

			itemView.setBackgroundResource(R.drawable.item_click_transparent);
			// A plain row click does something only in selection mode. It flips the item's flag,
			// adds or removes it by message id, shows the map size as the count and toggles the
			// circle. Playback is driven by the progress control's own listener.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(adapter.selectionMode){
						SharedAudioItem model = (SharedAudioItem)adapter.items.get(getAdapterPosition());
						SharedMediaActivity activity = (SharedMediaActivity)adapter.context;
						if(model!=null){
							SelectionManager manager = SelectionManager.getInstance();
							model.selected = !model.selected;
							if(model.selected){
								manager.getSelectedForwards().put(model.message.id, model);
							} else {
								manager.getSelectedForwards().remove(model.message.id);
							}
							activity.counterText.setText(manager.getSelectedForwards().size() + "");
						}
						selectedCircle.toggle();
					}
				}
			});

			// для включения режима выбора
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press during selection mode returns false and so does not consume the
					// event.
					if(!adapter.selectionMode) {
						adapter.selectionMode = true;
						// The position is read before notifyDataSetChanged, because after that
						// call getAdapterPosition gives NO_POSITION until the next layout.
						final int adapterPosition = getAdapterPosition();
						adapter.notifyDataSetChanged();
						final SharedMediaActivity activity = (SharedMediaActivity)adapter.context;
						final Toolbar toolbar = activity.forwardToolbar;
						toolbar.setVisibility(View.VISIBLE);
						// The toolbar starts one toolbar height above its place and slides down to
						// 0 over 300 ms.
						toolbar.setTranslationY(-Dimens.toolbarHeight);
						ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0);
						objectAnimator.setInterpolator(new AccelerateInterpolator());
						objectAnimator.setDuration(300);
						objectAnimator.addListener(new AnimatorEndListener(){
							@Override
							public void onAnimationEnd(Animator animation) {
								// The pressed row is selected only after the toolbar animation
								// ends, by which time the rebind has shown its circles. The view
								// is looked up by position because the holder may have been
								// rebound; a row scrolled away has none and shows the selection
								// when it is bound again.
								View row = adapter.layoutManager.findViewByPosition(adapterPosition);
								SelectedCircleView circleView = row == null ? null : (SelectedCircleView) row.findViewById(R.id.selected_circle_view);
								SharedAudioItem model = (SharedAudioItem)adapter.items.get(adapterPosition);
								if(model!=null){
									SelectionManager manager = SelectionManager.getInstance();
									model.selected = !model.selected;
									if(model.selected){
										manager.getSelectedForwards().put(model.message.id, model);
									} else {
										manager.getSelectedForwards().remove(model.message.id);
									}
									activity.counterText.setText(manager.getSelectedForwards().size() + "");
								}
								if (circleView != null) circleView.toggle();
							}
						});
						objectAnimator.start();

						// для выключения режима выбора
						activity.cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The flag is cleared and the rows rebound at once, but the
								// selection map and the counter are reset only after the toolbar
								// finishes sliding out.
								adapter.selectionMode = false;
								ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -Dimens.toolbarHeight);
								objectAnimator.setInterpolator(new AccelerateInterpolator());
								objectAnimator.setDuration(300);
								objectAnimator.addListener(new AnimatorEndListener(){
									@Override
									public void onAnimationEnd(Animator animation) {
										SelectionManager.getInstance().clearSelection();
										((SharedMediaActivity)adapter.context).counterText.setText("0");
									}
								});
								objectAnimator.start();
								adapter.notifyDataSetChanged();
							}
						});


						activity.forwardButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SelectionManager manager = SelectionManager.getInstance();
								// An empty selection only shows a toast. Otherwise
								// IntermediateActivity opens with action FORWARD_MSGES, and the
								// bundle carries no message ids: the selection stays in
								// SelectionManager.
								if(manager.getSelectedForwards().size()==0){
									Fonts.showToast(Fonts.getString(R.string.no_selected_items));
								} else {
									Bundle bundle = new Bundle();
									bundle.putSerializable("typeList", IntermediateActivity.TypeList.ALL);
									bundle.putSerializable("action", IntermediateActivity.Action.FORWARD_MSGES);
									Intent intent = new Intent(adapter.context, IntermediateActivity.class);
									intent.putExtras(bundle);
									adapter.context.startActivity(intent);
									((AppCompatActivity)adapter.context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
								}

							}
						});

						activity.deleteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SelectionManager manager = SelectionManager.getInstance();
								if(manager.getSelectedForwards().size()==0){
									Fonts.showToast(Fonts.getString(R.string.no_selected_items));
								} else {
									// Deleting slides the toolbar out and passes the host chat's
									// id to deleteSelected.
									adapter.selectionMode = false;
									ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -Dimens.toolbarHeight);
									objectAnimator.setInterpolator(new AccelerateInterpolator());
									objectAnimator.setDuration(300);
									objectAnimator.start();
									manager.deleteSelected(activity.chatId);
								}
							}
						});
						return true;
					}
					return false;
				}
			});



			// The click acts first on the drawable's load status, then on its play status. As
			// bound, a row has only one of the two, so usually a single switch acts.
			progressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeterminateProgressDrawable progressDrawable = progressView.getProgressDrawable();
					final SharedAudioItem model = (SharedAudioItem)adapter.items.get(getAdapterPosition());
					TdApi.MessageAudio messageAud = (TdApi.MessageAudio) model.message.message;

					DownloadManager downloadManager;
					if(progressDrawable.getLoadStatus() != null) {
						switch (progressDrawable.getLoadStatus()) {
							case PROCEED_LOAD:
								// Each download step is guarded by canDownload; when it is false
								// the click leaves the status unchanged.
								if(FileUtils.canDownload(messageAud.audio.audio)){
									downloadManager = DownloadManager.getInstance();
									downloadManager.pauseDownload(messageAud.audio.audio.id, model.message.id, true);
									progressDrawable.setLoadStatusAndRefresh(LoadStatus.PAUSE);
								}
								break;
							case PAUSE:
								if(FileUtils.canDownload(messageAud.audio.audio)){
									downloadManager = DownloadManager.getInstance();
									downloadManager.resumeDownload(messageAud.audio.audio.id, model.message.id, true);
									progressDrawable.setLoadStatusAndRefresh(LoadStatus.PROCEED_LOAD);
								}
								break;
							case NO_LOAD:

								if(FileUtils.canDownload(messageAud.audio.audio)){
									// Passes the same row views that onBindViewHolder gives to
									// bindDownload, so the new download can update this row. The
									// control switches to PROCEED_LOAD at once, without waiting
									// for data.
									DownloadManager.getInstance().download(FileType.SHARED_AUDIO,
											messageAud.audio.audio.id,
											-1,
											model.message.id,
											new Object[]{itemView,
													messageAud.audio,
													itemView.getTag().toString(),
													subtitleText,
													progressView});

									progressDrawable.setLoadStatusAndRefresh(LoadStatus.PROCEED_LOAD);
								}
								break;
						}
					}

					if(progressDrawable.getPlayStatus() != null){
						final AudioPlayer player = AudioPlayer.getInstance();
						switch (progressDrawable.getPlayStatus()){
							case PLAY:
								// PLAY starts playback only once the file is on disk and binds
								// this progress view to the player.
								if(FileUtils.isDownloaded(messageAud.audio.audio)) {
									player.play(model.message, progressView);
								}
								break;
							case PAUSE:
								// pause() is given no message, so it pauses whatever the player is
								// playing.
								player.pause();
								break;
						}
					}
				}
			});
		}
	}


	/**
	 * Builds a header row of rowHeight whose date text is vertically centered, with the same left
	 * margin as the track rows' progress frame.
	 */
	static class DateHolder extends RecyclerView.ViewHolder {
		final SharedAudioAdapter adapter;
		public TextView dateText;

		public DateHolder(SharedAudioAdapter adapter) {
			super(new RelativeLayout(adapter.context));
			this.adapter = adapter;
			itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			dateText = new TextView(adapter.context);
			((RelativeLayout) itemView).addView(dateText);
			dateText.setTypeface(Fonts.regular);
			dateText.setTextColor(0xff222222);
			dateText.setTextSize(18);
			// Adding the text view without params gave it RelativeLayout params, so this cast
			// holds.
			RelativeLayout.LayoutParams dateTextParams = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
			dateTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			dateTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			dateTextParams.leftMargin=Dimens.leftMargin;
		}
	}
}
