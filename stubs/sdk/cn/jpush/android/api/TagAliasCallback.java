// Stand-in for the JPush SDK's TagAliasCallback: the answer to JPushInterface.setAliasAndTags, so the
// app runs without the vendor's push service.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the alias and tags were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
