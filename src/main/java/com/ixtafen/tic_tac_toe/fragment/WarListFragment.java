/*
 * Lists the game levels with their board size, piece count, difficulty and wins, and opens a game
 * when an unlocked level is tapped. The levels come from MainActivity when it has them. Otherwise
 * they come from GameLevel, with win counts read from preferences, and a level unlocks once the
 * level before it has three wins. Unless ads are removed or disabled, an extra last row holds an
 * AdvView. The rows are rebound whenever the fragment is shown or hidden, so counts and locks that
 * changed in the meantime appear.
 */
package com.ixtafen.tic_tac_toe.fragment;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.AppConfig;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.bean.GameLevel;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.view.AdvView;
import com.umeng.analytics.MobclickAgent;

/**
 * Select game level
 */
public class WarListFragment extends BaseFragment {

    /**
     * This array is indexed by GameLevel.getLevel(), so every level must report 0, 1 or 2.
     */
    private static int[] difficultyLabels = new int[]{
            R.string.easy,
            R.string.medium,
            R.string.hard
    };

    private LinearLayoutManager layoutManager;
    private GameLevel[] levels;
    private RecyclerView recyclerView;
    private LevelAdapter adapter;
    private String appName = "tic_tac_toe";

    @Override
    public View createView() {
        // The layout is inflated without a parent, so the root's own layout params from XML are
        // not applied.
        View root = inflater.inflate(R.layout.fragment_machine_list, null);
        recyclerView = root.findViewById(R.id.recyclerView);
        return root;
    }

    @Override
    public void onViewReady() {
        // MainActivity gets a chance to load the levels first, and the fallback below runs only if
        // it still has none.
        if (((MainActivity) getActivity()).getLevels() == null) {
            ((MainActivity) getActivity()).loadLevels();
        }
        levels = ((MainActivity) getActivity()).getLevels();
        if (levels == null) {
            levels = GameLevel.values();
            SharedPreferences preferences = PreferenceUtils.getPrefs(getContext());
            // Each level's wins are read under its name and default to 0. Level 0 is never locked,
            // and level i stays locked while level i-1 has fewer than 3 wins. The loop works in
            // index order so the previous level's wins are set before they are checked. For
            // example, wins of 3, 1 and 0 give locks of false, false and true.
            for (int i = 0; i < levels.length; i++) {
                levels[i].setWinTimes(preferences.getInt(levels[i].getName(), 0));
                levels[i].setLock(i > 0 ? levels[i - 1].getWinTimes() < 3 : false);
            }
        }

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new LevelAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebinds and recounts every row, so wins, locks and the ad row show what changed while
        // the fragment was hidden.
        adapter.notifyDataSetChanged();
        super.onHiddenChanged(hidden);
    }

    private class LevelAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                // Type 1 is a level row. Any other type, which here is 2 from getItemViewType,
                // gets a new ad view in a plain holder.
                case 1:
                    return new LevelViewHolder(getActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false));
                default:
                    return new RecyclerView.ViewHolder(new AdvView(getContext())) { };
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The ad row has nothing to bind.
            if (getItemViewType(position) == 1) {
                ((LevelViewHolder) holder).bind(levels[position], position);
            }
        }

        @Override
        public int getItemCount() {
            // With ads on, there is one more row than there are levels: 3 levels give 4 rows, and
            // the fourth is the ad. With ads off, position never reaches levels.length, so no ad
            // row exists.
            return AppConfig.adRemoved || AppConfig.adsDisabled ? levels.length : levels.length + 1;
        }

        // the extra last row holds the ad view
        @Override
        public int getItemViewType(int position) {
            return position == levels.length ? 2 : 1;
        }

    }

    private class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView boardSizeText;
        private TextView pieceSizeText;
        private View coverView;
        private TextView evaluationText;
        private TextView winTimesText;
        private View selectorMask;
        /**
         * Position and level are kept from bind for use in onClick.
         */
        private int position;
        private GameLevel level;

        public LevelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            boardSizeText = itemView.findViewById(R.id.board_size);
            pieceSizeText = itemView.findViewById(R.id.piece_size);
            evaluationText = itemView.findViewById(R.id.level_evaluation);
            winTimesText = itemView.findViewById(R.id.win_times);
            coverView = itemView.findViewById(R.id.level_cover);
            selectorMask = itemView.findViewById(R.id.selector_mast);
        }

        public void bind(GameLevel level, int position) {
            this.position = position;
            this.level = level;
            boardSizeText.setText(level.getBoardSize() + "x" + level.getBoardSize());
            pieceSizeText.setText("(" + level.getPieceSize() + ")");
            evaluationText.setText(difficultyLabels[level.getLevel()]);
            winTimesText.setText(level.getWinTimes() + " wins");
            // The cover and the selector mask are opposites: a locked row shows the cover and an
            // unlocked row shows the mask. INVISIBLE keeps the row the same size either way.
            coverView.setVisibility(level.isLock() ? View.VISIBLE : View.INVISIBLE);
            selectorMask.setVisibility(!level.isLock() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // A tap on a locked level does nothing, not even play a sound.
            if (!level.isLock()) {
                adStateCallback.playSound(MainActivity.soundIdTap);
                // The bundle describes the game to open, and level_pos carries this row's index in
                // the list.
                Bundle bundle = new Bundle();
                bundle.putInt("board_size", level.getBoardSize());
                bundle.putInt("piece_size", level.getPieceSize());
                bundle.putBoolean("machine_mode", true);
                bundle.putBoolean("custom",false);
                bundle.putInt("level", level.getLevel());
                bundle.putInt("level_pos",position);
                // The analytics event is named after the level, so each level is counted on its
                // own.
                MobclickAgent.onEvent(getContext(), level.getName());
                // Page 1 is the game page in FragmentFactory.
                resultCallback.openPage(1, bundle);
            }
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration() {
            super();
            // The spacing is read from resources once, in pixels.
            spacing = (int) getResources().getDimension(R.dimen.dimen_6dp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            // Every row except the first gets the gap above it, so the gaps fall only between
            // rows.
            if (pos != 0) {
                outRect.top = spacing;
            }
        }
    }

}
