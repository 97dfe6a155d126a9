package com.sap.jpe.engine.api.configuration.plugin.ui;

import com.sap.jpe.engine.api.common.IBasicValue;

/**
 * A value that a UI element offers.
 */
public interface IOptionalValue extends IBasicValue {

    /**
     * Returns keys, not text; translateString turns a key into text for a locale.
     */
    public String getLabelRBKey();

    public String getDescriptionRBKey();

    public boolean isDefault();

    public boolean isMandatory();
}
