/*
 * Marks mediation listeners meant for native asset ads; it adds no methods.
 */
package com.belbelix.sdk.nativeassets;

import com.belbelix.sdk.mediation.MediationListener;

interface NativeAssetsAdListener extends MediationListener {
}
