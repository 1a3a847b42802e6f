/*
 * Base fragment that inflates its layout from getLayoutId only once and keeps it in rootView. On
 * every onCreateView call it fetches UserData, binds views with ButterKnife and calls initViews.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelberen.band.data.UserData;

public abstract class BaseFragment extends Fragment {

    public UserData userData;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        userData = UserData.getInstance();

        ButterKnife.bind(this, rootView);
        initViews();

        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initViews();

}
