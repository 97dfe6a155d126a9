package com.sap.jpe.engine.api.common.deploy;

import java.util.List;
import java.util.Map;

/**
 * Deploys plug-in packages into the engine's store. A package is a jar holding
 * dist/JPE-INF/plugins.xml; its properties hold that XML under the key "XML".
 */
public interface IDeployment {

    /**
     * @return the names of the deployed packages
     */
    public List getDeployedPackages();

    /**
     * @return false when the package holds no plugins.xml or cannot be stored
     */
    public boolean deployPackage(String packageName, byte[] binaryPackageContent);

    /**
     * Like the two-argument form, but also stores properties; the key "XML" holds the package's
     * plugins.xml.
     */
    public boolean deployPackage(String packageName, byte[] binaryPackageContent, Map properties);

    /**
     * @return the stored package, or null when there is none
     */
    public byte[] getBinaryPackageContent(String packageName);

    /**
     * A backup of the undeployed package goes to IConstants.JPE_TEMP.
     */
    public boolean undeployPackage(String packageName);

    /**
     * Replaces the package's properties, including the "XML" entry.
     */
    public boolean setPackageProperties(String packageName, Map properties);

    /**
     * @return the properties, or null when there is no such package
     */
    public Map getPackageProperties(String packageName);
}
