package scan.view;

import app.scan.model.CodeRegion;

import java.util.Comparator;

/**
 * Reading order of picked boxes: top to bottom, then left to right.
 */
public final class CandidateComparator implements Comparator<CodeRegion> {
    @Override
    public int compare(CodeRegion lhs, CodeRegion rhs) {
        // The tops are compared exactly: a box one pixel lower sorts after, even when it is
        // further left.
        if (lhs.bounds.top != rhs.bounds.top) {
            return Integer.compare(lhs.bounds.top, rhs.bounds.top);
        }
        return Integer.compare(lhs.bounds.left, rhs.bounds.left);
    }
}
