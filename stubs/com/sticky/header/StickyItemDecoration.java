// Stand-in for a sticky-section-header RecyclerView library, com.sticky.header.StickyItemDecoration
// (no registry serves it): the same sticky header decoration under the name some callers use.
package com.sticky.header;

public class StickyItemDecoration extends StickyHeaderDecoration {
    public StickyItemDecoration(StickyHeaderAdapter adapter) {
        super(adapter);
    }
}
