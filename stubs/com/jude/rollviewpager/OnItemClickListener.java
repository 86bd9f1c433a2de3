// Stand-in for the banner library com.jude.rollviewpager (not served by Maven Central): the members HomeFragment calls.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    /** position is the page's index among the adapter's real pages. */
    void onItemClick(int position);
}
