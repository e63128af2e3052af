package com.installshield.product.actions;

import java.beans.SimpleBeanInfo;

/**
 * Bean info for Files: all of it comes unchanged from SimpleBeanInfo, so the properties are those
 * that Files' accessors give.
 */
public class FilesBeanInfo extends SimpleBeanInfo
{
}
