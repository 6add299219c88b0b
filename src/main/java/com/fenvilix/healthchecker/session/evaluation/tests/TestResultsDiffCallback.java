/*
 * Tells DiffUtil how two snapshots of summary rows differ, so a list adapter can apply minimal
 * updates. Rows are matched by id and count as unchanged when their state strings are equal. A
 * null list is reported as size zero, so DiffUtil never asks for positions in it.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.support.v7.util.DiffUtil;

import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;

public class TestResultsDiffCallback extends DiffUtil.Callback {

    private ArrayList<EvaluationItem> oldResultsList;
    private ArrayList<EvaluationItem> newResultsList;

    public TestResultsDiffCallback(ArrayList<EvaluationItem> oldResultsList,
                                   ArrayList<EvaluationItem> newResultsList ) {
        this.oldResultsList = oldResultsList;
        this.newResultsList = newResultsList;
    }

    @Override
    public int getOldListSize() {
        if ( oldResultsList == null  ) return 0;
        return oldResultsList.size();
    }

    @Override
    public int getNewListSize() {
        if ( newResultsList == null ) return 0;
        return newResultsList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        EvaluationItem oldItem = oldResultsList.get(oldItemPosition);
        EvaluationItem newItem = newResultsList.get(newItemPosition);
        // contentEquals compares characters, so two distinct String objects with the same id count
        // as the same row.
        return oldItem.id.contentEquals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        EvaluationItem oldItem = oldResultsList.get(oldItemPosition);
        EvaluationItem newItem = newResultsList.get(newItemPosition);
        // Only state is compared, so a row whose title or text changed while its state did not is
        // reported as unchanged and not redrawn.
        return oldItem.state.contentEquals(newItem.state);
    }
}
