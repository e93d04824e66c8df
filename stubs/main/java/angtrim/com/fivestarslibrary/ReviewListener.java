// Stand-in for the FiveStarsDialog fork's review listener: told the number of stars chosen.
package angtrim.com.fivestarslibrary;

public interface ReviewListener {
	void onReview(int stars);
}
