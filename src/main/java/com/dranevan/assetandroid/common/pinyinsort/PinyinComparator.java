/*
 * Sorts contacts so each index letter forms one block, with "#" and a missing index placed after
 * every letter block. Names within a block are ordered by plain string comparison. For example,
 * indexes B, #, A sort to A, B, #.
 */
package com.dranevan.assetandroid.common.pinyinsort;

import com.dranevan.assetandroid.bean.im.AsPhoneUser;

import java.util.Comparator;

/**
 * Orders contacts by index letter ("#" last), then by name, so equal indexes stay together.
 */
public class PinyinComparator implements Comparator<AsPhoneUser> {

    @Override
    public int compare(AsPhoneUser a, AsPhoneUser b) {
        String indexA = a.getIndex() == null ? "#" : a.getIndex();
        String indexB = b.getIndex() == null ? "#" : b.getIndex();
        if (!indexA.equals(indexB)) {
            if (indexA.equals("#")) {
                return 1;
            }
            if (indexB.equals("#")) {
                return -1;
            }
            return indexA.compareTo(indexB);
        }
        String nameA = a.getName() == null ? "" : a.getName();
        String nameB = b.getName() == null ? "" : b.getName();
        return nameA.compareTo(nameB);
    }
}
