package net.melviren.android.capture.review;

import net.melviren.android.capture.analysis.AnalysisActivity;

/**
 * Stand-in for the capture SDK's review screen: the imported document goes on to the analysis
 * without a page to review.
 */
public class ReviewActivity extends AnalysisActivity {
}
