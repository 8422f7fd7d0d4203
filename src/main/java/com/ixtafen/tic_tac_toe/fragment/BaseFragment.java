/*
 * Base for the app's fragments. onCreateView stores the inflater and hands view building to
 * createView, then onViewCreated calls the onViewReady hook. The host injects a page-opening
 * callback and an ad/sound callback through setters. Both stay null until set.
 */
package com.ixtafen.tic_tac_toe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.tic_tac_toe.callback.AdStateCallback;

public abstract class BaseFragment extends Fragment {

    protected ResultCallback resultCallback;
    protected AdStateCallback adStateCallback;
    protected LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because createView takes no parameters and inflates with it.
        this.inflater = inflater;
        return createView();
    }

    public abstract View createView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after createView's view exists, so subclasses can use their view fields here.
        onViewReady();
    }

    public void onViewReady() {

    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setAdStateCallback(AdStateCallback adStateCallback) {
        this.adStateCallback = adStateCallback;
    }

    /**
     * Returns false by default; subclasses may override it to return true.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public interface ResultCallback {
        /**
         * MainFragment opens page 2 with a null bundle for its mission button.
         */
        void openPage(int page, Bundle bundle);

    }

}
