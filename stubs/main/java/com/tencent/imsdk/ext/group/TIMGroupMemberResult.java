// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk.ext.group;

/** Outcome for one member of a member operation. */
public class TIMGroupMemberResult {
}
