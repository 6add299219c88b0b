/*
 * Describes an image upload failure with an exception type, the file's upload position and its
 * file name. Each of these has a plain getter and setter.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfoException implements Serializable {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * without the accessors.
     */
    @SerializedName("ExceptionType")
    String exceptionType;

    /**
     * Boxed, so a missing position stays null rather than becoming 0.
     */
    @SerializedName("FileUploadPosition")
    Integer fileUploadPosition;

    @SerializedName("Filename")
    String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public Integer getFileUploadPosition() {
        return fileUploadPosition;
    }

    public void setFileUploadPosition(Integer fileUploadPosition) {
        this.fileUploadPosition = fileUploadPosition;
    }
}
