/*
 * Settings of one source entry of a Files action: a path, include and exclude patterns with their
 * syntax flags, entry and file types, a subdirectory flag and attributes. The constructor sets the
 * defaults; every field except the file name has a setter.
 */
package com.installshield.product.actions;

import com.installshield.util.FileAttributes;

/**
 * A source of a Files action: a file, a folder or a folder tree, with the patterns that pick
 * the files it takes.
 */
public class SourceFile
{
    /**
     * Set only by the constructor, and no setter exists, so the path never changes.
     */
    private String fileName;
    /**
     * Starts as the empty string, which takes every file.
     */
    private String pattern;
    private String excludePattern;
    /**
     * Include and exclude patterns each have their own syntax flag, so globs can include files
     * while Perl5 expressions exclude them.
     */
    private boolean usingGNUPattern;
    private boolean usingGNUExcludePattern;
    /**
     * 0 by default, which is not 1, so the patterns match the file name.
     */
    private int pathForFiltering;
    /**
     * 1 by default, a single file; with 2 and includeSubdirs true, the entry is a directory tree.
     */
    private int entryType;
    /**
     * Binary (2) by default; ArchiveIndexAccessor.getType numbers text as 0, not 1.
     */
    private int fileType;
    private boolean includeSubdirs;
    /**
     * Null by default, so the attributes come from disk.
     */
    private FileAttributes attributes;

    public String getFileName()
    {
        return fileName;
    }

    /**
     * A ';'-separated list of patterns; a blank pattern takes every file.
     */
    public String getPattern()
    {
        return pattern;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    /**
     * A ';'-separated list of patterns of files left out; blank leaves none out.
     */
    public String getExcludePattern()
    {
        return excludePattern;
    }

    public void setExcludePattern(String excludePattern)
    {
        this.excludePattern = excludePattern;
    }

    /**
     * True: the patterns are Perl5 expressions; false: globs.
     */
    public boolean isUsingGNUPattern()
    {
        return usingGNUPattern;
    }

    public void setUsingGNUPattern(boolean usingGNUPattern)
    {
        this.usingGNUPattern = usingGNUPattern;
    }

    public boolean isUsingGNUExcludePattern()
    {
        return usingGNUExcludePattern;
    }

    public void setUsingGNUExcludePattern(boolean usingGNUExcludePattern)
    {
        this.usingGNUExcludePattern = usingGNUExcludePattern;
    }

    /**
     * 1: the patterns match the absolute path; any other value: the file name.
     */
    public int getPathForFiltering()
    {
        return pathForFiltering;
    }

    public void setPathForFiltering(int pathForFiltering)
    {
        this.pathForFiltering = pathForFiltering;
    }

    /**
     * 1: a file; 2: a directory.
     */
    public int getEntryType()
    {
        return entryType;
    }

    public void setEntryType(int entryType)
    {
        // Any int is stored; values other than 1 and 2 are not rejected, and isDirectoryTree tests
        // only for 2.
        this.entryType = entryType;
    }

    /**
     * 1: text with LF line ends; 2: binary.
     */
    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public boolean getIncludeSubdirs()
    {
        return includeSubdirs;
    }

    public void setIncludeSubdirs(boolean includeSubdirs)
    {
        this.includeSubdirs = includeSubdirs;
    }

    /**
     * The attributes given to the files; null reads them from disk.
     */
    public FileAttributes getAttributes()
    {
        return attributes;
    }

    public void setAttributes(FileAttributes attributes)
    {
        // Setting null goes back to reading the attributes from disk.
        this.attributes = attributes;
    }

    /**
     * A directory entry that includes its subdirectories.
     */
    public boolean isDirectoryTree()
    {
        // Both conditions must hold: a file entry (1) with includeSubdirs true still gives false.
        return entryType == 2 && includeSubdirs;
    }

    /**
     * A file entry of a binary file, filtered by name.
     */
    public SourceFile(String fileName)
    {
        this.fileName = fileName;
        pattern = "";
        excludePattern = "";
        usingGNUPattern = false;
        usingGNUExcludePattern = false;
        pathForFiltering = 0;
        entryType = 1;
        fileType = 2;
        includeSubdirs = false;
        attributes = null;
    }
}
