package com.minonia.catalogplus.fragment.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import java.io.InputStream;

// 著作権情報
public class CopyrightFragment extends BaseFragment {
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_copyright, null);
        if (getAppContext() == null) {
            return fragmentView;
        }
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream is = getAppContext().getAssets().open("lisence.txt")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            StringBuilder builder = new StringBuilder(new String(buffer));
            TextView text = (TextView)fragmentView.findViewById(R.id.tv_text);
            text.setText(builder.toString());
        }
        catch(Throwable t) {
        }
        return fragmentView;
    }

    @Override
    public void onTopFragment() {
        setupActionBar("著作権情報", false);
    }
}
