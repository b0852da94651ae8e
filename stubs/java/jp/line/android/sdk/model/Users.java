// Stand-in for the LINE SDK model (Users) in this project: a type only.
package jp.line.android.sdk.model;

public class Users {
}
