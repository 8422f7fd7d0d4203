package com.ixtafen.tic_tac_toe.utils;

import com.ixtafen.tic_tac_toe.fragment.BaseFragment;
import com.ixtafen.tic_tac_toe.fragment.MainFragment;
import com.ixtafen.tic_tac_toe.fragment.WarFragment;
import com.ixtafen.tic_tac_toe.fragment.WarListFragment;

/**
 * The three pages by index: 0 home, 1 a game, 2 the missions list. tags[i] is page i's fragment
 * tag.
 */
public class FragmentFactory {

    public static final String[] tags = {"main", "war", "war_list"};

    public static BaseFragment createFragment(int index) {
        switch (index) {
            case 0:
                return new MainFragment();
            case 1:
                return new WarFragment();
            case 2:
                return new WarListFragment();
            default:
                throw new IllegalArgumentException("No page " + index);
        }
    }
}
