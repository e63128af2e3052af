/*
 * Platform settings of a Files action: a platform id, a version-check flag and
 * compareFileVersions. That method reads each file's JAR manifest version through ManifestHelper
 * and compares the two with SoftwareVersion.
 */
package com.installshield.product.actions;

import com.installshield.product.SoftwareVersion;
import com.installshield.util.ManifestHelper;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;

/**
 * Platform settings of a Files action, kept in its extended properties: whether an existing
 * file is replaced by comparing the versions of the two files.
 */
public class FilesExtra
{
    private String platformId;
    private boolean versionCheckingEnabled;

    public String getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(String platformId)
    {
        this.platformId = platformId;
    }

    public boolean isVersionCheckingEnabled()
    {
        return versionCheckingEnabled;
    }

    public void setVersionCheckingEnabled(boolean versionCheckingEnabled)
    {
        this.versionCheckingEnabled = versionCheckingEnabled;
    }

    /**
     * Compares the main implementation versions of the two files' JAR manifests: positive when
     * the source is newer, negative when the target is, 0 when equal. A file with no version
     * counts as version 0. When neither has one, throws ServiceException 316.
     */
    public int compareFileVersions(String source, String target, WizardServices services)
        throws ServiceException
    {
        // An unreadable file gives null, just like a file with no version, because getVersion
        // catches the IOException.
        String sourceVersion = getVersion(source);
        String targetVersion = getVersion(target);
        // Only a missing version on both sides is an error; with one missing, say source 2.1 and
        // no target version, the target counts as 0 and the result is positive.
        if(sourceVersion == null && targetVersion == null)
            throw new ServiceException(316);
        return (new SoftwareVersion(sourceVersion)).compareTo(new SoftwareVersion(targetVersion));
    }

    private String getVersion(String path)
    {
        try
        {
            return ManifestHelper.getMainImplementationVersion(path);
        }
        catch(IOException e)
        {
            return null;
        }
    }

    public FilesExtra()
    {
        // The platform id starts as an empty string, not null, so getPlatformId returns null only
        // after a null is set.
        platformId = "";
        versionCheckingEnabled = false;
    }
}
