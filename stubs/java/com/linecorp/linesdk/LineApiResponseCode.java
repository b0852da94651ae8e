// Stand-in for the LINE SDK (LineApiResponseCode) in this project.
package com.linecorp.linesdk;

/**
 * The LINE SDK also has error codes, absent here.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
