/*
 * Shows a loading placeholder as a page. It only inflates the loading layout against the
 * container, passing false for attaching, and inherits every other hook unchanged.
 */
package com.netease.mpay.oversea.ui.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.resource.ResourceHelper;

public class LoadingPage extends BasePage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__loading_layout, container, false);
    }
}
