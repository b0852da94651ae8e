/*
 * Hides the loading indicator and the version label inside a container view by setting each one it
 * finds to GONE. A null container, or a view that is not found, is skipped.
 */
package com.netease.mpay.oversea.ui;

import android.view.View;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.resource.ResourceHelper;

public class LoadingViewHelper {
    public static void hideLoadingViews(View container){
        if(container == null){
            return;
        }
        View loadingView = container.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__loading));
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        View version = container.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__version));
        if(version != null){
            version.setVisibility(View.GONE);
        }
    }
}
