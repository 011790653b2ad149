/*
 * Drives the library screen's views: a one-column list of audios that can be narrowed by search
 * text, a horizontal "continue listening" strip, a pull-to-refresh spinner and two empty-state
 * views. The presenter supplies data through setAudios and setContinueListeningAudios, and the
 * refresh button and the swipe gesture call back into it. Taps in either list go to the view's
 * onAudioClick with the tapped row. Call createAdapter before init, because init attaches both
 * adapters and reads the strip's item count. Call init before any setItems, because setItems
 * changes the visibility of the views that init looks up. The isAudioFilteredOut flag decides
 * which empty view appears and whether the strip is shown.
 */
package dorraro.jordan.library;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dorraro.jordan.R;
import dorraro.jordan.model.Audio;
import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibraryViewModel {

    /**
     * Read when the list is empty, to pick the filter empty view over the plain one, and when
     * deciding whether the strip is visible; setting it alone changes no view.
     */
    private boolean isAudioFilteredOut;

    protected LibraryContract.LibraryView view;
    protected LibraryContract.Presenter presenter;
    protected SwipeRefreshLayout pullToRefresh;
    protected Button refresh;
    protected Button resetFilterBtn;
    protected View emptyView;
    protected View emptyFilterView;
    protected RecyclerView rvList;
    protected AudioAdapter adapter;
    protected RecyclerView playbackRecycler;
    protected View contListeningLayout;
    protected PlaybackAudioAdapter playbackAudioAdapter;

    public LibraryViewModel(LibraryContract.LibraryView v, LibraryContract.Presenter p){
        view = v;
        presenter = p;
    }

    /**
     * Requires createAdapter to have run first; otherwise null adapters are attached and the
     * visibility check at the end dereferences a null playback adapter.
     */
    public void init(View v) {
        rvList = v.findViewById(R.id.recycler);
        emptyView = v.findViewById(R.id.empty_view);
        emptyFilterView = v.findViewById(R.id.empty_filter_view);
        refresh = v.findViewById(R.id.refresh_button);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.pollAudios();
            }
        });
        resetFilterBtn = v.findViewById(R.id.reset_filter_btn);
        resetFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LibraryViewModel.this.view.resetFilter();
            }
        });

        pullToRefresh = v.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh.setEnabled(true);
        pullToRefresh.setColorSchemeColors(ContextCompat.getColor(view.getBaseActivity(), R.color.colorAccent));
        pullToRefresh.setOnRefreshListener(onRefreshListener);

        // A grid with one span lays the audios out as a single vertical column.
        GridLayoutManager glm = new GridLayoutManager(view.getBaseActivity(), 1);
        rvList.setLayoutManager(glm);
        rvList.setAdapter(adapter);

        playbackRecycler = v.findViewById(R.id.playback_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(view.getBaseActivity(), LinearLayoutManager.HORIZONTAL, false);
        playbackRecycler.setLayoutManager(llm);
        playbackRecycler.setAdapter(playbackAudioAdapter);

        // The horizontal orientation matches the strip's horizontal layout manager, so the divider
        // sits between cards side by side.
        DividerItemDecoration itemDecor = new EqualSpaceItemDecoration(view.getBaseActivity(), DividerItemDecoration.HORIZONTAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(view.getBaseActivity(),R.drawable.divider_drawable));
        playbackRecycler.addItemDecoration(itemDecor);

        contListeningLayout = v.findViewById(R.id.contListeningLayout);
        // Usually runs before the strip has items, so the count is 0 and the layout starts GONE.
        setContinueListeningLayoutVisibility();
    }

    /**
     * Both adapters forward taps the same way, passing the tapped item's root view along with the
     * audio.
     */
    public void createAdapter(Context context) {
        //create the filter adapter
        adapter = new AudioAdapter(context, new OnAudioClickListener() {
            @Override
            public void onClick(Audio audio, View v) {
                view.onAudioClick(audio, v);
            }
        });
        playbackAudioAdapter = new PlaybackAudioAdapter(context, new OnAudioClickListener() {
            @Override
            public void onClick(Audio audio, View v) {
                view.onAudioClick(audio, v);
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Unlike the refresh button, the swipe gesture first stores "0" under RequestAudio's
            // since-update key, then polls.
            PrefsDataStore.getInstance(view.getBaseActivity()).putString(RequestAudio.PREF_SINCE_UPDATE_KEY, "0");
            presenter.pollAudios();
        }
    };

    public void setAudios(List<Audio> audios) {
        adapter.setItems(audios);
    }

    public void setContinueListeningAudios(List<Audio> audios) {
        // Sorts the caller's list in place, newest playback update first, because other is
        // compared to audio. An audio updated later than another comes before it. Every audio
        // needs a playback with a non-null updated value, or the sort throws.
        Collections.sort(audios, new Comparator<Audio>() {
            @Override
            public int compare(Audio audio, Audio other) {
                return other.getPlayback().getUpdated().compareTo(audio.getPlayback().getUpdated());
            }
        });
        playbackAudioAdapter.setItems(audios);
    }

    public void setContinueListeningLayoutVisibility() {
        // The strip shows only when it has at least one audio and the audio list is not filtered
        // out.
        if (playbackAudioAdapter.getItemCount() != 0 && !isAudioFilteredOut()) contListeningLayout.setVisibility(View.VISIBLE);
        else {
            contListeningLayout.setVisibility(View.GONE);
        }
    }

    public void setRefresh(final boolean refresh) {
        // Returns quietly if init has not yet looked up the layout.
        if(pullToRefresh == null) {
            return;
        }

        // Turning the spinner on while it is on does nothing. Turning it off is always posted, as
        // the spinner may still be off only because a posted "on" has not run yet.
        if (pullToRefresh.isRefreshing() && refresh) {
            return;
        }

        // Starting a refresh hides the plain empty view and brings the list container back,
        // because the empty branch of setItems hides it.
        if (refresh){
            emptyView.setVisibility(View.GONE);
            L.d("Showing pull to refresh");
            pullToRefresh.setVisibility(View.VISIBLE);
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one. Calls posted with the same 50 ms delay run in order: true
        // then false leaves the spinner off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefresh.setRefreshing(refresh);
            }
        }, 50);
    }

    public AudioAdapter getAdapter() {
        return adapter;
    }

    public View getContinueListening() {
        return contListeningLayout;
    }

    /*Adapter-----------------------------------------------------------------------------------*/

    protected class AudioAdapter extends RecyclerView.Adapter<AudioViewHolder> {

        /**
         * The rows currently shown, which may be a search subset.
         */
        protected Context ctx;
        protected List<Audio> items;
        /**
         * The full list last given to setItems; filtering always starts from this list.
         */
        protected List<Audio> audios;
        protected OnAudioClickListener listener;

        public AudioAdapter(Context context, OnAudioClickListener clickListener) {
            ctx = context;
            listener = clickListener;
        }

        @NonNull
        @Override
        public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_library, viewGroup, false);
            return new AudioViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final AudioViewHolder viewHolder, final int position) {
            // The click listener is set again on every bind, so a recycled holder reports the item
            // at its current position rather than an earlier one.
            final Audio item = items.get(position);
            viewHolder.bind(ctx, item);
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(item, viewHolder.itemView);
                    }
                });
            }
            // Produces names such as "title-3" for position 3, unique among the bound rows.
            viewHolder.setTitleTransitionName(position);
        }

        @Override
        public int getItemCount() {
            if (items == null){
                return 0;
            }
            return items.size();
        }

        /**
         * A null or empty list hides the whole refresh layout, list included, and shows one empty
         * view. A non-empty list stores the full data and re-applies any current search text, so a
         * refresh keeps the user's filter.
         */
        public void setItems(List<Audio> list){
            if (list == null || list.size() == 0) {
                items = list;
                audios = list;
                notifyDataSetChanged();
                pullToRefresh.setVisibility(View.GONE);
                if(isAudioFilteredOut()) emptyFilterView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.VISIBLE);
            } else {
                pullToRefresh.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyFilterView.setVisibility(View.GONE);
                audios = list;
                if (view.getSearchText() != null && !view.getSearchText().isEmpty()) filter(view.getSearchText());
                else {
                    items = list;
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Does nothing until setItems has stored a list. Empty text restores the full list.
         */
        public void filter(String searchText){
            String text;
            if(audios == null) return;
            text = searchText.toLowerCase();

            if(text == null || text.isEmpty()) {
                items = audios;
                notifyDataSetChanged();
                return;
            }
            List<Audio> result = new ArrayList<>();

            // The match is a case-insensitive substring test on the name, then on the location
            // name, then on the text Util.getDate makes from the created time. The first field
            // that matches adds the audio. For example, "Park" becomes "park" and matches an audio
            // named "Central Park walk". The contains check skips audios equal to one already
            // added.
            for(Audio audio : audios){
                if(result.contains(audio)){
                    continue;
                } else if(!audio.getName().isEmpty() && audio.getName().toLowerCase().contains(text)){
                    result.add(audio);
                } else if(audio.getLocation() != null && !audio.getLocation().getName().isEmpty() && audio.getLocation().getName().toLowerCase().contains(text)) {
                    result.add(audio);
                } else if(audio.getCreated() != null && Util.getDate(audio.getCreated().getTime()).toLowerCase().contains(text)) {
                    result.add(audio);
                }
            }
            items = result;
            notifyDataSetChanged();
        }

        /**
         * Returns the full unfiltered list, not the rows currently displayed.
         */
        public List<Audio> getItems() {
            return audios;
        }
    }

    protected class AudioViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView date;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
        }

        public void bind(Context ctx, Audio audio) {
            title.setText(audio.getName());
            date.setText(audio.getRecordedDateString(ctx));
        }

        public void setTitleTransitionName(int id) {
            title.setTransitionName("title-" + id);
        }

        public View getTitle() {
            return title;
        }
    }

    /**
     * Holds the continue-listening cards, with no filtering; the order is whatever the caller
     * passes.
     */
    protected class PlaybackAudioAdapter extends RecyclerView.Adapter<PlaybackViewHolder> {

        protected Context ctx;
        protected List<Audio> items;
        protected OnAudioClickListener listener;

        public PlaybackAudioAdapter(Context context, OnAudioClickListener clickListener) {
            ctx = context;
            listener = clickListener;
        }

        @NonNull
        @Override
        public PlaybackViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.playback_card_item, viewGroup, false);
            return new PlaybackViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final PlaybackViewHolder viewHolder, final int position) {
            final Audio item = items.get(position);
            viewHolder.bind(ctx, item);
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(item, viewHolder.itemView);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (items == null){
                return 0;
            }
            return items.size();
        }

        /**
         * Also refreshes the strip's visibility, which needs init to have set contListeningLayout.
         */
        public void setItems(List<Audio> list){
            items = list;
            notifyDataSetChanged();
            setContinueListeningLayoutVisibility();
        }
    }

    protected class PlaybackViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView date;
        protected ProgressBar progress;

        public PlaybackViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            progress = itemView.findViewById(R.id.progress);
        }

        public void bind(Context ctx, Audio audio) {
            title.setText(audio.getName());
            date.setText(audio.getRecordedDateString(ctx));

            // The max is the duration cut to an int.
            progress.setMax((int) audio.getDuration());
            // The cast applies before the multiply, so a fractional 12.7 would become 12 and then
            // 12000. ProgressBar clamps the value to the range 0 to max.
            progress.setProgress((int) audio.getPlayback().getPlaybackSeconds() * 1000);
        }
    }

    /**
     * Keeps DividerItemDecoration's divider and gap between cards, and sets fixed 20 px insets at
     * the two ends of the strip. With three cards, card 0 gets 20 px on the left, and card 2's
     * right gap is replaced by 20 px. It assumes the RecyclerView has an adapter attached.
     */
    class EqualSpaceItemDecoration extends DividerItemDecoration {
        public EqualSpaceItemDecoration(Context context, int orientation) {
            super(context, orientation);
        }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The divider's gap follows each card; the last card gets 20 px instead, and the first
            // 20 px before it. A single card is both first and last, so it gets both sides.
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1){
                outRect.right = 20;
            }
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 20;
            }
        }
    }

    /**
     * The single callback shape both adapters use; it receives the bound audio and the row's root
     * view.
     */
    interface OnAudioClickListener {
        void onClick(Audio audio, View view);
    }

    public boolean isAudioFilteredOut() {
        return isAudioFilteredOut;
    }

    /**
     * Changing the flag updates no view by itself; a later setItems or
     * setContinueListeningLayoutVisibility call applies it.
     */
    public void setAudioFilteredOut(boolean audioFilteredOut) {
        isAudioFilteredOut = audioFilteredOut;
    }
}
