/*
 * Gson fills the fields from file_name and hash_code or from the camelCase names; hashCode is an
 * Integer, so a missing value stays null.
 */
package ir.solveno.dictation.database;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the server's file hash list.
 */
public class FileNameHashCode {
    @SerializedName(value = "file_name", alternate = {"fileName"})
    private String fileName;
    @SerializedName(value = "hash_code", alternate = {"hashCode"})
    private Integer hashCode;

    public String getFileName() {
        return fileName;
    }

    public Integer getHashCode() {
        return hashCode;
    }
}
