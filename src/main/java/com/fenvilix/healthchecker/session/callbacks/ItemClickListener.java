/*
 * Click callbacks for a list row or its chevron, by position.
 */
package com.fenvilix.healthchecker.session.callbacks;

public interface ItemClickListener {

    void onItemClicked(int position);
    void onChevronClicked(int position);

}
