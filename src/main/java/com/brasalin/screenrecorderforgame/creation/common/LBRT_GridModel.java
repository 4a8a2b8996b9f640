package com.brasalin.screenrecorderforgame.creation.common;

/**
 * One grid item: the absolute path of a recording or screenshot file.
 */
public class LBRT_GridModel {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
