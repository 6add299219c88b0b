/*
 * Retains its instance across configuration changes through setRetainInstance in onCreate, so the
 * stack holder stored in data survives while the activity is recreated.
 */
package com.fenvilix.framework.player.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.SerializableHolder;

import java.util.Stack;

public class DataFragment extends Fragment {

    private SerializableHolder<Stack> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public void setData(SerializableHolder<Stack> data) {
        this.data = data;
    }

    public SerializableHolder<Stack> getData() {
        return data;
    }
}
