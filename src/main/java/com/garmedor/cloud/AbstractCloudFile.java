package com.garmedor.cloud;

/**
 * Class is used as an abstraction for all the file storage Cloud based drives.
 */
public abstract class AbstractCloudFile {

}
