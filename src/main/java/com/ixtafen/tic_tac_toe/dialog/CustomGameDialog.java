/*
 * Lets the player choose a custom board size, a piece count and, in machine mode, a level through
 * up to three spinners, then hands the choice to the result listener as a Bundle. Choosing a board
 * trims or extends the piece list, and choosing a piece count trims or restores the leading board
 * sizes. Each OptionAdapter draws from the list that onItemSelected edits. setMachineMode must be
 * called before showWithBlur, because initViews reads it to decide whether the level row is shown
 * and built.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomGameDialog extends FullScreenDialog {
    public CustomGameDialog(Context context) {
        super(context);
    }

    public static class CustomGameContent extends DialogBase implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        /**
         * Rows hold the full option sets for the board, piece and level spinners. The board
         * spinner's list is always a suffix of row 0 and the piece spinner's list a prefix of row
         * 1, which is what lets spinner positions be converted back to row indexes.
         */
        String[][] options = new String[][]{{"3x3", "4x4", "5x5", "6x6", "7x7", "8x8", "9x9", "15x15"}, {"3", "4", "5"}, {"Easy", "Medium", "Hard"}};
        private AppCompatSpinner[] spinners;
        private OptionAdapter[] adapters;
        private boolean machineMode;
        /**
         * Taken from the last spinner built in initViews. It sets both the drop-down offset and
         * each row's height in OptionAdapter.
         */
        int spinnerHeight;
        /**
         * Latched on the first tap of the start button, so repeated taps during the dismiss delay
         * send only one result.
         */
        private boolean submitted;
        private List<String>[] itemLists;

        public CustomGameContent(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            view.findViewById(R.id.start_play).setOnClickListener(this);
            if (machineMode) {
                ((TextView) view.findViewById(R.id.play_with_human)).setText(R.string.play_with_computer);
                view.findViewById(R.id.level_text).setVisibility(View.VISIBLE);
                view.findViewById(R.id.level_layout).setVisibility(View.VISIBLE);
            }
            spinners = new AppCompatSpinner[3];
            adapters = new OptionAdapter[3];
            itemLists = new List[3];
            int[] spinnerIds = new int[]{R.id.board_size_spinner, R.id.piece_size_spinner, R.id.level_spinner};
            for (int i = 0; i < (machineMode ? 3 : 2); i++) {
                spinners[i] = view.findViewById(spinnerIds[i]);
                itemLists[i] = new ArrayList<>(8);
                for (int j = 0; j < options[i].length; j++) {
                    itemLists[i].add(options[i][j]);
                    // The piece list starts with only "3", which matches the default first board,
                    // 3x3. onItemSelected adds more counts as larger boards are chosen.
                    if (i == 1) break;
                }
                adapters[i] = new OptionAdapter(itemLists[i], context, i);
                spinners[i].setAdapter(adapters[i]);
                spinners[i].setOnTouchListener(this);
                spinnerHeight = spinners[i].getBackground().getIntrinsicHeight();
                // Offsetting by the spinner's own height opens the drop-down below the spinner
                // instead of over it.
                spinners[i].setDropDownVerticalOffset(spinnerHeight);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The selection listener is attached only after the user touches a spinner, so the
            // spinner's initial selection does not run the trimming logic. Returning false leaves
            // the touch to the spinner, so it still opens.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                soundPlayer.playSound(MainActivity.soundIdTap);
                ((AppCompatSpinner) view).setOnItemSelectedListener(this);
            }
            return false;
        }

        @Override
        protected FullScreenDialog createDialog() {
            return new CustomGameDialog(context);

        }

        public void setMachineMode(boolean machineMode) {
            this.machineMode = machineMode;
        }

        @Override
        public void onClick(View view) {
            if (submitted) {
                return;
            }
            submitted = true;
            soundPlayer.playSound(MainActivity.soundIdTap);
            if (dialog != null) {
                // Read from the chosen label, so "15x15" gives 15.
                int boardSize = Integer.parseInt(((String) spinners[0].getSelectedItem()).split("x")[0]);
                // Position maps to count because the piece list is a prefix of 3, 4, 5: position 0
                // is 3 and position 2 is 5.
                int pieceSize = spinners[1].getSelectedItemPosition() + 3;
                Bundle bundle = new Bundle();
                bundle.putInt("board_size", boardSize);
                bundle.putInt("piece_size", pieceSize);
                bundle.putBoolean("machine_mode", machineMode);
                bundle.putBoolean("custom", true);
                bundle.putInt("dialog", 0);
                MobclickAgent.onEvent(context, "dialog_" + boardSize + "x" + boardSize);
                MobclickAgent.onEvent(context, "dialog_num_sym_" + pieceSize);
                MobclickAgent.onEvent(context, "dialog_play");
                if (machineMode) {
                    // The level is stored as its position, 0 to 2, since the level list is never
                    // trimmed.
                    bundle.putInt("level", spinners[2].getSelectedItemPosition());
                    MobclickAgent.onEvent(context, "dialog_computer_level_" + spinners[2].getSelectedItemPosition());
                }
                resultListener.onResult(bundle);
            }
            // dismiss runs 300 ms later on the current thread's Looper, after the result has
            // already been delivered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 300);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (adapterView == spinners[0]) {
                // Limit the piece-count options to what the chosen board size allows
                int boardIndex = options[0].length - adapters[0].getCount() + i;
                int pieceCount = adapters[1].getCount();
                // Index 0 (3x3) allows only 3 pieces, indexes 1 to 3 (4x4 to 6x6) allow 3 or 4,
                // and 7x7 upward allow all three. Items are removed from or appended to the end so
                // the list stays a prefix.
                switch (boardIndex) {
                    case 0:
                        if (pieceCount > 1) {
                            if (pieceCount > 2) itemLists[1].remove(2);
                            itemLists[1].remove(1);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (pieceCount > 2) {
                            itemLists[1].remove(2);
                        } else if (pieceCount < 2)
                            itemLists[1].add(options[1][1]);
                        break;
                    default:
                        if (pieceCount < 3) {
                            if (pieceCount == 1)
                                itemLists[1].add(options[1][1]);
                            itemLists[1].add(options[1][2]);
                            break;
                        }
                        break;
                }
                adapters[1].notifyDataSetChanged();
                soundPlayer.playSound(MainActivity.soundIdTap);
            } else if (adapterView == spinners[1]) {
                // Limit the board-size options to those large enough for the chosen piece count
                int boardIndex = spinners[0].getSelectedItemPosition();
                int boardCount = adapters[0].getCount();
                // i is the piece position: 0 restores every board, 1 hides only 3x3, and 2 keeps
                // only 7x7 and up.
                switch (i) {
                    case 1:
                        if (boardCount == options[0].length) {
                            itemLists[0].remove(0);
                            boardIndex--;
                        } else if (boardCount < options[0].length - 1) {
                            // Reached with 4 boards showing, after 5 pieces: j runs 0 to 2,
                            // reinserting 4x4, 5x5 and 6x6 at the front and moving the index up by
                            // 3.
                            for (int j = 0; j < options[0].length - boardCount - 1; j++) {
                                itemLists[0].add(j, options[0][j + 1]);
                                boardIndex++;
                            }
                        }
                        break;
                    case 2:
                        // Trims the front down to 4 items. From all 8 boards with 9x9 at position
                        // 6, four removals leave 9x9 at position 2.
                        if (boardCount > options[0].length - 4) {
                            for (int j = 0; j < boardCount - options[0].length + 4; j++) {
                                itemLists[0].remove(0);
                                boardIndex--;
                            }
                        }
                        break;
                    case 0:
                        if (boardCount < options[0].length) {
                            for (int j = 0; j < options[0].length - boardCount; j++) {
                                itemLists[0].add(j, options[0][j]);
                                boardIndex++;
                            }
                        }
                        break;
                }
                adapters[0].notifyDataSetChanged();
                // Re-selecting the shifted position keeps the same board chosen after the list
                // changed. The tap sound plays here only when no re-selection is needed.
                if (spinners[0].getSelectedItemPosition() != boardIndex)
                    spinners[0].setSelection(boardIndex);
                else soundPlayer.playSound(MainActivity.soundIdTap);
            } else {
                soundPlayer.playSound(MainActivity.soundIdTap);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            soundPlayer.playSound(MainActivity.soundIdTap);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.custom_dialog;
        }

        /**
         * Row views for one spinner. It keeps the same list object as itemLists, so edits made in
         * onItemSelected appear after notifyDataSetChanged.
         */
        private class OptionAdapter extends BaseAdapter {
            private List<String> items;
            private Context context;
            private int spinnerIndex;
            private int normalColor;
            private int selectedColor;

            public OptionAdapter(List<String> items, Context context, int spinnerIndex) {
                this.items = items;
                this.context = context;
                normalColor = this.context.getResources().getColor(R.color.spinner_default_color);
                selectedColor = this.context.getResources().getColor(R.color.spinner_selected_color);
                this.spinnerIndex = spinnerIndex;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call, and the recycled view is ignored.
                // BaseAdapter's default drop-down view also comes from here, so the open list and
                // the closed spinner share this look.
                View drop = View.inflate(context, R.layout.spinner_item, null);
                drop.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spinnerHeight));
                TextView text = drop.findViewById(R.id.spinner_text);
                text.setText(items.get(i));
                View selected = drop.findViewById(R.id.selected);
                // The row matching the spinner's current position gets the selected colour and the
                // visible selection mark.
                boolean isSelected = spinners[spinnerIndex].getSelectedItemPosition() == i;
                if (isSelected) {
                    drop.setBackgroundColor(selectedColor);
                    selected.setVisibility(View.VISIBLE);
                } else {
                    drop.setBackgroundColor(normalColor);
                    selected.setVisibility(View.INVISIBLE);
                }
                return drop;
            }
        }
    }
}
