package com.melsabex.assistant.mvcs.common;

import androidx.fragment.app.Fragment;

/**
 * Fragment base for {@link TBaseAppCompatActivity}, which offers it the back key first.
 */
public abstract class TBaseAppCompatFragment extends Fragment {

    /**
     * @return true when this fragment consumed the back key, default is false.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
