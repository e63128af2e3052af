/*
 * Packages a set of source files and folders into an installer, and later installs, replaces and
 * uninstalls them. At build time buildFile or buildMSIFile walks each SourceFile, filters names
 * with glob or Perl patterns, and stores the matches as consecutive archive index entries, as MSI
 * files, or as property rows for buildList; archiveIndexOffset and archiveIndexLength remember
 * that range. install and replace run copyFilesPayload over the range in three passes
 * (directories, then files, then directory attributes), apply a replace policy, and record every
 * path in an InstalledFiles index that is kept as an uninstaller resource, optionally also logging
 * to the registry service. uninstall reads that index back, deletes the files that pass the remove
 * policy, and then deletes directories in repeated passes.
 */
package com.installshield.product.actions;

import com.installshield.archive.BuildEvent;
import com.installshield.archive.BuildListener;
import com.installshield.archive.MSIBuildEvent;
import com.installshield.archive.MSIBuildListener;
import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ResourceIndexRange;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.boot.CoreZipUtils;
import com.installshield.product.Locatable;
import com.installshield.product.MSIBuildException;
import com.installshield.product.MSIProductBuilderSupport;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionEvent;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.LoggedFile;
import com.installshield.product.service.registry.LoggedFolder;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MD5;
import com.installshield.util.StringResolverUtil;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Registers itself as a build or MSI build listener during a build, so that buildFinished or
 * msiBuildFinished can clear the building flag, set totalBytes back to -1 and unregister it.
 */
public class Files extends ProductAction implements BuildListener, MSIBuildListener, Locatable
{
    /**
     * Replace type: decide whether to replace an existing file by its last-modified date.
     */
    public static final int REPLACE_BY_DATE = 100;

    /**
     * Replace type: decide whether to replace an existing file by its version.
     */
    public static final int REPLACE_BY_VERSION = 101;

    /**
     * Replace type: decide by version, falling back to the last-modified date
     * if no version information is available.
     */
    public static final int REPLACE_BY_VERSION_THEN_DATE = 102;

    /**
     * Event fired when a file is created.
     */
    public static final String CREATE_FILE = "createFile";

    /**
     * Event fired when a file is replaced.
     */
    public static final String REPLACE_FILE = "replaceFile";

    /**
     * Event fired when a file is deleted.
     */
    public static final String DELETE_FILE = "deleteFile";

    /**
     * Resources are stored in the archive.
     */
    public static final int ARCHIVE_RESOURCES = 0;

    /**
     * Resources are stored outside the archive.
     */
    public static final int EXTERNAL_RESOURCES = 1;
    /**
     * Keys of wizard-wide values read through getValue; after a service error 305 the matching
     * setter stores "1" under its key, and from then on every call of that setter returns at once,
     * so the unsupported operation is tried and warned about only once per value store.
     */
    protected static final String CANT_SET_ATTRIBUTES_FLAG = "cantSetAttributes";
    protected static final String CANT_SET_FILE_TIMES_FLAG = "cantSetFileTimes";
    protected static final String CANT_SET_OWNER_FLAG = "cantSetFileOwner";
    protected static final String CANT_SET_GROUP_FLAG = "cantSetFileGroup";
    /**
     * Property keys under which refreshResponse remembers the last answer to each kind of prompt;
     * each key keeps its own answer, so a "yes to all" for replacing newer files does not answer
     * the replace-existing prompt.
     */
    protected static final String REPLACE_EXISTING = "replaceExistingResponse";
    protected static final String REPLACE_NEWER = "replaceNewerResponse";
    protected static final String REMOVE_EXISTING = "removeExistingResponse";
    protected static final String REMOVE_MODIFIED = "removeModifiedResponse";
    /**
     * Resource references that localizeResponses passes through resolveString to get the button
     * labels shown by userResponse.
     */
    protected static final String YES = "$L(com.installshield.wizard.i18n.WizardResources, yesWithMn)";
    protected static final String YES_TO_ALL = "$L(com.installshield.wizard.i18n.WizardResources, yesToAllWithMn)";
    protected static final String NO = "$L(com.installshield.wizard.i18n.WizardResources, noWithMn)";
    protected static final String NO_TO_ALL = "$L(com.installshield.wizard.i18n.WizardResources, noToAllWithMn)";
    protected static final String CANCEL = "$L(com.installshield.wizard.i18n.WizardResources, cancelWithMn)";
    /**
     * Internal answer codes kept under the prompt keys; refreshResponse treats any value starting
     * with "yes" (including "yesToAll") as consent and any value ending with "All" as a standing
     * answer that stops further prompts.
     */
    protected static final String YES_RESPONSE = "yes";
    protected static final String YES_TO_ALL_RESPONSE = "yesToAll";
    protected static final String NO_RESPONSE = "no";
    protected static final String NO_TO_ALL_RESPONSE = "noToAll";
    protected static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";
    /**
     * Charset used both to turn a JAR manifest version into the extra bytes of an archive entry at
     * build time and to turn those bytes back into a string in canCopyFile, so both sides must use
     * the same encoding.
     */
    protected static final String JAR_VERSION_ENCODING = "UTF8";
    /**
     * Keys into the product resource bundle; localize resolves them as prompt captions and
     * messages, with the file path as the argument where one is passed.
     */
    private static final String FILE_MODIFIED = "Files.fileModified";
    private static final String FILE_EXISTING = "Files.fileExisting";
    private static final String REMOVE_EXISTING_FILE = "Files.removeExistingFile";
    private static final String NEWER_VERSION_EXIST = "Files.newerVersionExist";
    private static final String REPLACE_EXISTING_FILE = "Files.replaceExistingFile";
    private static final String ALREADY_EXIST = "Files.alreadyExist";
    private static final String OLDER_VERSION_EXISTS = "Files.olderVersionExists";
    /**
     * Static label cache filled once by localizeResponses and shared by every instance;
     * localizedResponses holds the four labels in button order, and userResponse maps the chosen
     * label back to an answer code.
     */
    private static String localizedYes;
    private static String localizedYesToAll;
    private static String localizedNo;
    private static String localizedNoToAll;
    private static Object localizedResponses[];
    private String owner;
    private String group;
    private String installLocation;
    /**
     * SourceFile entries to package; build locks this Vector while walking it, and the setters and
     * getters below edit it in place.
     */
    private Vector files;
    /**
     * Storage mode, ARCHIVE_RESOURCES or EXTERNAL_RESOURCES; both build and getResourceInputStream
     * branch on it, and any other value puts nothing in the archive and opens no stream.
     */
    private int storedAs;
    private String externalResourceLocation;
    private int externalResourceMediaId;
    private int replaceType;
    private boolean useJARVersion;
    /**
     * Registry records collected during one install or replace, keyed by the path returned from
     * translatePathForLogging; they are sent to the registry service in one batch after copying
     * and cleared in the finally blocks.
     */
    private Hashtable loggedFiles;
    private Hashtable loggedFolders;
    /**
     * Used only in replace mode: logForUninstall puts path-to-timestamp pairs here and the paths
     * in first-seen order in orderedInstalledFiles, and updateUninstallerInfo later merges both
     * into the new index.
     */
    private Hashtable installedFileInfo;
    private Vector orderedInstalledFiles;
    private boolean logToVPD;
    private boolean replaceMode;
    private FileService fs;
    private RegistryService rs;
    /**
     * Sum of the archive entry sizes added by build, used for progress and required disk space; -1
     * means unknown, which is the value set by the constructor and by buildFinished.
     */
    protected long totalBytes;
    /**
     * Start index and count of this action's consecutive archive entries; install and replace walk
     * indices offset up to offset plus length, and -1 means the range was never set.
     */
    protected int archiveIndexOffset;
    protected int archiveIndexLength;
    private boolean building;
    /**
     * Current uninstall index; a write-mode InstalledFiles during install or replace, a read-mode
     * one during uninstall.
     */
    protected InstalledFiles installed;
    /**
     * Single 10240-byte buffer reused by every copy call on this instance.
     */
    private byte buf[];
    /**
     * Estimate from getEstimatedTimeToInstall, cached at the start of install or replace and
     * passed as the weight of each progress update.
     */
    protected int timeToInstall;
    /**
     * Cleared by the first fileService failure in initializeSourceFileForBuild, so the rest of the
     * build stops asking the service for attributes and uses the attributes it was given.
     */
    protected boolean nativeServicesAvailable;
    /**
     * Set when install or replace hits an error; install and uninstall then log an error event,
     * and uninstall clears it when it starts.
     */
    protected boolean errors;
    /**
     * Class objects loaded on first use through loadClass and then reused; build uses the first
     * four to register class names with the builder.
     */
    static Class sourceFileClass;
    static Class filesBeanInfoClass;
    static Class filesExtraClass;
    static Class softwareVersionClass;
    static Class stringClass;

    protected Hashtable getLoggedFolders()
    {
        return loggedFolders;
    }

    protected boolean isReplaceMode()
    {
        return replaceMode;
    }

    /**
     * If this property is true, the files and folders installed or replaced
     * by this action are logged to the VPD.
     */
    public boolean isLogToVPD()
    {
        return logToVPD;
    }

    /**
     * @see isLogToVPD
     */
    public void setLogToVPD(boolean val)
    {
        logToVPD = val;
    }

    /**
     * Setter for owner.
     *
     * This is the owner set on the installed files, if the platform
     * supports it.
     */
    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    /**
     * Getter for owner
     *
     * @see setOwner
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * Setter for group.
     *
     * This is the group set on the installed files, if the platform
     * supports it.
     */
    public void setGroup(String group)
    {
        this.group = group;
    }

    /**
     * Getter for group.
     *
     * @see setGroup
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * Setter for storedAs.
     *
     * This is the file storage method:<br>
     *      0 - Files are stored in the archive.<br>
     *      1 - Files are stored as external resources.
     */
    public void setStoredAs(int storedAs)
    {
        this.storedAs = storedAs;
    }

    /**
     * Getter for storedAs
     *
     * @see setStoredAs
     */
    public int getStoredAs()
    {
        return storedAs;
    }

    /**
     * Setter for externalResourceLocation.
     *
     * This is the location of external files.
     * This value is only applicable if storedAs is 1.
     */
    public void setExternalResourceLocation(String externalResourceLocation)
    {
        this.externalResourceLocation = externalResourceLocation;
    }

    /**
     * Getter for externalResourceLocation
     *
     * @see setExternalResourceLocation
     */
    public String getExternalResourceLocation()
    {
        return externalResourceLocation;
    }

    /**
     * Setter for externalResourceMediaId.
     *
     * This is the media ID of the external resource.
     * The default value is 1.
     * This value is only applicable if storedAs is 1.
     */
    public void setExternalResourceMediaId(int externalResourceMediaId)
    {
        this.externalResourceMediaId = externalResourceMediaId;
    }

    /**
     * Getter for externalResourceMediaId
     *
     * @see setExternalResourceMediaId
     */
    public int getExternalResourceMediaId()
    {
        return externalResourceMediaId;
    }

    /**
     * Setter for replaceType.
     *
     * This decides how an existing target file is compared when it may be replaced.
     * Use REPLACE_BY_DATE to compare by date,
     * REPLACE_BY_VERSION to compare by version,
     * REPLACE_BY_VERSION_THEN_DATE to compare by version, falling back to date
     * if no version information is available.
     * The default is REPLACE_BY_DATE.
     */
    public void setReplaceType(int replaceType)
    {
        this.replaceType = replaceType;
    }

    /**
     * Getter for replaceType
     *
     * @see setReplaceType
     */
    public int getReplaceType()
    {
        return replaceType;
    }

    /**
     * Setter for useJARVersion.
     *
     * If the replace type is REPLACE_BY_VERSION or REPLACE_BY_VERSION_THEN_DATE
     * this controls whether the version of a file is taken from its JAR manifest.
     * The default is false.
     */
    public void setUseJARVersion(boolean useJARVersion)
    {
        this.useJARVersion = useJARVersion;
    }

    /**
     * Getter for useJARVersion
     *
     * @see setUseJARVersion
     */
    public boolean getUseJARVersion()
    {
        return useJARVersion;
    }

    /**
     * Setter for installLocation.
     *
     * A blank value clears the install location.
     */
    public void setInstallLocation(String installLocation)
    {
        // A value that is empty after trimming is stored as null, so getInstallLocation and
        // buildMSIImpl both see no install location.
        if(installLocation.trim().length() == 0)
            this.installLocation = null;
        else
            this.installLocation = installLocation;
    }

    /**
     * Getter for installLocation
     *
     * @see setInstallLocation
     */
    public String getInstallLocation()
    {
        return installLocation;
    }

    /**
     * Setter for files.
     *
     * This is the list of source files.
     */
    public void setFiles(SourceFile files[])
    {
        // The list is emptied first, so a null array leaves this action with no source files.
        this.files.removeAllElements();
        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
                this.files.addElement(files[i]);

        }
    }

    /**
     * Adds a file to this action.
     */
    public void addFile(SourceFile file)
    {
        files.addElement(file);
    }

    /**
     * Removes the file at the specified index.
     */
    public void removeFile(int index)
    {
        files.removeElementAt(index);
    }

    /**
     * Removes the specified file.
     */
    public void removeFile(SourceFile file)
    {
        files.removeElement(file);
    }

    /**
     * Removes the files at the specified indices.
     */
    public void removeFiles(int indices[])
    {
        // The SourceFile objects are collected before any removal because removing by index shifts
        // the rest: for indices {1, 3} on [a, b, c, d], removing index 1 first would move d to
        // index 2, so index 3 would fail.
        if(indices != null && indices.length > 0)
        {
            SourceFile f[] = new SourceFile[indices.length];
            for(int i = 0; i < indices.length; i++)
                f[i] = getFile(indices[i]);

            for(int i = 0; i < f.length; i++)
                removeFile(f[i]);

        }
    }

    /**
     * Returns the number of source files of this action.
     */
    public int getFilesCount()
    {
        return files.size();
    }

    /**
     * Returns the source file at the specified index, where indexing starts from 0.
     */
    public SourceFile getFile(int index)
    {
        return(SourceFile)files.elementAt(index);
    }

    /**
     * Getter for files; returns null while building.
     *
     * @see setFiles
     */
    public SourceFile[] getFiles()
    {
        // Returns null while a build runs (building is set by buildImpl or buildMSIImpl and
        // cleared by the finish listeners); otherwise a new array, so editing it does not change
        // the action's list.
        if(building)
        {
            return null;
        } else
        {
            SourceFile s[] = new SourceFile[files.size()];
            files.copyInto(s);
            return s;
        }
    }

    public void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }

    /**
     * Returns the total number of bytes comprising this product action's resources.<br>
     * 
     * The value -1 indicates that the total is undetermined.
     */
    public long getTotalBytes()
    {
        return totalBytes;
    }

    /**
     * Returns an estimate of the time required to install this action,
     * or 0 if it cannot be computed.
     */
    public int getEstimatedTimeToInstall()
    {
        return calculateTimeToInstall(archiveIndexLength, totalBytes);
    }

    /**
     * Returns the same estimate as getEstimatedTimeToInstall.
     */
    public int getEstimatedTimeToReplace()
    {
        return calculateTimeToInstall(archiveIndexLength, totalBytes);
    }

    /**
     * Weights each index entry at 0.25 and each payload byte at 2.5e-7, rounding each part and
     * never returning less than 1; for example 40 entries and 10,000,000 bytes give round(10) +
     * round(2.5) = 10 + 3 = 13. Either input being 0 gives 0.
     */
    private int calculateTimeToInstall(int indexLengthBytes, long totalPayloadBytes)
    {
        if(indexLengthBytes != 0 && totalPayloadBytes != 0L)
        {
            float index = indexLengthBytes * 0.25F;
            float payload = totalPayloadBytes * 2.5E-007F;
            return Math.max(1, Math.round(index) + Math.round(payload));
        } else
        {
            return 0;
        }
    }

    /**
     * Parses "offset/length", for example "120/35" sets offset 120 and length 35; a string that
     * does not split into exactly two tokens leaves both fields unchanged, and a non-numeric token
     * sets both to -1.
     */
    public void setArchiveIndexEntry(String entry)
    {
        StringTokenizer st = new StringTokenizer(entry, "/");
        if(st.countTokens() == 2)
            try
            {
                archiveIndexOffset = Integer.parseInt(st.nextToken());
                archiveIndexLength = Integer.parseInt(st.nextToken());
            }
            catch(NumberFormatException e)
            {
                archiveIndexOffset = -1;
                archiveIndexLength = -1;
            }
    }

    public String getArchiveIndexEntry()
    {
        // Returns the "offset/length" form that setArchiveIndexEntry reads, or null when either
        // value is negative, as after the constructor or a failed parse.
        if(archiveIndexOffset >= 0 && archiveIndexLength >= 0)
            return archiveIndexOffset + "/" + archiveIndexLength;
        else
            return null;
    }

    public boolean isBuilding()
    {
        return building;
    }

    public void setBuilding(boolean building)
    {
        this.building = building;
    }

    /**
     * Each directory is recorded under the registry service's translated path, replacing any
     * earlier record for that path; nothing is recorded unless logToVPD is set.
     */
    protected void logDirectoriesToVPD(String logged[])
        throws IOException, ServiceException
    {
        for(int i = 0; i < logged.length; i++)
        {
            String translatedPath;
            String toLog = logged[i];
            if(logToVPD)
            {
                translatedPath = rs.translatePathForLogging(toLog);
                loggedFolders.put(translatedPath, createLoggedFolder(translatedPath));
            }
        }

    }

    /**
     * Directories are recorded with -1 as their timestamp. In install mode each path goes straight
     * into the index; in replace mode it is buffered in installedFileInfo and
     * orderedInstalledFiles until updateUninstallerInfo merges it with the index of the replaced
     * action.
     */
    protected void logForUninstall(String f[])
        throws IOException
    {
        for(int i = 0; i < f.length; i++)
            if(!replaceMode)
            {
                installed.add(f[i], -1L);
            } else
            {
                installedFileInfo.put(f[i], new Long(-1L));
                orderedInstalledFiles.addElement(f[i]);
            }

    }

    /**
     * Same split as the array form, but with the file's last-modified time, which uninstall later
     * compares against the file on disk to decide whether it was changed.
     */
    protected void logForUninstall(String f, long lastModified)
        throws IOException
    {
        if(!replaceMode)
        {
            installed.add(f, lastModified);
        } else
        {
            installedFileInfo.put(f, new Long(lastModified));
            orderedInstalledFiles.addElement(f);
        }
    }

    /**
     * Builds the registry record from the file as it now is on disk, so it must run after the copy
     * and after attributes, owner and group were set.
     */
    protected void logInstalledFileToVPD(String f)
        throws ServiceException, IOException
    {
        if(logToVPD)
        {
            String translatedPath = rs.translatePathForLogging(f);
            loggedFiles.put(translatedPath, createLoggedFile(translatedPath, fs));
        }
    }

    /**
     * Writes a new index that keeps the replaced action's order: a path found in both takes the
     * timestamp from this replace and is dropped from the map, then the remaining new paths are
     * appended in first-seen order. For example old [a, b] and new b(t2), c(t3) give a(old),
     * b(t2), c(t3).
     */
    private void updateUninstallerInfo(ProductActionSupport support, InstalledFiles oldList)
        throws IOException
    {
        support.getOperationState().setStatusDetail(localize("Files.updatingUninstallerInfo"));
        installed = new InstalledFiles();
        // The index is stored as an uninstaller resource under this action's own bean id, so after
        // a replace, uninstall reads it through getBeanId() + "/installed".
        String resource = getBeanId() + "/installed";
        support.putUninstallerResource(installed.getIndexFileName(), resource);
        support.removeUninstallerResourceExclusion(resource);
        for(InstalledFile installedFile = oldList.read(); installedFile != null; installedFile = oldList.read())
            if(!installedFileInfo.containsKey(installedFile.fileName))
            {
                installed.add(installedFile.fileName, installedFile.lastModified);
            } else
            {
                installed.add(installedFile.fileName, ((Long)installedFileInfo.get(installedFile.fileName)).longValue());
                installedFileInfo.remove(installedFile.fileName);
            }

        Enumeration elements = orderedInstalledFiles.elements();
        do
        {
            if(!elements.hasMoreElements())
                break;
            String f = (String)elements.nextElement();
            if(installedFileInfo.containsKey(f))
                installed.add(f, ((Long)installedFileInfo.get(f)).longValue());
        } while(true);
    }

    protected void copyFilesPayload(MutableOperationState operationState, String installLocation, ProductActionSupport support)
        throws ProductException
    {
        try
        {
            // The replace option decides overwriting in canCopyFile: 1 always copies, 2 never
            // copies, and 3 to 5 compare versions or dates through copyAllowed.
            int replaceOption = getProductTree().getReplaceOption(this);
            // resolve turns a blank owner or group into null, and setFileGroup and setFileOwner
            // return at once on null, so empty values change nothing.
            String g = resolve(group);
            String o = resolve(owner);
            ArchiveIndexAccessor accessor = getArchiveIndexAccessor();
            int maxIndex = archiveIndexOffset + archiveIndexLength;
            // A fixed attribute set given to each directory as it is created in the first pass;
            // the directory's archived attributes are applied only in the third pass, after all
            // files are written.
            FileAttributes dirAttributes = new FileAttributes();
            dirAttributes.setAttributes(4607);
            // directory entries (attribute 4096) are created first
            for(int i = archiveIndexOffset; !operationState.isCanceled() && i < maxIndex; i++)
            {
                FileAttributes attributes = accessor.getAttributes(i);
                if(attributes != null && attributes.getAttributeState(4096))
                {
                    String f = accessor.getFileName(i).replace('/', File.separatorChar);
                    File destFile = new File(installLocation, f);
                    // createDirs makes any missing ancestors as well; the paths it returns are
                    // logged for the registry and recorded for uninstall with timestamp -1.
                    String dirs[] = createDirs(destFile, loggedFolders, rs);
                    logDirectoriesToVPD(dirs);
                    logForUninstall(dirs);
                    String filePath = destFile.getAbsolutePath();
                    setAttributes(filePath, dirAttributes, fs, support);
                    setFileGroup(filePath, g, fs);
                    setFileOwner(filePath, o, fs);
                    // Progress advances by the entry's archived size even though nothing is copied
                    // for a directory, so the total matches totalBytes.
                    operationState.updatePercentComplete(timeToInstall, accessor.getSize(i), totalBytes);
                }
            }

            // Second pass: copies every non-directory entry. A target the registry already counts
            // under some component (alreadyLogged) has its parent folders logged again. It is also
            // recorded for uninstall even when it is not copied, so this action claims it too.
            for(int i = archiveIndexOffset; !operationState.isCanceled() && i < maxIndex; i++)
            {
                FileAttributes attributes = accessor.getAttributes(i);
                if(attributes == null || !attributes.getAttributeState(4096))
                {
                    String f = accessor.getFileName(i).replace('/', File.separatorChar);
                    File destFile = new File(installLocation, f);
                    String filePath = destFile.getAbsolutePath();
                    // Taken before the copy; it tells the hooks whether a file was overwritten,
                    // and it decides at the end of this pass whether the file goes to the
                    // registry.
                    boolean fileExistsPreinstall = destinationExists(destFile);
                    boolean alreadyLogged = rs.getFileParentCount(filePath) > 0;
                    if(alreadyLogged)
                    {
                        String dirs[] = createDirs(destFile.getParentFile(), loggedFolders, rs);
                        logDirectoriesToVPD(dirs);
                        logForUninstall(dirs);
                    }
                    if(canCopyFile(destFile, replaceOption, accessor, i, support))
                    {
                        if(fileExistsPreinstall)
                            if(!replaceMode)
                                overwritingFileDuringInstall(filePath, replaceOption, accessor, i, support);
                            else
                                overwritingFileDuringReplace(filePath, replaceOption, accessor, i, support);
                        // Shows the target path as the status detail through formatPathForCaption,
                        // which a subclass may override.
                        operationState.setStatusDetail(formatPathForCaption(filePath));
                        File parentDir = destFile.getParentFile();
                        // A parent directory can still be missing when the archive had no
                        // directory entry for it, so it is created and logged here before the file
                        // is opened.
                        if(!destinationExists(parentDir))
                        {
                            String dirs[] = createDirs(parentDir, loggedFolders, rs);
                            logDirectoriesToVPD(dirs);
                            logForUninstall(dirs);
                        }
                        try
                        {
                            InputStream in = getResourceInputStream(i);
                            int resourceType = accessor.getType(i);
                            boolean copied = false;
                            try
                            {
                                // Resource type 2 is copied byte for byte; any other type is
                                // passed through NativeAsciiInputStream, which turns LF (type 0)
                                // or CR LF (type 1) into the platform line separator and leaves
                                // bytes unchanged for other values.
                                if(resourceType != 2)
                                    in = new NativeAsciiInputStream(this, in, resourceType);
                                copy(in, filePath, operationState);
                                copied = true;
                            }
                            catch(IOException e)
                            {
                                // A failed direct write falls back to writing a temporary file
                                // through the file service, which applies attributes and times
                                // itself. copied stays false, so they are not applied a second
                                // time below. The resource is read again from its start.
                                in.close();
                                in = getResourceInputStream(i);
                                if(resourceType != 2)
                                    in = new NativeAsciiInputStream(this, in, resourceType);
                                copyFileWithFileService(in, destFile, operationState, fs, accessor, i, support);
                            }
                            finally
                            {
                                in.close();
                            }
                            // Archived attributes and file times are set only after a completed
                            // direct copy that was not cancelled; after the file-service path they
                            // were already set on the temporary file before the move.
                            if(copied && !operationState.isCanceled())
                            {
                                setAttributes(filePath, accessor, i, fs, support);
                                setFileTimes(filePath, accessor, i, fs, support);
                            }
                            setFileGroup(filePath, g, fs);
                            setFileOwner(filePath, o, fs);
                            // Calls the install or replace hook and fires the matching CREATE_FILE
                            // or REPLACE_FILE event; these are skipped when a ServiceException is
                            // caught below.
                            if(!replaceMode)
                            {
                                wroteFileDuringInstall(filePath, fileExistsPreinstall);
                                fireProductActionEvent(new ProductActionEvent(this, getParentComponent(), CREATE_FILE, destFile));
                            } else
                            {
                                wroteFileDuringReplace(filePath, fileExistsPreinstall);
                                fireProductActionEvent(new ProductActionEvent(this, getParentComponent(), REPLACE_FILE, destFile));
                            }
                        }
                        catch(ServiceException e)
                        {
                            // Error code 2 from the file service aborts the whole action as
                            // ProductException 601. Any other service error is logged, sets errors
                            // and skips the rest of this file's steps.
                            if(e.getErrorCode() == 2)
                                throw new ProductException(601, e.getMessage());
                            error(e);
                            errors = true;
                        }
                        finally
                        {
                            // Runs whether the copy succeeded or not, so every file this action
                            // tried to write is in the uninstall index with the timestamp read
                            // after the write.
                            logForUninstall(filePath, getLastModifiedDate(destFile));
                        }
                    } else
                    {
                        // A file that was not copied is recorded for uninstall only when the
                        // registry already counts it; progress still advances by its archived
                        // size.
                        if(alreadyLogged)
                            logForUninstall(filePath, getLastModifiedDate(destFile));
                        operationState.updatePercentComplete(timeToInstall, accessor.getSize(i), totalBytes);
                    }
                    if(!replaceMode)
                        processedFileDuringInstall(filePath);
                    else
                        processedFileDuringReplace(filePath);
                    // The registry gets files this action created and files the registry already
                    // counted; a file that existed but was not registered before the install is
                    // not logged, even when it was overwritten.
                    if(!fileExistsPreinstall || alreadyLogged)
                        logInstalledFileToVPD(filePath);
                }
            }

            // Third pass: once all files are in place, each directory that exists gets its
            // archived attributes, and its registry record is updated with the final permissions,
            // owner and group.
            for(int i = archiveIndexOffset; !operationState.isCanceled() && i < maxIndex; i++)
            {
                FileAttributes attributes = accessor.getAttributes(i);
                if(attributes != null && attributes.getAttributeState(4096))
                {
                    String f = accessor.getFileName(i).replace('/', File.separatorChar);
                    File destFile = new File(installLocation, f);
                    if(destinationExists(destFile))
                    {
                        setAttributes(destFile.getAbsolutePath(), accessor, i, fs, support);
                        if(logToVPD)
                            updateLoggedFolder(destFile.getAbsolutePath(), fs);
                    }
                }
            }

        }
        catch(ServiceException e)
        {
            error(e);
            errors = true;
        }
        catch(IOException e)
        {
            error(e);
            errors = true;
        }
    }

    protected String translatePathForLogging(String path)
    {
        return path;
    }

    public void install(ProductActionSupport support)
        throws ProductException
    {
        // Install mode makes logForUninstall write straight to the index created below, not to the
        // replace-mode buffers.
        replaceMode = false;
        String installLocation = getProductTree().getInstallLocation(this);
        MutableOperationState operationState = support.getOperationState();
        timeToInstall = getEstimatedTimeToInstall();
        loggedFiles.clear();
        loggedFolders.clear();
        try
        {
            long startLog = System.currentTimeMillis();
            rs = (RegistryService)getService("registryService");
            fs = (FileService)getService("fileService");
            // The index is created and registered as the uninstaller resource "<beanId>/installed"
            // before any copying, so each path is appended as it is processed and a partial
            // install still leaves a usable list.
            installed = new InstalledFiles();
            String resource = getBeanId() + "/installed";
            support.putUninstallerResource(installed.getIndexFileName(), resource);
            support.removeUninstallerResourceExclusion(resource);
            copyFilesPayload(operationState, installLocation, support);
            // Registry records are collected during copying and sent in one batch here, and only
            // when logToVPD is set; "is.debug" only adds timing output.
            if(logToVPD)
            {
                long startLog2 = System.currentTimeMillis();
                rs.logInstalledFiles(loggedFiles);
                rs.logInstalledFolders(loggedFolders);
                long endLog = System.currentTimeMillis();
                if(System.getProperty("is.debug") != null)
                    System.out.println("Time to log in Files: " + (endLog - startLog2));
            }
            long endLog = System.currentTimeMillis();
            if(System.getProperty("is.debug") != null)
                System.out.println("Time to install from Files: " + (endLog - startLog));
        }
        catch(IOException e)
        {
            error(e);
            errors = true;
        }
        catch(ServiceException e)
        {
            error(e);
            errors = true;
        }
        finally
        {
            // The cleanup runs on every path: it clears the status text and both record maps and
            // closes the index, which writes its end marker.
            support.getOperationState().setStatusDetail("");
            loggedFiles.clear();
            loggedFolders.clear();
            if(installed != null)
                try
                {
                    installed.close();
                }
                catch(IOException e) { }
        }
        // Install reports failures only as a logged event and does not throw, while replace throws
        // a ProductException.
        if(errors)
            support.logEvent(this, "err", localize("Files.installError", getBeanId()));
    }

    /**
     * The record names this action's parent component as its owner; registry counts read by
     * createDirs, copyFilesPayload and canRemoveFile come from these parent links.
     */
    protected LoggedFolder createLoggedFolder(String targetPath)
    {
        LoggedFolder folder = new LoggedFolder();
        folder.addParent(getParentComponent());
        folder.setFolder(targetPath);
        return folder;
    }

    private void updateLoggedFolder(String targetPath, FileService fs)
        throws ServiceException
    {
        // Only folders recorded during this run are updated; other paths are ignored.
        LoggedFolder loggedFolder = (LoggedFolder)loggedFolders.get(targetPath);
        if(loggedFolder != null)
        {
            loggedFolder.setPermissions(fs.getFileAttributes(targetPath).toString());
            loggedFolder.setOwner(fs.getFileOwner(targetPath));
            loggedFolder.setGroup(fs.getFileOwnerGroup(targetPath));
        }
    }

    protected LoggedFile createLoggedFile(String targetPath, FileService fs)
        throws ServiceException, IOException
    {
        // Size, owner, group, permissions and an MD5 hex digest are all read from the installed
        // file, so the record describes the file as written.
        LoggedFile lf = new LoggedFile();
        lf.addParent(getParentComponent());
        lf.setFileName(targetPath);
        lf.setSize(fs.getFileSize(targetPath));
        lf.setGroup(fs.getFileOwnerGroup(targetPath));
        lf.setOwner(fs.getFileOwner(targetPath));
        lf.setPermissions(fs.getFileAttributes(targetPath).toString());
        lf.setDigest(MD5.toHex(MD5.getHashForFile(targetPath)));
        return lf;
    }

    /**
     * Extension point called only when a target existed before and canCopyFile allowed overwriting
     * it, before the copy starts; it does nothing here.
     */
    protected void overwritingFileDuringInstall(String targetPath, int overwriteAction, ArchiveIndexAccessor accessor, int index, ProductActionSupport support)
    {
    }

    /**
     * Extension point called after a successful write with whether the file existed before; it is
     * skipped when the file service reports an error.
     */
    protected void wroteFileDuringInstall(String targetPath, boolean preInstall)
    {
    }

    /**
     * Extension point called once for every non-directory entry, copied or not.
     */
    protected void processedFileDuringInstall(String targetPath)
    {
    }

    /**
     * Returns the first FilesExtra among the extended property values, in the dictionary's
     * enumeration order, whose platform id equals the one given, or null when there are no
     * extended properties or no match.
     */
    private FilesExtra getExtra(String platformId)
    {
        Dictionary extendedProperties = getExtendedProperties();
        if(extendedProperties == null)
            return null;
        for(Enumeration e = extendedProperties.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            Object value = extendedProperties.get(key);
            if(value != null && (value instanceof FilesExtra))
            {
                FilesExtra extra = (FilesExtra)value;
                if(platformId.equals(extra.getPlatformId()))
                    return extra;
            }
        }

        return null;
    }

    public void replace(ProductAction replaceAction, ProductActionSupport support)
        throws ProductException
    {
        // Replace mode routes logForUninstall into fresh buffers, which updateUninstallerInfo
        // merges after copying; both buffers are set to null again in the finally block.
        replaceMode = true;
        InstalledFiles oldInstalled = null;
        Throwable t = null;
        installedFileInfo = new Hashtable();
        orderedInstalledFiles = new Vector();
        loggedFiles.clear();
        loggedFolders.clear();
        timeToInstall = getEstimatedTimeToInstall();
        MutableOperationState operationState = support.getOperationState();
        // Files go to the install location of the action being replaced, not to this action's own
        // location.
        String installLocation = replaceAction.getProductTree().getInstallLocation(replaceAction);
        try
        {
            rs = (RegistryService)getService("registryService");
            fs = (FileService)getService("fileService");
            // Copying comes first; the replaced action's index is opened only afterwards, through
            // its bean id, and merged into the new index.
            copyFilesPayload(operationState, installLocation, support);
            oldInstalled = new InstalledFiles(getResource(replaceAction.getBeanId() + "/installed"));
            updateUninstallerInfo(support, oldInstalled);
            if(logToVPD)
            {
                long startLog = System.currentTimeMillis();
                rs.logInstalledFiles(loggedFiles);
                rs.logInstalledFolders(loggedFolders);
                long endLog = System.currentTimeMillis();
                System.out.println("Time to log: " + (endLog - startLog));
            }
        }
        catch(IOException e)
        {
            // Errors are kept in t and thrown as ProductException 601 only after the finally block
            // has closed both indexes and cleared the buffers.
            error(e);
            t = e;
        }
        catch(ServiceException e)
        {
            error(e);
            t = e;
        }
        finally
        {
            support.getOperationState().setStatusDetail("");
            loggedFiles.clear();
            loggedFolders.clear();
            installedFileInfo = null;
            orderedInstalledFiles = null;
            if(oldInstalled != null)
                try
                {
                    oldInstalled.close();
                }
                catch(IOException e) { }
            if(installed != null)
                try
                {
                    installed.close();
                }
                catch(IOException e) { }
        }
        if(t != null)
        {
            support.logEvent(this, "err", localize("Files.replaceError", replaceAction.getBeanId(), getBeanId()));
            throw new ProductException(601, t.toString(), t);
        }
    }

    private String localize(String key)
    {
        return LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", key);
    }

    private String localize(String key, String arg)
    {
        return LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", key, new String[] {
            arg
        });
    }

    private String localize(String key, String arg1, String arg2)
    {
        return LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", key, new String[] {
            arg1, arg2
        });
    }

    protected void overwritingFileDuringReplace(String targetPath, int replaceAction, ArchiveIndexAccessor accessor, int index, ProductActionSupport support)
    {
    }

    protected void wroteFileDuringReplace(String targetPath, boolean preReplace)
    {
    }

    protected void processedFileDuringReplace(String targetPath)
    {
    }

    /**
     * Indexed resources come from the archive and external ones from their external location, both
     * through inherited accessors; any other storedAs value returns null.
     */
    public InputStream getResourceInputStream(int index)
        throws IOException, ServiceException
    {
        if(getStoredAs() == ARCHIVE_RESOURCES)
            return getIndexedResource(index).openStream();
        if(getStoredAs() == EXTERNAL_RESOURCES)
            return getExternalResource(index).openStream();
        else
            return null;
    }

    protected String formatPathForMessage(String targetPath)
    {
        return CoreFileUtils.normalizeFileName(targetPath);
    }

    protected String formatPathForCaption(String targetPath)
    {
        return targetPath;
    }

    protected final String formatCaption(String path)
    {
        return path;
    }

    /**
     * Copies in chunks of buf until the stream ends or checkOperationState returns false, adding
     * each chunk to progress. When totalBytes is 0 a finished copy reports 1 of 1 so progress can
     * reach its end. The output is closed even when an exception is thrown, and the return value
     * is the number of bytes written.
     */
    protected int copy(InputStream in, String targetPath, MutableOperationState operationState)
        throws IOException
    {
        int totalBytesRead = 0;
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(targetPath);
            int bytesRead = 0;
            do
            {
                if(!checkOperationState(operationState) || (bytesRead = in.read(buf)) == -1)
                    break;
                out.write(buf, 0, bytesRead);
                totalBytesRead += bytesRead;
                operationState.updatePercentComplete(timeToInstall, bytesRead, totalBytes);
            } while(true);
            if(bytesRead == -1 && totalBytes == 0L)
                operationState.updatePercentComplete(timeToInstall, 1L, 1L);
        }
        finally
        {
            if(out != null)
                out.close();
        }
        return totalBytesRead;
    }

    /**
     * Writes to a temporary name in the target's directory and sets the archived attributes and
     * times on that file before moving it over the target with overwrite set, so the moved file
     * already has them.
     */
    protected final void copyFileWithFileService(InputStream in, File targetFile, MutableOperationState operationState, FileService fs, ArchiveIndexAccessor accessor, int index,
            ProductActionSupport support)
        throws IOException, ServiceException
    {
        String path = (new File(targetFile.getParent(), CoreFileUtils.createTempFileName())).getAbsolutePath();
        copy(in, path, operationState);
        if(!operationState.isCanceled())
        {
            setAttributes(path, accessor, index, fs, support);
            setFileTimes(path, accessor, index, fs, support);
        }
        moveFileWithFileService(path, targetFile, operationState, fs, accessor, index, support);
        CoreFileUtils.clearTempFile(path);
    }

    protected void moveFileWithFileService(String tempPath, File targetFile, MutableOperationState operationState, FileService fs, ArchiveIndexAccessor accessor, int index,
            ProductActionSupport support)
        throws ServiceException
    {
        fs.moveFile(tempPath, targetFile.getAbsolutePath(), true);
    }

    /**
     * Decides in order: a missing target is always copied, option 1 always copies and option 2
     * never does; otherwise the platform version checker is tried, then the JAR version, then the
     * date. okValid marks which check decided, and a ServiceException from the checker falls
     * through to the next. With REPLACE_BY_VERSION, no checker and useJARVersion off, no check
     * applies and the file is not copied.
     */
    protected boolean canCopyFile(File targetFile, int overwriteAction, ArchiveIndexAccessor accessor, int index, ProductActionSupport support)
        throws ServiceException, IOException
    {
        if(!targetFile.exists())
            return true;
        if(!destinationExists(targetFile))
            return true;
        if(overwriteAction == 1)
            return true;
        if(overwriteAction == 2)
            return false;
        boolean ok = false;
        boolean okValid = false;
        String targetPath = CoreFileUtils.normalizeFileName(targetFile.getAbsolutePath());
        try
        {
            String platformId = ((FileService)getService("fileService")).getPlatformId();
            FilesExtra extra = getExtra(platformId);
            if(extra != null && usingVersionChecker(extra))
            {
                // The checker compares files, so the archived resource is first written to a
                // temporary file, which the finally block deletes.
                String temp = CoreFileUtils.createTempFile();
                InputStream in = getResourceInputStream(index);
                FileOutputStream out = null;
                try
                {
                    out = new FileOutputStream(temp);
                    CoreFileUtils.copy(in, out);
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    int r = extra.compareFileVersions(temp, targetPath, getServices());
                    ok = copyAllowed(r, overwriteAction, targetFile, support);
                    okValid = true;
                }
                catch(IOException ioe)
                {
                    warning("Unable to compare platform versions for " + targetFile.getAbsolutePath() + ". " + ioe);
                }
                finally
                {
                    close(in);
                    close(out);
                    CoreFileUtils.deleteTempFile(temp);
                }
            }
        }
        catch(ServiceException se) { }
        // Compares the version stored as the entry's extra bytes with the target's manifest
        // version; compareVersions returns a positive value when the archived version is newer.
        if(!okValid && usingJarVersion())
        {
            byte extra[] = accessor.getExtra(index);
            String newer = getJarVersion(targetPath);
            if((newer != null && newer.length() > 0) || (extra != null && extra.length > 0))
            {
                int r = compareVersions(new String(extra, JAR_VERSION_ENCODING), newer);
                ok = copyAllowed(r, overwriteAction, targetFile, support);
                okValid = true;
            }
        }
        // Reached only when REPLACE_BY_DATE or REPLACE_BY_VERSION_THEN_DATE is set and no version
        // check decided; compares the archived timestamp with the file on disk.
        if(!okValid && usingLastModifiedDate())
        {
            ok = canCopyFile(targetFile, overwriteAction, accessor.getLastModified(index), support);
            okValid = true;
        }
        return ok;
    }

    /**
     * With REPLACE_BY_DATE the JAR version is never used; with either version type it is used only
     * when useJARVersion is true.
     */
    private boolean usingJarVersion()
    {
        int replaceType = getReplaceType();
        if(replaceType != REPLACE_BY_VERSION && replaceType != REPLACE_BY_VERSION_THEN_DATE)
            return false;
        else
            return getUseJARVersion();
    }

    /**
     * The platform checker is used only for the two version types and only when the FilesExtra for
     * this platform enables version checking.
     */
    private boolean usingVersionChecker(FilesExtra extra)
    {
        int replaceType = getReplaceType();
        if(replaceType != REPLACE_BY_VERSION && replaceType != REPLACE_BY_VERSION_THEN_DATE)
            return false;
        else
            return extra.isVersionCheckingEnabled();
    }

    /**
     * The date check applies to REPLACE_BY_DATE and, as a fallback, to
     * REPLACE_BY_VERSION_THEN_DATE.
     */
    private boolean usingLastModifiedDate()
    {
        int replaceType = getReplaceType();
        return replaceType == REPLACE_BY_DATE || replaceType == REPLACE_BY_VERSION_THEN_DATE;
    }

    private void close(FileOutputStream out)
    {
        try
        {
            if(out != null)
                out.close();
        }
        catch(IOException ioe) { }
    }

    private void close(InputStream in)
    {
        try
        {
            if(in != null)
                in.close();
        }
        catch(IOException ioe) { }
    }

    /**
     * result is positive when the new file is newer, negative when the target is newer, 0 when
     * equal. Option 3 copies only newer files; option 4 asks (default no) only when the target is
     * newer and otherwise copies; option 5 always asks, with the newer-target prompt or the
     * replace-existing prompt. Other values are logged and refuse the copy.
     */
    protected boolean copyAllowed(int result, int overwriteAction, File targetFile, ProductActionSupport support)
        throws ServiceException
    {
        boolean answer = false;
        switch(overwriteAction)
        {
        case 3:
            answer = result > 0;
            break;

        case 4:
            if(result < 0)
                answer = refreshReplaceNewerResponse(targetFile);
            else
                answer = true;
            break;

        case 5:
            if(result < 0)
                answer = refreshReplaceNewerResponse(targetFile);
            else
                answer = refreshReplaceExistingResponse(targetFile, result > 0);
            break;

        default:
            support.logEvent(this, "err", localize("Files.illegalReplaceOption", Integer.toString(overwriteAction)));
            break;
        }
        return answer;
    }

    /**
     * Overridable so a subclass can test existence another way; copyFilesPayload, canCopyFile and
     * canRemoveFile all go through it.
     */
    protected boolean destinationExists(File file)
    {
        return file.exists();
    }

    protected long getLastModifiedDate(File file)
    {
        return file.lastModified();
    }

    /**
     * Builds two SoftwareVersion objects and returns their compareTo result, so the sign follows
     * SoftwareVersion's ordering with the new version as the left side.
     */
    protected int compareVersions(String newVersionString, String oldVersionString)
    {
        SoftwareVersion newVersion = new SoftwareVersion(newVersionString);
        SoftwareVersion currentVersion = new SoftwareVersion(oldVersionString);
        return newVersion.compareTo(currentVersion);
    }

    /**
     * Date-only check: dates within one second of each other count as equal, so with option 3 a
     * file whose timestamp differs by 800 ms is not copied.
     */
    protected boolean canCopyFile(File targetFile, int replaceOption, long lastModified, ProductActionSupport support)
        throws ServiceException
    {
        if(!destinationExists(targetFile))
            return true;
        if(replaceOption == 1)
            return true;
        if(replaceOption == 2)
            return false;
        else
            return copyAllowed(compareDates(lastModified, getLastModifiedDate(targetFile)), replaceOption, targetFile, support);
    }

    /**
     * Like the archive-index form, but the new file is already a temporary file on disk; when
     * compareFileVersions throws, including its error 316 when no checker applies, the temporary
     * file's timestamp is compared instead.
     */
    protected boolean canCopyFile(File targetFile, File tempFile, int replaceOption, long lastModified, ProductActionSupport support)
        throws ServiceException
    {
        boolean ok = false;
        boolean okValid = false;
        if(!destinationExists(targetFile))
            return true;
        if(replaceOption == 1)
            return true;
        if(replaceOption == 2)
            return false;
        try
        {
            int r = compareFileVersions(tempFile.getAbsolutePath(), targetFile.getAbsolutePath());
            ok = copyAllowed(r, replaceOption, targetFile, support);
            okValid = true;
        }
        catch(ServiceException se) { }
        if(!okValid)
            ok = canCopyFile(targetFile, replaceOption, tempFile.lastModified(), support);
        return ok;
    }

    private int compareFileVersions(String sourcePath, String targetPath)
        throws ServiceException
    {
        FileService fileService = (FileService)getService("fileService");
        String platformId = fileService.getPlatformId();
        FilesExtra extra = getExtra(platformId);
        if(extra != null && usingVersionChecker(extra))
        {
            return extra.compareFileVersions(sourcePath, targetPath, getServices());
        } else
        {
            throw new ServiceException(316);
        }
    }

    /**
     * Default answer yes; olderVersionExists chooses between the older-version message and the
     * plain already-exists message.
     */
    protected final boolean refreshReplaceExistingResponse(File targetFile, boolean olderVersionExists)
        throws ServiceException
    {
        return refreshResponse(REPLACE_EXISTING, REPLACE_EXISTING_FILE, olderVersionExists ? OLDER_VERSION_EXISTS : ALREADY_EXIST, targetFile, YES_RESPONSE);
    }

    /**
     * Default answer no, used when the target on disk is newer than the file being installed.
     */
    protected final boolean refreshReplaceNewerResponse(File targetFile)
        throws ServiceException
    {
        return refreshResponse(REPLACE_NEWER, REPLACE_EXISTING_FILE, NEWER_VERSION_EXIST, targetFile, NO_RESPONSE);
    }

    private void setAttributes(String filePath, ArchiveIndexAccessor accessor, int index, FileService fileService, ProductActionSupport support)
        throws IOException
    {
        // Checked here and again in the overload, so when the flag is set not even the archive
        // index is read.
        if(!getAttributesSupported())
            return;
        FileAttributes attributes = accessor.getAttributes(index);
        if(attributes != null)
            setAttributes(filePath, attributes, fileService, support);
    }

    private void setAttributes(String filePath, FileAttributes attributes, FileService fileService, ProductActionSupport support)
    {
        if(!getAttributesSupported())
            return;
        try
        {
            fileService.setFileAttributes(filePath, attributes);
        }
        catch(ServiceException se)
        {
            // Error 305 is treated as the operation being unsupported: one warning is logged and
            // the wizard-wide flag stops every later attempt; other errors are logged on each
            // call.
            if(se.getErrorCode() == 305)
            {
                warning("Cannot set file attributes: operation is not supported.");
                setAttributesSupported();
            } else
            {
                error(se);
            }
        }
    }

    private boolean getAttributesSupported()
    {
        return getValue(CANT_SET_ATTRIBUTES_FLAG) == null;
    }

    private void setAttributesSupported()
    {
        setValue(CANT_SET_ATTRIBUTES_FLAG, "1");
    }

    protected String resolve(String s)
    {
        // Returns null for an unresolved value or one that is blank after trimming, so owner and
        // group setters skip it.
        s = resolveString(s);
        if(s == null)
        {
            return null;
        } else
        {
            s = s.trim();
            return s.length() != 0 ? s : null;
        }
    }

    /**
     * Skips a null owner, and skips every call once an earlier error 305 has set
     * CANT_SET_OWNER_FLAG.
     */
    private void setFileOwner(String filePath, String owner, FileService fileService)
    {
        if(owner == null)
            return;
        if(getValue(CANT_SET_OWNER_FLAG) != null)
            return;
        try
        {
            fileService.setFileOwner(filePath, owner);
        }
        catch(ServiceException e)
        {
            if(e.getErrorCode() == 305)
            {
                warning("Cannot set file owner: operation is not supported.");
                setValue(CANT_SET_OWNER_FLAG, "1");
            } else
            {
                error(e);
            }
        }
    }

    /**
     * Same pattern as setFileOwner, with its own flag, so a platform can support one of them
     * without the other.
     */
    private void setFileGroup(String filePath, String group, FileService fileService)
    {
        if(group == null)
            return;
        if(getValue(CANT_SET_GROUP_FLAG) != null)
            return;
        try
        {
            fileService.setFileOwnerGroup(filePath, group);
        }
        catch(ServiceException e)
        {
            if(e.getErrorCode() == 305)
            {
                warning("Cannot set file group: operation is not supported.");
                setValue(CANT_SET_GROUP_FLAG, "1");
            } else
            {
                error(e);
            }
        }
    }

    protected final void setFileTimes(String path, ArchiveIndexAccessor accessor, int index, FileService fileService, ProductActionSupport support)
        throws IOException
    {
        // A timestamp of 0 or less is taken as no time to set, and nothing is called.
        long lastModified = accessor.getLastModified(index);
        if(lastModified <= 0L)
            return;
        if(getValue(CANT_SET_FILE_TIMES_FLAG) != null)
            return;
        try
        {
            fileService.setFileModified(path, lastModified);
        }
        catch(ServiceException e)
        {
            if(e.getErrorCode() == 305)
            {
                warning("Cannot set file times: operation is not supported.");
                setValue(CANT_SET_FILE_TIMES_FLAG, "1");
            } else
            {
                error(e);
            }
        }
    }

    /**
     * Walks up from dir until it reaches a path already in loggedFolders or the filesystem root,
     * pushing each level, then pops so parents are made before children. It returns the paths it
     * created plus existing ones the registry already counts, so existing unregistered directories
     * are not claimed. A failed mkdir throws IOException.
     */
    protected String[] createDirs(File dir, Hashtable loggedFolders, RegistryService rs)
        throws IOException, ServiceException
    {
        Stack dirList = new Stack();
        String parentPath;
        for(File currentDir = dir; currentDir != null && !loggedFolders.containsKey(currentDir.getAbsolutePath()); currentDir = parentPath != null ? new File(parentPath) : null)
        {
            dirList.push(currentDir);
            parentPath = currentDir.getParent();
        }

        Vector dirsCreated = new Vector();
        while(!dirList.isEmpty()) 
        {
            File currentDir = (File)dirList.pop();
            boolean createdDir = false;
            String path = currentDir.getAbsolutePath();
            if(!currentDir.exists())
            {
                boolean created = currentDir.mkdir();
                if(!created)
                    throw new IOException(localize("Files.couldNotCreateDir", path));
                createdDir = true;
            }
            if(createdDir || rs.getFolderParentCount(path) > 0)
                dirsCreated.addElement(path);
        }
        String d[] = new String[dirsCreated.size()];
        dirsCreated.copyInto(d);
        return d;
    }

    /**
     * Archive build: a null property list makes buildImpl put resources into the archive through
     * support.
     */
    public void build(ProductBuilderSupport support)
    {
        buildImpl(null, support, getServices());
    }

    /**
     * Listing mode: no ProductBuilderSupport is used, and each matching file or directory becomes
     * a Properties row in the returned enumeration.
     */
    public Enumeration buildList(WizardServices services)
    {
        Vector tablePropertiesList = new Vector();
        buildImpl(tablePropertiesList, null, services);
        return tablePropertiesList.elements();
    }

    private boolean buildCanceled(ProductBuilderSupport support)
    {
        // A null support, as in listing mode, never counts as cancelled.
        return support != null && support.isBuildCanceled();
    }

    private boolean buildCanceled(MSIProductBuilderSupport support)
    {
        return support != null && support.isBuildCanceled();
    }

    private void buildImpl(Vector tablePropertiesList, ProductBuilderSupport support, WizardServices services)
    {
    	try
    	{
	    	if(tablePropertiesList == null)
	    	{
	    		// Marks the build and registers the listener, so getFiles returns null until
	    		// buildFinished clears the flag.
	    		building = true;
	    		support.addBuildListener(this);
	            nativeServicesAvailable = true;
	            if(sourceFileClass == null)
	            	sourceFileClass = loadClass("com.installshield.product.actions.SourceFile");
	            // Registers the classes install time needs, including the three nested classes by
	            // binary name, together with the file service they call.
	            support.putClass(sourceFileClass.getName());
	            if(filesBeanInfoClass == null)
	            	filesBeanInfoClass = loadClass("com.installshield.product.actions.FilesBeanInfo");
	            support.putClass(filesBeanInfoClass.getName());
	            if(filesExtraClass == null)
	            	filesExtraClass = loadClass("com.installshield.product.actions.FilesExtra");
	            support.putClass(filesExtraClass.getName());
	            if(softwareVersionClass == null)
	            	softwareVersionClass = loadClass("com.installshield.product.SoftwareVersion");
	            support.putClass(softwareVersionClass.getName());
	            support.putClass("com.installshield.product.actions.Files$InstalledFile");
	            support.putClass("com.installshield.product.actions.Files$InstalledFiles");
	            support.putClass("com.installshield.product.actions.Files$NativeAsciiInputStream");
	            support.putRequiredService("fileService");
	            totalBytes = 0L;
	            // The archive offset before and after adding the entries gives this action's
	            // range; it relies on every entry added in between belonging to this action, one
	            // after another.
	            archiveIndexOffset = support.getCurrentArchiveIndexOffset();
	            synchronized(files)
	            {
	            	int currentFileCount = files.size();
	                for(int i = 0; i < currentFileCount && !buildCanceled(support); i++)
	                {
	                	SourceFile file = (SourceFile)files.elementAt(i);
	                    String pattern = file.getPattern();
	                    buildFile(pattern, file, true, file.getAttributes(), support, null, null, services);
	                }

	            }
	            archiveIndexLength = support.getCurrentArchiveIndexOffset() - archiveIndexOffset;
	    	} else
	    	{
	    		int filesSize = files.size();
	    		for(int i = 0; i < filesSize; i++)
	    		{
	    			SourceFile file = (SourceFile)files.elementAt(i);
	    			String curPattern = file.getPattern();
	    			buildFile(curPattern, file, true, file.getAttributes(), support, null, tablePropertiesList, services);
	    		}

	    	}
	    }catch(IOException ioe)
	    {
	    	// An IOException from registering classes ends the build of this action and is logged
	    	// through support; in listing mode support is null and logError writes nothing.
	    	logError(support, ioe);
	    }
    }

    public void buildMSI(MSIProductBuilderSupport support)
    {
    	buildMSIImpl(null, support, getServices());
    }

    private void buildMSIImpl(Vector tableProperties, MSIProductBuilderSupport support, WizardServices services)
    {
    	String installLocation = null;
    	// The location is converted to MSI form; a separator is appended unless the formatted path
    	// ends with ']'. A location that resolves to blank stays null, and files are then added
    	// without a target directory prefix.
    	if(this.installLocation != null && this.installLocation.trim().length() > 0)
    	{
    		String resolvedLocation = support.resolveMSIString(this.installLocation);
    		if(resolvedLocation != null && resolvedLocation.trim().length() > 0)
    			installLocation = support.formatMSIPath(resolvedLocation);
    		if(installLocation != null && !installLocation.endsWith("]"))
    			installLocation = CoreFileUtils.appendSeparator(installLocation);
    	}
    	if(tableProperties == null)
    	{
    		building = true;
    		support.addMSIBuildListener(this);
            nativeServicesAvailable = true;
	        synchronized(files)
	        {
	        	int currentFileCount = files.size();
	            for(int i = 0; i < currentFileCount && !buildCanceled(support); i++)
	            {
	            	SourceFile file = (SourceFile)files.elementAt(i);
	                String nameFilter = file.getPattern();
	                buildMSIFile(nameFilter, file, true, file.getAttributes(), support, null, installLocation, null, services);
	            }

	        }
    	} else
    	{
    		int filesSize = files.size();
    		for(int i = 0; i < filesSize; i++)
    		{
    			SourceFile file = (SourceFile)files.elementAt(i);
    			String curPattern = file.getPattern();
    			buildMSIFile(curPattern, file, true, file.getAttributes(), support, null, installLocation, tableProperties, services);
    		}

    	}
    }

    protected final FileAttributes initializeSourceFileForBuild(SourceFile sourceFile, FileAttributes initialAttributes, WizardServices services)
        throws IOException
    {
        return initializeSourceFileForBuild(services.resolveString(sourceFile.getFileName()), initialAttributes);
    }

    /**
     * Asks the file service for the source's attributes only when none were given and no earlier
     * call failed. The first failure turns the service off for the rest of the build; error 305
     * returns the given attributes (null here), and any other error becomes an IOException.
     */
    protected final FileAttributes initializeSourceFileForBuild(String sourceFile, FileAttributes initialAttributes)
        throws IOException
    {
        if(nativeServicesAvailable && initialAttributes == null)
            try
            {
                FileService fileService = (FileService)getService("fileService");
                return fileService.getFileAttributes(sourceFile);
            }
            catch(ServiceException e)
            {
                nativeServicesAvailable = false;
                if(e.getErrorCode() == 305)
                {
                    return initialAttributes;
                } else
                {
                    throw new IOException(e.toString());
                }
            }
        else
            return initialAttributes;
    }

    protected final void buildFile(String nameFilter, SourceFile sourceFile, FileAttributes initialAttributes, ProductBuilderSupport support, String originalFolderPath, Vector tableProperties,
            WizardServices services)
    {
        buildFile(nameFilter, sourceFile, true, initialAttributes, support, originalFolderPath, tableProperties, services);
    }

    /**
     * Handles one source path, calling itself for directory contents. resolveStrings is false in
     * recursive calls because the child path is already absolute. A missing path is logged, a file
     * is filtered and stored, and a directory is listed with each child handled in turn.
     */
    protected final void buildFile(String nameFilter, SourceFile sourceFile, boolean resolveStrings, FileAttributes initialAttributes, ProductBuilderSupport support, String originalFolderPath,
            Vector tableProperties, WizardServices services)
    {
        String sourceName = sourceFile.getFileName();
        if(resolveStrings)
            sourceName = StringResolverUtil.resolveString(sourceFile.getFileName(), "files", support, this, services);
        if(sourceName == null)
            return;
        File source = new File(sourceName);
        String filename = source.getAbsolutePath();
        if(source.isFile())
            try
            {
                String name = FileUtils.getName(filename);
                // basename is the path relative to the top directory with '/' separators, or just
                // the file name at the top level; for example with originalFolderPath "/src/" the
                // file "/src/lib/a.jar" gets "lib/a.jar".
                String basename = originalFolderPath != null ? CoreFileUtils.normalizeFileName(filename.substring(originalFolderPath.length()), '/') : name;
                // Path filtering mode 1 matches patterns against the full absolute path; any other
                // mode matches only the file name.
                String pathToFilter = sourceFile.getPathForFiltering() != 1 ? name : filename;
                // An empty include pattern matches everything; a file must match the include
                // pattern and must not match the exclude pattern.
                boolean use = nameFilter == null || nameFilter.trim().length() == 0 || matchPattern(pathToFilter, nameFilter, sourceFile.isUsingGNUPattern());
                if(use)
                {
                    String exclude = sourceFile.getExcludePattern();
                    use = exclude == null || exclude.trim().length() == 0 || !matchPattern(pathToFilter, exclude, sourceFile.isUsingGNUExcludePattern());
                }
                String jarVersion = "";
                if(usingJarVersion())
                    jarVersion = getJarVersion(filename);
                if(tableProperties == null)
                {
                    if(use)
                    {
                        ArchiveIndexEntry entry = null;
                    	byte[] extraData;
                    	// A blank JAR version becomes empty extra data; otherwise its UTF8 bytes
                    	// are stored with the entry for canCopyFile to compare at install time.
                    	if(jarVersion == null || jarVersion.trim().length() == 0)
                    		extraData = new byte[0];
                        else
                            extraData = jarVersion.getBytes(JAR_VERSION_ENCODING);
                        FileAttributes attr = initializeSourceFileForBuild(sourceName, initialAttributes);
                        if(storedAs == ARCHIVE_RESOURCES)
                            entry = support.putIndexedResource(createURL(source), getArchiveIndexEntryType(sourceFile), basename, attr, source.lastModified(), extraData);
                        else
                        if(storedAs == EXTERNAL_RESOURCES)
                            entry = support.putExternalResource(createURL(source), getArchiveIndexEntryType(sourceFile), basename, attr, source.lastModified(), externalResourceLocation,
                                    extraData, externalResourceMediaId);
                        totalBytes += entry.size;
                    }
                } else
                if(use)
                {
                    // Listing mode records the same values as a Properties row instead of writing
                    // anything to the archive.
                    Properties p = new Properties();
                    p.put("sourceName", CoreFileUtils.normalizeFileName(source.getAbsolutePath()));
                    p.put("targetName", basename);
                    p.put("size", new Long(source.length()));
                    p.put("lastModified", new Long(source.lastModified()));
                    p.put("fileType", new Integer(sourceFile.getFileType()));
                    p.put("entryType", new Integer(sourceFile.getEntryType()));
                    p.put("includeSubdirs", new Boolean(sourceFile.getIncludeSubdirs()));
                    p.put("jarVersion", jarVersion);
                    tableProperties.addElement(p);
                }
            }
            catch(IOException ioe)
            {
                logError(support, ioe);
            }
        else
        if(source.isDirectory())
        {
            // Each child gets a new SourceFile carrying the parent's patterns, filtering mode and
            // types; a missing listing (null) is treated as an empty directory.
            String files[] = source.list();
            for(int i = 0; files != null && i < files.length && !buildCanceled(support); i++)
            {
                File file = new File(source, files[i]);
                String childFileName = file.getAbsolutePath();
                SourceFile sf = new SourceFile(childFileName);
                sf.setPattern(nameFilter);
                sf.setUsingGNUPattern(sourceFile.isUsingGNUPattern());
                sf.setUsingGNUExcludePattern(sourceFile.isUsingGNUExcludePattern());
                sf.setExcludePattern(sourceFile.getExcludePattern());
                sf.setPathForFiltering(sourceFile.getPathForFiltering());
                sf.setEntryType(2);
                sf.setFileType(sourceFile.getFileType());
                sf.setIncludeSubdirs(sourceFile.getIncludeSubdirs());
                sf.setPathForFiltering(sourceFile.getPathForFiltering());
                boolean recurse = true;
                // Child files are handled by the same method; subdirectories are handled only when
                // the source is marked as a directory tree, so otherwise only the top level is
                // packaged.
                if(file.isFile())
                {
                    sf.setEntryType(1);
                    sf.setFileType(sourceFile.getFileType());
                    sf.setIncludeSubdirs(false);
                    buildFile(nameFilter, sf, false, initialAttributes, support, originalFolderPath, tableProperties, services);
                } else
                if(source.isDirectory() && sourceFile.isDirectoryTree())
                {
                    boolean ok = true;
                    String basename = originalFolderPath != null ? CoreFileUtils.normalizeFileName(childFileName.substring(originalFolderPath.length()), '/') : file.getName();
                    // In full-path filtering mode, a subdirectory matching the exclude pattern is
                    // neither stored nor descended into; failing only the include pattern skips
                    // its own entry while its contents are still searched.
                    if(sourceFile.getPathForFiltering() == 1)
                    {
                        String exclude = sourceFile.getExcludePattern();
                        if(exclude != null && exclude.trim().length() > 0)
                        {
                            ok = !matchPattern(childFileName, exclude, sourceFile.isUsingGNUExcludePattern());
                            recurse = ok;
                        }
                        if(ok && nameFilter != null && nameFilter.trim().length() > 0)
                            ok = matchPattern(childFileName, nameFilter, sourceFile.isUsingGNUPattern());
                    }
                    if(ok)
                        try
                        {
                            if(tableProperties == null)
                            {
                            	ArchiveIndexEntry entry = null;
                            	byte[] extraData = null;
                                FileAttributes dirAttributes = initializeSourceFileForBuild(childFileName, initialAttributes);
                                FileAttributes dirAttr;
                                if(dirAttributes == null)
                                    dirAttr = new FileAttributes();
                                else
                                    dirAttr = (FileAttributes)dirAttributes.clone();
                                // Bit 4096 marks the entry as a directory; copyFilesPayload
                                // creates directories in its first pass and copies everything else
                                // in the second.
                                dirAttr.setAttributeState(4096, true);
                                extraData = new byte[0];
                                if(storedAs == ARCHIVE_RESOURCES)
                                    entry = support.putIndexedResource(createURL(file), getArchiveIndexEntryType(sf), basename, dirAttr, file.lastModified(), extraData);
                                else
                                if(storedAs == EXTERNAL_RESOURCES)
                                    entry = support.putExternalResource(createURL(file), getArchiveIndexEntryType(sf), basename, dirAttr, file.lastModified(), externalResourceLocation, extraData,
                                            externalResourceMediaId);
                                totalBytes += entry.size;
                            } else
                            {
                                Properties p = new Properties();
                                p.put("sourceName", CoreFileUtils.normalizeFileName(childFileName));
                                p.put("targetName", basename);
                                p.put("size", new Long(0L));
                                p.put("lastModified", new Long(file.lastModified()));
                                p.put("fileType", new Integer(sf.getFileType()));
                                p.put("entryType", new Integer(sf.getEntryType()));
                                p.put("includeSubdirs", new Boolean(sf.getIncludeSubdirs()));
                                p.put("jarVersion", "");
                                tableProperties.addElement(p);
                            }
                        }
                        catch(IOException ioe)
                        {
                            logError(support, ioe);
                        }
                    // Set once, to the top directory path with a trailing separator, so entries at
                    // every depth get names relative to that top directory.
                    if(originalFolderPath == null)
                        originalFolderPath = filename + (filename.endsWith(File.separator) ? "" : File.separator);
                    if(recurse && !buildCanceled(support))
                        buildFile(nameFilter, sf, false, initialAttributes, support, originalFolderPath, tableProperties, services);
                }
            }

        } else
        {
            logError(support, "File does not exist: " + source.getAbsolutePath());
        }
    }

    /**
     * Builds an "ismpfile" URL with no host and no port whose path is the normalized, URL-encoded
     * absolute path of the file.
     */
    private URL createURL(File file)
        throws MalformedURLException
    {
        return new URL("ismpfile", "", -1, CoreURLUtils.encode(CoreFileUtils.normalizeFileName(file.getAbsolutePath())));
    }

    protected final void buildMSIFile(String nameFilter, SourceFile sourceFile, FileAttributes initialAttributes, MSIProductBuilderSupport support, String originalFolderPath, String installLocation,
            Vector tableProperties, WizardServices services)
    {
        buildMSIFile(nameFilter, sourceFile, true, initialAttributes, support, originalFolderPath, installLocation, tableProperties, services);
    }

    /**
     * MSI counterpart of buildFile with the same walk and filters; matches are added as MSI files
     * instead of archive entries, listing rows carry no jarVersion, and a directory's include test
     * is made against its relative name rather than its full path.
     */
    protected final void buildMSIFile(String nameFilter, SourceFile sourceFile, boolean resolveStrings, FileAttributes initialAttributes, MSIProductBuilderSupport support, String originalFolderPath,
            String installLocation, Vector tableProperties, WizardServices services)
    {
        String sourceName = sourceFile.getFileName();
        if(resolveStrings)
            sourceName = StringResolverUtil.resolveString(sourceFile.getFileName(), "files", support, this, services);
        if(sourceName == null)
            return;
        File source = new File(sourceName);
        String filename = source.getAbsolutePath();
        if(source.isFile())
            try
            {
                String name = FileUtils.getName(filename);
                String basename = originalFolderPath != null ? CoreFileUtils.normalizeFileName(filename.substring(originalFolderPath.length()), '/') : name;
                // Mode 1 filters on the full absolute path and any other mode on the file name,
                // the same choice buildFile makes.
                String pathToFilter = sourceFile.getPathForFiltering() == 1 ? filename : name;
                boolean matchOK = nameFilter == null || nameFilter.trim().length() == 0 || matchPattern(pathToFilter, nameFilter, sourceFile.isUsingGNUPattern());
                if(matchOK)
                {
                    String exclude = sourceFile.getExcludePattern();
                    matchOK = exclude == null || exclude.trim().length() == 0 || !matchPattern(pathToFilter, exclude, sourceFile.isUsingGNUExcludePattern());
                }
                if(tableProperties == null)
                {
                    if(matchOK)
                    {
                        FileAttributes attr = initializeSourceFileForBuild(sourceName, initialAttributes);
                        addMSIFile(support, CoreFileUtils.normalizeFileName(source.getAbsolutePath()), basename, installLocation, attr);
                    }
                } else
                if(matchOK)
                {
                    Properties p = new Properties();
                    p.put("sourceName", CoreFileUtils.normalizeFileName(source.getAbsolutePath()));
                    p.put("targetName", basename);
                    p.put("size", new Long(source.length()));
                    p.put("lastModified", new Long(source.lastModified()));
                    p.put("fileType", new Integer(sourceFile.getFileType()));
                    p.put("entryType", new Integer(sourceFile.getEntryType()));
                    p.put("includeSubdirs", new Boolean(sourceFile.getIncludeSubdirs()));
                    tableProperties.addElement(p);
                }
            }
            catch(IOException ioe)
            {
                logEvent(support, this, "err", ioe);
            }
            catch(MSIBuildException mbe)
            {
                logEvent(support, this, "err", mbe);
            }
        else
        if(source.isDirectory())
        {
            String files[] = source.list();
            for(int i = 0; files != null && i < files.length && !buildCanceled(support); i++)
            {
                File file = new File(source, files[i]);
                String childFileName = file.getAbsolutePath();
                SourceFile sf = new SourceFile(childFileName);
                sf.setPattern(nameFilter);
                sf.setUsingGNUPattern(sourceFile.isUsingGNUPattern());
                sf.setUsingGNUExcludePattern(sourceFile.isUsingGNUExcludePattern());
                sf.setExcludePattern(sourceFile.getExcludePattern());
                sf.setPathForFiltering(sourceFile.getPathForFiltering());
                sf.setEntryType(2);
                sf.setFileType(sourceFile.getFileType());
                sf.setIncludeSubdirs(sourceFile.getIncludeSubdirs());
                sf.setPathForFiltering(sourceFile.getPathForFiltering());
                boolean recurse = true;
                if(file.isFile())
                {
                    sf.setEntryType(1);
                    sf.setFileType(sourceFile.getFileType());
                    sf.setIncludeSubdirs(false);
                    buildMSIFile(nameFilter, sf, false, initialAttributes, support, originalFolderPath, installLocation, tableProperties, services);
                } else
                if(source.isDirectory() && sourceFile.isDirectoryTree())
                {
                    boolean ok = true;
                    String baseFolder = file.getAbsolutePath();
                    String basename = originalFolderPath != null ? CoreFileUtils.normalizeFileName(baseFolder.substring(originalFolderPath.length()), '/') : file.getName();
                    if(sourceFile.getPathForFiltering() == 1)
                    {
                        String exclude = sourceFile.getExcludePattern();
                        if(exclude != null && exclude.trim().length() != 0)
                        {
                            ok = !matchPattern(childFileName, exclude, sourceFile.isUsingGNUExcludePattern());
                            recurse = ok;
                        }
                        if(ok && nameFilter != null && nameFilter.trim().length() != 0)
                            ok = matchPattern(basename, nameFilter, sourceFile.isUsingGNUPattern());
                    }
                    if(ok)
                        try
                        {
                            if(tableProperties == null)
                            {
                                FileAttributes dirAttributes = initializeSourceFileForBuild(file.getAbsolutePath(), initialAttributes);
                                FileAttributes dirAttr;
                                if(dirAttributes == null)
                                    dirAttr = new FileAttributes();
                                else
                                    dirAttr = (FileAttributes)dirAttributes.clone();
                                dirAttr.setAttributeState(4096, true);
                                addMSIFile(support, file.getAbsolutePath(), basename, installLocation, dirAttr);
                            } else
                            {
                                Properties p = new Properties();
                                p.put("sourceName", CoreFileUtils.normalizeFileName(file.getAbsolutePath()));
                                p.put("targetName", basename);
                                p.put("size", new Long(0L));
                                p.put("lastModified", new Long(file.lastModified()));
                                p.put("fileType", new Integer(sf.getFileType()));
                                p.put("entryType", new Integer(sf.getEntryType()));
                                p.put("includeSubdirs", new Boolean(sf.getIncludeSubdirs()));
                                tableProperties.addElement(p);
                            }
                        }
                        catch(IOException ioe)
                        {
                            logEvent(support, this, "err", ioe);
                        }
                        catch(MSIBuildException mbe)
                        {
                            logEvent(support, this, "err", mbe);
                        }
                    if(originalFolderPath == null)
                        originalFolderPath = filename + (filename.endsWith(File.separator) ? "" : File.separator);
                    if(recurse && !buildCanceled(support))
                        buildMSIFile(nameFilter, sf, false, initialAttributes, support, originalFolderPath, installLocation, tableProperties, services);
                }
            }

        } else
        {
            logEvent(support, this, "err", "File does not exist: " + source.getAbsolutePath());
        }
    }

    /**
     * For a file, the relative directory from formatMSIRelativeTarget is prefixed with
     * installLocation; read-only comes from bit 512, and overwrite is false only when bits 2, 16
     * and 128 are all set. A directory is created explicitly only when empty, because directories
     * with content are produced by their files.
     */
    private void addMSIFile(MSIProductBuilderSupport support, String sourceFile, String targetFile, String installLocation, FileAttributes attributes)
        throws MSIBuildException
    {
        if((new File(sourceFile)).isFile())
        {
            targetFile = formatMSIRelativeTarget(sourceFile, targetFile);
            if(installLocation != null)
                if(targetFile == null)
                    targetFile = installLocation;
	            else
	                targetFile = installLocation + targetFile;
            boolean readOnly = attributes.getAttributeState(512);
            boolean isUser = attributes.getAttributeState(2);
            boolean isGroup = attributes.getAttributeState(16);
            boolean isWorld = attributes.getAttributeState(128);
            boolean overwrite = !isUser || !isGroup || !isWorld;
            addMSIFileInternal(support, sourceFile, targetFile, overwrite, readOnly);
        } else
        {
            String files[] = (new File(sourceFile)).list();
            if(files == null || files.length == 0)
            {
                if(installLocation != null)
                    if(targetFile == null)
                        targetFile = installLocation;
                    else
                        targetFile = installLocation + targetFile;
                support.createDirectory(targetFile);
            }
        }
    }

    /**
     * A blank target uses the builder's overload without a target directory.
     */
    protected void addMSIFileInternal(MSIProductBuilderSupport support, String sourceFile, String targetFile, boolean overwrite, boolean readOnly)
        throws MSIBuildException
    {
        if(targetFile != null && targetFile.trim().length() != 0)
            support.createFile(sourceFile, targetFile, overwrite, readOnly, false, false);
        else
            support.createFile(sourceFile, overwrite, readOnly, false, false);
    }

    /**
     * Strips the file name from the relative target and returns the remaining directory with
     * backslash separators; "lib/sub/a.jar" for source "a.jar" gives "lib\sub". A target equal to
     * the bare file name returns null, so the file goes straight into the install location.
     */
    protected String formatMSIRelativeTarget(String filePath, String targetName)
    {
        String dir = null;
        String sourceName = FileUtils.getName(filePath);
        if(!targetName.equals(sourceName) && targetName.endsWith(sourceName))
            dir = targetName.substring(0, targetName.length() - (sourceName.length() + 1));
        if(dir != null)
            return CoreFileUtils.normalizeFileName(dir, '\\');
        else
            return dir;
    }

    /**
     * Splits the pattern on ';' and returns true at the first piece that matches; blank pieces are
     * skipped and malformed ones are printed and ignored. Glob pieces are compiled to Perl5
     * patterns, so one Perl5Matcher serves both, and matches() requires the whole string to match:
     * "*.jar;*.zip" accepts "a.zip".
     */
    private boolean matchPattern(String str, String pattern, boolean perl)
    {
        StringTokenizer st = new StringTokenizer(pattern, ";", false);
        PatternCompiler compiler = perl ? new Perl5Compiler() : new GlobCompiler();
        PatternMatcher matcher = new Perl5Matcher();
        boolean matched = false;
        while(!matched && st.hasMoreTokens()) 
        {
            String pat = st.nextToken().trim();
            if(pat.length() > 0)
                try
                {
                    matched = matcher.matches(str, compiler.compile(pat));
                }
                catch(MalformedPatternException e)
                {
                    e.printStackTrace();
                }
        }
        return matched;
    }

    /**
     * File type 2 is stored as resource type 2, which install copies byte for byte; type 1 becomes
     * 0 and anything else -1, the values passed on to NativeAsciiInputStream for line-ending
     * handling.
     */
    private int getArchiveIndexEntryType(SourceFile sourceFile)
    {
        if(sourceFile.getFileType() == 2)
            return 2;
        return sourceFile.getFileType() != 1 ? -1 : 0;
    }

    private void logError(ProductBuilderSupport support, Object message)
    {
        if(support != null)
            support.logEvent(this, "err", message);
    }

    private void logEvent(MSIProductBuilderSupport support, Object source, String category, Object description)
    {
        if(support != null)
            support.logEvent(source, category, description);
    }

    public RequiredBytesTable getRequiredBytes()
        throws ProductException
    {
        RequiredBytesTable table = new RequiredBytesTable();
        // A totalBytes of -1, the unknown state, gives an empty table instead of a negative
        // requirement.
        if(totalBytes != -1L)
            table.addBytes(getProductTree().getInstallLocation(this), totalBytes);
        return table;
    }

    public RequiredBytesTable getRequiredBytesForReplace()
        throws ProductException
    {
        RequiredBytesTable table = new RequiredBytesTable();
        if(totalBytes != -1L)
            table.addBytes(getProductTree().getInstallLocation(this), totalBytes);
        return table;
    }

    public ResourceIndexRange[] getResourceIndicesForInstall()
    {
        // A range is returned only when the offset was set and at least one entry was added;
        // otherwise an empty array.
        if(archiveIndexOffset != -1 && archiveIndexLength > 0)
            return new ResourceIndexRange[] {
                new ResourceIndexRange(archiveIndexOffset, archiveIndexLength)
            };
        else
            return new ResourceIndexRange[0];
    }

    public ResourceIndexRange[] getResourceIndicesForReplace()
    {
        if(archiveIndexOffset != -1 && archiveIndexLength > 0)
            return new ResourceIndexRange[] {
                new ResourceIndexRange(archiveIndexOffset, archiveIndexLength)
            };
        else
            return new ResourceIndexRange[0];
    }

    public void buildStarted(BuildEvent event)
    {
    }

    public void writeStarting(BuildEvent event)
    {
    }

    public void writeFinished(BuildEvent event)
    {
    }

    /**
     * Runs after the build is written: clears building so getFiles works again, sets totalBytes
     * back to unknown and removes itself from the listeners.
     */
    public void buildFinished(BuildEvent event)
    {
        building = false;
        totalBytes = -1L;
        event.getSupport().removeBuildListener(this);
    }

    public void msiBuildStarted(MSIBuildEvent event)
    {
    }

    public void msiWriteStarting(MSIBuildEvent event)
    {
    }

    public void msiWriteFinished(MSIBuildEvent event)
    {
    }

    public void msiBuildFinished(MSIBuildEvent event)
    {
        building = false;
        totalBytes = -1L;
        event.getSupport().removeMSIBuildListener(this);
    }

    public void uninstall(ProductActionSupport support)
        throws ProductException
    {
        // Reads the index, deletes each recorded file that canRemoveFile allows, and collects
        // directories so they are deleted only after the files; errors and undeletable files are
        // reported as events at the end.
        errors = false;
        boolean couldNotUninstall = false;
        Vector dirsToDelete = new Vector();
        try
        {
            int removeOption = getProductTree().getRemoveOption(this);
            // An instance that installed in this session reads its temporary index file directly;
            // otherwise the index comes from the uninstaller resource stored under this action's
            // bean id.
            if(installed != null)
                installed = new InstalledFiles(new URL("ismpfile", "", -1, installed.getIndexFileName()));
            else
                installed = new InstalledFiles(getResource(getBeanId() + "/installed"));
            for(InstalledFile installedFile = installed.read(); installedFile != null; installedFile = installed.read())
            {
                File file = new File(installedFile.fileName);
                if(isDirectory(file))
                {
                    dirsToDelete.addElement(file);
                } else
                {
                    try
                    {
                        // Deletion is tried with File.delete first and through the file service if
                        // that fails or throws; only a successful delete calls the hook and fires
                        // DELETE_FILE.
                        if(canRemoveFile(file, removeOption, installedFile.lastModified, support))
                        {
                            deletingFileDuringUninstall(file.getAbsolutePath());
                            boolean deleted = false;
                            try
                            {
                                deleted = deleteWithFile(file);
                            }
                            catch(Throwable t) { }
                            if(!deleted)
                                if(deleteFileWithFileService(file))
                                {
                                    deleted = true;
                                } else
                                {
                                    warning("Could not delete file " + file.getAbsolutePath());
                                    support.logEvent(this, "wrn", localize("Files.couldNotDeleteFile", file.getAbsolutePath()));
                                    couldNotUninstall = true;
                                }
                            if(deleted)
                            {
                                deletedFileDuringUninstall(installedFile.fileName);
                                fireProductActionEvent(new ProductActionEvent(this, getParentComponent(), DELETE_FILE, installedFile.fileName));
                            }
                        }
                    }
                    catch(ServiceException e)
                    {
                        error(e);
                    }
                }
                // Called for every non-directory entry in the index, including files kept or not
                // deletable.
                processedFileDuringUninstall(installedFile.fileName);
            }

            int numDirsDeleted;
            // Repeats passes until one deletes nothing, because a parent succeeds only after its
            // children are gone; with [/a, /a/b] the first pass removes /a/b, the second /a, and
            // the third removes nothing and stops.
            for(numDirsDeleted = -1; numDirsDeleted != 0;)
            {
                numDirsDeleted = 0;
                for(int i = 0; i < dirsToDelete.size(); i++)
                {
                    File file = (File)dirsToDelete.elementAt(i);
                    if(file != null && deleteWithFile(file))
                    {
                        dirsToDelete.setElementAt(null, i);
                        numDirsDeleted++;
                    }
                }

            }

            // Directories still left are retried through the file service with the same
            // repeat-until-no-progress rule, and deleted ones are nulled out so no directory is
            // tried twice.
            do
            {
                numDirsDeleted = 0;
                for(int i = 0; i < dirsToDelete.size(); i++)
                {
                    File file = (File)dirsToDelete.elementAt(i);
                    if(file != null && deleteDirWithFileService(file))
                    {
                        numDirsDeleted++;
                        dirsToDelete.setElementAt(null, i);
                    }
                }

            } while(numDirsDeleted != 0);
            // Directories that could not be deleted are handed to support so they remain known
            // after this uninstall.
            for(int i = 0; i < dirsToDelete.size(); i++)
            {
                File file = (File)dirsToDelete.elementAt(i);
                if(file != null)
                    support.putInstalledDirectory(file.getAbsolutePath());
            }

        }
        catch(IOException e)
        {
            error(e);
            errors = true;
        }
        finally
        {
            if(installed != null)
                try
                {
                    installed.close();
                    // After the index is read and closed, its resource is excluded from the
                    // uninstaller.
                    support.putUninstallerResourceExclusion(getBeanId() + "/installed");
                }
                catch(IOException ioe) { }
        }
        if(errors)
            support.logEvent(this, "err", localize("Files.uninstallError", getBeanId()));
        if(couldNotUninstall)
            support.logEvent(this, "wrn", localize("Files.couldNotUninstallFiles", getBeanId()));
    }

    protected void deletingFileDuringUninstall(String targetPath)
    {
    }

    protected void deletedFileDuringUninstall(String targetPath)
    {
    }

    protected void processedFileDuringUninstall(String targetPath)
    {
    }

    protected boolean isDirectory(File file)
    {
        return file.isDirectory();
    }

    protected boolean deleteWithFile(File file)
    {
        return file.delete();
    }

    /**
     * Reports success only when the file service exists and deleteFile returns without throwing; a
     * ServiceException is logged as a warning and gives false.
     */
    protected boolean deleteFileWithFileService(File file)
    {
        boolean deleted = false;
        try
        {
            FileService fs = (FileService)getService("fileService");
            if(fs != null)
            {
                fs.deleteFile(file.getAbsolutePath());
                deleted = true;
            }
        }
        catch(ServiceException e)
        {
            warning(e.getMessage());
        }
        return deleted;
    }

    /**
     * Success means deleteDirectory returned 0; any other return value or a ServiceException gives
     * false.
     */
    protected boolean deleteDirWithFileService(File file)
    {
        boolean deleted = false;
        try
        {
            FileService fs = (FileService)getService("fileService");
            if(fs != null)
                deleted = fs.deleteDirectory(file.getAbsolutePath()) == 0;
        }
        catch(ServiceException se) { }
        return deleted;
    }

    /**
     * A missing file is never removed, and with logToVPD a file counted by more or fewer than
     * exactly one component is kept. Option 1 always removes and 2 never does; 3 removes only
     * unchanged files; 4 asks only for changed ones; 5 always asks. A file is changed when its
     * time differs from the recorded one by more than a second.
     */
    protected boolean canRemoveFile(File canditateFile, int removeOption, long lastModified, ProductActionSupport support)
        throws ServiceException
    {
        if(!destinationExists(canditateFile))
            return false;
        RegistryService rs = (RegistryService)getService("registryService");
        if(logToVPD && rs.getFileParentCount(canditateFile.getAbsolutePath()) != 1)
            return false;
        if(removeOption == 1)
            return true;
        if(removeOption == 2)
            return false;
        boolean modified = compareDates(lastModified, getLastModifiedDate(canditateFile)) != 0;
        if(removeOption == 3)
            return !modified;
        if(removeOption == 4)
        {
            if(modified)
                return refreshRemoveModifiedResponse(canditateFile);
            else
                return true;
        }
        if(removeOption == 5)
        {
            if(modified)
                return refreshRemoveModifiedResponse(canditateFile);
            else
                return refreshRemoveExistingResponse(canditateFile);
        } else
        {
            support.logEvent(this, "err", localize("Files.illegalRemoveOption", Integer.toString(removeOption)));
            return false;
        }
    }

    /**
     * Returns 0 when the times are at most 1000 ms apart, otherwise the sign of one minus two:
     * 10,500 vs 10,000 gives 0, 12,000 vs 10,000 gives 1.
     */
    protected int compareDates(long one, long two)
    {
        long diff = one - two;
        if(Math.abs(one - two) <= 1000L)
            return 0;
        return diff <= 0L ? -1 : 1;
    }

    protected boolean refreshRemoveExistingResponse(File targetFile)
        throws ServiceException
    {
        return refreshResponse(REMOVE_EXISTING, REMOVE_EXISTING_FILE, FILE_EXISTING, targetFile, YES_RESPONSE);
    }

    protected boolean refreshRemoveModifiedResponse(File targetFile)
        throws ServiceException
    {
        return refreshResponse(REMOVE_MODIFIED, REMOVE_EXISTING_FILE, FILE_MODIFIED, targetFile, NO_RESPONSE);
    }

    /**
     * A stored answer ending in "All" is reused without asking; otherwise the user is asked and
     * the answer stored. With the prompt answered "noToAll", every later file for this prompt key
     * is refused silently.
     */
    private boolean refreshResponse(String property, String caption, String dialog, File targetFile, String defaultResponse)
        throws ServiceException
    {
        String value = getValue(property);
        if(value == null || !value.endsWith("All"))
        {
            value = userResponse(caption, dialog, targetFile, defaultResponse);
            setValue(property, value);
        }
        return value.startsWith(YES_RESPONSE);
    }

    /**
     * Maps the chosen label back to an answer code; a response matching none of the four labels,
     * such as a closed dialog, returns the default answer.
     */
    private String userResponse(String caption, String message, File targetFile, String defaultResponse)
        throws ServiceException
    {
        localizeResponses();
        caption = localize(caption);
        message = localize(message, formatPathForMessage(targetFile.getAbsolutePath()));
        String defaultVal = YES_RESPONSE.equals(defaultResponse) ? localizedYes : localizedNo;
        String response = (String)getServices().getUserInput(caption, message, localizedResponses, defaultVal);
        if(localizedYes.equals(response))
            return YES_RESPONSE;
        if(localizedYesToAll.equals(response))
            return YES_TO_ALL_RESPONSE;
        if(localizedNo.equals(response))
            return NO_RESPONSE;
        if(localizedNoToAll.equals(response))
            return NO_TO_ALL_RESPONSE;
        else
            return defaultResponse;
    }

    private void localizeResponses()
    {
        // Filled once per class and reused by every instance; the four labels are resolved through
        // this instance's resolveString.
        if(localizedResponses == null)
        {
            localizedYes = resolveString(YES);
            localizedYesToAll = resolveString(YES_TO_ALL);
            localizedNo = resolveString(NO);
            localizedNoToAll = resolveString(NO_TO_ALL);
            localizedResponses = (new Object[] {
                localizedYes, localizedYesToAll, localizedNo, localizedNoToAll
            });
        }
    }

    /**
     * Values go to the wizard services store, so the "cannot set" flags and remembered answers are
     * shared by every action using the same services.
     */
    protected void setValue(String property, String value)
    {
        getServices().setValue(property, value);
    }

    protected String getValue(String property)
    {
        return (String)getServices().getValue(property);
    }

    protected void error(Object message)
    {
        log("err", message);
    }

    protected void warning(String message)
    {
        log("wrn", message);
    }

    protected void log(String cat, Object message)
    {
        logEvent(this, cat, message);
    }

    /**
     * Returns the manifest's main implementation version, or "" when the file is an empty zip, the
     * helper classes cannot be loaded, or anything is thrown; reflection keeps this class free of
     * a direct link to the JAR helper.
     */
    protected String getJarVersion(String filePath)
    {
        String versionStr = "";
        if(CoreZipUtils.isZipEmpty(filePath))
            return versionStr;
        Class jarFileClass = null;
        Class manifestHelperClass = null;
        try
        {
            jarFileClass = Class.forName("java.util.jar.JarFile");
            if(jarFileClass != null)
            {
                manifestHelperClass = Class.forName("com.installshield.util.ManifestHelper");
                if(manifestHelperClass != null)
                {
                    Class argsClass[] = new Class[1];
                    if(stringClass == null)
                    	stringClass = loadClass("java.lang.String");
                    argsClass[0] = stringClass;
                    Method mainVersionMethod = manifestHelperClass.getMethod("getMainImplementationVersion", argsClass);
                    if(mainVersionMethod != null)
                    {
                        Object args[] = new Object[1];
                        args[0] = filePath;
                        versionStr = (String)mainVersionMethod.invoke(null, args);
                    }
                }
            }
        }
        catch(Throwable t) { }
        if(versionStr == null)
            versionStr = "";
        return versionStr;
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so a missing class fails the build
     * instead of being passed on as a checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Defaults: date-based replacing, archive storage, media id 1, no VPD logging, and -1 for
     * totalBytes and the index range, which mean unknown or unset.
     */
    public Files()
    {
        owner = "";
        group = "";
        installLocation = null;
        files = new Vector();
        storedAs = ARCHIVE_RESOURCES;
        externalResourceLocation = "";
        externalResourceMediaId = 1;
        replaceType = REPLACE_BY_DATE;
        useJARVersion = false;
        loggedFiles = new Hashtable();
        loggedFolders = new Hashtable();
        installedFileInfo = new Hashtable();
        orderedInstalledFiles = new Vector();
        logToVPD = false;
        replaceMode = false;
        fs = null;
        rs = null;
        totalBytes = -1L;
        archiveIndexOffset = -1;
        archiveIndexLength = -1;
        building = false;
        installed = null;
        buf = new byte[10240];
        timeToInstall = 0;
        nativeServicesAvailable = true;
        errors = false;
    }

    /**
     * One index record: the path and the last-modified time stored for it, -1 for directories.
     */
    protected class InstalledFile
    {

        public final String fileName;
        public final long lastModified;

        public InstalledFile(String fileName, long lastModified)
        {
            this.fileName = fileName;
            this.lastModified = lastModified;
        }
    }


    /**
     * A sequential file of records, each a 0 byte, the UTF-encoded path and an 8-byte timestamp,
     * closed by a -128 byte; "/a" written with time 5 takes 1 + 4 + 8 = 13 bytes. Each instance is
     * either write-only or read-only, and calling a method of the other mode throws Error.
     */
    protected class InstalledFiles
    {

        private final int READ = 1;
        private final int WRITE = 2;
        private final byte EOF = -128;
        private int mode;
        private String indexFileName;
        private DataOutputStream out;
        private DataInputStream in;

        public InstalledFile read()
            throws IOException
        {
            if(mode != READ)
                throw new Error();
            // Any first byte other than the end marker is taken as the start of a record.
            if(in.readByte() == EOF)
                return null;
            String fileName = in.readUTF();
            long lastModified = in.readLong();
            return new InstalledFile(fileName, lastModified);
        }

        public String getIndexFileName()
        {
            if(mode != WRITE)
                throw new Error();
            else
                return indexFileName;
        }

        public void add(String fileName, long lastModified)
            throws IOException
        {
            if(mode != WRITE)
                throw new Error();
            out.writeByte(0);
            out.writeUTF(fileName);
            out.writeLong(lastModified);
        }

        /**
         * A write-mode close must run for the file to be readable: it writes the end marker that
         * read relies on to return null.
         */
        public void close()
            throws IOException
        {
            if(mode == WRITE)
            {
                out.writeByte(EOF);
                out.flush();
                out.close();
            } else
            if(mode == READ)
                in.close();
            else
                throw new Error();
        }

        /**
         * Write mode uses a new temporary file, whose name getIndexFileName returns for
         * registration as an uninstaller resource.
         */
        public InstalledFiles()
            throws IOException
        {
            mode = WRITE;
            indexFileName = CoreFileUtils.createTempFile();
            FileOutputStream fileOut = new FileOutputStream(indexFileName);
            out = new DataOutputStream(fileOut);
        }

        /**
         * Read mode reads from any URL, such as an uninstaller resource or an "ismpfile" URL to a
         * temporary index.
         */
        public InstalledFiles(URL indexFile)
            throws IOException
        {
            mode = READ;
            in = new DataInputStream(indexFile.openStream());
        }
    }

    /**
     * Converts the line delimiters of a text resource (0: LF, 1: CR LF)
     * into the platform line separator.
     */
    private static class NativeAsciiInputStream extends InputStream
    {

        /**
         * State carried between read calls: processingLineSeparator and lineSeparatorIndex let a
         * multi-byte separator continue in the next call, and currReadIndex and readBufferSize
         * track the current chunk of the source stream.
         */
        private byte lineSeparatorBytes[];
        boolean processingLineSeparator;
        int lineSeparatorIndex;
        int currReadIndex;
        int readBufferSize;
        private InputStream in;
        private int lineDelimiter;
        private byte readBuffer[];
        private final Files filesAction;

        NativeAsciiInputStream(Files filesAction, InputStream is, int delim)
        {
        	this.filesAction = filesAction;
            readBuffer = new byte[5120];
            // The platform separator comes from the "line.separator" property, with CR LF used
            // when it is empty.
            lineSeparatorBytes = System.getProperty("line.separator").getBytes();
            if(lineSeparatorBytes == null || lineSeparatorBytes.length == 0)
                lineSeparatorBytes = "\r\n".getBytes();
            in = is;
            lineDelimiter = delim;
            lineSeparatorIndex = 0;
            processingLineSeparator = false;
            currReadIndex = -1;
            readBufferSize = -1;
        }

        public int read()
            throws IOException
        {
            if(isByteAvailable())
                return translateByte();
            else
                return -1;
        }

        /**
         * Returns -1 only when no byte is available at the start; otherwise it fills up to length
         * translated bytes and returns how many it wrote.
         */
        public int read(byte b[], int offset, int length)
            throws IOException
        {
            if(!isByteAvailable())
                return -1;
            int currOffset = 0;
            while(currOffset < length && isByteAvailable()) 
                b[offset + currOffset++] = translateByte();
            return currOffset;
        }

        /**
         * A separator still being written counts as available even when the source is exhausted;
         * otherwise a new chunk is read once the current one is used up.
         */
        private boolean isByteAvailable()
            throws IOException
        {
            if(processingLineSeparator)
                return true;
            if(currReadIndex < 0 || currReadIndex >= readBufferSize)
            {
                readBufferSize = in.read(readBuffer);
                currReadIndex = 0;
            }
            return readBufferSize != -1 && currReadIndex >= 0 && currReadIndex < readBufferSize;
        }

        /**
         * In CR LF mode a CR is held back and only becomes a separator when the next byte is LF.
         * With separator "\n", input "a\r\nb" gives "a\nb", and "\rX" gives "\r" and then "X",
         * because the held CR is returned without advancing past the X. In LF mode each LF becomes
         * the whole separator, so "\n" becomes "\r\n" where that is the separator.
         */
        private byte translateByte()
            throws IOException
        {
            boolean skippedCarriageReturn = false;
            boolean finished = false;
            byte b = -1;
            while(!finished && isByteAvailable())
            {
                if(processingLineSeparator)
                {
                    b = getNextLineSeparatorByte();
                    finished = true;
                } else
                if(lineDelimiter == 0 && readBuffer[currReadIndex] == 10)
                {
                    processingLineSeparator = true;
                    b = getNextLineSeparatorByte();
                    finished = true;
                } else
                if(lineDelimiter == 1 && readBuffer[currReadIndex] == 13)
                {
                    if(skippedCarriageReturn)
                    {
                        b = 13;
                        finished = true;
                    } else
                    {
                        skippedCarriageReturn = true;
                        currReadIndex++;
                    }
                } else
                if(lineDelimiter == 1 && readBuffer[currReadIndex] == 10 && skippedCarriageReturn)
                {
                    processingLineSeparator = true;
                    b = getNextLineSeparatorByte();
                    finished = true;
                } else
                {
                    if(skippedCarriageReturn)
                        b = 13;
                    else
                        b = readBuffer[currReadIndex++];
                    finished = true;
                }
            }
            return b;
        }

        /**
         * The source index moves past the LF only after the last separator byte is returned, so a
         * separator cut off by the caller's buffer limit continues in the next call.
         */
        private byte getNextLineSeparatorByte()
        {
            byte b = lineSeparatorBytes[lineSeparatorIndex++];
            if(lineSeparatorIndex >= lineSeparatorBytes.length)
            {
                currReadIndex++;
                processingLineSeparator = false;
                lineSeparatorIndex = 0;
            }
            return b;
        }

        public void close()
            throws IOException
        {
            in.close();
            super.close();
        }
    }

}
