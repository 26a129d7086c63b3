/*
 * Tells DiffUtil how to compare two report lists: items match by uid, and a null list counts as
 * empty.
 */
package com.zalteria.httpredirectiontrace.report;

import androidx.recyclerview.widget.DiffUtil;

import com.zalteria.httpredirectiontrace.model.Item;

import java.util.List;

public class ReportDiffCallback extends DiffUtil.Callback {

    private final List<Item> oldList;
    private final List<Item> newList;


    public ReportDiffCallback(List<Item> oldList, List<Item> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        Item oldSection = oldList.get(oldPos);
        Item newSection = newList.get(newPos);

        // getUid must not return null for items in the old list, since equals is called on it.
        return oldSection.getUid().equals(newSection.getUid());
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        Item oldSection = oldList.get(oldPos);
        Item newSection = newList.get(newPos);

        // Contents are compared by uid as well, so an item that keeps its uid is never reported as
        // changed and the diff does not rebind its row.
        return oldSection.getUid().equals(newSection.getUid());
    }
}
