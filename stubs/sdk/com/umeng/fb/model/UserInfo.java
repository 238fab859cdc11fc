// Stand-in for the Umeng feedback SDK's UserInfo model: only the type is used.
package com.umeng.fb.model;

public class UserInfo {
}
