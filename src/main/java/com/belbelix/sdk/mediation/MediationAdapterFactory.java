/*
 * Builds an adapter for each mediation command type. The overload is chosen by the argument's
 * static type, so callers need the concrete command class.
 */
package com.belbelix.sdk.mediation;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;

/**
 * Makes the adapter of each command type.
 */
public abstract class MediationAdapterFactory<T extends MediationAdapter> {

    public abstract T build(GetClientAdCommand command) throws InvalidConfigurationException;

    public abstract T build(GetServerAdCommand command) throws InvalidConfigurationException;

    public abstract T build(ShowAdCommand command) throws InvalidConfigurationException;
}
