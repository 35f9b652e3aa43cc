/*
 * Mediation adapter contract for native assets: binding impression, click and AdChoice views,
 * releasing them, and exposing the loaded NativeAssets.
 */
package com.belbelix.sdk.nativeassets;

import android.view.View;

import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;

interface NativeAssetsAdapter extends MediationAdapter {

    void registerImpression(View impressionView);

    void registerClicks(Collection<View> clickableViews);

    void registerAdChoiceClick(View adChoiceView);

    void clearViews();

    NativeAssets getNativeAssets();

}
