// Stand-in for the LINE SDK model (Profile) in this project: a type only.
package jp.line.android.sdk.model;

public class Profile {
}
